/*
 * Builds the application frame. It reads one of three content layouts from
 * SharedApplicationData.windowLayout, registers itself as the application frame and component
 * manager, and fills a menu bar with its own Jobs, Panels, Database and Project menus, passing the
 * bar to each other menu class's constructor. Every panel the menus open goes through place. place
 * puts the component either in an internal frame on the desktop or in a tab of the left or right
 * tabbed pane, gives FrameContent a page number and records components that must stay open. The
 * IComponentManager close methods remove tabs or frames but skip those locked components.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Job.JobTableModel;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.JDBC.ColumnFillDialog;
import com.BrasaLin.Windows.JDBC.ConnectionTabs;
import com.BrasaLin.Windows.JDBC.GridInterpolationDialog;
import com.BrasaLin.Windows.JDBC.ImportTableDialog;
import com.BrasaLin.Windows.JDBC.JdbcColumnDialog;
import com.BrasaLin.Windows.JDBC.LookupDialog;
import com.BrasaLin.Windows.JDBC.ShotReceiverDialog;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.JDBC.TableJoinDialog;
import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.Echos.EchoWizard2;
import com.BrasaLin.Windows.Echos.ProjectTableProvider;
import com.BrasaLin.Windows.Extra.ExtraRefractionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.FWI.FwiMenu;
import com.BrasaLin.Windows.Refraction.Database.SettingsMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePickPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelColumnPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNamePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTableWizardPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DatumSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeModePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNamePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeOptionsWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSelectionPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Refraction.Import.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SyntheticDataWorker;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportOptionsPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyDictionaryWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Database.SortMenu;
import com.BrasaLin.Windows.Shared.MemoryMonitorPanel;
import com.BrasaLin.Windows.Stack.RefractionStackDialog;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.BrasaLin.Windows.Shared.TabTitleComponent;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main window: its menu bar holds every menu of the program, and it shows the program's
 * panels by class name in the layout that SharedApplicationData names: one tabbed area (x),
 * frames on a desktop (y), or a left and a right tabbed area (z).
 */
public class MainWindow extends JFrame implements IComponentManager
{
	private static final long serialVersionUID = 1L;

	/**
	 * One of SharedApplicationData's layout constants, read once here. It decides which of
	 * leftTabs, rightTabs and desktop exist; changing windowLayout later does not rebuild the
	 * window.
	 */
	protected final int layout;
	/**
	 * leftTabs exists in every layout but y, rightTabs only in z, and desktop only in y. place,
	 * openComponents and the close methods test these fields for null to tell which layout is in
	 * use.
	 */
	protected JTabbedPane leftTabs;
	protected JTabbedPane rightTabs;
	protected JDesktopPane desktop;
	/** Components the user may not close */
	protected final HashSet<Component> locked = new HashSet<Component>();

