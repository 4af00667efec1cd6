package com.PecosCore.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Makes the font of a component (and optionally of everything inside it) larger or smaller by some points.
 */
public class Tools_FontChanger
{
	public static void changeSizeOfFont(Component component, int delta)
	{
		changeSizeOfFont(component, delta, null, false, false);
	}

	public static void changeSizeOfFont(Component component, int delta, boolean bold)
	{
		changeSizeOfFont(component, delta, null, false, bold);
	}

	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recurse)
	{
		changeSizeOfFont(component, delta, base, recurse, false);
	}

	/**
	 * @param base The font to start from; null starts from the component's own font.
	 * @param recurse True to change every component inside too, and the titles of their titled borders.
	 * @param bold True to make the font bold.
	 */
	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recurse, boolean bold)
	{
		try
		{
			change(component, delta, base, recurse, bold, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static void change(Component component, int delta, Font base, boolean recurse, boolean bold, boolean top)
	{
		if (component == null)
			return;
		// a child without a font of its own shows its parent's, which is already changed
		if (top || base != null || component.isFontSet())
			component.setFont(derive(base != null ? base : component.getFont(), delta, bold));
		if (!recurse)
			return;
		if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder)
		{
			TitledBorder border = (TitledBorder) ((JComponent) component).getBorder();
			Font titleFont = border.getTitleFont() != null ? border.getTitleFont() : UIManager.getFont("TitledBorder.font");
			border.setTitleFont(derive(base != null ? base : titleFont, delta, bold));
		}
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				change(child, delta, base, true, bold, false);
		}
	}

	protected static Font derive(Font font, int delta, boolean bold)
	{
		if (font == null)
			return null;
		return font.deriveFont(bold ? font.getStyle() | Font.BOLD : font.getStyle(), Math.max(1.0F, font.getSize2D() + delta));
	}
}
