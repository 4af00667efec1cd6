package com.BrasaLin.Windows.Java2D.Ensemble;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A grid of gather panels (rows by columns): each shows one ensemble as wiggle traces with variable-area
 * fill (or as grey levels), time down, in the style of a PaintableSettingsWidget, with overlays and mouse handlers.
 */
public class EnsembleDisplay extends JPanel implements GenericObjectListener.Listener
{
	private static final long serialVersionUID = 1L;

	/** Told when the display style changes */
	public interface Listener
	{
		void onChanged(EnsembleDisplay display, int panel, boolean redraw);
	}

	/** The active panel */
	public int mode = 0;
	/** The style when there is no settings widget: traces drawn, fill drawn */
	public boolean visible = true;
	public boolean filled = true;
	/** How many traces each panel shows from the first, 0 for all */
	public int countSelection = 0;

	protected final int rows;
	protected int columns = 1;
	protected final ArrayList<Panel> panels = new ArrayList<Panel>();
	protected PaintableSettingsWidget settingsWidget;
	protected Listener listener;
	protected TraceSpacing spacing = TraceSpacing.TraceHeader;
	protected String spacingHeader, labelHeader;
	/** The time range of every panel (setAxisRange), which an automatic time range of setRange keeps */
	protected boolean automaticTime = true;
	protected double minTime, maxTime;

	/** The state of one panel, kept across initialize */
	protected static class Panel
	{
		protected PlotPanel plot;
		protected final EnsemblePaintable traces = new EnsemblePaintable();
		protected final ArrayList<PaintableLayer> overlays = new ArrayList<PaintableLayer>();
		protected final ArrayList<CanvasEventHandler> handlers = new ArrayList<CanvasEventHandler>();
		protected int style = 0;
		protected Ensemble ensemble;
		protected String xLabel, yLabel;
	}

	public EnsembleDisplay(int rows)
	{
		this.rows = Math.max(1, rows);
		initialize();
	}

	public void setColumnCount(int columns)
	{
		this.columns = Math.max(1, columns);
		initialize();
	}

