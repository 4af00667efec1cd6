/*
 * Builds the interactive refraction tomography window: a tab strip of controls, sequence and trace
 * settings on the left, and on the right a trace display with shot and velocity controls beside a
 * model plot with its own axis inputs. A left click on the map canvas runs updatePick, which fills
 * inputEnsemble by 3D binning, by the nearest 2D lookup sample or by the nearest CMP gather, and
 * then adds a pick with an interpolated velocity to the shared TomographyModel. updateEnsemble
 * then copies the input, runs the interactive sequence on the copy, applies header static shifts
 * and redraws the traces with the current pick. All shared state (model, gathers, tables, grid
 * conversion) is reached through the RefractionContext singleton. The Eikonal and VNS buttons hand
 * the collected picks to lazily created solvers and announce their results through Messenger.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceSpacing;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpSelectionHandler;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.ScrollTablePane;
import com.BrasaLin.Windows.Shared.TabPanel;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * One object serves as the listener for every widget, handler and sequence event, and each
 * callback tells them apart by comparing the event source by identity. Nearly every method catches
 * Exception, passes it to ExceptionMonitor and carries on, so a failed builder returns null
 * instead of throwing.
 */
public class InteractiveTomographyPanel extends JSplitPane implements
		ActionListener, GenericObjectListener.Listener, IParameterWidgetListener,
		ApplicationFrame {

	////////////////////////////////////////////////////////////////
	//                        Members                                
	////////////////////////////////////////////////////////////////

	//ENSEMBLE/////////////////////////////////////////////////////

	//-- Input data
	protected Ensemble inputEnsemble = new Ensemble();

	//-- Copy, for sequencing
	protected Ensemble copyEnsemble = new Ensemble();

	//-- Sequence output
	protected Ensemble outputEnsemble = new Ensemble();

	/**
	 * The selected index is passed unchanged as the bin mode to ensemble_Bin3D or ensemble_Bin2D;
	 * index 0 is the extra leading item and indices 1 to 10 are windows of 3, 5, ... 21 traces.
	 */
	protected JComboBox<String> windowSizeCombo = new JComboBox<String>();

	/**
	 * Created in createEnsemblePanel and holds a single channel; channel 0 shows outputEnsemble
	 * and the current pick.
	 */
	protected EnsembleDisplay ensembleDisplay;

	//-- Sequence
	protected PaintableSettingsWidget traceView;
	/**
	 * The widget owns the sequence worker; the worker reports changes back through
	 * handleGenericObjectListener.
	 */
	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	//INPUTS

	protected CoordinateWidget shotInput;

	/**
	 * Drives the Y range of modelCanvas, while leftInput drives its X range.
	 */
	protected CoordinateWidget rightInput;

	protected CoordinateWidget leftInput;

	//MAP and other canvas layers

	protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER);

	/**
	 * Attached to channel 0 of the trace display; its useVelocity and velocity fields are kept
	 * equal to the slider, and it raises pointEvent or nodeEvent flags that
	 * handleGenericObjectListener reads.
	 */
	protected CmpSelectionHandler mouseHandler = new CmpSelectionHandler();

	/**
	 * Location of the last pick, snapped to the chosen lookup sample or CMP where one is used, and
	 * the velocity interpolated there.
	 */
	protected double pickX, pickY, pickValue;

	/**
	 * Exists in 2D as well so that rebuildCanvas and updatePick can read it; when selected, picks
	 * use the nearest CMP gather and the map shows a gather layer.
	 */
	protected JCheckBox gatherCheckBox;

	/**
	 * Map canvas that receives the click and key handlers.
	 */
	protected PlotPanel displayPanel = new PlotPanel(false);

	protected JButton resetButton;

	/**
	 * Point layers built by loadLayers; rebuildCanvas paints each one only when it is not null.
	 */
	protected PointPaintable primaryLayer = null;

	protected PointPaintable secondaryLayer = null;

	/**
	 * Left-button click handler on the map; each click leads to updatePick.
	 */
	protected ClickEventHandler pickHandler;

	/**
	 * Key handler on the map; only one key code is acted on.
	 */
	protected KeyEventHandler keyHandler;

	//CONTROLS/////////////////////////////////

	protected JTextField velocityField = new JTextField(strings[2]);

	protected JButton eikonalButton;

	protected JButton vnsButton;

	protected LinearLayoutWidget controlsLayout;

	protected ScrollTablePane sideWidgetA;

	protected ScrollTablePane sideWidgetB;

	/**
	 * Plots the grid, the active pick model and the pick overlay; rebuilt by refreshDisplay on
	 * every call.
	 */
	protected PlotPanel modelCanvas = new PlotPanel(false);

	protected SliderWidget velocitySlider;

	/**
	 * Filled from the mouse handler in refreshDisplay when control points are shown, and painted
	 * only when it has points.
	 */
	protected PickModel pickOverlay = new PickModel();

	//PROCESSING/////////////////////////////

	protected EikonalSolver eikonalSolver;

	/**
	 * Created on the first VNS run and reused for later runs.
	 */
	protected com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver vnsSolver;

	/**
	 * The pick last painted on modelCanvas; compared by identity with the model's current pick so
	 * it is refreshed and rebuilt only when the pick changes or a dry run forces it.
	 */
	protected PickModel activeModel = null;

	//BUFFERS

	protected float[] bufferA = new float[100];

	protected float[] bufferB = new float[100];

	/**
	 * Indexed table of text used for titles, labels, format patterns and header and column keys,
	 * filled once by the static initializer.
	 */
	private static final String[] strings;

	// Decodes the packed string table
	static {
		// Reads the packed text in chunks, taking each chunk's length from the char just before
		// it; each char of a chunk is XORed with the current key XOR a mask picked by its index
		// modulo 7, and the resulting strings are interned into table in order.
		String[] table = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001c';
		int position = -1;
		decode: while (true) {
			int key = 10;
			position++;
			if (packedLength == 0) { strings = table; break decode; }
			String chunk = packed.substring(position, position + chunkLength);
			int segment = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 91;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				table[count++] = new String(chars).intern();
				position += chunkLength;
				// A second segment (segment 0) uses key 105 and ends the whole table once its
				// position reaches the packed length; the first segment restarts the outer loop
				// with key 10 for each further chunk.
				if (segment == 0) {
					if (position >= packedLength) {
						strings = table;
						break decode;
					}
					chunkLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\b';
					position = -1;
				}
				key = 105;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				segment = 0;
			}
		}
	}

	////////////////////////////////////////////////////////
	//                Constructor                          
	////////////////////////////////////////////////////////

	public InteractiveTomographyPanel() {

		// The left side holds the tab strip and the right side a nested split of the trace display
		// and the model plot. The order matters: createSequencePanel creates traceView,
		// gatherCheckBox and both map handlers, which createSplitPane and rebuildCanvas use, and
		// loadLayers must run before rebuildCanvas for the point layers to be painted.
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {

			pickOverlay.active = false;

			RefractionContext.getInstance();

			// Sequence panel
			JComponent sequencePanel = this.createSequencePanel();

			// Set
			this.setLeftComponent(sequencePanel);

			// Split panel
			JComponent splitPane = this.createSplitPane();

			this.setRightComponent(splitPane);

			// load layers
			this.loadLayers();
			this.rebuildCanvas();

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	////////////////////////////////////////////////////////
	//                 ApplicationFrame                    
	////////////////////////////////////////////////////////

	@Override
	public String getTitle() {
		// Title, tooltip and heading come from the strings table.
		return strings[34];
	}

	@Override
	public String getTooltip() {
		return strings[7];
	}

	@Override
	public String getHeading() {
		return strings[17];
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	////////////////////////////////////////////////////////
	//                      public methods                 
	////////////////////////////////////////////////////////

	/**
	 * Refreshes the model display
	 */
	public void refreshModel() {

		try {

			// Only refreshes the shared model state; neither canvas of this panel is redrawn here.
			RefractionContext context = RefractionContext.getInstance();

			context.getModelState().refresh();

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	////////////////////////////////////////////////////////
	//                 Protected Methods                   
	////////////////////////////////////////////////////////

	/**
	 * Control panel
	 */
	protected JComponent createControlPanel() {

		String[] flags = EikonalComponent.flags();

		try {

			LinearLayoutWidget controlsLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			// Created before the 3D test so that it is never null; in 2D it ends up deselected and
			// disabled.
			this.gatherCheckBox = new JCheckBox(strings[46]);

			//***Gather dropdown

			do {

				if (RefractionContext.getInstance().is3D()) {

					LinearLayoutWidget gatherLayout = controlsLayout
							.createVertical(3, strings[24], 0);

					// Checkbutton
					gatherLayout.addComponent(this.gatherCheckBox, 0);
					gatherLayout.createLabel(strings[45], 0, 0);

					SparseCmpGatherManager gatherManager = RefractionContext.getInstance()
							.getGatherManager();

					// Starts selected and enabled only when the gather manager reports valid data.
					this.gatherCheckBox.setSelected(gatherManager.valid());
					this.gatherCheckBox.setEnabled(gatherManager.valid());

					// Toggling it reaches actionPerformed, which rebuilds the map with or without
					// the gather layer.
					this.gatherCheckBox.addActionListener(this);

					if (flags != null) {

						break;
					}
				}

				this.gatherCheckBox.setSelected(false);
				this.gatherCheckBox.setEnabled(false);

			} while (false);

			//*** Velocity

			boolean compute = true;

			this.eikonalButton = new JButton(strings[26]);

			this.eikonalButton.addActionListener(this);

			this.vnsButton = new JButton(strings[19]);

			this.vnsButton.addActionListener(this);

			// Pressing Enter in the field fires actionPerformed, which reruns updateEnsemble with
			// the velocity applied.
			this.velocityField.addActionListener(this);

			GridLayoutWidget velocityLayout = controlsLayout.createGridLayoutWidget(
					0, strings[32], 0);

			velocityLayout
					.addSimple(0, new JLabel(strings[30]), this.velocityField);
			velocityLayout.addSimple(1, new JLabel(" "), this.eikonalButton);
			velocityLayout.addSimple(2, new JLabel(" "), this.vnsButton);

			//***Bin size

			LinearLayoutWidget binLayout = controlsLayout
					.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Horizontal,
							0, strings[4], 0);

			//**
			this.windowSizeCombo.addItem(strings[11]);

			boolean is3D = RefractionContext.getInstance().is3D();

			// For i = 1 the window is 2*1+1 = 3 and for i = 10 it is 21; the 3D pattern receives
			// the size twice for a square window and the 2D pattern once.
			for (int i = 1; compute && i < 11; i++) {

				int indexSize = 2 * i + 1;

				String label;

				if (is3D) {

					label = String.format(strings[42], indexSize, indexSize);

				} else {

					label = String.format(strings[41], indexSize);
				}

				this.windowSizeCombo.addItem(label);

				if (flags == null) {

					compute = false;
				}
			}

			if (compute) {

				// Index 1 is the smallest window, 3 traces (3 x 3 in 3D).
				this.windowSizeCombo.setSelectedIndex(1);

				binLayout.addComponent(this.windowSizeCombo, 10);

				//***Message

				controlsLayout.createLabel(strings[13], 2, 0);
				controlsLayout.createLabel(strings[44], 2, 0);

				// --
				this.displayPanel.showAxes(false, false);
				// The map canvas sits under the messages and takes the spare vertical space.
				this.displayPanel.setToolbarVisible(true);

				// Add
				controlsLayout.addComponent(this.displayPanel, 10);
			}

			//***Buttons

			LinearLayoutWidget buttonLayout = controlsLayout
					.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Horizontal,
							0, null, 0);

			// The button is made with this panel as its action listener, so a press reaches
			// actionPerformed.
			this.resetButton = buttonLayout.createButton(strings[23], this, 0);

			buttonLayout.addStretch(10);

			//***Handler

			this.pickHandler = new ClickEventHandler(MouseEvent.BUTTON1);

			//
			this.pickHandler.addListener(this);

			//***KEY HANDLER

			this.keyHandler = new KeyEventHandler();

			//***Add

			this.keyHandler.addListener(this);

			//***Return

			return controlsLayout;

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}

		// Reached only after an exception, and the tab then receives null as its content.
		return null;
	}

	/**
	 * Sequence panel
	 */
	protected JComponent createSequencePanel() {

		try {

			//***Sequence

			this.sequenceWidget = new SequenceWidget(strings[33],
					EnsembleWorker_Sequence.SequenceType.Interactive);

			// The worker processes a fresh copy of inputEnsemble each time updateEnsemble runs.
			this.sequenceWorker = this.sequenceWidget.getSequence();

			this.sequenceWorker.addListener(this);

			//***Layout

			LinearLayoutWidget ensembleLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			//***TraceDisplay

			this.traceView = new PaintableSettingsWidget(null);

			this.traceView.setOptions(false, true);

			this.traceView.setCompact(true);

			this.traceView.rebuild();

			//***

			ensembleLayout.addComponent(this.traceView, 0);

			ensembleLayout.addStretch(10);

			//***

			Tools_FontChanger.changeSizeOfFont(ensembleLayout, -2, null, true);

			//***Tabs

			TabPanel panel = new TabPanel();

			//***Controls

			panel.addTab(ToolIcon.Basemap, this.createControlPanel(),
					strings[16]);

			//Sequence

			panel.addTab(ToolIcon.Sequence, this.sequenceWidget,
					strings[0]);

			//Wiggle

			panel.addTab(ToolIcon.Wiggle, ensembleLayout,
					strings[36]);

			return panel;

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}
		return null;
	}

	/**
	 * Ensemble display
	 */
	protected JComponent createEnsemblePanel() {

		try {

			//***

			LinearLayoutWidget selfWidget = LinearLayoutWidget.vert(0, null);

			//***Horizontal

			LinearLayoutWidget vertLayout = selfWidget.createHorizontal(0, null, 0);

			//***Shot

			this.shotInput = new CoordinateWidget(strings[9],
					strings[27]);

			//***Listen

			this.shotInput.getNotifier().addListener(this);

			//***Add

			vertLayout.addComponent(this.shotInput, 2);

			//***Add

			this.velocitySlider = new SliderWidget(this,
					strings[47], strings[22], 0,
					3000.0, 1000.0, 22000.0);

			//***Add

			vertLayout.addComponent(this.velocitySlider, 3);

			//***EnsembleDisplay

			this.ensembleDisplay = new EnsembleDisplay(1);

			this.ensembleDisplay.setChannelIndex(0, 0);
			this.ensembleDisplay.mode = 0;

			// Traces are spaced by header values read through the two header keys set next.
			this.ensembleDisplay
					.setSpacing(TraceSpacing.TraceHeader);

			this.ensembleDisplay.setHeaderKeys(strings[37], strings[49]);

			//***SetPaintableSetting widget

			this.ensembleDisplay.setSettingsWidget(this.traceView);

			//***

			selfWidget.addComponent(this.statusLabel, 0);

			selfWidget.addComponent(this.ensembleDisplay, 10);

			//***

			this.ensembleDisplay.initialize();

			//***Add mouse handler

			this.ensembleDisplay.addHandler(0, this.mouseHandler);

			this.mouseHandler.addListener(this);

			//***Return
			return selfWidget;

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}

		return null;
	}

	/**
	 * Coordinate input for dynamic plane
	 */
	protected JComponent createInputPanel() {

		try {

			//***

			LinearLayoutWidget selfWidget = LinearLayoutWidget.vert(0, null);

			//A. Coordinate

			//***Horizontal

			LinearLayoutWidget horiLayout = selfWidget.createHorizontal(0, null, 0);

			//***Left

			this.leftInput = new CoordinateWidget(strings[6],
					strings[25]);
			//***Listen
			this.leftInput.getNotifier().addListener(this);
			//***Add
			horiLayout.addComponent(this.leftInput, 2);

			//***Right

			this.rightInput = new CoordinateWidget(strings[18],
					strings[27]);
			//***Listen
			this.rightInput.getNotifier().addListener(this);
			//***Add
			horiLayout.addComponent(this.rightInput, 2);

			//B. Model display

			this.modelCanvas.setToolbarVisible(false);
			// The model plot takes the remaining height below the coordinate inputs.
			selfWidget.addComponent(this.modelCanvas, 10);

			//***

			return selfWidget;

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}

		return null;
	}

	/**
	 * Split pane
	 */
	protected JComponent createSplitPane() {

		try {

			// The trace display is placed on the left and the model plot on the right.
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			//***

			splitPane.setLeftComponent(this.createEnsemblePanel());

			//***

			splitPane.setRightComponent(this.createInputPanel());

			//***

			return splitPane;

		} catch (Exception error) {
			ExceptionMonitor.add(error);

			return null;
		}
	}

	/**
	 * from IParameterWidgetListener
	 */
	@Override
	public void handleParameterWidgetChanged(Object source) {

		try {

			//***Velocity slider

			if (source == this.velocitySlider) {

				//***

				this.mouseHandler.useVelocity = this.velocitySlider
						.isCheckSelected();

				//***

				this.mouseHandler.velocity = this.velocitySlider
						.getDoubleValue();

				//*** Update model pick velocity

				TomographyModel model = RefractionContext.getInstance().getTomographyModel();

				//!Update model

				do {

					// With no pick yet, only the mouse handler takes the new setting.
					if (model.getCurrentPick() != null) {

						model.getCurrentPick().useVelocity = this.velocitySlider
								.isCheckSelected();

						model.getCurrentPick().velocity = this.velocitySlider
								.getDoubleValue();
					}

				} while (false);

				//***Update ensemble

				this.updateEnsemble(false);
			}

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Build layers
	 */
	protected void loadLayers() {

		try {

			// Both layers are named point layers; either stays null if building them fails.
			this.primaryLayer = ColumnChecks.createNamedPoint(strings[1],
					strings[31]);

			this.secondaryLayer = ColumnChecks.createNamedPoint(strings[51],
					strings[10]);

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Add canvas layers
	 */
	protected void rebuildCanvas() {

		try {

			//***Reset

			PlotCanvas canvas = this.displayPanel.getCanvas();

			// The canvas is cleared and refilled in full, so every call rebuilds the complete
			// layer list.
			canvas.clear();
			canvas.fitView();

			// Add
			do {

				if (this.primaryLayer != null) {

					canvas.addPaintable(this.primaryLayer, -9999);
				}

			} while (false);

			do {

				if (this.secondaryLayer != null) {

					canvas.addPaintable(this.secondaryLayer, -9999);
				}

			} while (false);

			//Add gather

			do {

				// The gather layer is added only when the checkbox is selected and the gather
				// manager holds at least one gather.
				if (this.gatherCheckBox != null
						&& this.gatherCheckBox.isSelected()) {

					SparseCmpGatherManager gatherManager = RefractionContext.getInstance()
							.getGatherManager();

					if (gatherManager.size() > 0) {

						CmpGatherLayer gatherLayer = new CmpGatherLayer(gatherManager);

						canvas.addPaintable(gatherLayer, -9999);
					}
				}

			} while (false);

			//Canvas layer

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();
			// The tomography model draws its picks on the map, added after the point and gather
			// layers.
			canvas.addPaintable(model, -9999);

			//LINE ORDER

			canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);

			//***reset coordinates

			canvas.refresh();

			canvas.fitView();

			//***reset coordinates

			canvas.fitView();

			//***mouse handler

			canvas.addHandler(this.pickHandler);

			//***key handler

			canvas.addHandler(this.keyHandler);

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * EIKONAL
	 */
	public void runEikonal() {

		try {

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();
			int pickNumber = model.getPickCount();

			// A run needs at least one pick; otherwise an error dialog is shown and nothing runs.
			if (pickNumber < 1) {

				JOptionPane.showMessageDialog(null, strings[21], "", JOptionPane.ERROR_MESSAGE);

				return;
			}

			//***Sync model nodes
			model.sync();

			//solver

			if (this.eikonalSolver == null) {

				// Built once as a 3D eikonal solver fed from the interactive picks, then reused.
				this.eikonalSolver = new EikonalSolver(EikonalSolver.SolverKind.Eikonal3D, EikonalSolver.PickSource.InteractivePicks);
			}

			//RUN

			this.eikonalSolver.run();

			//CHECK result

			if (this.eikonalSolver.completed) {

				//show ui

				IComponentManager componentManager = SharedApplicationData
						.singleton().getComponentManager();
				componentManager.showComponent(
						EikonalComponent.class.getName(), strings[14],strings[15], true);

				Messenger.broadcast(Messenger.Message.EikonalModelChanged, this,
						this.eikonalSolver.getModel());
			}

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Runs the VNS solver
	 */
	public void runVns() {

		try {

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();
			int pickNumber = model.getPickCount();
			// Same guard as runEikonal: at least one pick is required.
			if (pickNumber < 1) {
				JOptionPane.showMessageDialog(null, strings[43], "",JOptionPane.ERROR_MESSAGE);
				return;
			}

			//***Sync model nodes
			model.sync();

			//solver
			if (this.vnsSolver == null) {
				// Built once in interactive-pick mode and reused for later runs.
				this.vnsSolver = new VnsSolver(com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver.VnsSolverMode.InteractivePicks);
			}

			//RUN
			this.vnsSolver.run();

			//CHECK result
			if (this.vnsSolver.completed) {

				//show ui
				IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
				componentManager.showComponent(com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel.class.getName(),strings[29],strings[48], true);

				Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this,
						this.vnsSolver.getModel());
			}

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Implements ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			//***Velocity change

			do {

				// Each event source is handled in its own block; the velocity field leaves at
				// once, and all other sources fall through to the final gather checkbox test.
				gathercheckbox: {
					//***velo change

					if (e.getSource() == this.velocityField) {

						this.updateEnsemble(true);

						break gathercheckbox;
					}

					//***Run Vns

					do {
						if (e.getSource() == this.vnsButton) {

							this.runVns();
						}

					} while (false);

					//***Run Eikonal

					do {

						if (e.getSource() == this.eikonalButton) {

							this.runEikonal();
						}

					} while (false);

					//***Reset

					do {

						if (e.getSource() == this.resetButton) {

							//!Reset model
							TomographyModel model = RefractionContext.getInstance().getTomographyModel();

							// A reset clears the model and the loaded traces, then redraws both
							// the trace display and the map.
							model.reset();

							//Reset nodes
							this.inputEnsemble.clearTraces(true);
							this.updateEnsemble(true);
							this.rebuildCanvas();
						}

					} while (false);

					//***Check Gather

					if (e.getSource() != this.gatherCheckBox) {

						// Only the gather checkbox reaches the rebuild below.
						break gathercheckbox;
					}

					//!
					this.rebuildCanvas();
				}

			} while (false);

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Applies velocity to ensemble
	 */
	public void applyVelocity() {

		try {

			//***EXTRACT

			double velocity = Tools_Widget.extractDouble(this.velocityField,2000.0, 100.0, 22000.0);

			//***Velocity

			this.ensembleDisplay.setVelocity(
					true,
					0.0,
					velocity
					);

			//***Ensemble

			this.ensembleDisplay.setEnsemble(0, this.outputEnsemble);

			//***

			this.ensembleDisplay.setRange(
					0,
					true, 0.0, 0.0,
					true, 0.0, 0.0
					);

			//***Reset image
			this.ensembleDisplay.beginUpdate();

			//!Update model

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();

			do {

				// The current pick is refreshed and rebuilt before it is painted over the traces
				// at priority 1000.
				if (model.getCurrentPick() != null) {

					//Check

					model.getCurrentPick().refresh();

					//Update location

					model.getCurrentPick().rebuild();

					//PAINT

					this.ensembleDisplay.addPaintable(0,
							model.getCurrentPick(), 1000);
				}

			} while (false);

			//***Update display
			this.ensembleDisplay.endUpdate();

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Update the ensemble with a new sequence
	 */
	protected void updateEnsemble(boolean applyVelocity) {

		String[] flags = EikonalComponent.flags();

		try {

			//***Work on ensemble copy

			do {

				if (this.inputEnsemble == null) {

					this.outputEnsemble = null;

					if (flags != null) {

						break;
					}
				}

				//copy
				this.inputEnsemble.copyToOtherEnsemble(this.copyEnsemble);

				//check
				this.outputEnsemble = this.sequenceWorker
						.work(this.copyEnsemble);

			} while (false);

			//***

			//STATICS
			this.applyStaticShifts();

			//VELOCITY
			do {

				// With applyVelocity the display is rebuilt with the field velocity and pick;
				// otherwise it is only refreshed.
				if (applyVelocity) {

					this.applyVelocity();

					if (flags != null) {

						break;
					}
				}

				//update display
				this.ensembleDisplay.refresh();

			} while (false);

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Shifts the traces by a header value divided by the slider velocity
	 */
	protected void applyStaticShifts() {

		String[] flags = EikonalComponent.flags();

		try {

			//***Make sure we have shifts

			if (this.outputEnsemble == null) {

				// Without output traces there is nothing to shift.
				return;
			}

			//***

			EnsembleHeaderDictionary dictionary = this.outputEnsemble.dictionary();

			// Ensembles whose dictionary lacks the shift header are shown unshifted.
			if (!dictionary.containsEntry(
					strings[38], strings[52])) {

				return;
			}

			//***

			int shiftIndex = this.outputEnsemble.dictionary()
					.getEntryIndex(strings[38],
							strings[52]);

			this.outputEnsemble.dictionary()
					.getEntryIndex(strings[39],
							strings[8]);
			this.outputEnsemble.dictionary().getEntryIndex(strings[39],
					strings[3]);
			this.outputEnsemble.dictionary().getEntryIndex(strings[39],
					strings[10]);

			this.outputEnsemble.dictionary()
					.getEntryIndex(strings[5], strings[8]);
			this.outputEnsemble.dictionary().getEntryIndex(strings[5],
					strings[3]);
			this.outputEnsemble.dictionary().getEntryIndex(strings[5],
					strings[10]);

			// Shifts are applied only while the slider's checkbox is selected.
			if (this.velocitySlider.isCheckSelected()) {

				double velocity = this.velocitySlider.getDoubleValue();

				//

				for (int traceIndex = 0; traceIndex < this.outputEnsemble
						.traceCount(); traceIndex++) {

					//***Get trace

					FloatArrayWrapper buffer = this.outputEnsemble.trace(traceIndex).data();

					//

					double shiftTime = this.outputEnsemble.trace(traceIndex).header()
							.getDouble(shiftIndex);

					//TIME SHIFT
					float shiftValue = (float) (1000.0 * shiftTime / velocity);

					//APPLY
					buffer.addShiftToFirstSampleCoord(
							0.0f - shiftValue);

					if (flags == null) {

						break;
					}
				}
			}

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Refresh
	 */
	public void refreshDisplay(boolean showPick, boolean dryRun) {

		try {

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();

			PlotCanvas canvas = this.modelCanvas.getCanvas();

			// Axis labels are set again on every refresh because the canvas is cleared below.
			this.modelCanvas.setXLabel(strings[50]);
			this.modelCanvas.setYLabel(strings[12]);

			//***Grid

			GridPainter grid = new GridPainter();

			grid.horizontalLines = true;
			grid.verticalLines = true;

			canvas.clear();
			// The grid is painted at priority 2000, with the active pick at 2001 above it.
			canvas.addPaintable(grid, 2000);

			//***Canvas layer

			do {

				// The active pick is refreshed and rebuilt only when a dry run asks for it or the
				// model's current pick has changed; it is drawn in red only when it has points.
				if (dryRun || this.activeModel != model
						.getCurrentPick()) {

					this.activeModel = model
							.getCurrentPick();

					// PAINT
					do {

						if (this.activeModel != null) {

							this.activeModel.refresh();

							if (this.activeModel.hasPoints()) {

								this.activeModel.color = Color.RED;

								this.activeModel.rebuild();
							}
						}

					} while (false);

					break;
				}

			} while (false);

			do {

				if (this.activeModel != null) {

					canvas.addPaintable(this.activeModel, 2001);
				}

			} while (false);

			//CONTROL POINTS

			do {

				// When control points are shown, the overlay is refilled from the mouse handler's
				// selection and painted only if it ends up with points.
				if (showPick) {

					//-- harvest selected pick
					this.mouseHandler
							.apply(this.pickOverlay, true);

					//*********Update
					this.pickOverlay.refresh();

					//PAINT
					do {

						if (this.pickOverlay.hasPoints()) {

							canvas.addPaintable(this.pickOverlay,
									2000);
						}

					} while (false);

					break;
				}

			} while (false);

			//***Invert axis

			canvas.getAxes().setLayerOrder(
					MapLayerType.CanvasLayerOrder.Inverted);

			//***Go

			canvas.refresh();

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * GenericObjectListener listener
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object argument) {

		String[] flags = EikonalComponent.flags();

		try {

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();

			//MOUSE HANDLER

			do {

				// Mouse handler events update the status line and redraw; both event flags are
				// tested in turn, so one event can run both branches.
				if (source == this.mouseHandler) {

					//***Get message

					this.statusLabel.setText(" ");

					//*****For add point

					do {

						if (this.mouseHandler.pointEvent) {

							do {

								// An invalid selection shows the handler's message in red.
								if (!this.mouseHandler.isValid()) {

									///ERROR MESSAGE
									this.statusLabel.setForeground(Color.red);

									this.statusLabel.setText(this.mouseHandler
											.getMessage());

									if (flags != null) {

										break;
									}
								}

								//***SET MESSAGE
								this.statusLabel.setForeground(Color.blue);

								// A valid selection shows the handler's value, truncated to an
								// int, in blue.
								String message = String
										.format(strings[35],
												(int) this.mouseHandler.getValue());

								this.statusLabel.setText(message);

							} while (false);

							//***

							this.refreshDisplay(true, false);

							break;
						}

					} while (false);

					//********MODEL NODE

					do {

						if (this.mouseHandler.nodeEvent) {

							//******Update point

							do {

								// The handler's edits are written into the current pick, its
								// selection is cleared and the model updated.
								if (model.getCurrentPick() != null) {

									//
									this.mouseHandler
											.apply(
													model.getCurrentPick(),
													false);

									//Update velocity
									this.mouseHandler
											.clearPicks();

									model.update();
								}

							} while (false);

							//***

							this.refreshDisplay(false, true);

							this.applyVelocity();

							break;
						}

					} while (false);

					break;
				}

			} while (false);

			//INPUTS

			//left
			if (source == this.leftInput) {

				//update
				this.modelCanvas
						.getCanvas()
						.getAxes()
						.setXRange(this.leftInput
								.isAutomatic(),
								this.leftInput
										.getMinimum(),
								this.leftInput
										.getMaximum());

				//!
				this.modelCanvas.getCanvas().refresh();

				return;
			}

			//right
			if (source == this.rightInput) {

				//update
				this.modelCanvas
						.getCanvas()
						.getAxes()
						.setYRange(this.rightInput
								.isAutomatic(),
								this.rightInput
										.getMinimum(),
								this.rightInput
										.getMaximum());

				//!
				this.modelCanvas.getCanvas().refresh();

				return;
			}

			//shot
			if (source == this.shotInput) {

				this.ensembleDisplay.setAxisRange(
						this.shotInput.isAutomatic(),
						this.shotInput.getMinimum(),
						this.shotInput
								.getMaximum());

				return;
			}

			//SEQUENCE
			if (source == this.sequenceWorker) {

				// The traces are rebuilt only when the sequence reports a real change.
				if (this.sequenceWorker.state.changed) {

					this.updateEnsemble(false);
				}

				return;
			}

			//KEY HANDLER
			if (source == this.keyHandler) {

				// 82 is the value of java.awt.event.KeyEvent.VK_R; that key moves the model
				// location to the key event's world position and clears and redraws everything.
				if (this.keyHandler.keyCode == 82) {

					///***RESET COORDINATE

					model.setLocation(this.keyHandler.worldX,
							this.keyHandler.worldY);

					this.inputEnsemble.clearTraces(true);

					//
					this.updateEnsemble(true);

					//
					this.rebuildCanvas();

					//
					this.displayPanel.getCanvas().repaint();
				}

				return;
			}

			//PICK HANDLER
			if (source == this.pickHandler) {

				// A map click loads traces at the clicked location and adds a pick there.
				this.updatePick();

				return;
			}

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Update move location
	 */
	public void updatePick() {

		String[] flags = EikonalComponent.flags();

		try {

			//***Update ensemble at this location

			this.pickX = this.pickHandler.worldX;
			this.pickY = this.pickHandler.worldY;

			location: {

				gather: {

					// The gather checkbox takes priority over the 3D and 2D paths.
					if (this.gatherCheckBox.isSelected()) {

						break gather;
					}

					//LINE
					line: {

						if (!RefractionContext.getInstance().is3D()) {

							break line;
						}

						Grid3D_Conversion conversion = RefractionContext.getInstance()
								.getGridConversion();
						// In 3D the click is turned into grid indices P and Q, and traces are
						// binned around them with the selected window; the pick keeps the raw
						// click position.
						conversion.setWorldLocation(this.pickHandler.worldX,
								this.pickHandler.worldY);

						//check

						int binMode = this.windowSizeCombo.getSelectedIndex();

						this.inputEnsemble.clearTraces(false);
						RefractionContext.getInstance().ensemble_Bin3D(
								this.inputEnsemble, conversion.P,
								conversion.Q, binMode, true);

						if (flags != null) {

							break location;
						}
					}

					//Lookup

					CoordinateLookup lookup = RefractionContext.getInstance().getCoordinateLookup();

					//
					int sampleIndex = lookup.nearestIndex(this.pickHandler.worldX,
							this.pickHandler.worldY);

					//Get window mode

					int binMode = this.windowSizeCombo.getSelectedIndex();

					//***Update ensemble at this location

					this.pickX = lookup.getX(sampleIndex);
					this.pickY = lookup.getY(sampleIndex);

					//Clear

					this.inputEnsemble.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin2D(
							this.inputEnsemble, sampleIndex, binMode,
							true);

					if (flags != null) {

						break location;
					}
				}

				//Gather

				SparseCmpGatherManager gatherManager = RefractionContext.getInstance()
						.getGatherManager();
				// The nearest CMP gather is loaded into inputEnsemble, the pick snaps to that CMP,
				// and the gather is processed and finished before display.
				gatherManager.selectNearestCMP(this.pickHandler.worldX,
						this.pickHandler.worldY,
						this.inputEnsemble);
				this.pickX = gatherManager.selectedX;
				this.pickY = gatherManager.selectedY;

				RefractionContext.getInstance().process(
						this.inputEnsemble, true, true);

				RefractionContext.getInstance().finishEnsemble(this.inputEnsemble);
			}

			//ADD pick at this location

			TomographyModel model = RefractionContext.getInstance().getTomographyModel();

			// The default pick depth is 50, or 164 when the project works in feet; 164 ft is about
			// 50 m.
			double depth = 50;

			if (RefractionContext.getInstance().units_feet()) {

				depth = 164;
			}

			//*** Get velocity

			do {

				// The velocity is interpolated at the snapped location, so it matches the point
				// the pick is stored at.
				this.pickValue = this.interpolateVelocity(
						this.pickX, this.pickY);

				//!

				model.addPick(this.pickX, this.pickY,
						this.pickValue, depth);

				//!Update model

				do {

					// The new current pick takes the slider's check state and velocity, as
					// handleParameterWidgetChanged does for later changes.
					if (model.getCurrentPick() != null) {

						model.getCurrentPick().useVelocity = this.velocitySlider
								.isCheckSelected();

						model.getCurrentPick().velocity = this.velocitySlider
								.getDoubleValue();
					}

				} while (false);

			} while (false);

			//***

			this.updateEnsemble(true);

			PlotCanvas canvas = this.displayPanel.getCanvas();

			//***

			canvas.refresh();
			canvas.repaint();

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Weighted average of the receiver and shot table values around a location
	 */
	protected double interpolateVelocity(double pickX, double pickY) {

		String[] flags = EikonalComponent.flags();

		try {

			//***Get the tables

			double sumVal = 0.0;
			// The tiny start value keeps the division defined: with no usable rows the result is 0
			// instead of NaN.
			double sumDist = 1.e-50;

			// Pass 1 reads the receiver table and pass 2 the shot table, and both add to the same
			// sums.
			tables: for (int tableType = 1; tableType <= 2; tableType++) {

				//****

				Table_Abstract selectedTable = RefractionContext.getInstance()
						.receiverTable();

				do {

					if (tableType == 2) {

						selectedTable = RefractionContext.getInstance()
								.shotTable();
					}

				} while (false);

				//!LOOP

				int headerX = selectedTable
						.column_indexOfColumn(strings[40]);
				int headerY = selectedTable
						.column_indexOfColumn(strings[20]);
				int headerVelo = selectedTable
						.column_indexOfColumn(strings[10]);
				int headerMute = selectedTable
						.column_indexOfColumn(strings[28]);

				//weight: 1 / (1 + squared distance squared)

				for (int rIndex = 0; rIndex < selectedTable.row_count(); rIndex++) {

					do {

						boolean isMute = selectedTable
								.getBool(rIndex, headerMute);

						//***scan the same table again from the start

						if (flags == null) {

							tableType--;

							continue tables;
						}

						//continue
						if (isMute) {

							// Muted rows are skipped and add no weight.
							break;
						}

						double deltaX = pickX
								- selectedTable
										.getDouble(rIndex, headerX);
						double deltaY = pickY
								- selectedTable
										.getDouble(rIndex, headerY);

						double qdist2 = deltaX * deltaX + deltaY
								* deltaY;

						double value = selectedTable
								.getDouble(rIndex, headerVelo);

						//***value

						double theDist = 1.0 / (1.0 + qdist2 * qdist2);

						sumVal += theDist * value;
						sumDist += theDist;

					} while (false);
				}

				//!RESET

				if (flags == null) {

					break;
				}
			}

			//***average

			double velocity = sumVal / sumDist;

			return velocity;

		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}

		// Reached only after an exception, so a failure yields a velocity of 0.
		return 0.0;
	}
}
