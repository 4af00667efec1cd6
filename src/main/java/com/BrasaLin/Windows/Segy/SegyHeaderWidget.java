/*
 * Shows the 240-byte headers and sample values of a window of up to ten consecutive traces from a
 * Segy file, with a format selector, a trace number field and a slider. When the Segy object
 * broadcasts, handleGenericObjectListener resizes the slider, sets the 1-based trace number and
 * calls refreshTraces. refreshTraces reads header bytes straight from the file into
 * BinaryHeaderTableModel, fills the shared Ensemble through the Segy object, and then notifies
 * this widget's own listeners. The format combo only changes how the cached header bytes are
 * decoded, without rereading the file. The updating flag keeps the control handlers from reacting
 * while code is itself changing the slider or field.
 */
package com.BrasaLin.Windows.Segy;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_ByteArray;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Vertical panel holding a control row and a tab pane; it listens to its Segy object, the trace
 * number field, the format combo and the slider.
 */
@SuppressWarnings("serial")
public class SegyHeaderWidget extends LinearLayoutWidget implements 
GenericObjectListener.Listener,
ActionListener,
ItemListener,
ChangeListener
{
	// Created from a Segy object.
	protected Segy                 segy;                     
	/**
	 * Starts true, so control events are ignored until the first broadcast for a readable file has
	 * finished; each handler returns at once while it is set.
	 */
	protected boolean              updating = true;          
	
	// Widgets.
	protected ScrollTablePane      binaryHeaderView = new ScrollTablePane();
	protected ScrollTablePane      ensembleView = new ScrollTablePane();
	protected JTextField           traceNumberField = new JTextField("");
	protected JSlider              traceSlider = new JSlider(0, 0, 0);
	protected JComboBox<String>    formatCombo = new JComboBox<String>();

	// Header table model and listener list.
	protected BinaryHeaderTableModel 
	                               binaryHeaderModel = new BinaryHeaderTableModel();
	/**
	 * Receives a broadcast from this widget after each refresh, with a null message.
	 */
	protected GenericObjectListener
	                               listeners = new GenericObjectListener();

	// Data object.
	protected Ensemble             ensemble = new Ensemble();
	
	// Decoded string table of this widget.
	private static final String [] strings;
	/**
	 * Fills the string table by XOR-ing each chunk of characters with a key that cycles through
	 * seven values combined with the mask. After the first chunk, each chunk length is read from
	 * the character that follows the previous chunk, and a second block is then processed with its
	 * own chunk size and mask.
	 */
	static
	{
		String  encrypted= "";
		int     encryptedLength= encrypted.length();
		int     chunkSize= 11;
		int     mask= 29;
		int     ndx= -1;
		int     stringNdx= 0;
		boolean lastPart= false;
		String [] decoded= new String[67];
		
		while (true)
		{
			ndx++;
			if (encryptedLength == 0) break;
			char cA[]= encrypted.substring(ndx, ndx+chunkSize).toCharArray();
			for (int i = 0; cA.length > i; i++)
			{
				int      key;
				switch (i % 7)
				{
				case 0: key=  83; break;
				case 1: key=  39; break;
				case 2: key= 124; break;
				case 3: key=  53; break;
				case 4: key= 110; break;
				case 5: key=  20; break;
				default: key=  2; break;
				}
				cA[i]= (char) (cA[i] ^ (key ^ mask));
			}
			
			decoded[stringNdx++]= (new String(cA)).intern();
			ndx += chunkSize;
			if (ndx < encryptedLength)
			{
				chunkSize= encrypted.charAt(ndx);
				continue;
			}
			if (lastPart) break;
			
			// Continue with the second encoded block.
			lastPart= true;
			encrypted= "";
			encryptedLength= encrypted.length();
			chunkSize= 8;
			mask= 16;
			ndx= -1;
		}
		strings= decoded;
	}
	
	/**
	 * Shows trace headers side by side. Column 0 labels byte positions, and each further column
	 * decodes one trace's 240 header bytes, reading the value that starts at the row number as a
	 * 0-based byte offset in the selected data type.
	 */
	@SuppressWarnings("hiding")
	public class BinaryHeaderTableModel 
	extends AbstractTableModel
	{
		// Decoded string table of this model.
		private static final String [] strings;
		static
		{
			String  encrypted= "";
			int     encryptedLength= encrypted.length();
			int     chunkSize= 7;
			int     mask= 65;
			int     ndx= -1;
			int     stringNdx= 0;
			boolean lastPart= false;
			String [] decoded= new String[8];
			
			while (true)
			{
				ndx++;
				if (encryptedLength == 0) break;
				char cA[]= encrypted.substring(ndx, ndx+chunkSize).toCharArray();
				for (int i = 0; cA.length > i; i++)
				{
					int      key;
					switch (i % 7)
					{
					case 0: key= 111; break;
					case 1: key=  31; break;
					case 2: key=  18; break;
					case 3: key=  94; break;
					case 4: key=   1; break;
					case 5: key=  38; break;
					default: key= 66; break;
					}
					cA[i]= (char) (cA[i] ^ (key ^ mask));
				}
				
				decoded[stringNdx++]= (new String(cA)).intern();
				ndx += chunkSize;
				if (ndx < encryptedLength)
				{
					chunkSize= encrypted.charAt(ndx);
					continue;
				}
				if (lastPart) break;
				
				// Continue with the second encoded block.
				lastPart= true;
				encrypted= "";
				encryptedLength= encrypted.length();
				chunkSize= 7;
				mask= 3;
				ndx= -1;
			}
			strings= decoded;
		}

		
	    // Table components, by column.
	    protected ArrayList<String>    columnNames;
		/**
		 * Buffers of 240 bytes allocated once in the constructor and reused on every load; only
		 * the first traceCount entries hold current data.
		 */
		protected ArrayList<ByteBuffer>
		                               traceBuffers;
		protected DataType             dataType;
		protected int                  traceCount;
	
		/**
		 * Scratch area for one 240-byte read from the file.
		 */
		protected byte []              readBuffer;
		/**
		 * Copy of the 240 header bytes of the first trace loaded, overwritten in place on each
		 * load, so a caller holding the array sees the change.
		 */
		protected byte []              binaryHeader;

		/**
		 * Labels built from the 1-based first and last byte of a 2-byte span for Short or a 4-byte
		 * span otherwise; row 0 uses positions 1 and 2, or 1 and 4.
		 */
		protected ArrayList<String>    byteLabels;
		protected ArrayList<String>    byteOffsets;

		
		public BinaryHeaderTableModel()
		{
			int debugLevel= ScreenCaptureDialog.getModeCode();
			
			try
			{
				columnNames = new ArrayList<String>();
				traceBuffers= new ArrayList<ByteBuffer>();
				dataType    = DataType.Int;
				traceCount  
				            = 0;
	
				readBuffer  = new byte[240];
				binaryHeader= new byte[240];
				
				byteLabels  = new ArrayList<String>();
				byteOffsets = new ArrayList<String>();

				int cacheSize= 10;
				
				for (int i=0; cacheSize > i; i++)
				{
					columnNames.add(strings[6]);
					traceBuffers.add(ByteBuffer.allocate(240));
					
					if (debugLevel == 0) break;
				}
		
				for (int i=1; 240 >= i; i++)
				{
					byteLabels.add(String.format(strings[2], i, i+1));
					byteOffsets.add(String.format(strings[0], i, i+3));
					if (debugLevel == 0) break;
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		/**
		 * Dropping traceCount to zero leaves only the label column; the cached buffers are kept
		 * for the next load.
		 */
		public void reset()
		{
			try
			{
				traceCount= 0;
				fireTableStructureChanged();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		/**
		 * Changes only how the existing bytes are read; the structure event makes the table
		 * requery the row count, which depends on the type.
		 */
		public void setDataType(DataType dt)
		{
			try
			{
				dataType= dt;
				fireTableStructureChanged();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		/**
		 * Reads the header bytes of traces traceNumber to traceNumber+9, skipping any whose
		 * position falls before the data area or past the end of the file, or whose read comes up
		 * short, so fewer columns may result. Trace i starts at 3600 + i * traceBytes; with
		 * traceBytes 1240 and traceNumber 2, the first read is at 6080.
		 */
		public void loadTraces
		(
			String                         fileName,
			int                            traceNumber,
			ByteOrder                      byteOrder,
			int                            traceBytes
		)
		{
			int debugLevel= ScreenCaptureDialog.getModeCode();
			
			try
			{
				traceCount  = 0;
				
				RandomAccessFile raf;

				raf= new RandomAccessFile(fileName, "r");
	
				// A file shorter than 3600 bytes has no trace data, so nothing is loaded and no
				// table event is fired.
				if (raf.length() < 3600)
					{ raf.close(); return; }

				int bytesRead;
				long pos;
				long length= raf.length();
		
				eachTrace:
				for (int i=traceNumber; i<traceNumber+10; i++)
				{
					// The cast to long keeps the product from overflowing int in large files.
					pos= 3600 
							+ ((long) i * traceBytes);
					
					checkDebugLevel:
					{
						if (debugLevel == 0) return;
						// A negative trace number gives a position below 3600, which is skipped
						// rather than read.
						if (pos < 3600 || pos >= length) break checkDebugLevel;
						raf.seek(pos);
						bytesRead= raf.read(readBuffer, 0, 240);
						if (bytesRead != 240)
						{
							
							break checkDebugLevel;
						}
	
						// traceCount picks the next free buffer, so loaded traces are packed to
						// the left even when some were skipped.
						ByteBuffer bb= traceBuffers.get(traceCount);
						// Rewinding resets the position so put writes from byte 0; without it a
						// second load into the same buffer would overflow. The byte order set next
						// applies to the absolute gets in getValueAt.
						bb.rewind();
						bb.put(readBuffer);
						bb.order(byteOrder);
						// The column title is the 1-based trace number.
						columnNames.set(traceCount, Integer.toString(i+1));
		
						checkTraceCount:
						{
							// Only the first trace loaded is copied into binaryHeader.
							if (traceCount != 0) break checkTraceCount;
							System.arraycopy(readBuffer, 0, binaryHeader, 0, 240);
						}
						
						traceCount++;
					}
					
					if (debugLevel == 0) break eachTrace;
				}
				
				raf.close();
				// Fired once after the loop so the table rebuilds its columns a single time.
				fireTableStructureChanged();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		public byte[] getBinaryHeader()
			{ return binaryHeader; }
		
		@Override public String getColumnName(int col)
		{
			try
			{
				if (col == 0) return strings[1];
				return columnNames.get(col-1);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[4];
			}
		}

		/**
		 * Row r reads a value starting at byte r, so the last valid start is 238 for a 2-byte
		 * short and 236 for a 4-byte int or float, giving 239 and 237 rows.
		 */
		@Override public int getRowCount() 
			{ return (dataType == DataType.Short)? 
					239 : 237; }
		@Override public int getColumnCount() 
			{ return (1 + traceCount); }
		
		@Override public Object getValueAt(int row, int col)
		{
			Object result= null;
			
			try
			{
				if (col == 0)
				{
					// Labels follow the same offset: row r shows byte positions r+1 onward.
					result= (dataType == DataType.Short)? 
							byteLabels.get(row) : byteOffsets.get(row);
				}
				else
				{
					int index= col-1;
					if (index >= 0 && index < traceCount)
					{
						ByteBuffer bb = traceBuffers.get(index);
						if (dataType == DataType.Short)
							result= Integer.toString(bb.getShort(row));
						else if (dataType == DataType.Int)
							result= Integer.toString(bb.getInt(row));
						else if (dataType == DataType.Float)
							result= Float.toString(bb.getFloat(row));
						else if (dataType == DataType.Long)
							result= Long.toString(bb.getLong(row));
						else if (dataType == DataType.FloatIBM)
						{
							// The IBM value is read from the buffer's backing array at offset row,
							// not through the ByteBuffer's own getters.
							float num= Tools_ByteArray.extractFloatUsingIBM(bb.array(), row);
							result= Float.toString(num);
						}
						else result= strings[3];
					}
					else
					{
						result= strings[7];
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				result= strings[5];
			}
			
			return result;
		}
		
		private static Exception passThrough(Exception ex)
		{ return ex; }
	}
	
	// Table model showing the sample values of the loaded ensemble.
	@SuppressWarnings("hiding")
	public class EnsembleTableModel 
	extends AbstractTableModel
	{
		// Decoded string table of this model.
		private static final String [] strings;
		/**
		 * Decodes the same way as the widget's table, but from a single block.
		 */
		static
		{
			String  encrypted= "";
			int     encryptedLength= encrypted.length();
			int     chunkSize= 5;
			int     mask= 17;
			int     ndx= -1;
			int     stringNdx= 0;
			String [] decoded= new String[2];
			
			while (true)
			{
				ndx++;
				if (encryptedLength == 0) break;
				char cA[]= encrypted.substring(ndx, ndx+chunkSize).toCharArray();
				for (int i = 0; cA.length > i; i++)
				{
					int      key;
					switch (i % 7)
					{
					case 0: key=  32; break;
					case 1: key=  28; break;
					case 2: key=  83; break;
					case 3: key=  80; break;
					case 4: key=   3; break;
					case 5: key=  70; break;
					default: key=  11; break;
					}
					cA[i]= (char) (cA[i] ^ (key ^ mask));
				}
				
				decoded[stringNdx++]= (new String(cA)).intern();
				ndx += chunkSize;
				if (ndx >= encryptedLength) break;
				chunkSize= encrypted.charAt(ndx);
			}
			strings= decoded;
		}

		/**
		 * The widget's own Ensemble, refilled by refreshTraces before each new model is built.
		 */
		protected Ensemble             ensemble;
		/**
		 * Zero-based index of the trace shown in column 1.
		 */
		protected int                  firstTrace;
	
		public EnsembleTableModel(int startTrace, Ensemble ens)
		{ 
			int debugMode= ScreenCaptureDialog.getMode();
			ensemble= ens;
			firstTrace= startTrace;
			if (debugMode != 0) RefractionContext.setState(new int[5]);
		}
		
		@Override public String getColumnName(int col)
		{
			try
			{
				if (col < 1) 
					return " ";
				
				// Column 1 with firstTrace 4 is titled 5, the 1-based number of that trace.
				return Integer.toString(col+firstTrace);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[1];
			}
		}

		@Override public int getRowCount() 
		{ 
			try
			{
				if (ensemble == null)                   return 0;
				if (ensemble.traceCount() < 1)          return 0;
				
				// The row count comes from the first trace's sample count.
				return ensemble.trace(0).data().length();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override public int getColumnCount() 
		{ 
			try
			{
				if (ensemble == null)          return 0;
				if (ensemble.traceCount() < 1) return 0;

				// One extra column holds the sample index.
				return ensemble.traceCount() + 1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override public Object getValueAt(int row, int col)
		{
			try
			{
				if (ensemble == null)          return strings[0];
				if (ensemble.traceCount() < 1) return strings[1];
				
				checkTraceNdx:
				{
					if (col < 1) break checkTraceNdx;
					// Column c shows trace c-1 of the ensemble; column 0 falls through to the row
					// index.
					return ensemble.trace(col-1).data().getStringValue(row);
				}
				return Integer.toString(row);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			
			return strings[1];
		}
	}

	// Gets the GenericObjectListener object.
	public GenericObjectListener getListeners()
		{ return listeners; }
	
	// Constructor.
	@SuppressWarnings("hiding")
	public SegyHeaderWidget(Segy s)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			segy= s;
			segy.getListenerController().addListener(this);
	
			LinearLayoutWidget w2= createLinearLayoutWidget
			(
				Direction.Horizontal,
				3,
				null,
				0
			);
			
			w2.addComponent(formatCombo, 0);
			// Item order must match the indices tested in itemStateChanged: 0 Int, 1 Short, 2
			// Float, 3 FloatIBM.
			formatCombo.addItem(strings[17]);
			formatCombo.addItem(strings[3]);
			formatCombo.addItem(strings[18]);
			formatCombo.addItem(strings[26]);
			formatCombo.setSelectedIndex(0);
			// Registered after the initial selection, so that selection fires no callback; the
			// model is set to Int here to match index 0.
			formatCombo.addItemListener(this);
			binaryHeaderModel.setDataType(DataType.Int);
			traceNumberField.setMinimumSize(new Dimension (100,13));
			traceNumberField.addActionListener(this);
			w2.addComponent(traceNumberField, 2);
			w2.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);
			
			JTabbedPane tabPane= new JTabbedPane();
	    	String s1= getHelpText();
	    	// The help tab is added only for text longer than ten characters, so the empty string
	    	// getHelpText returns on failure leaves it out.
	    	if (s1.length() > 10)
	    	{
	    		JEditorPane view= new JEditorPane();
				view.setContentType(strings[39]);
				view.setEditable(false);
				view.setText(s1);
				tabPane.addTab(strings[23], new JScrollPane(view));
	    	}
			
	    	tabPane.addTab(strings[35], binaryHeaderView);
	    	tabPane.addTab(strings[27], ensembleView);
	    	addComponent(tabPane, 10);
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// Joins the three fields of one help entry.
	protected String formatHeaderLine(String headerName, String bytes, String description)
	{
		try
		{
			// Wraps the three fields between fixed pieces from the string table to form one entry.
			String s= strings[20] + headerName + strings[41]
					+ bytes + strings[64]
					+ description + strings[40];
			
			return s;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
		
	// Builds the help text shown in the first tab.
	protected String getHelpText()
	{
		try
		{
			// Fixed pieces and formatHeaderLine entries are concatenated in order; any exception
			// yields an empty string.
			String s= strings[51];
			s= s + strings[58];
			s= s + strings[22];
			s= s + strings[28];
			s= s + strings[34];
			s= s + strings[31];
			s= s + strings[29];
			s= s + strings[62];
			s= s + strings[11];
			s= s + strings[52];
			s= s + strings[1];
			s= s + strings[42];
			s= s + strings[53];
			s= s + strings[55];
			s= s + strings[57];
			s= s + strings[44];
			s= s + strings[14];
			s= s + formatHeaderLine(strings[15], strings[60], strings[46]);
			s= s + formatHeaderLine(strings[45], strings[10], strings[43]);
			s= s + formatHeaderLine(strings[65], strings[54], strings[30]);
			s= s + formatHeaderLine(strings[65], strings[38], strings[30]);
			s= s + formatHeaderLine(strings[65], strings[0],  strings[30]);
			s= s + formatHeaderLine(strings[65], strings[36], strings[8]);
			s= s + formatHeaderLine(strings[65], strings[24], strings[56]);
			s= s + formatHeaderLine(strings[65], strings[25], strings[4]);
			s= s + formatHeaderLine(strings[65], strings[47], strings[37]);
			s= s + formatHeaderLine(strings[59], strings[13], strings[30]);
			s= s + formatHeaderLine(strings[6],  strings[19], strings[30]);
			s= s + formatHeaderLine(strings[6],  strings[16], strings[30]);
			s= s + formatHeaderLine(strings[6],  strings[48], strings[30]);
			s= s + formatHeaderLine(strings[6],  strings[5],  strings[33]);
			s= s + formatHeaderLine(strings[6],  strings[7],  strings[32]);
			s= s + formatHeaderLine(strings[6],  strings[63], strings[66]);
			s= s + formatHeaderLine(strings[6],  strings[9],  strings[2]);
			s= s + formatHeaderLine(strings[6],  strings[49], strings[12]);
			s= s + strings[61];
			s= s + strings[50];
			s= s + strings[21];
			
			return s;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	// Gets the binary header contents.
	public byte[] getBinaryHeaderBytes()
		{ return binaryHeaderModel.getBinaryHeader(); }

	// Gets the trace number currently being displayed.
	public int getTraceIndex()
	{
		try
		{
			// The field holds a 1-based number; it is returned zero-based, or 0 if it does not
			// parse.
			String s= traceNumberField.getText();
			int i= Integer.parseInt(s);
			return i-1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	// Attempts to map the bytes of each trace according to the
	// selected format, and fills the BinaryHeaderTableModel with
	// all the table row entries and updates the Ensemble table.
	protected void refreshTraces()
	{
		try
		{
			// Clear the header table model.
			binaryHeaderView.getTable().setModel(new DefaultTableModel());
			// When the file is not OK the refresh stops here, leaving the header table empty and
			// the ensemble table as it was.
			checkFileOK:
			{
				if (segy.isFileOK())             break checkFileOK;
				return;
			}
			
			String s= traceNumberField.getText();
			// The text is 1-based; a non-numeric value throws to the outer catch, so nothing loads
			// and listeners are not notified.
			int firstTrace= Integer.parseInt(s)-1;
			
			int traceBytes=  segy.bytesPerTrace();
			
			binaryHeaderModel.loadTraces
			(
				segy.fileName(), 
				firstTrace, 
				segy.binaryHeader().byteOrder,
				traceBytes
			);
			
			// The model is set back only after loading, so the table reads the newly filled
			// buffers.
			binaryHeaderView.getTable().setModel(binaryHeaderModel);
			
			// Get the ensemble data as well, if possible.
			try
			{
				// Clearing first keeps traces from the previous window out of the new model.
				ensemble.clearTraces(false);

				segy.populateEnsemble
				(
					ensemble,
					firstTrace,
					10,
					true,
					true
				);
				
				ensembleView.getTable().setModel
								(new EnsembleTableModel(firstTrace, ensemble));
			}
			catch (Exception e)
			{
				// Failures while loading the ensemble are ignored.
			}
	
			// Reached even when the ensemble load failed, since that failure is swallowed above.
			listeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// Handles a state change in the trace slider.
	@Override public void stateChanged(ChangeEvent e)
	{
		try
		{
			if (updating)                  return;
			
			updating= true;
			// The field shows the slider's 0-based value plus one.
			traceNumberField.setText
					(Integer.toString(1 + traceSlider.getValue()));
			refreshTraces();
			updating= false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// Handles an item change in the combo box.
	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (updating)                  return;
			
			try
			{
				// Each index is tested in its own block; passThrough returns the exception
				// unchanged, so it is rethrown to the outer catch and recorded there. Only the
				// decoding changes; the file is not reread.
				if (formatCombo.getSelectedIndex() == 0)
					binaryHeaderModel.setDataType(DataType.Int);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
			try
			{
				if (formatCombo.getSelectedIndex() == 1)
					binaryHeaderModel.setDataType(DataType.Short);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
			try
			{
				if (formatCombo.getSelectedIndex() == 2)
					binaryHeaderModel.setDataType(DataType.Float);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
			try
			{
				if (formatCombo.getSelectedIndex() == 3)
					binaryHeaderModel.setDataType(DataType.FloatIBM);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// Handles actions from the trace number field.
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (updating)                  return;
			
			updating= true;
			String s= traceNumberField.getText();
			int firstTrace= Integer.parseInt(s)-1;
			// Clamps to the file's traces: with 100 traces, entering 250 gives 249, then 99, shown
			// as 100; entering 0 gives -1, then 0, shown as 1.
			firstTrace= Math.max(Math.min(firstTrace, (int) segy.traceCount() - 1), 0);
			// updating is already set, so any ChangeEvent this fires is ignored by stateChanged
			// and the refresh runs only once.
			traceSlider.setValue(firstTrace);
			traceNumberField.setText(Integer.toString(firstTrace+1));
			refreshTraces();
			updating= false;
		}
		catch (Exception ex)
		{
			// Cleared on failure so a bad entry does not leave the controls ignored.
			updating= false;
			ExceptionMonitor.add(ex);
		}
	}
	
	// Updates the display table(s) and maximum value
	// for the slider in response to a broadcasted 
	// message from the Segy object.
	@Override public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			// Broadcasts from any other sender are ignored.
			if (sender != segy)            return;
			
			updating= true;
			
			formatCombo    .setEnabled(segy.isFileOK());
			traceSlider    .setEnabled(segy.isFileOK());
			traceNumberField.setEnabled(segy.isFileOK());
			
			checkFileOK:
			{
				// For an unreadable file both tables are emptied and the method returns with
				// updating still set, so control events stay ignored until a later broadcast for a
				// readable file.
				if (segy.isFileOK())           break checkFileOK;
				binaryHeaderView.getTable().setModel(new DefaultTableModel());
				ensembleView.getTable().setModel(new DefaultTableModel());
				return;
			}
			
			int traceCount= (int) segy.traceCount();
			
			// If the new number of traces causes us to 
			// hit the limit of the slider, adjust both 
			// the slider and the text field.
			checkSliderMax:
			{
				// The slider maximum is traceCount-8: with 100 traces a value of 95 is pulled down
				// to 92; with 5 traces it drops to 0.
				if (traceSlider.getValue() <= 
						traceCount - 8)
					break checkSliderMax;
				int nv= traceCount-8;
				nv= Math.max(nv, 0);
				traceSlider.setValue(nv);
			}
	
			traceSlider.setMaximum(Math.max(traceCount-8, 0));
			// Setting the value or maximum may fire ChangeEvents, which stateChanged ignores while
			// updating is set, leaving the refresh below as the only one.
			traceNumberField.setText(Integer.toString(traceSlider.getValue() + 1));
			refreshTraces();
			updating= false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns its argument unchanged, letting the handlers rethrow it with a throw statement.
	 */
	private static Exception passThrough(Exception ex)
	{ return ex; }
}
