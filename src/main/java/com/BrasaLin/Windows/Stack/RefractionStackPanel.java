package com.BrasaLin.Windows.Stack;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.TraceInterpolator;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Shared.HelpTextBinder;
import com.BrasaLin.Windows.Shared.TabPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/** Split pane for building refraction stacks. The left side holds three tabs
* (stack parameters with a map view, the processing sequence, and display
* options); the right side shows the stack. Clicking on the map selects the
* traces that are binned, processed and stacked.
*/
public class RefractionStackPanel
    extends JSplitPane
    implements ActionListener, GenericObjectListener.Listener, ItemListener,
               Messenger.Listener, InterpolatorRegistry.RepositoryListener, ApplicationFrame
{
	protected TabPanel mainTabs = new TabPanel(); //three tabs
	protected SequenceWidget sequenceChooser; //sequence editor loaded from the sequence file
	protected JButton startButton; //run the sequence
	protected PaintableSettingsWidget ensembleView;
	protected EnsembleWorker_Sequence sequenceWorker; //the processing sequence run on each ensemble
	protected JCheckBox traceBox; //show or hide the traces
	protected JCheckBox gridBox;  //show or hide the grid

	protected ParameterTree parameters = new ParameterTree(); //read from and saved to the parameter file
	protected String parameterFile; //name of the parameter file
	protected HelpTextBinder settings = new HelpTextBinder(); //all the field settings bound to the parameters

	protected GridLayoutWidget gridLayout;
	protected JTextField velocityMinField;
	protected JTextField velocityMaxField;
	protected JTextField sampleCountField;
	protected JTextField offsetMinField;
	protected JTextField offsetMaxField;
	protected JTextField stepField;
	protected JTextField startOffsetField;
	protected JTextField endOffsetField;
	protected JTextField binSizeField;
	protected JCheckBox sortBox; //sort option of the stack parameters
	protected StackPanel plotPanel; //right-hand stack display
	protected PlotPanel plotWidget; //map view of the current stack
	protected JButton applyButton;
	protected JButton resetButton;
	protected JComboBox<String> binCombo; //bin size choice, formatted for 2D or 3D grids
	protected JCheckBox gatherBox; //toggle the CMP gather layer on the map
	protected JButton openButton; //loads a stack file into the current key
	protected StackSelectionWidget fileSelector;
	protected CoordinateWidget leftLayer;
	protected CoordinateWidget rightLayer;
	protected Ensemble traces; //the binned input traces
	protected Ensemble tracesCopy; //the copy the sequence works on
	protected Ensemble result; //output of the sequence, shown in the stack panel
	protected String currentKey; //key of the selected stack
	protected InterpolatorRegistry stackManager; //registry of the stack interpolators
	protected ClickEventHandler selectionHandler; //lets user select a location for an ensemble
	protected KeyEventHandler dragHandler; //moves the stack point when R is pressed
	protected boolean hasGather; //true when the CMP gather layer is shown on the map
	private static final String[] strings;

	//decodes the string table
	static
	{
		String[] table = new String[63];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunk = '\u0003';
		int pos = -1;
		outer: while (true)
		{
			int key = 77;
			pos++;
			if (length == 0) { strings = table; break outer; }
			String piece = encoded.substring(pos, pos + chunk);
			int mode = -1;
			while (true)
			{
				char[] buffer = piece.toCharArray();
				int charCount = buffer.length;
				int idx = 0;
				while (true)
				{
					if (charCount <= idx)
					{
						String decoded = new String(buffer).intern();
						switch (mode)
						{
							case 0:
								table[count++] = decoded;
								if ((pos += chunk) < length)
								{
									chunk = encoded.charAt(pos);
									break;
								}
								strings = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((pos += chunk) < length)
								{
									chunk = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								length = "".length();
								chunk = '*';
								pos = -1;
								break;
						}
						key = 33;
						pos++;
						piece = encoded.substring(pos, pos + chunk);
						mode = 0;
						break;
					}
					int salt;
					switch (idx % 7)
					{
						case 0:
							salt = 76;
							break;
						case 1:
							salt = 43;
							break;
						case 2:
							salt = 93;
							break;
						case 3:
							salt = 67;
							break;
						case 4:
							salt = 18;
							break;
						case 5:
							salt = 41;
							break;
						default:
							salt = 91;
							break;
					}
					buffer[idx] = (char) (buffer[idx] ^ (key ^ salt));
					idx++;
				}
			}
		}
	}



	/** Accesses the ensemble worker which the user can interact with.
    * @return the current ensemble sequence worker.
    */
	public EnsembleWorker_Sequence getSequenceWorker() { return sequenceWorker; }

	/** Returns the title of this tool. */
	@Override
	public String getTitle() { return strings[42]; }
	/** Returns a subtitle for this tool. */
	@Override
	public String getTooltip() { return strings[21]; }
	/** Returns a help key for this tool. */
	@Override
	public String getHeading() { return strings[1]; }
	/** Returns whether this tool is closeable.
    * @return true if the user can close this panel. */
	@Override
	public boolean isClosable() { return true; }


	/** The constructor. */
	public RefractionStackPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		velocityMinField = new JTextField(strings[45]);
		velocityMaxField = new JTextField(strings[22]);
		sampleCountField = new JTextField(strings[53]);
		offsetMinField = new JTextField("");
		offsetMaxField = new JTextField(strings[62]);
		stepField = new JTextField("");
		startOffsetField = new JTextField(strings[13]);
		endOffsetField = new JTextField(strings[40]);
		binSizeField = new JTextField(strings[36]);
		sortBox = new JCheckBox(strings[37]);
		plotWidget = new PlotPanel(false);
		binCombo = new JComboBox<String>();
		gatherBox = new JCheckBox(strings[19]);
		traces = new Ensemble();
		tracesCopy = new Ensemble();

		//handler for clicks on the map:
		selectionHandler = new ClickEventHandler(1);

		dragHandler = new KeyEventHandler();

		hasGather = false;

		try
		{
			RefractionContext context = RefractionContext.getInstance();
			stackManager = RefractionContext.getInstance().interpolators();
			stackManager.addRepositoryListener(this);

			this.setLeftComponent(createSequencePanel());
			this.setRightComponent(createPlotPanel());
			parameterFile = context.projectPath() + strings[16];
			parameters.read(parameterFile);

			//bind the fields to their saved settings:
			settings.bind(strings[8], velocityMinField, strings[59]);
			settings.bind(strings[17], velocityMaxField, strings[54]);
			settings.bind(strings[38], sampleCountField, strings[33]);
			settings.bind(strings[43], offsetMinField, "");
			settings.bind(strings[7], offsetMaxField, strings[4]);
			settings.bind(strings[28], stepField, "");
			settings.bind(strings[5], startOffsetField, strings[0]);
			settings.bind(strings[25], endOffsetField, strings[9]);
			settings.bind(strings[51], binSizeField, strings[48]);

			settings.load(parameters.ParameterTree_get(strings[20]));

			ensembleView.loadSettings(parameters);
			Messenger.singleton().addListenerWhileDisplayable(this, this); //listen for messages from other windows
			refreshPlot();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


	/** Unbinds the field settings and saves the parameter file. */
    public void shutdown()
	{
		try
		{
			settings.save();
			ensembleView.refreshSettings();
			parameters.save(parameterFile);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


	/** Callback from the stack registry; not used by this panel.
    * @param key the stack registry key.
    * @param e the associated event.
    */
	@Override
	public void onRepositoryChanged(String key, InterpolatorRegistry.RepositoryEvent e)
	{
	}


/** Creates the right-hand stack panel for the selected stack.
* @return a plot panel containing the stack.
*/
	protected JComponent createPlotPanel()
	{
		try
		{
			plotPanel = new StackPanel(this);
			plotPanel.setKey(fileSelector.getSelected()); //current key
System.out.println(strings[61] + fileSelector.getSelected());

			plotPanel.setSettingsWidget(ensembleView);
			return plotPanel;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

/** Builds the grid of stack parameter fields, each with a label beside it.
* @return a component with the stack parameter fields.
*/
	protected JComponent createFieldGrid()
	{
		try
		{
			GridLayoutWidget grid = new GridLayoutWidget(0, strings[27]);
			int y=0;
			grid.addSimple(y++, new JLabel(strings[32]), velocityMinField);
			grid.addSimple(y++, new JLabel(strings[49]), velocityMaxField);
			grid.addSimple(y++, new JLabel(strings[39]), sampleCountField);
			grid.addSimple(y++, new JLabel(strings[24]), offsetMinField);
			grid.addSimple(y++, new JLabel(strings[50]), offsetMaxField);
			grid.addSimple(y++, new JLabel(strings[23]), stepField);
			grid.addSimple(y++, new JLabel(strings[14]), binSizeField);
			grid.addSimple(y++, new JLabel(strings[46]), startOffsetField);
			grid.addSimple(y++, new JLabel(strings[58]), endOffsetField);
			sortBox.addActionListener(this);

			velocityMinField.addActionListener(this);
			velocityMaxField.addActionListener(this);
			sampleCountField.addActionListener(this);
			offsetMinField.addActionListener(this);
			offsetMaxField.addActionListener(this);
			stepField.addActionListener(this);
			startOffsetField.addActionListener(this);
			endOffsetField.addActionListener(this);
			binSizeField.addActionListener(this);

			return grid;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

/** Builds the main parameter tab: the stack selector, the parameter fields,
* the open button, the gather toggle, the bin size choice, the map view and
* the apply and reset buttons.
* @return the main parameter tab
*/
	protected JComponent createControlPanel()
	{
        String[] selectorStrings = StackSelector.getSelectorStrings();
		try
		{
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			fileSelector = new StackSelectionWidget(this);
			container.addComponent(fileSelector, 0);
			currentKey = fileSelector.getSelected();

			JComponent top = createFieldGrid();
			container.addComponent(top, 0);

			openButton = container.createButton(strings[2], this, 0);
			container.addComponent(gatherBox, 0);
			gatherBox.addActionListener(this);

			LinearLayoutWidget horz = container.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[29], 0);
			binCombo.addItem(strings[52]);

			bins:
			{
				if (RefractionContext.getInstance().is3D())
					for(int i=1; i<=3; i+=1)
					{
						int size = 2 * i + 1;
						String item = String.format(strings[44], size, size);
						binCombo.addItem(item);
		                if (selectorStrings != null) break bins;
					}
				else for(int i=1; i<=3; i+=1)
					{
						int size = 2 * i + 1;
						String item = String.format(strings[56], size);
						binCombo.addItem(item);
		                if (selectorStrings != null) break bins;
					}

				binCombo.setSelectedIndex(0);
				horz.addComponent(binCombo, 10);
			}

			String tip = strings[57];
			container.addComponent(new JLabel(tip), 0);
			plotWidget.showAxes(false, false);
			plotWidget.setAutoScale(false);
			container.addComponent(plotWidget, 10);

			selectionHandler.addListener(this);
			dragHandler.addListener(this);
            horz = container.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			applyButton = horz.createButton(strings[30], this, 0);
			resetButton = horz.createButton(strings[11], this, 0);
            horz.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(container, -2, null, true);
			return container;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

/** Builds the display options tab with the trace and grid toggles and the
* paintable settings widget.
* @return the display options panel.
*/
	protected JComponent createOptionPanel()
	{
		try
		{
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			traceBox = new JCheckBox(strings[12]);
			gridBox = new JCheckBox(strings[41]);

			traceBox.setSelected(true);
			gridBox.setSelected(false);
			traceBox.addActionListener(this);
			gridBox.addActionListener(this);
			container.addComponent(traceBox, 0);
			container.addComponent(gridBox, 0);
			container.createGapLabel(20);

			ensembleView = new PaintableSettingsWidget(strings[18]);
			container.addComponent(ensembleView, 0);
			container.addStretch(10);
			return container;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

/** Creates the sequence tab and puts it, with the main parameter tab and the
* display options tab, into the left-hand tab panel.
* @return the tab panel.
*/
	protected JComponent createSequencePanel()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			String seqFile = context.projectPath() + strings[6];

			LinearLayoutWidget tab = LinearLayoutWidget.vert(3, null);

			startButton = tab.createButton(strings[26], this, 0);
			sequenceChooser = new SequenceWidget(strings[10], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceChooser.loadFile(seqFile);
			tab.addComponent(sequenceChooser, 10);
			sequenceWorker = sequenceChooser.getSequence();
			sequenceWorker.addListener(this);

			//add default amplitude workers if the sequence is empty:
			if (sequenceWorker.size() < 1)
			{
				sequenceWorker.add(new AgcWorker());
				sequenceWorker.add(new RmsWorker());
			}

			//put everything inside the tabs:
			mainTabs.addTab(ToolIcon.Basemap, createControlPanel(), strings[31]);
			mainTabs.addTab(ToolIcon.Sequence, tab, strings[35]);
			mainTabs.addTab(ToolIcon.Wiggle, createOptionPanel(), strings[34]);
			mainTabs.setPreferredSize(new Dimension(300, 500));

			//make this text a little bigger:
			Tools_FontChanger.changeSizeOfFont(startButton, 2);
			return mainTabs;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}


/** Reads the parameter fields into the stack parameters of the plot panel,
* sets the offset window of the plot panel, then unbinds the settings and
* saves the parameter file.
*/
	protected void applyParameters()
	{
		try
		{
			StackParameters params = plotPanel.getParameters();
			params.sortEnabled = sortBox.isSelected();

			double start = Tools_Widget.extractDouble(startOffsetField, 0.0, 0.0, 25000.0);
			double end = Tools_Widget.extractDouble(endOffsetField, 0.0, start + 100.0, 30000.0);
			params.setOffsetWindow(start, end);
			plotPanel.setOffsetWindow(start, end);

			double minv = Tools_Widget.extractDouble(velocityMinField, 1000.0, 10.0, 25000.0);
			double maxv = Tools_Widget.extractDouble(velocityMaxField, 7000.0, minv + 100.0, 30000.0);
			int count = Tools_Widget.extractInteger(sampleCountField, 50, 20, 200);
			params.setVelocityRange(minv, maxv);
			params.setSampleCount(count);

			minv = Tools_Widget.extractDouble(offsetMinField, 100.0, 0.0, 3000.0);
			maxv = Tools_Widget.extractDouble(offsetMaxField, 2000.0, minv + 100.0, 100000.0);
			double step = Tools_Widget.extractDouble(stepField, 8.0, 1.0, 32.0);
			params.setOffsetRange(minv, maxv);
			params.setStep(step);

			double bin = Tools_Widget.extractDouble(binSizeField, 25.0, 5.0, 200.0);
			params.setBinSize(bin);
			shutdown(); //unbind settings and save the parameter file
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

/** Redraws the map display panel based on what is present in the current key.
*/
	protected void refreshPlot()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			PlotCanvas plotCanvas = plotWidget.getCanvas();
			plotCanvas.clear();
			plotCanvas.fitView();
			plotCanvas.addPaintable(ColumnChecks.createLayer(strings[55]), -9999);
			plotCanvas.addPaintable(ColumnChecks.createLayer(strings[3]), -9999);
			plotCanvas.addPaintable(new GridLayer(1, 1), -9999);

			TraceInterpolator interpolator = stackManager.getInterpolator(currentKey);
			hasGather = false;

			if (gatherBox.isSelected())
			{
				SparseCmpGatherManager manager = RefractionContext.getInstance().getGatherManager();

				if (manager.size() > 0)
				{
					CmpGatherLayer layer = new CmpGatherLayer(manager);
					plotCanvas.addPaintable(layer, -9999);
					hasGather = true;
				}
			}

			plotCanvas.addPaintable(interpolator, -9999);
			plotCanvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			plotCanvas.refresh();
			plotCanvas.fitView();
			plotCanvas.fitView();
			plotCanvas.addHandler(selectionHandler);
			plotCanvas.addHandler(dragHandler);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

/** Messenger callback; this panel handles no messages.
* @param message the message identifier.
* @param value the result object.
* @param extra the metadata object.
	*/
	public void handleMessenger(Messenger.Message message, Object value, Object extra)
	{
		try
		{
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


/** Returns the database of the current refraction context.
* @return a database object, or null on error.
	*/
	protected DatabaseConnection getSourceData()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			return context.getDatabase();
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}


/** Item events are not used by this panel.
* @param e the triggering event.
*/
	@Override
	public void itemStateChanged(ItemEvent e) {}

	/** Called when the user clicks the "open" button. It lets him choose a stack
	* file, which is loaded into the current stack key; the map is then redrawn.
	*/
	protected void chooseAndLoad()
	{
		try
		{
			String path = Tools_Chooser.getFileName();
			if (path.length() < 3) return;
			TraceInterpolator interpolator = stackManager.getInterpolator(currentKey);
			interpolator.setFilePath(path);
			stackManager.reload(currentKey);
			refreshPlot();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


	/** Handles the buttons, check boxes and parameter fields of this panel.
    * @param event indicates a user click in this panel.
    */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton) { chooseAndLoad(); return; }
			if (event.getSource() == gatherBox) { refreshPlot(); return; }


			if (event.getSource() == startButton)
			{
				startButton.setForeground(Color.BLACK);
				runSequence(false);
			}

			if (event.getSource() == traceBox) { plotPanel.setTraceVisible(traceBox.isSelected()); return; }
			if (event.getSource() == gridBox) { plotPanel.setGridVisible(gridBox.isSelected()); return; }
			if (event.getSource() == velocityMinField || event.getSource() == velocityMaxField
				|| event.getSource() == sampleCountField || event.getSource() == offsetMinField
				|| event.getSource() == offsetMaxField || event.getSource() == startOffsetField
				|| event.getSource() == endOffsetField || event.getSource() == stepField
				|| event.getSource() == binSizeField || event.getSource() == applyButton)
			{
				applyParameters();
				plotPanel.redraw();
				plotPanel.updateLabels();
				plotPanel.updateStatus();
				return;
			}
			if (event.getSource() == sortBox) { }


			if (event.getSource() == resetButton) { refreshPlot(); return; }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/** Selects the stack point at the clicked location. With the gather layer
    * shown, the nearest CMP gather is loaded and processed; otherwise the
    * traces are binned at the selected point when it moved.
    */
	public void refreshSelectedTraces()
	{
        String[] selectorStrings = StackSelector.getSelectorStrings();
		try
		{
			TraceInterpolator interpolator = stackManager.getInterpolator(currentKey);

			select:
			{
				if (hasGather)
				{
					RefractionContext context = RefractionContext.getInstance();
					SparseCmpGatherManager manager = context.getGatherManager();
					manager.selectNearestCMP(selectionHandler.worldX, selectionHandler.worldY, traces);
					context.getTraceSource().traceTable().fillEnsembleHeaders(traces);
					context.process(traces, true, true);
					context.finishEnsemble(traces);

					int x = plotWidget.getCanvas().getAxes().toPixelX(manager.selectedX);
					int y = plotWidget.getCanvas().getAxes().toPixelY(manager.selectedY);
					interpolator.selectAt(x, y);
					runSequence(true);
	                if (selectorStrings == null) break select;
				}

				boolean moved = interpolator.selectAt(selectionHandler.plotX, selectionHandler.plotY);
				if (moved) binEnsemble();
			}
			PlotCanvas plotCanvas = plotWidget.getCanvas();
			plotCanvas.refresh();
			plotCanvas.repaint();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/** Copies the current traces, runs the processing sequence on the copy and
    * shows the result in the stack panel.
    * @param forced not used by this method.
    */
	protected void runSequence(boolean forced)
	{
        String[] selectorStrings = StackSelector.getSelectorStrings();
		try
		{
			run:
			{
				if (traces == null)
				{
					result = null;
					if (selectorStrings == null) break run;
				}
				traces.copyToOtherEnsemble(tracesCopy);
				result = sequenceWorker.work(tracesCopy);
			}

			applyParameters();
			plotPanel.setEnsemble(result);

			long time = System.currentTimeMillis();
			plotPanel.redraw();
			time = System.currentTimeMillis() - time;
			System.out.println(strings[15] + time + strings[47] + result.traceCount());
			plotPanel.updateLabels();
			plotPanel.updateStatus();
			startButton.setForeground(Color.BLACK);
			startButton.repaint();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/** Fills the traces from the 3D or 2D bin at the location of the current
	* stack point, using the bin size chosen in the combo box, then runs the
	* sequence.
	*/
	public void binEnsemble()
	{
        String[] selectorStrings = StackSelector.getSelectorStrings();
		try
		{
			prepare();
			TraceInterpolator interpolator = stackManager.getInterpolator(currentKey);
			int m, n;

			bin:
			{
				if (RefractionContext.getInstance().is3D())
				{
					Grid3D_Conversion grid = RefractionContext.getInstance().getGridConversion();
					m = binCombo.getSelectedIndex();
					grid.setWorldLocation(interpolator.location.x, interpolator.location.y);
					traces.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin3D(traces, grid.P, grid.Q, m, true);
	                if (selectorStrings == null) break bin;
				}

				CoordinateLookup lookup = RefractionContext.getInstance().getCoordinateLookup();
				n = binCombo.getSelectedIndex();
				m = lookup.nearestIndex(interpolator.location.x, interpolator.location.y);
				traces.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(traces, m, n, true);
			}
			runSequence(true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/** Called before the traces are binned; does nothing here.
	*/
	public void prepare()
	{
	}


	/** Handles events from the stack selector, the event handlers and the
    * sequence worker.
    * @param context the object that sent the event.
    * @param payload the event data.
    */
	public void handleGenericObjectListener(Object context, Object payload)
	{
		try
		{
			if (context == plotPanel) { }

			if (context == fileSelector)
			{
System.out.println(strings[60]);
				currentKey = fileSelector.getSelected();
				plotPanel.setKey(currentKey);
				plotPanel.setEnsemble((Ensemble) null);
				plotPanel.redraw();
				plotPanel.updateLabels();
				plotPanel.updateStatus();
				refreshPlot();
			}
			else if (context == dragHandler)
			{
				if (dragHandler.keyCode != 82) return; //82 is the key code of R
				TraceInterpolator interpolator = stackManager.getInterpolator(currentKey);
				interpolator.setPosition(dragHandler.worldX, dragHandler.worldY);
				if (interpolator.location == null) prepare();
				stackManager.notifyChanged(currentKey);
				plotWidget.getCanvas().repaint();
			}
			else if (context == sequenceWorker) { startButton.setForeground(Color.red); }
			else if (context == selectionHandler) { refreshSelectedTraces(); }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
