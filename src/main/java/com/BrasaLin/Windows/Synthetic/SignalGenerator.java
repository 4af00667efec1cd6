package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * A designed signal: samples at a fixed interval (ms) from a start time (ms), drawn as a trace with time
 * down (x the amplitude). It is made as a source signature, a chirp or random noise, shaped by a drawn
 * series (amplitude against time), resampled, and kept in a text file.
 */
public class SignalGenerator implements PaintListener
{
	protected float[] samples = new float[0];
	protected double sampleInterval = 1.0;
	protected double startTime = 0.0;

	public SignalGenerator()
	{
	}

	/** An interval that samples the frequency (Hz) at least four times a period, at most 1 ms */
	protected static double intervalFor(double frequency)
	{
		return (frequency > 250.0) ? 250.0 / frequency : 1.0;
	}

	/** A Ricker wavelet of the peak frequency (Hz) at time t (ms) from its centre */
	protected static double ricker(double frequency, double t)
	{
		double a = Math.PI * frequency * t / 1000.0;
		return (1.0 - 2.0 * a * a) * Math.exp(-a * a);
	}

	/**
	 * A source signature over the duration (ms): the arrivals through air and through the ground at their
	 * speeds (m/s) over 1 km, as Ricker wavelets of the frequency (Hz), the air wave at half strength.
	 */
	public void generateSource(double airSpeed, double groundSpeed, double duration, double frequency)
	{
		sampleInterval = intervalFor(frequency);
		startTime = 0.0;
		samples = new float[(int) Math.ceil(duration / sampleInterval) + 1];
		double airTime = 1.0e6 / Math.max(1.0, airSpeed), groundTime = 1.0e6 / Math.max(1.0, groundSpeed);
		for (int i = 0; i < samples.length; i++)
		{
			double t = i * sampleInterval;
			samples[i] = (float) (0.5 * ricker(frequency, t - airTime) + ricker(frequency, t - groundTime));
		}
	}

	/**
	 * A linear sweep from the low to the high frequency (Hz) lasting length ms from the start time, in a
	 * signal from the start to the end time (ms)
	 */
	public void generateChirp(double start, double end, double lowFrequency, double highFrequency, double length)
	{
		sampleInterval = intervalFor(Math.max(lowFrequency, highFrequency));
		startTime = start;
		samples = new float[(int) Math.ceil(Math.max(0.0, end - start) / sampleInterval) + 1];
		double sweep = Math.max(sampleInterval, length) / 1000.0;
		for (int i = 0; i < samples.length; i++)
		{
			double t = i * sampleInterval / 1000.0;
			if (t > sweep)
				break;
			double phase = 2.0 * Math.PI * (lowFrequency * t + 0.5 * (highFrequency - lowFrequency) / sweep * t * t);
			samples[i] = (float) Math.sin(phase);
		}
	}

	/** Random noise over the duration (ms), rate samples per ms, normally spread about the mean */
	public void generateRandom(String name, double duration, double rate, double mean, double deviation, int seed)
	{
		sampleInterval = (rate > 0) ? 1.0 / rate : 1.0;
		startTime = 0.0;
		samples = new float[(int) Math.ceil(duration / sampleInterval) + 1];
		Random random = new Random(seed);
		for (int i = 0; i < samples.length; i++)
			samples[i] = (float) (mean + deviation * random.nextGaussian());
	}

	/** Resamples the signal (linearly) to the rate in samples per ms; a rate of 0 or less changes nothing */
	public void applyRate(double rate)
	{
		if (rate <= 0 || samples.length < 2)
			return;
		double interval = 1.0 / rate, duration = (samples.length - 1) * sampleInterval;
		float[] result = new float[(int) Math.floor(duration / interval) + 1];
		for (int i = 0; i < result.length; i++)
			result[i] = (float) valueAt(startTime + i * interval);
		samples = result;
		sampleInterval = interval;
	}

	/** The signal at a time, linearly between samples, 0 outside */
	protected double valueAt(double time)
	{
		double position = (time - startTime) / sampleInterval;
		int i = (int) Math.floor(position);
		if (i < 0 || i >= samples.length)
			return 0.0;
		if (i == samples.length - 1)
			return samples[i];
		double f = position - i;
		return (1.0 - f) * samples[i] + f * samples[i + 1];
	}

	/** The drawn series' amplitude (x) at a time (y), linearly between its points, 0 outside them */
	protected static double seriesAt(FlowCounter series, double time)
	{
		int n = Math.min(series.xValues.length, series.yValues.length);
		ArrayList<double[]> points = new ArrayList<double[]>();
		for (int i = 0; i < n; i++)
			points.add(new double[] { series.yValues[i], series.xValues[i] });
		points.sort((a, b) -> Double.compare(a[0], b[0]));
		for (int i = 1; i < points.size(); i++)
		{
			double[] a = points.get(i - 1), b = points.get(i);
			if (time >= a[0] && time <= b[0])
				return (b[0] > a[0]) ? a[1] + (b[1] - a[1]) * (time - a[0]) / (b[0] - a[0]) : a[1];
		}
		return 0.0;
	}

	/** Multiplies each sample by the drawn series' amplitude at its time and by the scale (1 when 0 or less) */
	public void scaleToSeries(FlowCounter series, double scale)
	{
		if (series == null)
			return;
		double gain = (scale > 0) ? scale : 1.0;
		for (int i = 0; i < samples.length; i++)
			samples[i] = (float) (samples[i] * gain * Math.abs(seriesAt(series, startTime + i * sampleInterval)));
	}

	/** Stretches the signal in time so that the span of the drawn series lasts the width (ms) */
	public void adjustWidth(FlowCounter series, double width)
	{
		if (series == null || series.yValues.length < 2 || width <= 0)
			return;
		Range_Double span = new Range_Double();
		for (double y : series.yValues)
			span.expandRange(y);
		if (span.range() <= 0)
			return;
		double factor = width / span.range();
		startTime = span.rangeMin() + (startTime - span.rangeMin()) * factor;
		sampleInterval *= factor;
	}

	/** Writes the interval, the start time and the samples, one a line */
	public void save(String path)
	{
		try (PrintWriter writer = new PrintWriter(path))
		{
			writer.println(sampleInterval + " " + startTime);
			for (float sample : samples)
				writer.println(sample);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void load(String path)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String[] header = reader.readLine().trim().split("\\s+");
			double interval = Double.parseDouble(header[0]), start = Double.parseDouble(header[1]);
			ArrayList<Float> values = new ArrayList<Float>();
			String line;
			while ((line = reader.readLine()) != null)
				if (!line.trim().isEmpty())
					values.add(Float.parseFloat(line.trim()));
			samples = new float[values.size()];
			for (int i = 0; i < samples.length; i++)
				samples[i] = values.get(i);
			sampleInterval = interval;
			startTime = start;
		}
		catch (Exception e)
		{
			samples = new float[0];
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isHidden(int layer)
	{
		return samples.length == 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < samples.length; i++)
		{
			double x = t.getScaleX() * samples[i] + t.getOffsetX(), y = t.getScaleY() * (startTime + i * sampleInterval) + t.getOffsetY();
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		g.setColor(Color.black);
		g.draw(path);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		float max = 0;
		for (float sample : samples)
			max = Math.max(max, Math.abs(sample));
		rangeX.expandRange(-max);
		rangeX.expandRange(max);
		rangeY.expandRange(startTime);
		rangeY.expandRange(startTime + Math.max(0, samples.length - 1) * sampleInterval);
	}

}