	/** Builds the panels again from their state */
	public void initialize()
	{
		try
		{
			removeAll();
			setLayout(new GridLayout(rows, columns));
			while (panels.size() < rows * columns)
				panels.add(new Panel());
			for (int i = 0; i < rows * columns; i++)
			{
				Panel panel = panels.get(i);
				panel.plot = new PlotPanel(true);
				panel.plot.setToolbarVisible(false);
				panel.plot.setXLabel(panel.xLabel);
				panel.plot.setYLabel(panel.yLabel);
				PlotCanvas canvas = panel.plot.getCanvas();
				canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
				for (CanvasEventHandler handler : panel.handlers)
					canvas.addHandler(handler);
				add(panel.plot);
			}
			update();
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Sets each panel's canvas from its state */
	protected void update()
	{
		for (int i = 0; i < rows * columns; i++)
		{
			Panel panel = panels.get(i);
			PlotCanvas canvas = panel.plot.getCanvas();
			canvas.beginUpdate();
			canvas.clear();
			EnsemblePaintable traces = panel.traces;
			traces.setEnsemble(shown(panel.ensemble));
			traces.setSpacing(spacing);
			traces.spacingHeader = spacingHeader;
			traces.labelHeader = labelHeader;
			traces.density = panel.style == 1;
			if (settingsWidget != null)
				settingsWidget.applyTo(traces);
			else
			{
				traces.enabled = visible;
				traces.fillEnabled = filled;
			}
			canvas.addPaintable(traces, 0);
			for (PaintableLayer overlay : panel.overlays)
				canvas.addPaintable(overlay.paintable, overlay.order);
			canvas.endUpdate();
		}
	}

	/** The gather, or its first countSelection traces */
	protected Ensemble shown(Ensemble ensemble)
	{
		if (ensemble == null || countSelection <= 0 || ensemble.traceCount() <= countSelection)
			return ensemble;
		Ensemble part = new Ensemble(ensemble.dictionary());
		part.spacingHeader = ensemble.spacingHeader;
		part.uniformSpacing = ensemble.uniformSpacing;
		part.pickPlotData().copyFrom(ensemble.pickPlotData());
		for (int i = 0; i < countSelection; i++)
			part.addTrace(ensemble.trace(i));
		return part;
	}

	protected Panel panel(int index)
	{
		return panels.get(Math.max(0, Math.min(index, rows * columns - 1)));
	}

	/** The style of a panel: 0 wiggle traces, 1 grey levels */
	public void setChannelIndex(int panel, int style)
	{
		panel(panel).style = style;
		refresh();
	}

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		panel(panel).ensemble = ensemble;
		refresh();
	}

	/** Where the traces stand across */
	public void setSpacing(TraceSpacing spacing)
	{
		this.spacing = spacing;
		refresh();
	}

	/** The trace header that places the traces and the one that labels them */
	public void setHeaderKeys(String spacingHeader, String labelHeader)
	{
		this.spacingHeader = spacingHeader;
		this.labelHeader = labelHeader;
		refresh();
	}

	/**
	 * Redraws the gathers at their own times: their callers reduce a gather by shifting its data with their velocity
	 * slider, and tell their pick handlers and models that velocity alone, so a second reduction here would put the
	 * picks and the drawn branches at other times than the traces
	 */
	public void setVelocity(boolean enabled, double time, double velocity)
	{
		refresh();
	}

	/** Sets the axis ranges of a panel, each automatic or from a minimum to a maximum; an automatic time range keeps the one setAxisRange fixed */
	public void setRange(int panel, boolean automaticX, double minX, double maxX, boolean automaticY, double minY, double maxY)
	{
		MapLayerType axes = panel(panel).plot.getCanvas().getAxes();
		axes.setXRange(automaticX, minX, maxX);
		if (automaticY)
			axes.setYRange(automaticTime, minTime, maxTime);
		else
			axes.setYRange(automaticY, minY, maxY);
		refresh();
	}

	/** Sets the time range of every panel, automatic or from a minimum to a maximum */
	public void setAxisRange(boolean automatic, double min, double max)
	{
		automaticTime = automatic;
		minTime = min;
		maxTime = max;
		for (int i = 0; i < rows * columns; i++)
			panels.get(i).plot.getCanvas().getAxes().setYRange(automatic, min, max);
		refresh();
	}

	public void setLabels(int row, int column, String xLabel, String yLabel)
	{
		Panel panel = panel(row * columns + column);
		panel.xLabel = xLabel;
		panel.yLabel = yLabel;
		panel.plot.setXLabel(xLabel);
		panel.plot.setYLabel(yLabel);
	}

	public void addHandler(int panel, CanvasEventHandler handler)
	{
		panel(panel).handlers.add(handler);
		panel(panel).plot.getCanvas().addHandler(handler);
	}

	/** Adds a paintable over the gather of a panel, until the next beginUpdate */
	public void addPaintable(int panel, PaintListener paintable, int layer)
	{
		PaintableLayer overlay = new PaintableLayer();
		overlay.paintable = paintable;
		overlay.order = layer;
		panel(panel).overlays.add(overlay);
		panel(panel).plot.getCanvas().addPaintable(paintable, layer);
	}

	/** Removes the overlays and holds back repaints until endUpdate */
	public void beginUpdate()
	{
		for (int i = 0; i < rows * columns; i++)
		{
			panels.get(i).overlays.clear();
			panels.get(i).plot.getCanvas().beginUpdate();
		}
		update();
	}

	public void endUpdate()
	{
		for (int i = 0; i < rows * columns; i++)
			panels.get(i).plot.getCanvas().endUpdate();
	}

	/** Fits every panel to its gather */
	public void fitView()
	{
		for (int i = 0; i < rows * columns; i++)
			panels.get(i).plot.getCanvas().fitView();
	}

	public void refresh()
	{
		try
		{
			update();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Takes its trace style from the widget, and follows its changes */
	public void setSettingsWidget(PaintableSettingsWidget widget)
	{
		settingsWidget = widget;
		if (widget != null)
			widget.getChangeBroadcaster().addListener(this);
		refresh();
	}

	/** Applies the settings widget's style again */
	public void applySettings()
	{
		refresh();
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		if (sender != settingsWidget)
			return;
		refresh();
		if (listener != null)
			listener.onChanged(this, mode, true);
	}
}
