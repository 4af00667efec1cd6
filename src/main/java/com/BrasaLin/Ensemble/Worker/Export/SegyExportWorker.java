/*
 * Exports processed ensembles to a SEG-Y file as a pipeline worker. An editor panel collects an
 * output path, a header file path, a trace count and a sample interval into the shared parameters.
 * On its first processing call, work builds one Segy_Exporter from those parameters, and it
 * appends each ensemble it receives to that exporter, the first included. The last ensemble handed
 * to work is kept and passed through unchanged as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Seismic.Segy.Segy_Exporter;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout = null;
	protected FileSelectorWidget fileWidget;
	protected FileSelectorWidget headerWidget;
	protected JTextField traceCountField, sampleIntervalField;
	/**
	 * Created on the first processing call and then reused, so the file is prepared a single time.
	 * Because it stays non-null afterwards, later parameter edits do not reach an export that is
	 * already running.
	 */
	protected Segy_Exporter exporter = null;
	/**
	 * Filled once in the static block by decodeInto. The constructor, the editor and work read
	 * entries from it by index, as labels and as parameter keys.
	 */
	private static final String[] TEXT;

	static
	{
		String[] strings = new String[18];
		// The second call starts writing at the index returned by the first, so both packed
		// strings fill one table in sequence.
		int count = decodeInto(strings, 0, "", 8, 92);
		decodeInto(strings, count, "", 20, 85);
		TEXT = strings;
	}

	// Unpacks length-prefixed, XOR-masked entries from a packed string into the table.
	private static int decodeInto(String[] table, int index, String packed, int firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			if(packed.length()==0) return index;
			// Each entry is the next length chars. After it, the single char at pos is read as the
			// next entry's length and skipped, so the layout is entry, length char, entry, and so
			// on.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				// Each char is XORed with the key combined with a position mask that repeats every
				// 7 chars; for example, the char at k = 8 uses mask(1) because 8 % 7 = 1.
				chars[k] = (char)(chars[k] ^ (key ^ mask(k)));
			}
			// Interning makes equal entries share one String instance.
			table[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length()) return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Picks one of seven fixed values by position modulo 7; positions are never negative here
	 * because k starts at 0.
	 */
	private static int mask(int position)
	{
		switch(position % 7)
		{
			case 0: return 104;
			case 1: return 103;
			case 2: return 30;
			case 3: return 2;
			case 4: return 126;
			case 5: return 65;
			default: return 93;
		}
	}

	public SegyExportWorker()
	{
		// Failures are handed to ExceptionMonitor instead of being thrown, so construction still
		// completes.
		try
		{
			category = TEXT[8];
			displayName = TEXT[1];
			description = TEXT[14];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object param)
	{
		
	}
	
	@Override
	public String uniqueID()
	{
		return TEXT[13];
	}
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The panel is built and filled from parameters only once; later calls return the
			// cached component without reloading the fields.
			if(editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
				
				fileWidget = new FileSelectorWidget(false, 3, TEXT[6], this);
				headerWidget = new FileSelectorWidget(false, 3, TEXT[3], this);
				headerWidget.fileSelectable = false;
				editorLayout.addComponent(fileWidget, 0);
				editorLayout.addComponent(headerWidget, 0);
				
				GridLayoutWidget grid = new GridLayoutWidget(3, null);
				traceCountField = new JTextField();
				sampleIntervalField = new JTextField();
				
				int col = 0;
				grid.addSimple(col++, new JLabel(TEXT[10]), traceCountField);
				grid.addSimple(col++, new JLabel(TEXT[16]), sampleIntervalField);
				editorLayout.addComponent(grid, 0);
				
				editorLayout.addStretch(10);
				
				String path = parameters.string_get(TEXT[0], "");
				String headerPath = parameters.string_get(TEXT[17], "");
				int traceCount = parameters.int_get(TEXT[9], 500);
				double sampleInterval = parameters.double_get(TEXT[7], 4.0);
				// Clamps the shown value to the range 1 to 10; for example, a stored 0.5 shows as
				// 1.0 and a stored 12 shows as 10.0.
				if(sampleInterval < 1) sampleInterval = 1;
				if(sampleInterval > 10) sampleInterval = 10;
				
				sampleIntervalField.setText(Double.toString(sampleInterval));
				fileWidget.setPath(path);
				headerWidget.setPath(headerPath);
				traceCountField.setText(Integer.toString(traceCount));
			}
			return editorLayout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Errors are logged and null is returned instead of being rethrown.
			return null;
		}
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Until editorWidget has built the fields there is nothing to read, and the stored
			// parameters are left as they are.
			if(editorLayout == null) return;
			parameters.string_put(TEXT[2], fileWidget.getPath());
			parameters.string_put(TEXT[12], headerWidget.getPath());
			
			int traceCount = Tools_Widget.extractInteger(traceCountField, 100, 0, 2000);
			parameters.int_put(TEXT[4], traceCount);
			
			double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4, 0.25, 10);
			parameters.double_put(TEXT[11], sampleInterval);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		ExportGuard.enter();
		try
		{
			this.ensemble = ensemble;
			// Only Processing sequences export. Other sequence types return here after recording
			// the ensemble, which still becomes the output.
			if(sequence.type != EnsembleWorker_Sequence.SequenceType.Processing) return;
			
			if(exporter == null)
			{
				// Pulls the current editor values into the parameters first, so that if the editor
				// was opened the export uses what is on screen.
				getParametersFromWidget();
				
				exporter = new Segy_Exporter();
				String fileName = parameters.string_get(TEXT[0], "");
				exporter.dictionary = new Segy_Dictionary();
				exporter.dictionary.setOpenFileName(fileName);
				
				exporter.headerFileName = parameters.string_get(TEXT[17], "");
				exporter.traceCount = parameters.int_get(TEXT[9], 500);
				exporter.sampleInterval = (float)(parameters.double_get(TEXT[7], 4.0));
				
				exporter.prepareFile();
			}
			
			// Runs on every processing call, including the one that created the exporter.
			exporter.appendEnsemble(ensemble);
		}
		catch(Exception exp)
		{
			// A failure marks the run as failed and keeps the exception message, instead of
			// throwing to the caller.
			ExceptionMonitor.add(exp);
			workSucceeded = false;
			errorMessage = exp.getMessage();
		}
		if(RefractionContext.getInstance() != null)
		{
			ExportGuard.leave(new RefractionContext[4]);
		}
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		// Output 0 becomes valid once work has received an ensemble.
		if(index == 0) return ensemble != null;
		return false;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		if(index == 0) return TEXT[15];
		// Any index other than 0 gets this fallback name.
		return TEXT[5];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		if(index == 0) return ensemble;
		return null;
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{

	}
}
