/*
 * Renders a vertical axis ruler into a new ARGB image: a white background, a black line down the
 * right edge, and ticks with right-aligned value labels. Each tick's row is scaled linearly so
 * that start sits at the top and end at the bottom. Tick spacing and label text come from
 * HorizontalAxisRenderer's helpers, so both axes share their step and formatting.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws a vertical axis ruler: ticks and their values from start (top) to end (bottom).
 */
public class VerticalAxisRenderer
{
	public VerticalAxisRenderer()
	{
	}

	public BufferedImage render(int width, int height, double start, double end)
	{
		// BufferedImage rejects a zero or negative size, so a 0 by 0 request still yields a 1 by 1
		// image.
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		g.drawLine(width - 1, 0, width - 1, height);
		FontMetrics metrics = g.getFontMetrics();
		if (end != start && height > 0)
		{
			// The step comes from the span and from the height divided by 50 pixels.
			double step = HorizontalAxisRenderer.tickStep(Math.abs(end - start), height / 50.0);
			double first = Math.ceil(Math.min(start, end) / step) * step;
			// Each value is computed as first + n * step rather than by adding step each time, so
			// rounding cannot drift. The 1e-9 * step slack keeps a last tick that equals the upper
			// bound except for rounding.
			for (double value = first, n = 0; value <= Math.max(start, end) + 1e-9 * step; value = first + ++n * step)
			{
				// For example, start 0, end 1000 and height 500 put the value 250 at row 125; when
				// end is below start, the rows still follow start.
				int y = (int) Math.round((value - start) / (end - start) * height);
				g.drawLine(width - 6, y, width - 1, y);
				String text = HorizontalAxisRenderer.tickText(value, step);
				g.drawString(text, width - 8 - metrics.stringWidth(text), y + metrics.getAscent() / 2);
			}
		}
		g.dispose();
		return image;
	}
}
