/*
 * Paints a ruler into a new white ARGB image: a top edge line, then ticks at round multiples of
 * tickStep between start and end, each labelled by tickText.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws a horizontal axis ruler: ticks and their values from start (left) to end (right).
 */
public class HorizontalAxisRenderer
{
	public HorizontalAxisRenderer()
	{
	}

	public BufferedImage render(int width, int height, double start, double end)
	{
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		g.drawLine(0, 0, width, 0);
		FontMetrics metrics = g.getFontMetrics();
		if (end != start && width > 0)
		{
			// Asks for one tick per 80 pixels: width 800 over a range of 1000 wants 10 ticks, so
			// raw 100 gives step 100.
			double step = tickStep(Math.abs(end - start), width / 80.0);
			double first = Math.ceil(Math.min(start, end) / step) * step;
			// Each value is first + n * step, so no error builds up from repeated adding; the 1e-9
			// * step slack keeps a tick lying on the far end.
			for (double value = first, n = 0; value <= Math.max(start, end) + 1e-9 * step; value = first + ++n * step)
			{
				int x = (int) Math.round((value - start) / (end - start) * width);
				g.drawLine(x, 0, x, 5);
				String text = tickText(value, step);
				g.drawString(text, x - metrics.stringWidth(text) / 2, 6 + metrics.getAscent());
			}
		}
		g.dispose();
		return image;
	}

	/** A round step (1, 2 or 5 times a power of ten) giving about the wanted number of ticks */
	public static double tickStep(double range, double ticks)
	{
		double raw = range / Math.max(1.0, ticks);
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double m = raw / power;
		// Rounds the mantissa to 1, 2, 5 or 10: raw 0.3 has power 0.1 and mantissa 3, so the step
		// is 0.2.
		return power * ((m < 1.5) ? 1 : (m < 3.5) ? 2 : (m < 7.5) ? 5 : 10);
	}

	public static String tickText(double value, double step)
	{
		// Snaps near-zero values to 0 so a label reads 0.0, not -0.0.
		if (Math.abs(value) < 1e-9 * step)
			value = 0;
		// Steps below 1 get ceil(-log10(step)) decimals, so step 0.2 gets ceil(0.7) = 1 decimal.
		return (step >= 1) ? Long.toString(Math.round(value)) : String.format("%." + (int) Math.ceil(-Math.log10(step)) + "f", value);
	}
}
