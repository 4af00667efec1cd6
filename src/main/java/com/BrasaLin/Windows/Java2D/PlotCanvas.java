/*
 * Keeps a list of paintables tagged with layers, plus a list of event handlers, and draws them all
 * through one shared MapLayerType. Each paint sorts the paintables by layer and priority and fits
 * the transform to their combined data bounds, or to the bounds kept while autoScale is off. It
 * then calls beginPaint on every paintable and runs two paint passes, mode 0 and then mode 1,
 * before the handlers draw their overlays. Mouse and key events go to every handler in turn,
 * except those taken by a right-button pan or a wheel zoom. A failing handler or paintable is
 * reported to ExceptionMonitor, and the rest still run.
 */
package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A Java2D drawing surface: paints its paintables layer by layer through its world-to-pixel transform
 * (getAxes) and hands mouse and key events to its handlers. Mouse wheel zooms and right-button drag pans
 * where the owning PlotPanel allows it.
 */
public class PlotCanvas extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
	private static final long serialVersionUID = 1L;

	protected final ArrayList<PaintableLayer> paintables = new ArrayList<PaintableLayer>();
	protected final ArrayList<CanvasEventHandler> handlers = new ArrayList<CanvasEventHandler>();
	protected final MapLayerType axes = new MapLayerType();
	/**
	 * All four start false, so wheel zoom and right-button pan do nothing until they are set.
	 */
	protected boolean zoomX, zoomY, panX, panY;
	protected boolean autoScale = true;
	/** The data bounds the view was last fitted to {minX, maxX, minY, maxY}; kept while autoScale is off */
	protected double[] bounds;
	/**
	 * Counts nested beginUpdate calls; refresh repaints only at zero.
	 */
	protected int updateDepth = 0;
	protected int panX0, panY0;
	/**
	 * Non-null only during a right-button pan: it holds the view {start, end, minY, maxY} at the
	 * press, with panX0 and panY0 holding the press pixel.
	 */
	protected double[] panZoom;
	/**
	 * The number of pixels left blank on each side of the plot area.
	 */
	protected int margin = 8;
	/** The view last painted, to tell the rulers when it changes */
	protected double[] shownView;

	public PlotCanvas()
	{
		setBackground(Color.white);
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
	}

	/** The world-to-pixel transform, with the layer order and the axis ranges */
	public MapLayerType getAxes()
	{
		return axes;
	}

	/** Adds a paintable on a layer; lower layers are drawn first */
	public void addPaintable(PaintListener paintable, int layer)
	{
		if (paintable == null)
			return;
		PaintableLayer entry = new PaintableLayer();
		entry.paintable = paintable;
		entry.order = layer;
		paintables.add(entry);
		// Each add repaints unless an update is open, so wrap bulk adds in beginUpdate and
		// endUpdate.
		refresh();
	}

	/** Adds a binning grid, its bins coloured by value */
	public void addPaintable(BinningGrid grid, int layer)
	{
		if (grid != null)
			addPaintable(new GridPaintable(grid), layer);
	}

	/** The paintables with their layers, in the order they were added */
	public List<PaintableLayer> getPaintables()
	{
		// Returns the live list rather than a copy, so changes made through it do not trigger
		// refresh.
		return paintables;
	}

	/** Removes every paintable */
	public void clear()
	{
		paintables.clear();
		refresh();
	}

	public void addHandler(CanvasEventHandler handler)
	{
		// A handler already present is not added twice.
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public void clearHandlers()
	{
		handlers.clear();
		repaint();
	}

	/** Removes paintables and handlers and shows the whole data again */
	public void initialize()
	{
		paintables.clear();
		handlers.clear();
		fitView();
	}

	/** Holds back repaints until the matching endUpdate */
	public void beginUpdate()
	{
		updateDepth++;
	}

	public void endUpdate()
	{
		// Clamped at zero, so an unmatched endUpdate cannot leave the count negative and block
		// repaints for good.
		updateDepth = Math.max(0, updateDepth - 1);
		refresh();
	}

	/** Draws the canvas again */
	public void refresh()
	{
		if (updateDepth == 0)
			repaint();
	}

	/** Drops the zoom and fits the view to the bounds of the paintables */
	public void fitView()
	{
		axes.clearZoom();
		bounds = null;
		refresh();
	}

	/** The canvas drawn into an image of its size */
	public BufferedImage getImage()
	{
		// The image is at least 1 by 1 because BufferedImage rejects a zero width or height, as
		// happens with a canvas not yet laid out.
		BufferedImage image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			paintLayers(g);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		g.dispose();
		return image;
	}

	/** The data bounds {minX, maxX, minY, maxY} of the visible paintables */
	public double[] getDataBounds()
	{
		Range_Double rx = new Range_Double(), ry = new Range_Double();
		// Hidden paintables add nothing, and a paintable that throws is reported while the others
		// still count.
		for (PaintableLayer entry : sortedLayers())
		{
			try
			{
				if (!entry.paintable.isHidden(entry.order))
					entry.paintable.expandBounds(rx, ry, entry.order);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		return new double[] { rx.rangeMin(), rx.rangeMax(), ry.rangeMin(), ry.rangeMax() };
	}

	protected List<PaintableLayer> sortedLayers()
	{
		ArrayList<PaintableLayer> sorted = new ArrayList<PaintableLayer>(paintables);
		// Sorts by ascending layer, then ascending priority; List.sort is stable, so ties keep the
		// order in which they were added.
		sorted.sort(Comparator.comparingInt((PaintableLayer e) -> e.order).thenComparingInt(e -> e.paintable.getPriority(e.order)));
		return sorted;
	}

	/** Fits the transform to the data and the size, then paints the layers and the handlers' overlays */
	protected void paintLayers(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		List<PaintableLayer> sorted = sortedLayers();
		// With autoScale on, the bounds are recomputed on every paint; with it off, only after
		// fitView clears them.
		if (bounds == null || autoScale)
			bounds = getDataBounds();
		PlotArea area = new PlotArea();
		// The plot area is the component inset by margin on every side, and the transform maps the
		// bounds onto it.
		area.setBounds(margin, margin, getWidth() - 2 * margin, getHeight() - 2 * margin);
		axes.setView(bounds[0], bounds[1], bounds[2], bounds[3], area);
		PaintContext context = new PaintContext();
		context.graphics = g;
		context.layer = axes;
		context.plotArea = area;
		for (PaintableLayer entry : sorted)
		{
			try
			{
				// beginPaint reaches every paintable, hidden or not, before any paint pass starts.
				entry.paintable.beginPaint(context);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		java.awt.Shape clip = g.getClip();
		g.clipRect(0, 0, getWidth(), getHeight());
		// Mode 0 runs over all layers before mode 1, so everything drawn in mode 1 sits above all
		// mode-0 drawing, whatever its layer.
		for (int mode = 0; mode < 2; mode++)
		{
			context.mode = mode;
			for (PaintableLayer entry : sorted)
			{
				try
				{
					if (entry.paintable.isHidden(entry.order))
						continue;
					// Each paintable draws on its own copy of the graphics, so the colour, stroke
					// and clip it sets do not carry over to the next one.
					Graphics2D layerGraphics = (Graphics2D) g.create();
					context.graphics = layerGraphics;
					entry.paintable.paint(context, entry.order);
					layerGraphics.dispose();
				}
				catch (Exception e)
				{
					ExceptionMonitor.add(e);
				}
			}
		}
		context.graphics = g;
		// Iterating over a copy lets a handler add or remove handlers while the loop runs.
		for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
		{
			try
			{
				handler.paintOverlay(this, g);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		g.setClip(clip);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			Graphics2D g2 = (Graphics2D) g.create();
			paintLayers(g2);
			g2.dispose();
			// The view is compared together with the plot-area size. A property change named view
			// fires only when one of them differs from the last paint, with null as the old value
			// the first time.
			double[] view = { axes.minX, axes.maxX, axes.minY, axes.maxY, axes.area.width, axes.area.height };
			if (!java.util.Arrays.equals(view, shownView))
			{
				double[] old = shownView;
				shownView = view;
				firePropertyChange("view", old, view);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void dispatch(MouseEvent event)
	{
		for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
		{
			try
			{
				handler.handleMouse(this, event);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		// Every mouse event handed to the handlers is followed by a repaint, plain moves included.
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
		requestFocusInWindow();
		// A right-button press starts a pan and is not passed to the handlers; panZoom records the
		// view that the drag offsets from.
		if (SwingUtilities.isRightMouseButton(event) && (panX || panY))
		{
			panX0 = event.getX();
			panY0 = event.getY();
			panZoom = new double[] { axes.getHorizontalStart(), axes.getHorizontalEnd(), axes.minY, axes.maxY };
			return;
		}
		dispatch(event);
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		// Ending a pan swallows the release as well.
		if (panZoom != null)
		{
			panZoom = null;
			return;
		}
		dispatch(event);
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		dispatch(event);
	}

	@Override
	public void mouseDragged(MouseEvent event)
	{
		if (panZoom != null)
		{
			// The pixel drag divided by the scale gives world units. At scale 2, a 40-pixel drag
			// gives dx 20, and subtracting it from the starting view moves the data along with the
			// pointer.
			double dx = panX ? (event.getX() - panX0) / axes.getScaleX() : 0;
			double dy = panY ? (event.getY() - panY0) / axes.getScaleY() : 0;
			axes.setZoom(new double[] { panZoom[0] - dx, panZoom[1] - dx, panZoom[2] - dy, panZoom[3] - dy });
			repaint();
			return;
		}
		dispatch(event);
	}

	@Override
	public void mouseMoved(MouseEvent event)
	{
		dispatch(event);
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event)
	{
		if (!zoomX && !zoomY)
			return;
		// Each wheel notch scales the span by 1.25: a rotation of +1 widens it (zoom out), and -1
		// gives a factor of 0.8 (zoom in).
		double factor = Math.pow(1.25, event.getPreciseWheelRotation());
		double cx = axes.toWorldX(event.getX()), cy = axes.toWorldY(event.getY());
		double x0 = axes.getHorizontalStart(), x1 = axes.getHorizontalEnd(), y0 = axes.minY, y1 = axes.maxY;
		if (zoomX)
		{
			// The world point under the pointer stays fixed. With cx 50, x0 0, x1 100 and factor
			// 1.25, the view becomes -12.5 to 112.5.
			x0 = cx + (x0 - cx) * factor;
			x1 = cx + (x1 - cx) * factor;
		}
		if (zoomY)
		{
			y0 = cy + (y0 - cy) * factor;
			y1 = cy + (y1 - cy) * factor;
		}
		axes.setZoom(new double[] { x0, x1, y0, y1 });
		// The transform is updated now, against the current plot area, so events that arrive
		// before the next paint see the zoomed view.
		axes.setView(x0, x1, y0, y1, axes.area);
		repaint();
	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
		{
			try
			{
				handler.handleKey(this, event);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent event)
	{
	}

	@Override
	public void keyTyped(KeyEvent event)
	{
	}

	/** Draws a binning grid: each bin a cell coloured from blue (low) to red (high), the grid outlined */
	protected static class GridPaintable implements PaintListener
	{
		protected final BinningGrid grid;

		protected GridPaintable(BinningGrid grid)
		{
			this.grid = grid;
		}

		@Override
		public void paint(PaintContext context, int layer)
		{
			Graphics2D g = context.graphics;
			MapLayerType t = context.layer;
			int ni = grid.numInline(), nc = grid.numCrossline(), i0 = grid.inlineMin(), c0 = grid.crosslineMin();
			// Bins are filled in mode 0, beneath all mode-1 drawing, and the outline is drawn in
			// mode 1.
			if (context.mode == 0 && grid.drawFill)
			{
				Range_Double values = new Range_Double();
				expandValueRange(values, layer);
				float[][] v = grid.getValues();
				for (int i = 0; i < ni; i++)
				{
					for (int c = 0; c < nc; c++)
					{
						if (Float.isNaN(v[i][c]))
							continue;
						g.setColor(PaintListener.valueColor(v[i][c], values, 0.8f));
						// A bin covers half an index either side of its inline and crossline
						// numbers, mapped corner by corner through the grid. A polygon follows the
						// grid even when its world x and y each depend on both indices.
						g.fill(cell(t, i0 + i - 0.5, c0 + c - 0.5, i0 + i + 0.5, c0 + c + 0.5));
					}
				}
			}
			else if (context.mode != 0 && grid.drawOutline)
			{
				g.setColor(Color.darkGray);
				g.setStroke(new BasicStroke(1.0f));
				g.draw(cell(t, i0 - 0.5, c0 - 0.5, i0 + ni - 0.5, c0 + nc - 0.5));
			}
		}

		protected java.awt.Polygon cell(MapLayerType t, double i1, double c1, double i2, double c2)
		{
			java.awt.Polygon p = new java.awt.Polygon();
			double[][] corners = { { i1, c1 }, { i2, c1 }, { i2, c2 }, { i1, c2 } };
			for (double[] corner : corners)
				p.addPoint(t.toPixelX(grid.getWorldX(corner[0], corner[1])), t.toPixelY(grid.getWorldY(corner[0], corner[1])));
			return p;
		}

		@Override
		public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
		{
			int ni = grid.numInline(), nc = grid.numCrossline(), i0 = grid.inlineMin(), c0 = grid.crosslineMin();
			// The bounds are the four outer corners of the whole grid, so the fitted view holds
			// every bin edge.
			double[][] corners = { { i0 - 0.5, c0 - 0.5 }, { i0 + ni - 0.5, c0 - 0.5 }, { i0 + ni - 0.5, c0 + nc - 0.5 }, { i0 - 0.5, c0 + nc - 0.5 } };
			for (double[] corner : corners)
			{
				rangeX.expandRange(grid.getWorldX(corner[0], corner[1]));
				rangeY.expandRange(grid.getWorldY(corner[0], corner[1]));
			}
		}

		@Override
		public void expandValueRange(Range_Double range, int layer)
		{
			for (float[] row : grid.getValues())
				for (float value : row)
					range.expandRange(value);
		}
	}
}
