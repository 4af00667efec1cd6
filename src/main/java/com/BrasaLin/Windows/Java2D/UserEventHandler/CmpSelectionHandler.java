package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks a refraction branch on a gather (x offset in metres, y time in ms): left clicks set the two ends
 * of the branch (pointEvent), a right click asks for the picks to be applied (nodeEvent). The value is the
 * branch velocity; with useVelocity the gather is shown reduced by velocity and the times are restored first.
 */
public class CmpSelectionHandler extends CanvasEventHandler
{
	public boolean useVelocity = false;
	public double velocity = 3000.0;
	public boolean pointEvent = false;
	public boolean nodeEvent = false;
	protected final ArrayList<double[]> picks = new ArrayList<double[]>();

	public CmpSelectionHandler()
	{
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (event.getID() != MouseEvent.MOUSE_CLICKED)
			return;
		pointEvent = nodeEvent = false;
		if (event.getButton() == MouseEvent.BUTTON1)
		{
			if (picks.size() >= 2)
				picks.clear();
			picks.add(new double[] { worldX(canvas, event), worldY(canvas, event) });
			pointEvent = true;
		}
		else if (event.getButton() == MouseEvent.BUTTON3)
			nodeEvent = true;
		else
			return;
		broadcast(this, null);
	}

	/** The time of a pick with the display's velocity reduction taken off */
	protected double time(double[] pick)
	{
		return (useVelocity && velocity > 0) ? pick[1] + 1000.0 * Math.abs(pick[0]) / velocity : pick[1];
	}

	/** The branch velocity (m/s) between the two picks, or 0 */
	public double getValue()
	{
		if (picks.size() < 2)
			return 0.0;
		double dt = time(picks.get(1)) - time(picks.get(0));
		return (dt != 0) ? Math.abs((picks.get(1)[0] - picks.get(0)[0]) / dt) * 1000.0 : 0.0;
	}

	public boolean isValid()
	{
		double value = getValue();
		return value > 0 && Double.isFinite(value);
	}

	/** Why the picks give no velocity, or null */
	public String getMessage()
	{
		if (picks.size() < 2)
			return "Pick both ends of the branch";
		return isValid() ? null : "The branch ends lie at one time or one offset";
	}

	/** Puts the picked branch (its velocity and intercept time) into the model; replace drops the model's branches first */
	public void applyTo(com.BrasaLin.Refraction.GLI.InversionModel model, boolean replace)
	{
		if (replace)
			model.clear();
		if (isValid())
			model.addBranch(getValue(), time(picks.get(0)) - 1000.0 * Math.abs(picks.get(0)[0]) / getValue());
	}

	public void clearPicks()
	{
		picks.clear();
	}

	/** Puts the branch picks (offset, time with the reduction taken off) into the pick model; unless a preview, also the branch velocity */
	public void apply(com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel model, boolean preview)
	{
		model.clear();
		for (double[] pick : picks)
			model.addPoint(pick[0], time(pick));
		if (!preview && isValid())
			model.value = getValue();
	}

	@Override
	public void paintOverlay(PlotCanvas canvas, Graphics2D g)
	{
		MapLayerType t = canvas.getAxes();
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2.0f));
		for (double[] pick : picks)
			g.drawOval(t.toPixelX(pick[0]) - 4, t.toPixelY(pick[1]) - 4, 9, 9);
		if (picks.size() == 2)
			g.drawLine(t.toPixelX(picks.get(0)[0]), t.toPixelY(picks.get(0)[1]), t.toPixelX(picks.get(1)[0]), t.toPixelY(picks.get(1)[1]));
	}
}
