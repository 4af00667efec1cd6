/*
 * Builds a Swing split pane for working with a full-waveform model: the left tabs pick a model
 * directory, set input and output parameters and apply a time window, and the right tabs show a
 * receiver plot and a section through the tomography result. The current model lives in the
 * RefractionContext singleton, so loadSelectedModel and runTomography store or replace it and then
 * call updateInfo to refresh the labels and both PlotControlPanel plots from it. Button clicks
 * arrive in actionPerformed, which dispatches on the event source; directory-combo and
 * angle-handler events arrive in handleGenericObjectListener. Saving runs writeTable once for the
 * shot table and once for the receiver table, appending a computed column to each and then writing
 * a history entry. Every UI label comes from the static strings table, and the static state read
 * through getState and getLoopFlag gates several loops.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.FWI.FWI;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Windows.Shared.FilterWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as its own listener for buttons, combos, messages and filter options, and as an
 * ApplicationFrame supplies its title, tooltip, heading and closability from the strings table.
 */
public class FwiPanel extends JSplitPane
	implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, FilterWidget.Listener, ApplicationFrame
{

	/**
	 * The shot panel sits on the directory tab and also hosts the angle handler; the receiver
	 * panel is the first tab of the right pane.
	 */
	protected PlotControlPanel shotPanel;
	protected PlotControlPanel receiverPanel;
	protected PlotPanel2 tomographyPlot;
	/**
	 * The handler's start and end points are read by refreshDisplay to choose the section line and
	 * its colour bounds.
	 */
	protected AngleHandler tomographyModel;
	protected JButton selectButton;

	protected ComboStringListWrapper directoryList;
	/**
	 * While true, selection events from directoryList are ignored in handleGenericObjectListener,
	 * so filling or preselecting the list does not reload the model.
	 */
	protected boolean updatingDirectories;

	protected JLabel minValueLabel;
	protected JLabel maxValueLabel;
	protected JLabel xCountLabel;
	protected JLabel yCountLabel;
	protected JLabel zCountLabel;
	protected JLabel memoryLabel;

	protected JTextField gridSpacingField;
	protected JTextField depthField;
	protected JTextField velocityField;
	protected JTextField frequencyField;
	protected JButton refreshButton;
	protected JTextField statusField;
	protected JButton cancelButton;

	protected ComboStringListWrapper columnCombo;

	protected JTextField startTimeField;
	protected JTextField endTimeField;
	protected JCheckBox headerCheckBox;

	protected DefaultListModel<String> listModel;
	protected JList<String> listView;
	protected JButton clearButton;

	protected JTextField timeWindowField;
	protected JButton applyButton;
	protected JCheckBox autoApplyBox;

	protected JButton saveButton;
	protected ButtonGroup buttonGroup;
	protected JRadioButton autoRangeRadio;
	protected JRadioButton fixedRangeRadio;
	protected JLabel statusLabel;

	protected JTextField outputNameField;
	protected JTextField maxOffsetField;
	protected JTextField minOffsetField;
	protected JTextField minAngleField;
	protected JTextField maxAngleField;
	protected JCheckBox saveResultsBox;

	protected JCheckBox smoothBox;
	protected JTextField smoothField;
	protected JCheckBox thirdBox;
	protected JTextField thirdField;

	/**
	 * Created on the first runTomography call and reused for every later run.
	 */
	protected EikonalSolver tomography;
	/**
	 * Set by writeTable and read afterwards by saveResults for the column export, so it only holds
	 * the name of the most recent write.
	 */
	protected String outputName;

