/*
 * Draws a gather on a section canvas: tracePositions places each trace at a header value or its
 * number, traceSpacing turns those places into one trace gap, and paint draws each trace as a
 * wiggle with positive fill or as grey cells, then picks and labels. Sample and pick times pass
 * through displayTime, so a reduction shifts drawing and bounds alike.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleFirstBreakPickPlotData;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceSpacing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Path2D;

/**
 * A gather drawn as wiggle traces with variable-area fill (or as a variable-density image), with the
 * picks its pick plot data names. A trace stands at x = its spacing header's value (or its number),
 * its samples run down y = time.
 */
public class EnsemblePaintable extends ShapePaintable
{
	public Ensemble ensemble;
	public boolean labelsVisible = false;
	/** Draw the samples as grey levels instead of wiggles */
	public boolean density = false;
	/** The header that places the traces (else the ensemble's spacing header), and the one that labels them */
	public String spacingHeader, labelHeader;
	/** A time reduction t - |x| / velocity + time, when the velocity is positive (x in metres, t in ms) */
	public double reductionVelocity = 0.0, reductionTime = 0.0;

	protected TraceSpacing spacing = TraceSpacing.TraceHeader;
	protected double minOffset = Double.NaN, maxOffset = Double.NaN;

	public EnsemblePaintable()
	{
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	public void setSpacing(TraceSpacing spacing)
	{
		this.spacing = (spacing == null) ? TraceSpacing.TraceHeader : spacing;
	}

	/** Shows only the traces placed from min to max */
	public void setOffsets(double min, double max)
	{
		// Stored sorted, so setOffsets(500, 100) keeps traces from 100 to 500; until it is called
		// the bounds are NaN and no trace is left out.
		minOffset = Math.min(min, max);
		maxOffset = Math.max(min, max);
	}

	/** The x of each trace, NaN for a trace left out */
	public double[] tracePositions()
	{
		int n = (ensemble == null) ? 0 : ensemble.traceCount();
		double[] x = new double[n];
		int header = -1;
		// A header is looked up only for header spacing on an ensemble not flagged uniform;
		// otherwise, or for a negative index, trace i sits at i + 1.
		if (n > 0 && spacing == TraceSpacing.TraceHeader && !ensemble.uniformSpacing)
			header = ensemble.dictionary().getEntryIndex((spacingHeader != null) ? spacingHeader : ensemble.spacingHeader);
		for (int i = 0; i < n; i++)
		{
			x[i] = (header < 0) ? i + 1 : ensemble.trace(i).header().getDouble(header);
			// The 1e-6 slack keeps a trace lying on a bound; a left-out trace stays as NaN so
			// indices still match ensemble.trace(i).
			if (!Double.isNaN(minOffset) && (x[i] < minOffset - 1e-6 || x[i] > maxOffset + 1e-6))
				x[i] = Double.NaN;
		}
		return x;
	}

	/** The display time of a sample time on a trace at x */
	public double displayTime(double time, double x)
	{
		// The 1000 turns seconds into ms: velocity 2000, x 500, time 400 and reductionTime 100
		// give 400 - 250 + 100 = 250.
		return (reductionVelocity > 0) ? time - 1000.0 * Math.abs(x) / reductionVelocity + reductionTime : time;
	}

	/** The spacing of neighbouring traces: the median gap, or 1 */
	protected double traceSpacing(double[] x)
	{
		double[] sorted = java.util.Arrays.stream(x).filter(v -> !Double.isNaN(v)).sorted().toArray();
		double[] gaps = new double[Math.max(0, sorted.length - 1)];
		int n = 0;
		for (int i = 1; i < sorted.length; i++)
			if (sorted[i] > sorted[i - 1])
				gaps[n++] = sorted[i] - sorted[i - 1];
		if (n == 0)
			return 1.0;
		java.util.Arrays.sort(gaps, 0, n);
		// NaN and repeated positions are skipped; positions 10, 20, 30, 50 give gaps 10, 10, 20
		// and the middle one, 10; with an even count the upper middle gap is taken.
		return gaps[n / 2];
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !enabled || ensemble == null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		try
		{
			Graphics2D g = context.graphics;
			MapLayerType t = context.layer;
			double[] x = tracePositions();
			double gap = traceSpacing(x);
			// The largest absolute sample over all traces with data, left-out ones included,
			// scales every trace alike when autoScale is off.
			float ensembleMax = 0;
			for (int i = 0; i < x.length; i++)
				if (ensemble.trace(i).hasData())
					ensembleMax = Math.max(ensembleMax, ensemble.trace(i).data().absoluteMax());
			for (int i = 0; i < x.length; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (Double.isNaN(x[i]) || !trace.hasData())
					continue;
				FloatArrayWrapper data = trace.data();
				float[] samples = new float[data.length()];
				data.copyToArray(samples);
				float max = autoScale ? data.absoluteMax() : ensembleMax;
				// A zero maximum gives scale 0, so a dead trace draws flat at its position.
				double scale = (max > 0) ? 1.0 / max : 0.0;
				double first = data.getFirstSampleCoord_WithShifts(), interval = data.getSampleInterval();
				// Density draws only in the fill pass and skips wiggle and outline; picks and
				// labels still come in the line pass.
				if (density)
				{
					if (context.mode == 0)
						paintDensity(g, t, x[i], gap, samples, scale, first, interval);
					continue;
				}
				if (context.mode == 0 && isFilled(i))
					paintFill(g, t, x[i], gap, samples, scale, first, interval);
				if (context.mode == 1 && outlineEnabled)
				{
					Path2D.Double path = new Path2D.Double();
					for (int s = 0; s < samples.length; s++)
					{
						// Uses the transform's scale and offset directly instead of toPixelX, so
						// the path keeps sub-pixel positions.
						double px = t.getScaleX() * (x[i] + deflection(samples[s], scale) * gap) + t.getOffsetX();
						double py = t.getScaleY() * displayTime(first + s * interval, x[i]) + t.getOffsetY();
						if (s == 0)
							path.moveTo(px, py);
						else
							path.lineTo(px, py);
					}
					g.setColor(outlineColor);
					g.setStroke(outlineStroke());
					g.draw(path);
				}
			}
			if (context.mode == 1)
				paintPicks(g, t, x);
			if (context.mode == 1 && labelsVisible)
			{
				// With a negative index traces are labelled by number from 1; each label is
				// centred on its trace at the top of the plot area.
				int header = ensemble.dictionary().getEntryIndex(labelHeader);
				g.setColor(Color.black);
				for (int i = 0; i < x.length; i++)
				{
					if (Double.isNaN(x[i]))
						continue;
					String text = (header < 0) ? Integer.toString(i + 1) : ensemble.trace(i).header().getString(header);
					g.drawString(text, t.toPixelX(x[i]) - g.getFontMetrics().stringWidth(text) / 2, context.plotArea.y + g.getFontMetrics().getAscent());
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The sideways offset of a sample, in trace spacings */
	protected double deflection(float sample, double scale)
	{
		// Sample times scale times height, clamped to plus or minus width; callers multiply by the
		// gap, so with height 1 a sample at half the maximum swings half a gap.
		return Math.max(-width, Math.min(width, sample * scale * height));
	}

	protected void paintFill(Graphics2D g, MapLayerType t, double x, double gap, float[] samples, double scale, double first, double interval)
	{
		Polygon polygon = new Polygon();
		int x0 = t.toPixelX(x);
		// The polygon starts and ends on the trace's zero line, and negative deflections become 0,
		// so only positive lobes are filled.
		polygon.addPoint(x0, t.toPixelY(displayTime(first, x)));
		for (int s = 0; s < samples.length; s++)
			polygon.addPoint(t.toPixelX(x + Math.max(0.0, deflection(samples[s], scale)) * gap), t.toPixelY(displayTime(first + s * interval, x)));
		polygon.addPoint(x0, t.toPixelY(displayTime(first + (samples.length - 1) * interval, x)));
		g.setColor(fillColor);
		g.fill(polygon);
	}

	protected void paintDensity(Graphics2D g, MapLayerType t, double x, double gap, float[] samples, double scale, double first, double interval)
	{
		// Each sample fills a cell half a gap either side of the trace and half an interval around
		// its time, at least one pixel each way.
		int x1 = t.toPixelX(x - 0.5 * gap), x2 = t.toPixelX(x + 0.5 * gap);
		for (int s = 0; s < samples.length; s++)
		{
			int y1 = t.toPixelY(displayTime(first + (s - 0.5) * interval, x)), y2 = t.toPixelY(displayTime(first + (s + 0.5) * interval, x));
			// Amplitude clamped to -1..1: +1 gives 0 (black), 0 gives 128, -1 gives 255 (white).
			int level = (int) Math.round(127.5 - 127.5 * Math.max(-1.0, Math.min(1.0, samples[s] * scale)));
			g.setColor(new Color(level, level, level));
			g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(1, Math.abs(x2 - x1)), Math.max(1, Math.abs(y2 - y1)));
		}
	}

	/** Draws each pick of the pick plot data: its header holds the time, -9999 or less for none */
	protected void paintPicks(Graphics2D g, MapLayerType t, double[] x)
	{
		for (EnsembleFirstBreakPickPlotData.Entry entry : ensemble.pickPlotData().entries)
		{
			int header = ensemble.dictionary().getEntryIndex(entry.name);
			if (header < 0)
				continue;
			for (int i = 0; i < x.length; i++)
			{
				double time = ensemble.trace(i).header().getDouble(header);
				// NaN or -9999 and below mean no pick on that trace.
				if (Double.isNaN(x[i]) || Double.isNaN(time) || time <= -9999)
					continue;
				PointPaintable.drawSymbol(g, entry.symbol, t.toPixelX(x[i]), t.toPixelY(displayTime(time, x[i])), entry.size, entry.color, entry.color, true);
			}
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		try
		{
			double[] x = tracePositions();
			double gap = traceSpacing(x);
			// Set offsets widen x to the whole filter range even where no trace stands.
			if (!Double.isNaN(minOffset))
			{
				rangeX.expandRange(minOffset);
				rangeX.expandRange(maxOffset);
			}
			for (int i = 0; i < x.length; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (Double.isNaN(x[i]) || !trace.hasData())
					continue;
				// One gap each side leaves room for the outer wiggles.
				rangeX.expandRange(x[i] - gap);
				rangeX.expandRange(x[i] + gap);
				FloatArrayWrapper data = trace.data();
				double first = data.getFirstSampleCoord_WithShifts();
				// With a reduction the first and last display times differ from trace to trace.
				rangeY.expandRange(displayTime(first, x[i]));
				rangeY.expandRange(displayTime(first + (data.length() - 1) * data.getSampleInterval(), x[i]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

}