	public MainWindow()
	{
		super("Refraction statics");
		SharedApplicationData data = SharedApplicationData.singleton();
		layout = data.windowLayout();
		data.setAppFrame(this);
		data.setComponentManager(this);
		// An exception while building is recorded and the constructor still returns. The window
		// then holds whatever was added before the failure.
		try
		{
			// Layout y: components are shown as internal frames on a desktop pane.
			if (layout == SharedApplicationData.y)
			{
				desktop = new JDesktopPane();
				add(desktop, BorderLayout.CENTER);
			}
			else
			{
				leftTabs = new JTabbedPane();
				// Layout z splits the area into two tabbed panes. Any other value, x included,
				// gets one tabbed pane.
				if (layout == SharedApplicationData.z)
				{
					rightTabs = new JTabbedPane();
					JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs);
					// A resize weight of 0.5 gives each side half of any extra width when the
					// window grows.
					split.setResizeWeight(0.5);
					add(split, BorderLayout.CENTER);
				}
				else
				{
					add(leftTabs, BorderLayout.CENTER);
				}
			}
			JMenuBar menuBar = new JMenuBar();
			JMenu jobsMenu = new JMenu("Jobs");
			JMenuItem jobsItem = jobsMenu.add("Job list");
			jobsItem.addActionListener(event -> showJobList());
			menuBar.add(jobsMenu);
			// These panels are named by fully qualified class name and created by reflection in
			// showComponent. A renamed or moved class fails only when its item is chosen, and the
			// error goes to ExceptionMonitor.
			JMenu panelsMenu = new JMenu("Panels");
			addPanelItem(panelsMenu, "Geometry projects", "com.BrasaLin.Windows.Geometry.GeometrySplitPane");
			addPanelItem(panelsMenu, "Point comparison", "com.BrasaLin.Windows.JDBC.JdbcSplitPanel");
			addPanelItem(panelsMenu, "Offset coverage", "com.BrasaLin.Windows.JDBC.TraceScanPanel");
			addPanelItem(panelsMenu, "Refraction stack", "com.BrasaLin.Windows.Stack.RefractionStackPanel");
			addPanelItem(panelsMenu, "Refraction grid", "com.BrasaLin.Windows.Refraction.RefractionPanel");
			addPanelItem(panelsMenu, "Refraction model", "com.BrasaLin.Windows.Refraction.RefractionPanel4");
			// The pick panel and the processing sequence need set-up beyond a no-argument
			// constructor, so they have their own methods instead of addPanelItem.
			panelsMenu.add("Delay-time picks").addActionListener(event -> showPickPanel());
			addPanelItem(panelsMenu, "Uphole velocities", "com.BrasaLin.Windows.Refraction.Uphole.UpholeWindow");
			addPanelItem(panelsMenu, "Spreadsheet", "com.BrasaLin.Windows.Spreadsheet.SpreadsheetPane");
			addPanelItem(panelsMenu, "SEG-Y header tabs", "com.BrasaLin.Windows.Segy.SegyTabbedPane");
			addPanelItem(panelsMenu, "JavaSeis dataset", "com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel");
			panelsMenu.add("Processing sequence").addActionListener(event -> showProcessingSequence());
			menuBar.add(panelsMenu);
			menuBar.add(createDatabaseMenu());
			menuBar.add(createProjectMenu());
			// The remaining menus are built by their own classes from the bar passed in. The fully
			// qualified names tell apart classes that share a simple name: two RefractionMenu and
			// two TomographyMenu.
			new com.BrasaLin.Windows.Menus.RefractionMenu(menuBar);
			new PickingMenu(menuBar);
			new DelayTimeMenu(menuBar);
			new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu(menuBar);
			new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
			new com.BrasaLin.Windows.Refraction.HybridGliDt.RefractionMenu(menuBar);
			new GliMenu(menuBar);
			new FwiMenu(menuBar);
			new SortMenu(menuBar);
			new SettingsMenu(menuBar);
			new ExtraRefractionMenu(menuBar);
			new ConvertedWaveMenu(menuBar);
			new StackMenu(menuBar);
			new SyntheticMenu(menuBar);
			new WindowMenu(menuBar);
			setJMenuBar(menuBar);
			add(new MemoryMonitorPanel(1), BorderLayout.SOUTH);
			// Closing the main window ends the JVM.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			setSize(1200, 900);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** An item that shows a panel the program's menus give no route to */
	protected void addPanelItem(JMenu menu, String label, String className)
	{
		// The label also serves as the tab or frame title. The null tooltip lets place take an
		// ApplicationFrame's own tooltip.
		menu.add(label).addActionListener(event -> showComponent(className, label, null, true));
	}

	/** The delay-time pick panel on the gather the picking shows */
	protected void showPickPanel()
	{
		try
		{
			// A new panel on each click, showing the context's active ensemble as it is at this
			// moment.
			DelayTimePickPanel panel = new DelayTimePickPanel();
			panel.setEnsemble(RefractionContext.getInstance().getActiveEnsemble());
			place(panel, "Delay-time picks", null, true, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** A processing sequence (a source worker, then steps) in its editor: Start runs it over every source ensemble, its progress shown; Stop cancels the run */
	protected void showProcessingSequence()
	{
		com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget editor = new com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget(
				new com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence(com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Processing));
		LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
		LinearLayoutWidget buttons = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		// Start and Stop both call the same editor, so Stop acts on the run that Start began in
		// this panel.
		buttons.createButton("Start", event -> editor.startSequence(), 0);
		buttons.createButton("Stop", event -> editor.stopSequence(), 0);
		buttons.addStretch(10);
		panel.addComponent(editor, 10);
		place(panel, "Processing sequence", null, true, false);
	}

	/** An item that runs a new action on the open project */
	protected void addActionItem(JMenu menu, String label, Supplier<ActionBase> action)
	{
		// The Supplier is called on every click, so each run gets a new action object and no state
		// from an earlier run.
		menu.add(label).addActionListener(event -> RefractionContext.getInstance().runAction(action.get()));
	}

	/** The dialogs and actions of the open project that no other menu reaches */
	protected JMenu createProjectMenu()
	{
		JMenu menu = new JMenu("Project");
		menu.add("Append SEG-Y").addActionListener(event -> new com.BrasaLin.Windows.Refraction.SegyImportDialog().showDialog());
		menu.add("SEG-Y list").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Import.RefractionImportDialog());
		// Items added through addActionItem run through RefractionContext.runAction. The plain
		// items open their dialogs or windows directly.
		addActionItem(menu, "Delay-time velocity SEG-Y", com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExporter::new);
		addActionItem(menu, "Delay-time velocities", com.BrasaLin.Action.Refraction.DelayTime.DelayTimeBinning::new);
		addActionItem(menu, "Delay-time layer scale", com.BrasaLin.Action.Refraction.DelayTime.DelayTimeScale::new);
		addActionItem(menu, "Delay-time inversion", com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversionAction::new);
		addActionItem(menu, "Delay-time velocity grids", com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder::new);
		addActionItem(menu, "2-D line SEG-Y import", com.BrasaLin.Action.Import.SegyImportAction::new);
		addActionItem(menu, "SEG-Y import with header table", com.BrasaLin.Action.Import.SegyImportAction2::new);
		addActionItem(menu, "Trace column from SQL", com.BrasaLin.Action.JDBC.TraceTableColumnLoader::new);
		addActionItem(menu, "Export geometry of all projects", com.BrasaLin.Action.Geometry.GeometryExportAction::new);
		menu.add("Elevation statics").addActionListener(event -> new com.BrasaLin.Windows.Refraction.RefractionDialog());
		menu.add("Export traces").addActionListener(event -> new com.BrasaLin.Windows.Refraction.TraceExportDialog().open());
		menu.add("Fill trace column").addActionListener(event -> new com.BrasaLin.Windows.Refraction.ColumnFillDialog().showDialog());
		menu.add("Repair surface").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Database.InterpolationDialog());
		menu.add("Calibrate column").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Database.CalibrationDialog());
		menu.add("Table values").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Database.TableValueDialog());
		menu.add("Picking choice").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Picking.PickingChoiceDialog(true).showDialog());
		menu.add("Import trace columns").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Database.TraceTableColumnDialog().showDialog());
		menu.add("Delay-time trace build").addActionListener(event -> new com.BrasaLin.Windows.Refraction.DelayTime.TraceBuildDialog());
		menu.add("Delay-time trace scan").addActionListener(event -> new com.BrasaLin.Windows.Refraction.DelayTime.TraceScanDialog());
		menu.add("Apply delay grid").addActionListener(event -> new com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeApplyDialog());
		menu.add("Shot record").addActionListener(event -> {
			String shot = JOptionPane.showInputDialog(this, "Shot", "Shot record", JOptionPane.QUESTION_MESSAGE);
			// The reply is trimmed and must be an optional minus sign followed by digits. For
			// example, " 42 " opens shot 42, while "4.2" or Cancel (null) does nothing.
			if (shot != null && shot.trim().matches("-?[0-9]+"))
				new com.BrasaLin.Windows.Refraction.Database.RecordDialog().showRecord(Integer.parseInt(shot.trim()));
		});
		menu.add("Import geometry").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Import.ImportStartDialog());
		menu.add("Uphole table import").addActionListener(event -> showUpholeImport());
		menu.add("Delay-time statics").addActionListener(event -> showDelayTimeStatics());
		menu.add("Delay-model table").addActionListener(event -> showModelTable());
		menu.add("SEG-Y import wizard").addActionListener(event -> showSegyImport());
		menu.add("Echos trace import").addActionListener(event -> showEchosImport());
		menu.add("Echos attributes").addActionListener(event -> new EchoWizard2(RefractionContext.getInstance().projectName(), "", "", -1, new ProjectTableProvider()).runWizard());
		menu.add("Stack line").addActionListener(event -> showStackLine());
		menu.add("Uphole shot columns").addActionListener(event -> new com.BrasaLin.Windows.Refraction.Uphole.ColumnSelectDialog().showDialog());
		menu.add("Pick project").addActionListener(event -> {
			com.BrasaLin.Windows.Refraction.ListPickerDialog picker = new com.BrasaLin.Windows.Refraction.ListPickerDialog(false, false);
			// confirmed and result are read straight after the constructor returns. The project
			// opens only when the dialog reports confirmation.
			if (picker.confirmed)
				RefractionContext.getInstance().openProject(picker.result);
		});
		menu.add("Import settings").addActionListener(event -> {
			com.BrasaLin.Action.Import.ImportRequest request = new com.BrasaLin.Windows.Refraction.Import.ImportSettingsDialog().importRequest;
			// A null importRequest means there is nothing to import. Otherwise its parameters go
			// to a new ImportTask, which runs on its own ActionRunner rather than through
			// RefractionContext.runAction.
			if (request != null)
			{
				com.BrasaLin.Action.Import.ImportTask task = new com.BrasaLin.Action.Import.ImportTask();
				task.parameters = request.parameters;
				new com.BrasaLin.Action.ActionRunner().run(task);
			}
		});
		menu.add("AVO project").addActionListener(event -> openAvoProject());
		menu.add("Export AVO project").addActionListener(event -> com.BrasaLin.AVO.SeismicProject.getInstance().exportProject());
		menu.add("Project settings").addActionListener(event -> new com.BrasaLin.Windows.Refraction.ProjectSettingsDialog());
		menu.add("Sequence settings").addActionListener(event -> new com.BrasaLin.Windows.Shared.SequenceSettingsDialog());
		menu.add("Trace table").addActionListener(event -> showTraceTable());
		addFileItem(menu, "Nearest trace", this::showNearestTrace);
		menu.add("Load station values").addActionListener(event -> com.BrasaLin.Refraction.TableFileLoader.loadTables());
		addFileItem(menu, "Horizon grid", this::showHorizonGrid);
		addFileItem(menu, "Velocity function", this::showVelocityFunction);
		addTableItem(menu, "Spline table", this::loadSplineTable);
		menu.add("Wave-equation traces").addActionListener(event -> showWaveEquationTraces());
		// Both items go through scanTraces with a constructor reference, so each click builds a
		// new scanner over the whole trace table.
		menu.add("Per-layer pick files").addActionListener(event -> scanTraces(com.BrasaLin.Data.TraceTable.TraceFileWriter::new));
		menu.add("Ray-traced velocity column").addActionListener(event -> scanTraces(com.BrasaLin.Data.TraceTable.VelocityColumn::new));
		// Reads the picks in DelayTimeAutoPicker.PICK_NAME, the column AutoPickAction fills, for
		// the active ensemble.
		menu.add("Station mislocation").addActionListener(event -> com.BrasaLin.Refraction.DelayTime.ColumnWriter.getInstance().calculateDelayTimes(true,
				RefractionContext.getInstance().getActiveEnsemble(), com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker.PICK_NAME));
		menu.add("Anisotropy velocity columns").addActionListener(event -> com.BrasaLin.Refraction.DelayTime.DelayTimeColumns.computeAllTables());
		return menu;
	}

	/** Runs a new trace scanner over the open project's trace table */
	protected void scanTraces(java.util.concurrent.Callable<com.BrasaLin.Data.TraceTable.AbstractTraceScanner> scanner)
	{
		try
		{
			// The scanner is built and run inside the try, so a failure in either step goes to
			// ExceptionMonitor.
			scanner.call().scan(RefractionContext.getInstance().getTraceTable(), null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** An item that asks for a file and opens it */
	protected void addFileItem(JMenu menu, String label, Consumer<String> open)
	{
		menu.add(label).addActionListener(event -> {
			// A null path, such as from a cancelled chooser, skips the open.
			String path = com.PecosCore.Tools.Tools_Chooser.getFileName();
			if (path != null)
				open.accept(path);
		});
	}

	/** The samples of the SEG-Y file's trace nearest the location asked, its traces binned in cells */
	protected void showNearestTrace(String path)
	{
		String location = JOptionPane.showInputDialog(this, "Location (x y)", "Nearest trace", JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null and ends here. Any other reply is parsed inside the try below.
		if (location == null)
			return;
		try
		{
			com.PecosCore.Seismic.Segy.Segy segy = new com.PecosCore.Seismic.Segy.Segy();
			com.PecosCore.Seismic.Segy.Segy_Dictionary dictionary = new com.PecosCore.Seismic.Segy.Segy_Dictionary();
			dictionary.addDefaultEntries();
			segy.setSegyDictionary(dictionary);
			segy.setFileName(path);
			com.BrasaLin.Math.SpatialBinner binner = new com.BrasaLin.Math.SpatialBinner();
			binner.binTraces(segy);
			// The reply is split on whitespace, so "1500.5 2300" gives x 1500.5 and y 2300. Fewer
			// than two parts, or parts that are not numbers, throw, and the exception goes to
			// ExceptionMonitor.
			String[] xy = location.trim().split("\\s+");
			float[] data = binner.findNearestData(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			JOptionPane.showMessageDialog(this, java.util.Arrays.toString(data), "Nearest trace", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The gridded surface of the horizon store's horizon at the depth asked, on a map */
	protected void showHorizonGrid(String path)
	{
		String depth = JOptionPane.showInputDialog(this, "Depth", "Horizon grid", JOptionPane.QUESTION_MESSAGE);
		// Only digits are accepted after trimming: "250" passes, while "-5" or "2.5" return with
		// no map shown.
		if (depth == null || !depth.trim().matches("[0-9]+"))
			return;
		com.BrasaLin.Stack.HorizonStore store = new com.BrasaLin.Stack.HorizonStore();
		store.open(path);
		com.BrasaLin.Windows.Java2D.PlotCanvas map = new com.BrasaLin.Windows.Java2D.PlotCanvas();
		map.addPaintable(store.extractGrid(Integer.parseInt(depth.trim())), 1000);
		place(map, "Horizon grid", null, true, false);
	}

	/** The (time, Vrms) picks of the file with their Dix velocities */
	protected void showVelocityFunction(String path)
	{
		com.BrasaLin.Velocity.VelocityTable table = new com.BrasaLin.Velocity.VelocityTable();
		table.loadFromFile(path);
		place(new JScrollPane(new JTable(table)), "Velocity function", null, true, false);
	}

	/** The splines of the project's table, keyed by their points */
	protected void loadSplineTable(String table)
	{
		try
		{
			// The table name goes straight into the SQL text, so "stations" gives SELECT * FROM
			// stations.
			new com.BrasaLin.Geometry.SplineTable(database().queryTable(table, "SELECT * FROM " + table, com.PecosCore.Shared.Pecos.B));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The traces modelled by the wave equation on the gather the picking shows, with the project's travel-time solver */
	protected void showWaveEquationTraces()
	{
		try
		{
			com.BrasaLin.WaveEquation.WaveEquationTomography tomography = new com.BrasaLin.WaveEquation.WaveEquationTomography();
			// The active ensemble is copied into the tomography before runInversion is called, and
			// the output ensemble is read only after it returns. A null active ensemble throws
			// here, and the exception goes to ExceptionMonitor.
			RefractionContext.getInstance().getActiveEnsemble().copyToOtherEnsemble(tomography.getSortedEnsemble());
			tomography.runInversion();
			com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePane view = new com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePane();
			view.setEnsemble(tomography.getOutputEnsemble());
			place(view, "Wave-equation traces", null, true, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Opens the AVO project of the folder chosen, by its name below the AVO projects' folder, as SeismicProject opens it */
	protected void openAvoProject()
	{
		try
		{
			String folder = com.PecosCore.Tools.Tools_Chooser.getDirectory("AVO project");
			// A cancelled chooser gives null and nothing opens.
			if (folder != null)
				com.BrasaLin.AVO.SeismicProject.getInstance().openProject(new java.io.File(folder).getName());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The open project's trace table; when it is opened anew (Refresh, another project) the view takes the new one */
	protected void showTraceTable()
	{
		JTable view = new JTable(new com.BrasaLin.Data.TraceTable.TraceTableModel(RefractionContext.getInstance().getTraceTable()));
		// The Messenger listener holds only a weak reference, so its registration does not keep a
		// closed view alive. Once the view is collected, get returns null and later messages are
		// ignored, though the listener itself stays registered.
		java.lang.ref.WeakReference<JTable> viewRef = new java.lang.ref.WeakReference<>(view);
		Messenger.singleton().addListener((message, sender, argument) -> {
			JTable shown = viewRef.get();
			// isDisplayable is false once the view has left the window, so a closed table that is
			// not yet collected is not rebuilt. setModel runs later on the Swing event thread,
			// where Swing components are meant to be changed.
			if (shown != null && shown.isDisplayable() && (message == Messenger.Message.TraceTableReloaded || message == Messenger.Message.ProjectVersionChanged))
				SwingUtilities.invokeLater(() -> shown.setModel(new com.BrasaLin.Data.TraceTable.TraceTableModel(RefractionContext.getInstance().getTraceTable())));
		});
		place(new JScrollPane(view), "Trace table", null, true, false);
	}

	/** The uphole table import pages in one wizard: source table and name, columns, settings */
	protected void showUpholeImport()
	{
		com.BrasaLin.Refraction.Uphole.TableNameSettings settings = new com.BrasaLin.Refraction.Uphole.TableNameSettings();
		// All three pages share one settings object, so they work on the same state. The three
		// titles pair with the three pages by position.
		startWizard("Uphole table import", new String[] { "Source table", "Columns", "Settings" }, new com.BrasaLin.Windows.Refraction.Uphole.TableNamePage(settings),
				new com.BrasaLin.Windows.Refraction.Uphole.ColumnMappingWidget(settings), new com.BrasaLin.Windows.Refraction.Uphole.UpholeSettingsWidget(settings));
	}

	/** The delay-time statics pages in one wizard: datum, delay times, refractor, refractor choice, model change, columns, parameters, name */
	protected void showDelayTimeStatics()
	{
		DelayTimeSettings settings = new DelayTimeSettings();
		DelayTimeModel2 model = new DelayTimeModel2();
		// settings feeds the datum, mode, settings, refractor-choice and name pages, and model
		// feeds the options, selection and parameter pages. The eight titles pair with the eight
		// pages by position.
		startWizard("Delay-time statics", new String[] { "Datum", "Delay times", "Refractor", "Refractor choice", "Model change", "Columns", "Parameters", "Name" },
				new DatumSettingsPage(settings), new DelayTimeModePanel(settings), new DelayTimeSettingsPage(settings), new RefractorChoicePage(settings),
				new DelayTimeOptionsWidget(model), new DelayTimeSelectionPanel(model), new DelayTimeWizardPage(model), new DelayTimeNamePage(settings));
	}

	/** The model-table pages in one wizard over a new delay-time model of the project: model change, columns, table, name */
	protected void showModelTable()
	{
		DelayTimeModel2 model = new DelayTimeModel2();
		// ModelTableWizardPage gets its own new DelayTimeModel rather than the DelayTimeModel2
		// that the first two pages share. ModelNamePage takes neither.
		startWizard("Delay-model table", new String[] { "Model change", "Columns", "Table", "Name" }, new ModelChoicePage(model), new ModelColumnPage(model),
				new ModelTableWizardPage(new DelayTimeModel()), new ModelNamePage());
	}

	/** The SEG-Y import pages in one wizard: dictionary file, files, dictionary entries, options, import options, scan, then the reader plugin's scan */
	protected void showSegyImport()
	{
		WizardSegySettings settings = new WizardSegySettings();
		// All seven pages share one WizardSegySettings, and the seven titles pair with them by
		// position.
		startWizard("SEG-Y import", new String[] { "Dictionary file", "SEG-Y files", "Dictionary entries", "Options", "Import options", "Scan", "Plugin scan" },
				new SegyFileWizardPage(settings), new SegyFileStep(settings), new SegyDictionaryWizardPage(EnsembleHeaderDictionary.traceGroup, settings),
				new SegyOptionsStep(settings), new ImportOptionsPanel(settings), new SegyImportWizardPage(settings), new SegyImportPage(settings));
	}

	/** The Echos trace import pages in one wizard: survey key, traces, options */
	protected void showEchosImport()
	{
		SyntheticDataWorker state = new SyntheticDataWorker();
		// EchoImportPage gets its own new WizardSegySettings, not the SyntheticDataWorker state
		// that the first two pages share.
		startWizard("Echos trace import", new String[] { "Survey", "Traces", "Options" }, new KeyEntryPage(state),
				new ImportSelectionPage(state), new EchoImportPage(new WizardSegySettings()));
	}

	/** A stack line along the inline axis of the project's grid, through its middle crossline */
	protected void showStackLine()
	{
		Grid3D_Conversion grid = RefractionContext.getInstance().getGridConversion();
		// For example, crosslines 100 to 300 put the line at crossline 200. The line runs from the
		// inline minimum to the inline maximum, and each end is converted to world X and Y.
		double crossline = (grid.crosslineMin() + grid.crosslineMax()) / 2.0;
		new RefractionStackDialog(grid.getWorldX(grid.inlineMin(), crossline), grid.getWorldY(grid.inlineMin(), crossline),
				grid.getWorldX(grid.inlineMax(), crossline), grid.getWorldY(grid.inlineMax(), crossline), false, grid.crosslineBinSize(), grid.numCrossline());
	}

	/** Starts a wizard of the pages in their order, each step under its title */
	protected void startWizard(String title, String[] stepTitles, JComponent... pages)
	{
		java.util.ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Step> steps = new java.util.ArrayList<>();
		// stepTitles must be at least as long as pages, or the loop throws. Each step's third
		// argument is its index as text: "0", "1", and so on.
		for (int i = 0; i < pages.length; i++)
			steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(pages[i], stepTitles[i], Integer.toString(i)));
		new com.BrasaLin.Windows.Wizard.WizardDialog(steps, title, 800, 700, true).start();
	}

	/** The database windows of the open project; those for one table ask for its name */
	protected JMenu createDatabaseMenu()
	{
		JMenu menu = new JMenu("Database");
		// Each of these items first asks for a table name through addTableItem. Only a non-empty
		// reply is passed on.
		addTableItem(menu, "Table", table -> place(new ConnectionTabs(database(), table, ImportMode.Import), table, null, true, false));
		addTableItem(menu, "Add column", table -> new JdbcColumnDialog(table, this, "Add column", database(), null, null));
		addTableItem(menu, "SQL console", table -> new SqlQueryDialog(table, this, "SQL console", database()));
		addTableItem(menu, "Fill column", table -> new ColumnFillDialog(ImportMode.Import, table));
		addTableItem(menu, "Grid values", table -> new GridInterpolationDialog(table).showDialog());
		addTableItem(menu, "Nearest station", table -> new ShotReceiverDialog(table).display());
		addTableItem(menu, "Lookup", table -> new LookupDialog(table).showDialog());
		addTableItem(menu, "Join columns", table -> new TableJoinDialog(table).showDialog());
		menu.add("Import text table").addActionListener(event -> new ImportTableDialog(this, "Import text table", database(), false));
		menu.add("Tables").addActionListener(event -> new com.BrasaLin.Windows.JDBC.StringPickerDialog(this, "Tables", database()));
		return menu;
	}

	/**
	 * Looked up on every call, so the menus use the connection of whichever project is open when
	 * an item is chosen.
	 */
	protected static DatabaseConnection database()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	protected void addTableItem(JMenu menu, String label, Consumer<String> open)
	{
		menu.add(label).addActionListener(event -> {
			String table = JOptionPane.showInputDialog(this, "Table name", label, JOptionPane.QUESTION_MESSAGE);
			// Cancel gives null and an empty reply is dropped too. A reply of only spaces is still
			// passed on as it is.
			if (table != null && table.length() > 0)
				open.accept(table);
		});
	}

	/** Shows the background jobs, with a button that halts the selected ones */
	protected void showJobList()
	{
		try
		{
			JobTableModel model = new JobTableModel();
			JTable table = new JTable(model);
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			panel.addComponent(new JScrollPane(table), 10);
			// getSelectedRows returns view indices. The table has no sorter set here, so they
			// match the model's rows.
			panel.createButton("Halt", event -> model.haltJobs(table.getSelectedRows()), 0);
			place(panel, "Jobs", null, true, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Creates the named class with its no-argument constructor and shows it */
	@Override
	public void showComponent(String className, String title, String tooltip, boolean workArea)
	{
		try
		{
			// getDeclaredConstructor finds a no-argument constructor of any access. A missing
			// class, a constructor that cannot be reached, or one that throws all end in
			// ExceptionMonitor. An instance that is not a Component is created and then dropped.
			Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
			if (instance instanceof Component)
				place((Component) instance, title, tooltip, workArea, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the named class where the user can't close it; returns the instance */
	@Override
	public Object showAndLockComponent(String className, String title, String systemName)
	{
		try
		{
			// systemName fills place's tooltip slot, and the lock flag is forced on.
			Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
			if (instance instanceof Component)
				place((Component) instance, title, systemName, true, true);
			// The instance is returned even when it is not a Component and so is shown nowhere. A
			// null return means creation failed.
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void place(Component component, String title, String tooltip, boolean workArea, boolean lock)
	{
		// The page number is how many components of exactly this class are open before this one is
		// added. For example, a third open instance gets page 2.
		if (component instanceof FrameContent)
			((FrameContent) component).setPage(countOpen(component.getClass()));
		if (component instanceof ApplicationFrame)
		{
			ApplicationFrame frame = (ApplicationFrame) component;
			if (title == null)
				title = frame.getTitle();
			if (tooltip == null)
				tooltip = frame.getTooltip();
			// An ApplicationFrame fills a missing title or tooltip from itself. When it is not
			// closable it is locked whatever lock was passed.
			lock = lock || !frame.isClosable();
		}
		// locked only grows here. The close methods skip its members, and nothing in this class
		// removes them.
		if (lock)
			locked.add(component);
		if (desktop != null)
		{
			// The JInternalFrame flags are resizable, closable, maximizable and iconifiable.
			// Closable is !lock, so a locked frame has no close control.
			JInternalFrame frame = new JInternalFrame(title, true, !lock, true, true);
			frame.setToolTipText(tooltip);
			frame.add(component);
			frame.setSize(800, 600);
			desktop.add(frame);
			frame.setVisible(true);
			return;
		}
		// workArea chooses the left pane. false chooses the right pane only in layout z; otherwise
		// rightTabs is null and the left pane is used.
		JTabbedPane tabs = (workArea || rightTabs == null) ? leftTabs : rightTabs;
		tabs.addTab(title, null, component, tooltip);
		int index = tabs.indexOfComponent(component);
		// Only unlocked tabs get a TabTitleComponent header; locked tabs keep the plain title.
		if (!lock)
			tabs.setTabComponentAt(index, new TabTitleComponent(tabs));
		tabs.setSelectedIndex(index);
	}

	/** The count of open components of the class */
	protected int countOpen(Class<?> type)
	{
		int count = 0;
		// Classes are compared with ==, so instances of subclasses are not counted.
		for (Component component : openComponents())
			if (component.getClass() == type)
				count++;
		return count;
	}

	/** Every component the window shows */
	public Component[] openComponents()
	{
		if (desktop == null)
		{
			// Tab layouts list the left tabs first, then the right ones.
			int left = leftTabs.getTabCount();
			int right = (rightTabs == null) ? 0 : rightTabs.getTabCount();
			Component[] components = new Component[left + right];
			for (int i = 0; i < left; i++)
				components[i] = leftTabs.getComponentAt(i);
			for (int i = 0; i < right; i++)
				components[left + i] = rightTabs.getComponentAt(i);
			return components;
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		Component[] components = new Component[frames.length];
		for (int i = 0; i < frames.length; i++)
			components[i] = frames[i].getContentPane().getComponent(0);
		return components;
	}

	protected void closeSelected(JTabbedPane tabs)
	{
		// Does nothing when the layout lacks this pane or nothing is selected. A locked selection
		// is also left open.
		if (tabs == null || tabs.getSelectedIndex() < 0)
			return;
		if (!locked.contains(tabs.getSelectedComponent()))
			tabs.removeTabAt(tabs.getSelectedIndex());
	}

	protected void closeAll(JTabbedPane tabs)
	{
		if (tabs == null)
			return;
		// Walks from the last tab down, so each removal does not shift the indices still to visit.
		for (int i = tabs.getTabCount() - 1; i >= 0; i--)
			if (!locked.contains(tabs.getComponentAt(i)))
				tabs.removeTabAt(i);
	}

	@Override
	public void closeSelectedComponent()
	{
		// Acts on the left pane only, so in layout y, where leftTabs is null, it does nothing.
		closeSelected(leftTabs);
	}

	@Override
	public void closeAllComponents()
	{
		closeAll(leftTabs);
		closeAll(rightTabs);
		// Desktop frames are checked with isClosable, which place set to !lock, rather than with
		// the locked set.
		if (desktop != null)
			for (JInternalFrame frame : desktop.getAllFrames())
				if (frame.isClosable())
					frame.dispose();
	}

	@Override
	public void closeLeftSelectedComponent()
	{
		closeSelected(leftTabs);
	}

	@Override
	public void closeRightSelectedComponent()
	{
		closeSelected(rightTabs);
	}

	@Override
	public void closeAllLeftComponents()
	{
		closeAll(leftTabs);
	}

	@Override
	public void closeAllRightComponents()
	{
		closeAll(rightTabs);
	}
}