	public FwiPanel()
	{
		// Every field is built before the panels are created, because the panel builders lay out
		// and wire these same components.
		super(JSplitPane.HORIZONTAL_SPLIT);

		shotPanel = new PlotControlPanel(true);
		receiverPanel = new PlotControlPanel(false);
		tomographyModel = new AngleHandler();

		directoryList = new ComboStringListWrapper();
		// Starts true so that directory-list events during construction are ignored;
		// loadDirectories clears it once the list is filled.
		updatingDirectories = true;
		minValueLabel = new JLabel("", JLabel.RIGHT);
		maxValueLabel = new JLabel("", JLabel.RIGHT);
		xCountLabel = new JLabel("", JLabel.RIGHT);
		yCountLabel = new JLabel("", JLabel.RIGHT);
		zCountLabel = new JLabel("", JLabel.RIGHT);
		memoryLabel = new JLabel("", JLabel.RIGHT);

		// Initial field texts and box captions come from the strings table.
		gridSpacingField = new JTextField(strings[52]);
		depthField = new JTextField(strings[59]);
		velocityField = new JTextField(strings[30]);
		frequencyField = new JTextField(strings[1]);
		statusField = new JTextField("");

		startTimeField = new JTextField(strings[82]);
		endTimeField = new JTextField(strings[9]);
		headerCheckBox = new JCheckBox(strings[51]);

		listModel = new DefaultListModel<String>();
		listView = new JList<String>();

		timeWindowField = new JTextField(strings[70]);
		autoApplyBox = new JCheckBox(strings[39]);

		buttonGroup = new ButtonGroup();
		autoRangeRadio = new JRadioButton(strings[95]);
		fixedRangeRadio = new JRadioButton(strings[16]);

		statusLabel = new JLabel(" ");

		outputNameField = new JTextField(strings[57]);
		maxOffsetField = new JTextField(strings[71]);
		minOffsetField = new JTextField(strings[45]);
		minAngleField = new JTextField(strings[34]);
		maxAngleField = new JTextField(strings[31]);
		saveResultsBox = new JCheckBox(strings[53]);

		smoothBox = new JCheckBox(strings[12]);
		smoothField = new JTextField("");
		thirdBox = new JCheckBox(strings[94]);
		thirdField = new JTextField(strings[35]);

		try
		{
			// The left panel must be built before anything calls updateInfo, since it creates
			// columnCombo, the buttons and the shot plot's handler wiring.
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());

			// Registers for application messages only while the panel is displayable;
			// handleMessenger currently ignores them.
			Messenger.singleton().addListenerWhileDisplayable(this, this);

			loadDirectories();

			// Loads whatever directory the freshly filled list reports as selected; an empty or
			// null selection leaves the current model untouched.
			loadSelectedModel();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * Lists the trace table's columns, filtered by the argument passed to columns, and registers
	 * this panel for selection events; any failure is reported and null is returned.
	 */
	protected ComboStringListWrapper createColumnCombo()
	{
		try
		{
			ComboStringListWrapper result = new ComboStringListWrapper(strings[73]);
			ITraceTable table = RefractionContext.getInstance().getTraceSource().traceTable();
			ArrayList<String> est = table.columns(strings[87]);

			result.setStringArray(est);
			// Events from this combo reach handleGenericObjectListener but fall through its source
			// checks without action.
			result.listener().addListener(this);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createRightPanel()
	{
		try
		{
			JTabbedPane result = new JTabbedPane();

			result.addTab(strings[0], receiverPanel);
			// The argument 2 gives the panel the two canvases that refreshDisplay later addresses
			// as 0 and 1.
			tomographyPlot = new PlotPanel2(2);
			result.addTab(strings[64], tomographyPlot);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createLeftPanel()
	{
		try
		{
			JTabbedPane result = new JTabbedPane();
			// Tab order: directory, input, parameters, time window, selection.
			result.addTab(strings[20], createDirectoryPanel());
			result.addTab(strings[10], createInputPanel());
			result.addTab(strings[11], createParametersPanel());
			result.addTab(strings[66], createTimeWindowPanel());
			result.addTab(strings[33], createSelectionPanel());

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createSelectionPanel()
	{
		try
		{
			LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
			// The clear button is registered with this panel, so its click reaches clearList
			// through actionPerformed.
			clearButton = result.createButton(strings[74], this, 0);
			JScrollPane addScroll = new JScrollPane(listView);
			result.addComponent(addScroll, 10);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	/**
	 * Empties the list model; it is also called after applying a time window, after saving and on
	 * every updateInfo.
	 */
	protected void clearList()
	{
		try
		{
			listModel.clear();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	protected JComponent createParametersPanel()
	{
		try
		{
			LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
			// Grouping makes the two radios mutually exclusive, with the auto choice selected by
			// default.
			buttonGroup.add(autoRangeRadio);
			buttonGroup.add(fixedRangeRadio);
			autoRangeRadio.setSelected(true);
			autoRangeRadio.addActionListener(this);
			fixedRangeRadio.addActionListener(this);

			GridLayoutWidget addGrid = result.createGridLayoutWidget(3, strings[38], 0);
			int compCol = 0;
			addGrid.addSimple(compCol++, autoRangeRadio, minOffsetField);
			addGrid.addSimple(compCol++, fixedRangeRadio, maxOffsetField);
			// Only the field matching the selected radio is editable; actionPerformed repeats this
			// sync whenever either radio is clicked.
			minOffsetField.setEnabled(autoRangeRadio.isSelected());
			maxOffsetField.setEnabled(fixedRangeRadio.isSelected());

			addGrid = result.createGridLayoutWidget(0, strings[60], 0);
			compCol = 0;
			addGrid.addSimple(compCol++, new JLabel(strings[43]), minAngleField);
			addGrid.addSimple(compCol++, new JLabel(strings[40]), maxAngleField);

			int add = 0;

			String addSplit = strings[37];
			// Builds the first add-on block, whose check box starts selected and whose factor
			// field feeds the per-station term in writeTable.
			LinearLayoutWidget addFrame = result.createVertical(add, strings[93], 0);
			addFrame.addComponent(new JLabel(addSplit, JLabel.CENTER), 0);
			addFrame.addComponent(smoothBox, 0);
			smoothBox.setSelected(true);
			addFrame.addHorzPair(new JLabel(strings[72]), 0, smoothField, 10);

			addSplit = strings[56];
			// The second block's check box starts cleared; its field holds the factor applied to a
			// table column in writeTable.
			addFrame = result.createVertical(add, strings[67], 0);
			addFrame.addComponent(new JLabel(addSplit, JLabel.CENTER), 0);
			addFrame.addComponent(thirdBox, 0);
			thirdBox.setSelected(false);
			addFrame.addHorzPair(new JLabel(strings[17]), 0, thirdField, 10);

			result.addHorzPair(new JLabel(strings[27]), 0, outputNameField, 10);
			result.addComponent(saveResultsBox, 0);
			// The save button leads to saveResults, which reads every field on this tab through
			// writeTable.
			saveButton = result.createButton(strings[55], this, 0);
			result.addComponent(statusLabel, 0);
			result.addStretch(10);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createInputPanel()
	{
		try
		{
			LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
			refreshButton = new JButton(strings[61]);
			refreshButton.addActionListener(this);
			cancelButton = new JButton(strings[44]);
			cancelButton.addActionListener(this);

			// May be null if the trace table cannot be read; it is then passed to the grid as it
			// is.
			columnCombo = createColumnCombo();

			int add = 0;
			GridLayoutWidget addGrid = result.createGridLayoutWidget(3, strings[26], add);
			int compCol = 0;
			addGrid.addSimple(compCol++, new JLabel(" "), headerCheckBox);
			addGrid.addSimple(compCol++, new JLabel(strings[89]), startTimeField);
			addGrid.addSimple(compCol++, new JLabel(strings[7]), endTimeField);

			add = 0;
			addGrid = result.createGridLayoutWidget(3, strings[85], add);
			compCol = 0;
			addGrid.addSimple(compCol++, new JLabel(strings[69]), gridSpacingField);
			addGrid.addSimple(compCol++, new JLabel(strings[14]), depthField);
			addGrid.addSimple(compCol++, new JLabel(strings[29]), velocityField);
			addGrid.addSimple(compCol++, new JLabel(strings[8]), frequencyField);
			addGrid.addSimple(compCol++, new JLabel(strings[23]), columnCombo);
			addGrid.addSimple(compCol++, new JLabel(" "), refreshButton);
			addGrid.addSimple(compCol++, new JLabel(strings[81]), statusField);
			addGrid.addSimple(compCol++, new JLabel(" "), cancelButton);

			// On machines with two or fewer processors the cancel button and status field are
			// disabled and a red notice is added below them.
			int cnt = Runtime.getRuntime().availableProcessors();
			if(cnt <= 2)
			{
				cancelButton.setEnabled(false);
				statusField.setEnabled(false);
				JLabel alert = new JLabel(strings[58]);
				alert.setForeground(Color.red);
				addGrid.addComponent(alert, compCol++, 0, 1.0, 1.0, 1, 2);
			}

			result.addStretch(10);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createTimeWindowPanel()
	{
		try
		{
			// Font reduction is applied to the whole tab after it is built, so every child gets
			// the smaller size.
			LinearLayoutWidget result = LinearLayoutWidget.vert(3, null);
			int add = 0;

			LinearLayoutWidget addFill = result.createVertical(add, strings[6], 0);
			JLabel label = new JLabel(strings[80], JLabel.CENTER);
			label.setForeground(Color.red);
			addFill.addComponent(label, 0);
			addFill.addHorzPair(new JLabel(strings[50]), 0, timeWindowField, 10);
			addFill.addComponent(autoApplyBox, 0);
			// Auto-apply starts selected; its state is passed to FWI.applyWindow as the second
			// argument.
			autoApplyBox.setSelected(true);
			applyButton = addFill.createButton(strings[86], this, 0);

			Tools_FontChanger.changeSizeOfFont(result, -2, null, true);
			result.addStretch(10);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected JComponent createDirectoryPanel()
	{
		try
		{
			LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
			int add = 0;
			int fill = 0;

			LinearLayoutWidget addFill = result.createHorizontal(add, strings[21], fill);
			addFill.addComponent(directoryList, 10);
			// Registering here routes directory selections to handleGenericObjectListener, which
			// reloads the model unless updatingDirectories is set.
			directoryList.listener().addListener(this);
			selectButton = addFill.createButton(strings[15], this, 0);
			GridLayoutWidget addGrid = result.createGridLayoutWidget(0, strings[78], 0);
			int compCol = 0;
			addGrid.addSimple(compCol++, new JLabel(strings[84]), minValueLabel);
			addGrid.addSimple(compCol++, new JLabel(strings[24]), maxValueLabel);
			addGrid.addSimple(compCol++, new JLabel(strings[18]), xCountLabel);
			addGrid.addSimple(compCol++, new JLabel(strings[19]), yCountLabel);
			addGrid.addSimple(compCol++, new JLabel(strings[36]), zCountLabel);
			addGrid.addSimple(compCol++, new JLabel(strings[68]), memoryLabel);

			JLabel label = new JLabel(strings[79], JLabel.CENTER);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			result.addComponent(label, 0);
			result.addComponent(shotPanel, 11);
			// The shot canvas loses its existing handlers and gets only the angle handler, whose
			// changes call back into handleGenericObjectListener and redraw the section.
			shotPanel.plot.getCanvas().clearHandlers();
			shotPanel.plot.getCanvas().addHandler(tomographyModel);
			tomographyModel.addListener(this);

			return(result);
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}

		return(null);
	}

	protected void loadDirectories()
	{
		// The state is sampled once, so a change during the scan does not affect this call.
		int ai = getState();

		try
		{
			updatingDirectories = true;
			String dstDirectory = RefractionContext.getInstance().modelDirectory();
			// Reads the immediate subdirectories of the model directory, each a candidate model
			// name.
			ArrayList<String> est = Tools_FileSystem.subdirectories(dstDirectory, false);
			ArrayList<String> folders = new ArrayList<String>();
			for(String a: est)
			{

				try
				{
					// With a nonzero state the method returns on the first entry, before the list
					// is replaced, leaving updatingDirectories true.
					if(ai != 0) return;
					// One subdirectory name, compared without regard to case, is left out of the
					// list.
					if(!a.equalsIgnoreCase(strings[63])) folders.add(a);
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				if(ai != 0) break;
			}
			// The flag is cleared only after the list is set, so the selection change caused by
			// setStringArray is not treated as a user choice.
			directoryList.setStringArray(folders);
			updatingDirectories = false;
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * Refreshes both plots' depth lists, clears the selection list and then fills the info labels
	 * from the current model, or blanks them when none is loaded.
	 */
	protected void updateInfo()
	{
		try
		{
			FWI model = RefractionContext.getInstance().fwiModel();
			shotPanel.refreshFrequencies();
			receiverPanel.refreshFrequencies();
			clearList();

			if(model == null)
			{
				minValueLabel.setText("");
				maxValueLabel.setText("");
				xCountLabel.setText("");
				yCountLabel.setText("");
				zCountLabel.setText("");
				memoryLabel.setText("");

				return;
			}

			// The first two labels show the horizontal and vertical cell steps, not minimum and
			// maximum values.
			minValueLabel.setText(Double.toString(model.stepXY()));
			maxValueLabel.setText(Double.toString(model.stepZ()));
			xCountLabel.setText(Integer.toString(model.countX()));
			yCountLabel.setText(Integer.toString(model.countY()));
			zCountLabel.setText(Integer.toString(model.countZ()));

			// Counts are converted to double before multiplying so a large grid does not overflow
			// int.
			double a = model.countX();
			double b = model.countY();
			double c = model.countZ();
			a = a * b * c;

			// Eight bytes per cell, scaled by 1e-6 to megabytes and rounded up by one; for example
			// 100 by 100 by 50 cells gives 500000 cells, 4000000 bytes, 4.0, and the label shows
			// 5.
			a = 8 * a;
			a = 1.e-6 * a;
			int e = 1 + (int)a;
			memoryLabel.setText(Integer.toString(e));

			// Plots are redrawn last so they use the refreshed depth lists.
			shotPanel.updatePlot();
			receiverPanel.updatePlot();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	protected void loadSelectedModel()
	{
		try
		{
			String selected = directoryList.getSelectedString();

			if(selected == null) return;
			if(selected.length() < 1) return;

			// Constructs a model from the selected directory name and makes it the shared current
			// model before refreshing the display.
			FWI a = new FWI(selected);
			RefractionContext.getInstance().setFwiModel(a);
			updateInfo();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	protected void runTomography()
	{
		try
		{

			try
			{
				// The solver is created lazily with a three-dimensional FWI kind and linear pick
				// source, and kept for reuse.
				if(tomography == null) tomography = new EikonalSolver(EikonalSolver.SolverKind.FWI3D, EikonalSolver.PickSource.Linear);
			}
			catch(Exception cause)
			{
				throw wrapException(cause);
			}

			tomography.run();
			// Only a completed run refreshes the list and info; a run that did not complete leaves
			// the panel as it was.
			if(tomography.completed)
			{
				loadDirectories();
				FWI model = RefractionContext.getInstance().fwiModel();

				try
				{
					if(model != null)
					{
						// Preselecting the new model's directory is wrapped in the updating flag
						// so it does not trigger another load of the same model.
						updatingDirectories = true;
						directoryList.setPreferredSelected(model.directoryName());
						updatingDirectories = false;
					}
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				updateInfo();
			}
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	protected void applyTimeWindow()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			FWI model = context.fwiModel();

			// Shows an error dialog and stops when no model is loaded.
			if(model == null)
			{
				JOptionPane.showMessageDialog(null, strings[47], strings[42], JOptionPane.ERROR_MESSAGE);

				return;
			}

			// Picks are counted from the shared tomography model; without at least one pick the
			// window is not applied.
			int size = RefractionContext.getInstance().getTomographyModel().getPickCount();

			if(size < 1)
			{
				JOptionPane.showMessageDialog(null, strings[62], strings[3], JOptionPane.ERROR_MESSAGE);

				return;
			}

			// The window value is read from timeWindowField through extractDouble with the
			// arguments 100, 1 and 1000, then narrowed to float for the model.
			double speedOfTime = Tools_Widget.extractDouble(timeWindowField, 100.0, 1.0, 1000.0);
			boolean decide = autoApplyBox.isSelected();
			model.applyWindow((float)speedOfTime, decide);
			clearList();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	protected void saveResults()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			FWI model = context.fwiModel();

			// Without a current model nothing is written and no list is cleared.
			if(model == null) return;

			try
			{
				// The shot table is written with makeHeader false and the receiver table with
				// true, so only the second call records history.
				writeTable(model.shots, context.shotTable(), strings[13], false);
				writeTable(model.receivers, context.receiverTable(), strings[49], true);

				// The export uses outputName as the second writeTable call left it.
				if(saveResultsBox.isSelected())
				{
					ColumnChecks.exportColumn(outputName);
				}
			}
			catch(Exception cause)
			{
				throw wrapException(cause);
			}

			clearList();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * Appends one double column to the table and fills each row from model.evaluate plus two
	 * optional add-on terms, then notifies listeners and, when makeHeader is true, records the
	 * settings in the model history.
	 */
	protected void writeTable(HashMap_Integers<FWI.Station> knowns, Table_Abstract table, String traceInfo, boolean makeHeader)
	{
		// Sampled once; when the state is nonzero this is 0 and the row loop leaves on its first
		// row.
		int wk = getLoopFlag();

		try
		{
			RefractionContext context = RefractionContext.getInstance();
			FWI model = context.fwiModel();

			if(model == null) return;

			outputName = outputNameField.getText();
			// The cleaned text must have at least two characters, otherwise no column is written,
			// although outputName already holds the cleaned text.
			outputName = Tools_Strings.removeCrap(outputName, true);

			if(outputName.length() < 2) return;

			// The stored name gets a fixed prefix from the strings table, so the exported column
			// name includes it.
			outputName = strings[25] + outputName;
			boolean percent = thirdBox.isSelected();
			double max = Tools_Widget.extractDouble(thirdField, 1.0, -10.0, 10.0);
			double min = Tools_Widget.extractDouble(smoothField, 1.0, -10.0, 10.0);
			boolean exceeded = smoothBox.isSelected();
			// With the auto radio selected the fixed radius from minOffsetField is used for every
			// row; otherwise each row uses its own offset minus windowHeight.
			boolean negative = autoRangeRadio.isSelected();
			double radius = Tools_Widget.extractDouble(minOffsetField, 0.0, -30000.0, 30000.0);
			double windowHeight = 100.0;

			if(!negative) windowHeight = Tools_Widget.extractDouble(maxOffsetField, 100.0, 1.0, 30000.0);
			double diameter = Tools_Widget.extractDouble(minAngleField, 0.0, -30000.0, 30000.0);
			double part = Tools_Widget.extractDouble(maxAngleField, 1000.0, 100.0, 30000.0);
			int dstCol = -1;
			// The new column is appended before any lookups, so dstCol is the written column and
			// the others are found by name.
			dstCol = table.column_append(outputName, DataType.Double);
			int anchor = table.column_indexOfColumn(traceInfo);
			int c = table.column_indexOfColumn(strings[46]);
			int action = table.column_indexOfColumn(strings[2]);
			int frequency = table.column_indexOfColumn(strings[65]);
			int cnt = table.column_indexOfColumn(strings[54]);
			// count stays -9999 when the optional column is absent, which keeps updateY at zero
			// for every row.
			int count = -9999;
			if(table.column_exists(strings[90])) count = table.column_indexOfColumn(strings[91]);
			int index = 0;
			int writeHistory;

			// Each pass handles one row and continues; once index reaches row_count the loop falls
			// through to notify listeners and decide on history.
			while(true)
			{
				if(index < table.row_count())
				{
					double elevation = table.getDouble(index, action);
					double offsetB = table.getDouble(index, frequency);
					double offsetS = table.getDouble(index, cnt);
					double updateY = 0;

					try
					{
						// With the loop flag cleared the history is written without notifying listeners
						writeHistory = count;
						if(wk == 0) break;
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}

					// When present, the optional column's value is subtracted from the third
					// evaluate argument.
					if(count >= 0) updateY = table.getDouble(index, count);

					int traceInt = table.getInt(index, anchor);
					double d = radius;
					// For example offsetS 250 with windowHeight 100 gives d equal to 150 in
					// fixed-range mode.
					if(!negative) d = offsetS - windowHeight;

					// evaluate leaves its result in lastValue, which is read immediately after.
					model.evaluate(elevation, offsetB, offsetS - updateY, d, diameter, part);
					double value = model.lastValue;
					// For example lastValue 10 with factor 0.5 and a table value of 4 adds 2,
					// giving 12.
					if(percent)
					{
						double result = max * table.getDouble(index, c);
						value += result;
					}

					try
					{
						// The station term is added only if the first block's box is checked and
						// the row's trace number is a key in the station map; a factor of 1 and a
						// station value of 3 would turn 12 into 15.
						if(exceeded && knowns.containsKey(traceInt))
						{
							FWI.Station k = (FWI.Station)knowns.get(traceInt);
							double result = min * k.value;
							value += result;
						}
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}

					table.putDouble(index, dstCol, value);
					++index;
					if(wk != 0) continue;
				}

				// Listeners are notified once after all rows are written, not per row.
				context.notifyDataChanged();
				writeHistory = makeHeader ? 1 : 0;

				break;
			}

			// History is recorded only when writeHistory is nonzero.
			if(writeHistory != 0)
			{
				try
				{
					try
					{
						// Entries go in a fixed order: a timed header, the output name, the first
						// block factor when used, the export flag, the offset settings, the two
						// angle fields, then save.
						model.history().addWithTime(strings[22]);
						model.history().add(strings[88] + outputName);
						if(exceeded) model.history().add(strings[28] + Double.toString(min));
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}

					try
					{
						if(saveResultsBox.isSelected()) model.history().add(strings[5]);
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}

					try
					{
						if(negative)
						{
							model.history().add(strings[92] + Double.toString(radius));
						}

						// The window height is logged in fixed-range mode, or when the loop flag
						// is 0.
						if(!negative || wk == 0) model.history().add(strings[77] + Double.toString(windowHeight));
						model.history().add(strings[48] + Double.toString(diameter));
						model.history().add(strings[75] + Double.toString(part));
						model.history().save();
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}
				}
				catch(Exception cause)
				{
					// History failures are only printed, so the written column and notification
					// stand even if saving the history fails.
					cause.printStackTrace();
				}
			}
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();

			// Dispatch compares the event source by identity with each button or radio this panel
			// created.
			if(event.getSource() == clearButton)
			{
				clearList();
			}
			else if(event.getSource() == applyButton)
			{
				applyTimeWindow();
			}
			else if(event.getSource() == saveButton)
			{
				saveResults();
			}
			else if(event.getSource() == fixedRangeRadio)
			{
				// Both radios run the same enable sync, since clicking either changes which offset
				// field is editable.
				minOffsetField.setEnabled(autoRangeRadio.isSelected());
				maxOffsetField.setEnabled(fixedRangeRadio.isSelected());
			}
			else if(event.getSource() == autoRangeRadio)
			{
				minOffsetField.setEnabled(autoRangeRadio.isSelected());
				maxOffsetField.setEnabled(fixedRangeRadio.isSelected());
			}
			else if(event.getSource() == selectButton)
			{
				// The select button on the directory tab runs the solver rather than loading the
				// listed model.
				runTomography();
			}
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * No-op; present only to satisfy FilterWidget.Listener.
	 */
	@Override
	public void optionSelected(FilterWidget sender, String name)
	{

	}

	/**
	 * No-op; the column combo reports through the generic listener instead.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{

	}

	/**
	 * No-op; messages from the registration in the constructor are ignored.
	 */
	public void handleMessenger(Messenger.Message event, Object argument0, Object argument1)
	{

	}

	/**
	 * Clears the section plot, then, if a tomography result exists, samples it at the handler's
	 * two end points and draws the section between them on both canvases.
	 */
	protected void refreshDisplay()
	{
		try
		{
			tomographyPlot.reset();
			RefractionContext context = RefractionContext.getInstance();
			TomographyModel tomography = context.tomographyResult();

			// With no tomography result the section plot stays empty after the reset.
			if(tomography == null) return;

			double x1 = tomographyModel.startX;
			double y1 = tomographyModel.startY;
			double x2 = tomographyModel.endX;
			double y2 = tomographyModel.endY;

			// locate stores its sample in sampledValue, so each value must be read before the next
			// locate call.
			tomography.locate(x1, y1, true, true);

			double minimum = tomography.sampledValue;
			tomography.locate(x2, y2, true, true);
			double maximum = tomography.sampledValue;
			// The grid is created by the result and filled along the straight line from the start
			// to the end point.
			TomographyGrid grid = tomography.createGrid();
			tomography.fillSection(grid, x1, y1, x2, y2);
			grid.setLower((float)minimum);
			// The sample at the start point becomes the lower colour bound and the sample at the
			// end the upper bound.
			grid.setUpper((float)maximum, 1000.0F);
			// The same grid is painted on both canvases under different layer numbers.
			tomographyPlot.getCanvas(0).addPaintable(grid, 1000);
			tomographyPlot.getCanvas(1).addPaintable(grid, 1002);
			tomographyPlot.setTitle(0, strings[4]);
			tomographyPlot.setTitle(1, strings[83]);
			tomographyPlot.setLayerOrder(MapLayerType.CanvasLayerOrder.Normal);
			tomographyPlot.refresh();
			// Repaints the shot canvas so the handler's line is drawn over the current plot.
			shotPanel.plot.getCanvas().repaint();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * Handles two sources: the angle handler redraws the section, and the directory list loads the
	 * chosen model unless the updating flag is set; any other source does nothing.
	 */
	public void handleGenericObjectListener(Object source, Object argument)
	{
		try
		{

			try
			{
				if(source == tomographyModel)
				{
					refreshDisplay();
				}
			}
			catch(Exception cause)
			{
				throw wrapException(cause);
			}

			try
			{
				// Events from columnCombo and the angle handler stop here and never reach
				// loadSelectedModel.
				if(source != directoryList) return;
				if(updatingDirectories) return;
			}
			catch(Exception cause)
			{
				throw wrapException(cause);
			}

			loadSelectedModel();
		}
		catch(Exception cause)
		{
			ExceptionMonitor.add(cause);
		}
	}

	/**
	 * One plot with a combo choosing which grid of the current model to draw, a depth combo or
	 * numeric field for that choice, and check boxes for two overlay layers.
	 */
	protected class PlotControlPanel extends LinearLayoutWidget
		implements ActionListener, ItemListener
	{

		public PlotPanel plot;

		/**
		 * Index 0 shows the model grid, 1 and 2 a grid picked by depth index, and 3 a grid at the
		 * value typed in valueField.
		 */
		public JComboBox<String> frequencyTypeCombo;
		public JComboBox<String> valueCombo;
		public JTextField valueField;
		public JCheckBox basemapCheckBox;
		public JCheckBox contourCheckBox;
		public JButton plotButton;
		/**
		 * itemStateChanged returns at once while this is true.
		 */
		public boolean updating;

		/**
		 * The shot argument is not read by this constructor.
		 */
		public PlotControlPanel(boolean shot)
		{
			super(LinearLayoutWidget.Direction.Vertical, 0, null);
			frequencyTypeCombo = new JComboBox<String>();
			valueCombo = new JComboBox<String>();
			valueField = new JTextField("");
			basemapCheckBox = new JCheckBox(panelStrings[5]);
			contourCheckBox = new JCheckBox(panelStrings[9]);
			updating = false;

			try
			{
				LinearLayoutWidget result = createHorizontal(0, null, 0);
				result.addComponent(frequencyTypeCombo, 0);
				result.addComponent(new JLabel(panelStrings[8]), 0);

				result.addComponent(valueCombo, 2);
				result.addComponent(new JLabel(panelStrings[1]), 0);
				result.addComponent(valueField, 2);

				frequencyTypeCombo.addItem(panelStrings[10]);
				frequencyTypeCombo.addItem(panelStrings[6]);
				frequencyTypeCombo.addItem(panelStrings[0]);
				frequencyTypeCombo.addItem(panelStrings[2]);
				// The default is index 0, so at start the depth combo and value field are both
				// disabled by the sync below.
				frequencyTypeCombo.setSelectedIndex(0);
				frequencyTypeCombo.addItemListener(this);
				valueCombo.addItemListener(this);
				valueField.addActionListener(this);

				try
				{
					// valueField is editable only for choice 3 and the depth combo only for
					// choices 1 and 2; itemStateChanged keeps this sync.
					valueField.setEnabled(frequencyTypeCombo.getSelectedIndex() == 3);
					valueCombo.setEnabled(frequencyTypeCombo.getSelectedIndex() == 1 || frequencyTypeCombo.getSelectedIndex() == 2);
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				LinearLayoutWidget addHorz = createHorizontal(0, null, 0);
				addHorz.addComponent(contourCheckBox, 0);
				contourCheckBox.addActionListener(this);
				addHorz.addComponent(basemapCheckBox, 0);
				basemapCheckBox.addActionListener(this);
				plotButton = addHorz.createButton(panelStrings[4], this, 0);
				addHorz.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(result, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(addHorz, -2, null, true);

				// The plot gets zoom and pan on both axes and takes the remaining vertical space.
				plot = new PlotPanel(true);
				plot.enableZoom(true, true);
				plot.enablePan(true, true);
				addComponent(plot, 10);
			}
			catch(Exception cause)
			{
				ExceptionMonitor.add(cause);
			}
		}

		/**
		 * Refills the depth combo from the current model, one entry per vertical cell, then
		 * selects the first; with no model it is left empty.
		 */
		public void refreshFrequencies()
		{
			// When this is 0, the loop returns after the first entry and skips the final
			// selection.
			int wk = getLoopFlag();
			try
			{
				FWI model = RefractionContext.getInstance().fwiModel();
				// Items are removed before the null check so a missing model leaves an empty
				// combo.
				valueCombo.removeAllItems();

				if(model == null) return;

				int index = 0;
				while(index < model.countZ())
				{
					// Depth of each layer from the origin and step; for example origin 0, step 5
					// and three layers give 0.0, 5.0 and 10.0.
					double value = model.originZ() + index * model.stepZ();

					try
					{
						valueCombo.addItem(Double.toString(value));
						++index;
						if(wk == 0) return;
					}
					catch(Exception cause)
					{
						throw wrapException(cause);
					}
				}

				// Selecting the first entry fires an item event, which redraws the plot unless
				// updating is set.
				valueCombo.setSelectedIndex(0);
			}
			catch(Exception cause)
			{
				ExceptionMonitor.add(cause);
			}
		}

		/**
		 * Draws the grid chosen by the combo, plus the optional overlay layers, between
		 * beginUpdate and endUpdate on the canvas.
		 */
		public void updatePlot()
		{
			try
			{
				FWI model = RefractionContext.getInstance().fwiModel();
				PlotCanvas plotPit = plot.getCanvas();
				plotPit.beginUpdate();

				// The update bracket is closed on this early return too, so the canvas does not
				// stay in update mode.
				if(model == null)
				{
					plotPit.endUpdate();

					return;
				}

				BinningGrid result = null;

				if(frequencyTypeCombo.getSelectedIndex() == 0) result = model.modelGrid();

				if(frequencyTypeCombo.getSelectedIndex() == 1)
				{
					// The depth combo's index selects the grid, so the combo must have been filled
					// by refreshFrequencies for the same model.
					int index = valueCombo.getSelectedIndex();
					result = model.primaryGrid(index);
				}

				if(frequencyTypeCombo.getSelectedIndex() == 2)
				{
					int index = valueCombo.getSelectedIndex();
					result = model.secondaryGrid(index);
				}

				if(frequencyTypeCombo.getSelectedIndex() == 3)
				{
					// The typed value is read through extractDouble with the arguments 0, 0 and
					// 100000 and passed as a float to gridAt.
					float value = (float)Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
					result = model.gridAt(value);
				}

				try
				{
					if(result != null)
					{
						// Auto scaling is switched on for whichever grid was chosen before it is
						// added.
						result.autoScale = true;
						plotPit.addPaintable(result, 0);
					}
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				// Each overlay failure is only printed, so a failing overlay does not stop the
				// grid from being shown.
				if(basemapCheckBox.isSelected())
				{
					try
					{
						plotPit.addPaintable(ColumnChecks.createLayer(panelStrings[3]), 0);
					}
					catch(Exception cause)
					{
						cause.printStackTrace();
					}
				}

				if(contourCheckBox.isSelected())
				{
					try
					{
						plotPit.addPaintable(ColumnChecks.createLayer(panelStrings[7]), 0);
					}
					catch(Exception cause)
					{
						cause.printStackTrace();
					}
				}

				// Layer order is set before endUpdate so the final draw uses it.
				plotPit.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
				plotPit.endUpdate();
			}
			catch(Exception cause)
			{
				ExceptionMonitor.add(cause);
			}
		}

		/**
		 * Resyncs which of the depth combo and value field are enabled, then redraws when either
		 * combo changed.
		 */
		@Override
		public void itemStateChanged(ItemEvent event)
		{
			try
			{
				if(updating) return;

				try
				{
					valueField.setEnabled(frequencyTypeCombo.getSelectedIndex() == 3);
					valueCombo.setEnabled(frequencyTypeCombo.getSelectedIndex() == 1 || frequencyTypeCombo.getSelectedIndex() == 2);
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				try
				{
					if(event.getSource() == frequencyTypeCombo) updatePlot();
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}

				try
				{
					if(event.getSource() == valueCombo) updatePlot();
				}
				catch(Exception cause)
				{
					throw wrapException(cause);
				}
			}
			catch(Exception cause)
			{
				ExceptionMonitor.add(cause);
			}
		}

		/**
		 * Every action this panel listens to, the two check boxes, the plot button and Enter in
		 * valueField, simply redraws.
		 */
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				updatePlot();
			}
			catch(Exception cause)
			{
				ExceptionMonitor.add(cause);
			}
		}

		/**
		 * Returns its argument, so each throw of it rethrows the original exception to the
		 * enclosing handler.
		 */
		private static Exception wrapException(Exception exception)
		{
			return(exception);
		}

		/**
		 * Captions for this panel's combos, boxes and overlays, filled by the static block below.
		 */
		private static final String[] panelStrings;

		// Decodes the string table of this panel
		static
		{
			String[] values = new String[11];
			int valueIndex = 0;
			String encoded = "";
			int length = "".length();
			// Length of the first chunk; after each chunk, the character following it gives the
			// next chunk's length.
			char chunkLength = 31;
			int position = -1;

			decoding:
			while(true)
			{
				int key = 78;
				++position;
				if(length==0) { panelStrings = values; break decoding; }
				String word = encoded.substring(position, position + chunkLength);
				int stage = -1;

				while(true)
				{
					char[] array = word.toCharArray();

					for(int k = 0; k < array.length; ++k)
					{
						int mask;

						// The mask cycles through seven values by character position, and each
						// character is XORed with the mask combined with the current key.
						switch(k % 7)
						{
						case 0:
						{
							mask = 67;

							break;
						}

						case 1:
						{
							mask = 53;

							break;
						}

						case 2:
						{
							mask = 19;

							break;
						}

						case 3:
						{
							mask = 73;

							break;
						}

						case 4:
						{
							mask = 25;

							break;
						}

						case 5:
						{
							mask = 22;

							break;
						}

						default:
						{
							mask = 55;

							break;
						}
						}

						array[k] = (char)(array[k] ^ (key ^ mask));
					}

					// Interned so equal captions share one String instance.
					String decoded = new String(array).intern();

					switch(stage)
					{
					case 0:
					{
						values[valueIndex++] = decoded;

						if((position += chunkLength) < length)
						{
							chunkLength = encoded.charAt(position);

							break;
						}

						panelStrings = values;

						break decoding;
					}

					// Chunks of the first pass land here; when they run out, the cursor is reset
					// and the loop below switches to key 113, whose chunks go to case 0.
					default:
					{
						values[valueIndex++] = decoded;

						if((position += chunkLength) < length)
						{
							chunkLength = encoded.charAt(position);

							continue decoding;
						}

						encoded = "";
						length = "".length();
						chunkLength = 14;
						position = -1;

						break;
					}
					}

					key = 113;
					++position;
					word = encoded.substring(position, position + chunkLength);
					stage = 0;
				}
			}
		}
	}

	/**
	 * Shared by every panel instance; set to 0 by the outer static initializer.
	 */
	private static int state;

	/**
	 * Read by loadDirectories directly and by getLoopFlag, which writeTable and refreshFrequencies
	 * use.
	 */
	public static int getState()
	{
		return(FwiPanel.state);
	}

	// Returns 109 while the state is cleared, 0 otherwise
	public static int getLoopFlag()
	{
		if(getState() == 0) return(109);
		else return(0);
	}

	/**
	 * Returns its argument unchanged, so throw wrapException(cause) rethrows the original
	 * exception to the outer catch, which passes it to ExceptionMonitor.
	 */
	private static Exception wrapException(Exception exception)
	{
		return(exception);
	}

	/**
	 * Title, tooltip and heading for the hosting frame all come from the strings table.
	 */
	@Override
	public String getTitle()
	{
		return(strings[41]);
	}

	@Override
	public String getTooltip()
	{
		return(strings[76]);
	}

	@Override
	public String getHeading()
	{
		return(strings[32]);
	}

	/**
	 * The hosting frame may close this panel.
	 */
	@Override
	public boolean isClosable()
	{
		return(true);
	}

	/**
	 * Any nonzero value makes getLoopFlag return 0, which cuts short the loops gated by it.
	 */
	public static void setState(int initial)
	{
		FwiPanel.state = initial;
	}

	/**
	 * All 96 captions and column names used by the outer panel, filled by the static block below.
	 */
	private static final String[] strings;

	// Decodes the string table of the panel
	static
	{
		String[] values = new String[96];
		int valueIndex = 0;
		String encoded = "";
		int length = "".length();
		// Runs during class initialization, so state is 0 and getLoopFlag returns 109 until
		// setState is called.
		setState(0);
		// Length of the first chunk; the character after each chunk supplies the next length.
		char chunkLength = 8;
		int position = -1;

		decoding:
		while(true)
		{
			int key = 89;
			++position;
			if(length==0) { strings = values; break decoding; }
			String word = encoded.substring(position, position + chunkLength);
			int stage = -1;

			while(true)
			{
				char[] array = word.toCharArray();

				for(int k = 0; k < array.length; ++k)
				{
					int mask;

					switch(k % 7)
					{
					case 0:
					{
						mask = 37;

						break;
					}

					case 1:
					{
						mask = 66;

						break;
					}

					case 2:
					{
						mask = 65;

						break;
					}

					case 3:
					{
						mask = 96;

						break;
					}

					case 4:
					{
						mask = 17;

						break;
					}

					case 5:
					{
						mask = 112;

						break;
					}

					default:
					{
						mask = 36;

						break;
					}
					}

					// Each character is XORed with the current key combined with a mask chosen by
					// its position modulo seven.
					array[k] = (char)(array[k] ^ (key ^ mask));
				}

				String decoded = new String(array).intern();

				switch(stage)
				{
				case 0:
				{
					values[valueIndex++] = decoded;

					if((position += chunkLength) < length)
					{
						chunkLength = encoded.charAt(position);

						break;
					}

					strings = values;

					break decoding;
				}

				// First-pass chunks are stored here; when none remain, the cursor is reset and the
				// loop continues with key 56, whose chunks are stored by case 0.
				default:
				{
					values[valueIndex++] = decoded;

					if((position += chunkLength) < length)
					{
						chunkLength = encoded.charAt(position);

						continue decoding;
					}

					encoded = "";
					length = "".length();
					chunkLength = 27;
					position = -1;

					break;
				}
				}

				key = 56;
				++position;
				word = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
