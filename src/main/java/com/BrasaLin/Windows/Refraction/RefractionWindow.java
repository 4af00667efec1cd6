package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Refraction.Picking.EnsemblePickingPanel;
import com.BrasaLin.Windows.Refraction.Picking.GroupingPanel;
import com.BrasaLin.Windows.Refraction.Picking.PickFilterWidget;
import com.BrasaLin.Windows.Refraction.Picking.PickOptionsWidget;
import com.BrasaLin.Windows.Refraction.Picking.PickPlaneComboBox;
import com.BrasaLin.Windows.Refraction.Picking.PickPlaneWidget;
import com.BrasaLin.Windows.Refraction.Picking.PickTableModel;
import com.BrasaLin.Windows.Refraction.Picking.PickTableScrollPane;
import com.BrasaLin.Windows.Refraction.Picking.ShotImageExportWidget;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The picking window: the map of shots, receivers and bins (PickPlaneWidget) beside the gather of the
 * station or bin chosen on it, and the picking settings in tabs: trace options, trace filter, sort, grouping,
 * the drawn picks and the shot image export, which uses the same settings. A gather chosen is made as the
 * sequence settings say (RefractionContext.finishEnsemble), then filtered, styled and sorted by the settings,
 * and becomes the project's active ensemble.
 */
public class RefractionWindow extends JFrame implements PickPlaneWidget.PickListener, GenericObjectListener.Listener
{
	protected PickPlaneComboBox planeCombo;
	protected PickPlaneWidget map;
	protected EnsembleDisplay display = new EnsembleDisplay(1);
	protected PaintableSettingsWidget styleSettings = new PaintableSettingsWidget(null);
	protected PickOptionsWidget options = new PickOptionsWidget(null);
	protected PickFilterWidget filter = new PickFilterWidget(null);
	protected EnsemblePickingPanel sorting = new EnsemblePickingPanel();
	protected GroupingPanel grouping = new GroupingPanel();
	protected PickTableScrollPane picks = new PickTableScrollPane();
	protected ShotImageExportWidget export = new ShotImageExportWidget();
	protected JTabbedPane tabs = new JTabbedPane();
	protected Ensemble ensemble = new Ensemble();

	public RefractionWindow()
	{
		super("Picking");
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			planeCombo = new PickPlaneComboBox(this);
			map = new PickPlaneWidget(this);
			display.setSettingsWidget(styleSettings);

			export.horizontalAxis = new CoordinateWidget("Offset", null);
			export.verticalAxis = new CoordinateWidget("Time", null);
			export.sequenceWorker = context.getSequenceWorker();
			export.traceOptions = options;
			export.ensembleCanvas = styleSettings;
			export.headerSettings = picks;
			export.sortSettings = filter;
			export.planeSettings = grouping;
			export.displayOptions = sorting;
			export.pickPanel = planeCombo;
			export.registerListeners();
			export.refreshStatus();
			LinearLayoutWidget exportPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			exportPage.addComponent(export.horizontalAxis, 0);
			exportPage.addComponent(export.verticalAxis, 0);
			exportPage.addComponent(export, 10);

			tabs.addTab("Style", styleSettings);
			tabs.addTab("Options", options);
			tabs.addTab("Filter", filter);
			tabs.addTab("Sort", sorting);
			tabs.addTab("Grouping", grouping);
			tabs.addTab("Picks", picks);
			tabs.addTab("Export", exportPage);

			LinearLayoutWidget mapPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			mapPage.addComponent(planeCombo, 0);
			mapPage.addComponent(map, 10);
			JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, display, tabs);
			right.setResizeWeight(1.0);
			getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapPage, right), BorderLayout.CENTER);

			options.getChangeNotifier().addListener(this);
			filter.getBroadcaster().addListener(this);
			sorting.getChangeListener().addListener(this);
			picks.getListener().addListener(this);
			handleGenericObjectListener(planeCombo, null);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(1200, 800);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** A closed window stops hearing the pick table that all picking windows share, which it gave its own gather after each edit */
	@Override
	public void dispose()
	{
		PickTableModel.getInstance().getListener().removeListener(picks);
		super.dispose();
	}

	/** Makes the gather of the ensemble's traces, applies the settings to it and shows it */
	public void showEnsemble(Ensemble traces)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (traces != ensemble)
				traces.copyToOtherEnsemble(ensemble);
			context.finishEnsemble(ensemble);
			refreshEnsemble();
			context.setActiveEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Applies the settings to the gather shown again */
	public void refreshEnsemble()
	{
		filter.setHeaderDictionary(ensemble.dictionary());
		sorting.setHeaderDictionary(ensemble.dictionary());
		grouping.setEnsemble(ensemble);
		filter.updateTraceFlags(ensemble);
		options.applyToEnsemble(ensemble);
		if (sorting.isDefaultSelected())
			sorting.sortEnsemble(ensemble);
		picks.setEnsemble(ensemble);
		map.setEnsemble(ensemble);
		display.setEnsemble(0, ensemble);
	}

	/** The station ID of the row of the shot or receiver table (its first column) */
	protected static int stationId(Table_Abstract table, int row)
	{
		return (row >= 0 && row < table.row_count() && table.column_count() > 0) ? table.getInt(row, 0) : -1;
	}

	@Override
	public void shotSelected(int index)
	{
		RefractionContext context = RefractionContext.getInstance();
		context.ensemble_Shot(ensemble, stationId(context.shotTable(), index), true);
		showEnsemble(ensemble);
	}

	@Override
	public void receiverSelected(int index)
	{
		RefractionContext context = RefractionContext.getInstance();
		int id = stationId(context.receiverTable(), index);
		ensemble.clearTraces(false);
		if (context.getTraceSource() != null)
			context.getTraceSource().populateEnsemble(ensemble, Tools_Ensemble.receiverIdName, id, id);
		context.process(ensemble, false, true);
		showEnsemble(ensemble);
	}

	@Override
	public void binSelected(int index)
	{
		RefractionContext.getInstance().ensemble_Bin2D(ensemble, index, 0, true);
		showEnsemble(ensemble);
	}

	@Override
	public void gridPointSelected(int x, int y)
	{
		RefractionContext.getInstance().ensemble_Bin3D(ensemble, x, y, 0, true);
		showEnsemble(ensemble);
	}

	@Override
	public void ensembleChanged(Ensemble changed)
	{
		showEnsemble(changed);
	}

	@Override
	public void traceOffsetChanged(int shot, int offset)
	{
	}

	@Override
	public void shotMoved(double x, double y)
	{
	}

	@Override
	public void shotPicked(double x, double y)
	{
	}

	@Override
	public void receiverMoved(double x, double y)
	{
	}

	@Override
	public void receiverPicked(double x, double y)
	{
	}

	/** A settings change: the plane chosen goes to the map and the settings, other changes are applied to the gather */
	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			if (sender == planeCombo)
			{
				map.setPickPlane(planeCombo.getSelectedPlane());
				filter.setPickPlane(planeCombo.getSelectedPlane());
				sorting.setPickPlane(planeCombo.getSelectedPlane());
				grouping.setPickPlane(planeCombo.getSelectedPlane());
				return;
			}
			refreshEnsemble();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
