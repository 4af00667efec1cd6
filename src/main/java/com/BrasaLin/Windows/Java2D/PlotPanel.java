/*
 * Wraps a PlotCanvas in a header row (toolbar with a Fit button, title label, z label) above a
 * grid that puts the vertical ruler left of the canvas, an optional vertical scroll bar to its
 * right, and the horizontal ruler and optional horizontal scroll bar below it. Each "view"
 * property change from the canvas repaints both rulers and, when a scroll bar is shown, maps the
 * data bounds and the axes extent onto the bars' 0 to 1000 scale. Moving a bar goes the other way:
 * the bar value is turned back into world coordinates and set as the axes zoom. The scrolling flag
 * stops the bar updates made from a view change from zooming the view again.
 */
package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

/**
 * A PlotCanvas with a title, axis rulers with their labels, a toolbar and optional scroll bars.
 */
public class PlotPanel extends JPanel implements AdjustmentListener
{
	private static final long serialVersionUID = 1L;

	protected final PlotCanvas canvas = new PlotCanvas();
	protected final JLabel titleLabel = new JLabel(" ");
	protected final JLabel zLabel = new JLabel(" ");
	protected final JToolBar toolbar = new JToolBar();
	protected final Ruler horizontalRuler = new Ruler(true);
	protected final Ruler verticalRuler = new Ruler(false);
	/**
	 * Both bars count in thousandths of the span that holds the data bounds and the view together;
	 * until setScrollBar runs, the extent of 1000 shows the whole range.
	 */
	protected final JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1000, 0, 1000);
	protected final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 1000, 0, 1000);
	protected String title = "";
	/**
	 * Holds the array from getZoom until restoreView takes it and sets the field back to null.
	 */
	protected double[] savedView;
	/**
	 * True only while viewChanged writes the bars, since setValues fires adjustment events that
	 * reach adjustmentValueChanged.
	 */
	protected boolean scrolling = false;

	public PlotPanel(boolean interactive)
	{
		super(new BorderLayout());
		// Exceptions during construction are passed to ExceptionMonitor rather than thrown, so a
		// failure can leave the panel partly built.
		try
		{
			JPanel header = new JPanel(new BorderLayout());
			header.add(titleLabel, BorderLayout.CENTER);
			header.add(zLabel, BorderLayout.EAST);
			JButton fitButton = new JButton("Fit");
			fitButton.setToolTipText("Show all the data");
			fitButton.addActionListener(e -> canvas.fitView());
			toolbar.setFloatable(false);
			toolbar.add(fitButton);
			header.add(toolbar, BorderLayout.WEST);
			add(header, BorderLayout.NORTH);

			JPanel plot = new JPanel(new GridBagLayout());
			// Column 0 holds the vertical ruler, column 1 the canvas and column 2 the vertical
			// bar; the horizontal ruler and bar sit in column 1 only, so they match the canvas
			// width, and the canvas alone has weight on both axes and takes all spare space.
			plot.add(verticalRuler, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			plot.add(canvas, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			plot.add(verticalScrollBar, new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			plot.add(horizontalRuler, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			plot.add(horizontalScrollBar, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			add(plot, BorderLayout.CENTER);
			// The bars stay hidden until setScrollable shows them.
			horizontalScrollBar.setVisible(false);
			verticalScrollBar.setVisible(false);
			horizontalScrollBar.addAdjustmentListener(this);
			verticalScrollBar.addAdjustmentListener(this);
			canvas.addPropertyChangeListener("view", e -> viewChanged());
			setInteractive(interactive);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PlotCanvas getCanvas()
	{
		return canvas;
	}

	public void setTitle(String title)
	{
		// A null title is kept as ""; the label gets a single space instead, so an empty JLabel
		// does not shrink the header to no height.
		this.title = (title == null) ? "" : title;
		titleLabel.setText(this.title.isEmpty() ? " " : this.title);
	}

	public void setXLabel(String label)
	{
		// A null label is not drawn; the ruler's paintComponent checks for it.
		horizontalRuler.label = label;
		horizontalRuler.repaint();
	}

	public void setYLabel(String label)
	{
		verticalRuler.label = label;
		verticalRuler.repaint();
	}

	/** The label of the third quantity shown (a colour value, a filter) */
	public void setZLabel(String label)
	{
		zLabel.setText((label == null || label.isEmpty()) ? " " : label);
	}

	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);
	}

	/** Shows scroll bars that move a zoomed view across the data */
	public void setScrollable(boolean horizontal, boolean vertical)
	{
		horizontalScrollBar.setVisible(horizontal);
		verticalScrollBar.setVisible(vertical);
		// Revalidating makes the grid give or take back the bars' space.
		revalidate();
	}

	/** Lets the mouse wheel zoom each axis */
	public void enableZoom(boolean horizontal, boolean vertical)
	{
		canvas.zoomX = horizontal;
		canvas.zoomY = vertical;
	}

	/** Lets a right-button drag move the view along each axis */
	public void enablePan(boolean horizontal, boolean vertical)
	{
		canvas.panX = horizontal;
		canvas.panY = vertical;
	}

	/** Zoom and pan on both axes, or neither */
	public void setInteractive(boolean interactive)
	{
		enableZoom(interactive, interactive);
		enablePan(interactive, interactive);
	}

	public void showAxes(boolean horizontal, boolean vertical)
	{
		horizontalRuler.setVisible(horizontal);
		verticalRuler.setVisible(vertical);
		revalidate();
	}

	/** No legend is drawn: the callers only switch it off */
	public void showLegend(boolean visible)
	{
	}

	/** When off, the view stays where it was fitted last (fitView) as the paintables change */
	public void setAutoScale(boolean autoScale)
	{
		canvas.autoScale = autoScale;
		canvas.refresh();
	}

	public void setPanelColor(Color color)
	{
		canvas.setBackground(color);
		setBackground(color);
	}

	/** Remembers the zoom, for the next restoreView */
	public void saveView()
	{
		savedView = canvas.getAxes().getZoom();
	}

	/** Brings back the zoom saved since the last restore; with none saved, the whole view */
	public void restoreView()
	{
		canvas.getAxes().setZoom(savedView);
		savedView = null;
		canvas.refresh();
	}

	protected void viewChanged()
	{
		horizontalRuler.repaint();
		verticalRuler.repaint();
		// With neither bar visible the scroll mapping is skipped and only the rulers repaint.
		if (!horizontalScrollBar.isVisible() && !verticalScrollBar.isVisible())
			return;
		// The bounds are read as minX, maxX, minY, maxY, the order used for both bars below.
		double[] data = canvas.getDataBounds();
		MapLayerType axes = canvas.getAxes();
		scrolling = true;
		setScrollBar(horizontalScrollBar, data[0], data[1], axes.minX, axes.maxX, false);
		// The vertical bar's value is mirrored unless the layer order is Inverted.
		setScrollBar(verticalScrollBar, data[2], data[3], axes.minY, axes.maxY, axes.getLayerOrder() != MapLayerType.CanvasLayerOrder.Inverted);
		scrolling = false;
	}

	protected void setScrollBar(JScrollBar bar, double min, double max, double viewMin, double viewMax, boolean flip)
	{
		// Taking the union with the view keeps a view panned past the data inside the bar. For
		// data 0 to 100 and view 25 to 50, extent and value are both 250, or the value is 500 when
		// flipped.
		min = Math.min(min, viewMin);
		max = Math.max(max, viewMax);
		// Equal bounds or NaN fail this test and leave the bar as it was, avoiding a division by
		// zero.
		if (!(max > min))
			return;
		int extent = (int) Math.round(1000 * (viewMax - viewMin) / (max - min));
		int value = (int) Math.round(1000 * (viewMin - min) / (max - min));
		bar.setValues(flip ? 1000 - value - extent : value, extent, 0, 1000);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		// Skips events raised by setValues in viewChanged.
		if (scrolling)
			return;
		try
		{
			double[] data = canvas.getDataBounds();
			MapLayerType axes = canvas.getAxes();
			double[] view = { axes.minX, axes.maxX, axes.minY, axes.maxY };
			if (event.getSource() == horizontalScrollBar)
			{
				// The view keeps its width and only its start moves: for data 0 to 100, view 25 to
				// 50 and bar value 500, the view becomes 50 to 75.
				double min = Math.min(data[0], view[0]), max = Math.max(data[1], view[1]), width = view[1] - view[0];
				view[0] = min + (max - min) * horizontalScrollBar.getValue() / 1000.0;
				view[1] = view[0] + width;
			}
			else
			{
				double min = Math.min(data[2], view[2]), max = Math.max(data[3], view[3]), height = view[3] - view[2];
				int value = verticalScrollBar.getValue();
				if (axes.getLayerOrder() != MapLayerType.CanvasLayerOrder.Inverted)
					value = 1000 - value - verticalScrollBar.getVisibleAmount();
				view[2] = min + (max - min) * value / 1000.0;
				view[3] = view[2] + height;
			}
			axes.setZoom(view);
			canvas.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** An axis ruler along the canvas, with the axis label */
	protected class Ruler extends JComponent
	{
		private static final long serialVersionUID = 1L;
		protected final boolean horizontal;
		protected String label;

		protected Ruler(boolean horizontal)
		{
			this.horizontal = horizontal;
			// The fixed sizes are 36 pixels of height for the horizontal ruler and 64 of width for
			// the vertical one; the 10 is stretched by the grid fill.
			setPreferredSize(horizontal ? new Dimension(10, 36) : new Dimension(64, 10));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			try
			{
				MapLayerType axes = canvas.getAxes();
				Graphics2D g2 = (Graphics2D) g;
				if (horizontal)
				{
					// The ticks span the world range of canvas pixels 0 to the canvas width, which
					// lines up because the ruler shares the canvas column.
					g2.drawImage(new HorizontalAxisRenderer().render(getWidth(), getHeight(), axes.toWorldX(0), axes.toWorldX(canvas.getWidth())), 0, 0, null);
					if (label != null)
						g2.drawString(label, (getWidth() - g2.getFontMetrics().stringWidth(label)) / 2, getHeight() - 3);
				}
				else
				{
					g2.drawImage(new VerticalAxisRenderer().render(getWidth(), getHeight(), axes.toWorldY(0), axes.toWorldY(canvas.getHeight())), 0, 0, null);
					if (label != null)
					{
						// Rotating a copy leaves the shared Graphics unrotated for later painting.
						Graphics2D r = (Graphics2D) g2.create();
						r.rotate(-Math.PI / 2);
						// After the turn of -90 degrees, x runs up the ruler: for height 300 and
						// text width 60, x is -180, so the text spans 120 to 180 pixels from the
						// top, centred, with its top at the left edge.
						r.drawString(label, -(getHeight() + r.getFontMetrics().stringWidth(label)) / 2, r.getFontMetrics().getAscent());
						r.dispose();
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
