package com.BrasaLin.Ensemble.Worker.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.TraceInterpolator;
import com.BrasaLin.Stack.InterpolatorRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleGridImporter
	extends EnsembleWorker_Base
	implements ItemListener

	{
	// Basic ensembles
	protected Ensemble inputEnsemble = null;
	protected long ensemblesDone = 0;
	protected long totalEnsembles = 0;
	
	// Ensemble buffer
	protected long [] buffer = new long [1000];
	protected Ensemble outputEnsemble = new Ensemble();
	
	// Loop counts
	protected int minTrace = Integer.MAX_VALUE;
	protected int maxTrace = Integer.MIN_VALUE;
	protected int currentTrace;

	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	protected int minCrossline = Integer.MAX_VALUE;
	protected int maxCrossline = Integer.MIN_VALUE;
	protected int currentInline;
	protected int currentCrossline;

	// Refraction context
	protected RefractionContext survey;
	protected TraceInterpolator traceInterpolator;
	protected float sampleInterval = 4f;
	protected int samplesPerTrace = 500;
	
	// Editor panel
	// This panel is generated on first request
	protected LinearLayoutWidget editorPanel = null;
	protected JTextField sampleIntervalField;
	protected JTextField samplesField;

	/**
	 * Create a new ensemble grid importer worker
	 */
	public EnsembleGridImporter()
		{
		try
			{
			displayName = strings[5];
			category = strings[0];
			description = strings[2];
			
			
			
			isSource = true;
			survey = RefractionContext.getInstance();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
		
	/**
	 * Get unique ID that identifies this worker
	 */
	@Override public String uniqueID()
		{
		return strings[18];
		}
	
	/**
	 * Quickly scan traces
	 */
	protected boolean scanTraces()
		{
		try
			{
			// Reset values
			minTrace = Integer.MAX_VALUE;
			maxTrace = Integer.MIN_VALUE;
			
			// Work through trace numbers
			ITraceTable table = survey.getTraceSource().traceTable();
			int column = table.column_indexOfColumn (strings[22]);
			for (long traceIndex = 0; traceIndex < table.rowCount(); traceIndex++)
				{
				// Update range
				int traceNumber = table.getInt (traceIndex, column);
				maxTrace = Math.max (maxTrace, traceNumber);
				minTrace = Math.min (minTrace, traceNumber);
				}

			// Starting values
			currentTrace = minTrace;
				
			// Compute total ensembles
			totalEnsembles = (maxTrace - minTrace + 1);
			
			// Return true if ensembles exist
			return minTrace < maxTrace;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add (e);
			return false;
			}
		}

	/**
	 * Quickly scan inline/crossline values
	 */
	protected boolean scanInlineCrossline()
		{
		try
			{
			// Reset values
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;
			
			// Work through trace numbers
			ITraceTable table = survey.getTraceSource().traceTable();
			int inlineColumn = table.column_indexOfColumn (strings[19]);
			int crosslineColumn = table.column_indexOfColumn (strings[1]);
			for (long traceIndex = 0; traceIndex < table.rowCount(); traceIndex++)
				{
				// Update range
				int inlineNumber = table.getInt (traceIndex, inlineColumn);
				int crosslineNumber = table.getInt (traceIndex, crosslineColumn);
				maxInline = Math.max (maxInline, inlineNumber);
				minInline = Math.min (minInline, inlineNumber);
				maxCrossline = Math.max (maxCrossline, crosslineNumber);
				minCrossline = Math.min (minCrossline, crosslineNumber);
				}

			// Starting values
			currentInline = minInline-1;	// Preincrement
			currentCrossline = minCrossline;
				
			// Compute total ensembles
			totalEnsembles = ((long)(maxInline - minInline + 1)) * (maxCrossline - minCrossline + 1);
			
			// Return true if ensembles exist
			return minInline < maxInline;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add (e);
			return false;
			}
		}
		
	/** Starts the ensembles anew: the interpolator and the scan are made again on the first request */
	@Override public boolean prepareSource()
		{
		traceInterpolator = null;
		ensemblesDone = 0;
		return true;
		}

	/**
	 * Do work to create one ensemble (or many ensembles)
	 * 
	 */
	@Override public boolean hasMoreEnsembles()
		{
		try
			{
			// Get use inline/crossline flag
			boolean useInlineCrossline = parameters.bool_get (strings[20], false);
			survey.setUseInlineCrossline(useInlineCrossline);
			
			// Clear the output ensemble
			outputEnsemble.clearTraces (false);
			RefractionContext refractionContext = RefractionContext.getInstance();
			
			// Recreate interpolator if needed
			if (traceInterpolator == null)
				{
				// Get sample interval and samples per trace
				samplesPerTrace = parameters.int_get (strings[12], 500);
				sampleInterval = (float) parameters.double_get (strings[7], 4.0);
				InterpolatorRegistry interpolatorRegistry = refractionContext.interpolators();
				String interpolatorId = (String) interpolatorRegistry.names().get (0);
				traceInterpolator = interpolatorRegistry.getInterpolator (interpolatorId);
				traceInterpolator.setup (0f, sampleInterval, samplesPerTrace);
				if (useInlineCrossline) scanInlineCrossline(); else scanTraces();
				}

			// Check for sequential trace or multiple inline/crossline
			// Step through the trace numbers
			if (!survey.isUseInlineCrossline())
				{
				if (currentTrace >= maxTrace) return false;
				currentTrace++;
				}

			// Get the trace that iterates through a grid
			// Find the grid point in XY given the current inline and crossline
			else
				{
				// Inline and crossline 
				if (currentInline >= maxInline)
					{
					currentInline = minInline-1;
					currentCrossline++;
					}
				if (currentCrossline > maxCrossline) return false;
				currentInline++;
				
				// Set grid position
				refractionContext.getGridConversion().setInlineCrossline(currentInline, currentCrossline);
				double shotX = refractionContext.getGridConversion().J;
				double shotY = refractionContext.getGridConversion().K;
				
				// Create an output trace
				float [] outputValues = traceInterpolator.interpolate (shotX, shotY);
				
				// Clear previous traces
				outputEnsemble.clearTraces (false);
				
				// Add headers
				int h1 = outputEnsemble.dictionary().addEntry (strings[17], strings[3], DataType.Int);
				int h2 = outputEnsemble.dictionary().addEntry (strings[15], strings[10], DataType.Int);
				int h3 = outputEnsemble.dictionary().addEntry (strings[15], strings[9], DataType.Double);
				int h4 = outputEnsemble.dictionary().addEntry (strings[15], strings[16], DataType.Double);

				// Add new trace
				EnsembleTrace trace1 = outputEnsemble.addTrace();
				trace1.data().insertArray (outputValues, samplesPerTrace);
				trace1.data().setFirstSampleCoord (0f);
				trace1.data().setSampleInterval (sampleInterval);
				trace1.header().putInt (h1, currentInline);
				trace1.header().putInt (h2, currentCrossline);
				trace1.header().putDouble (h3, shotX);
				trace1.header().putDouble (h4, shotY);
				}

			survey.setUseInlineCrossline (false);
			ensemblesDone++;
			
			// Return true to indicate an ensemble is ready
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add (e);
			return false;
			}
		}

	/**
	 * Get total number of ensembles for progress monitor, or 0 if unknown
	 */
	public long getTotalEnsembles()
		{
		return totalEnsembles;
		}
		
	/**
	 * Get count of ensembles done, used with total ensembles to estimate percent done
	 */
	public long getEnsemblesDone()
		{
		return ensemblesDone;
		}
	
	/**
	 * Get the percent done value, or 0 if the total is unknown
	 */
	@Override public double percentDone()
		{
		if (totalEnsembles > 0)
			{
			return 100.0 * ensemblesDone / totalEnsembles;
			}
		else return 0.0;
		}

	/**
	 * Get next ensemble without throwing an exception
	 */
	@Override public Ensemble nextEnsemble()
		{
		return outputEnsemble;
		}
		
	@Override public void getParametersFromWidget()
		{
		try
			{
			// Get values from widget
			if (editorPanel == null) return;
			double sampleInterval = Tools_Widget.extractDouble (sampleIntervalField, 4, 1, 0);
			int samplesPerTrace = Tools_Widget.extractInteger (samplesField, 500, 5, 5000);
			
			// Store values in parameter tree
			parameters.double_put (strings[21], sampleInterval);
			parameters.int_put (strings[4], samplesPerTrace);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add (e);
			}
		}
		
	@Override public boolean hasEditorWidget()
		{
		return true;
		}
		
	@Override public JComponent editorWidget()
		throws Exception
		{
		try
			{
			if (editorPanel == null)
				{
				// Create main panel to hold all the widgets
				editorPanel = LinearLayoutWidget.vert (3, null);

				// Numeric fields
				samplesField = new JTextField (parameters.string_get (strings[12], strings[14]));

				sampleIntervalField = new JTextField (parameters.string_get (strings[7], ""));

				// Set up grid layout
				GridLayoutWidget wGrid = editorPanel.createGridLayoutWidget (0, 0);
				wGrid.addSimple (0, new JLabel (strings[13]), sampleIntervalField);
				wGrid.addSimple (0, new JLabel (strings[8]), samplesField);
				
				// Add filler to keep the items from stretching out
				editorPanel.addStretch (10);

				// Store widget values in parameter tree
				getParametersFromWidget();
				}
				
			return editorPanel;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add (e);
			throw e;
			}
		}
		
	public void reloadEditorWidgetFromParams()
		{
		}
		
	@Override public void itemStateChanged (ItemEvent e)
		{
		try
			{
			getParametersFromWidget();
			}
		catch (Exception e2)
			{
			ExceptionMonitor.add (e2);
			}
		}
	
	/**
	 * Ingest one ensemble and queue up one or more ensembles on port 0
 	 * @param ensemble is input ensemble
 	 * @throws all exceptions
 	 */
	protected void work (Ensemble ensemble)
		throws Exception
		{
		try
			{
			// Process data
			inputEnsemble = ensemble;
			}
			
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
			}
		}

	/**
	 * During workflow loading the output connections are tested to determine
	 * if data will make it to output 0.
	 * @return number of outputs
	 */
	public int outputCount() { return 1; }

	/**
	 * Determine if a particular output is valid
	 * @param port is output port to use
	 * @return true if output is valid
	 */
	public boolean outputValid (int port)
		throws Exception
		{
		try
			{
			if (port != 0) return false;
			
			// First port reports true after input ensemble is valid
			return inputEnsemble != null;
			}
		catch (Exception e) {throw wrapException(e);}
		}

	 /**
	  * Get name of an output
	  */
	public String outputName (int port)
		throws Exception
		{
		try
			{
			if (port == 0) return strings[11];
			else return strings[6];
			}
		catch (Exception e) {throw wrapException(e);}
		}

	/**
	 * Get an output to port 0
	 */
	@Override public Ensemble output (int port)
		throws Exception
		{
		try
			{
			if (port == 0) return inputEnsemble;
			else return null;
			}
		catch (Exception e) {throw wrapException(e);}
		}

	private static final String[] strings;

	// Decode the string table
	static
		{
		String[] decoded = new String[23];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		outer:
		while (true)
			{
			int key = 55;
			position++;
			if (encodedLength == 0) { strings = decoded; break outer; }
			String chunk = encoded.substring (position, position + chunkLength);
			int stage = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
					{
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 61;
							break;
						case 3:
							mask = 78;
							break;
						case 4:
							mask = 33;
							break;
						case 5:
							mask = 14;
							break;
						default:
							mask = 24;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				String value = new String (chars).intern();
				switch (stage)
					{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
							{
							chunkLength = encoded.charAt (position);
							break;
							}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
							{
							chunkLength = encoded.charAt (position);
							continue outer;
							}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0004';
						position = -1;
						break;
					}
				key = 78;
				position++;
				chunk = encoded.substring (position, position + chunkLength);
				stage = 0;
				}
			}
		}
		
	private static Exception wrapException (Exception e)
		{
		return e;
		}

	}
