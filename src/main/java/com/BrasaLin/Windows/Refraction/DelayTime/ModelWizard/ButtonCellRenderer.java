/*
 * Draws every table cell as a button labelled with the value's string, reusing this one component
 * for all cells. Unselected cells, and selected ones when DelayTimeModel.getMarkers returns
 * non-null, take their background from the UIManager colour under colorKey. Other selected cells
 * use the table's selection colours.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ButtonCellRenderer extends JButton implements TableCellRenderer {
	/**
	 * Built once by the static block below, which XORs each char with key^mask while the mask
	 * cycles through seven values by index modulo 7.
	 */
	private static final String colorKey;
	// decodes the UIManager color key
	static
	{
		char[] chars= "".toCharArray();
		int key= 99;
		for (int index= 0;index< chars.length;++index)
		{
			int mask;
			switch (index%7)
			{
				case 0: mask= 0x50; break;
				case 1: mask= 0x59; break;
				case 2: mask= 0x2A; break;
				case 3: mask= 0x7A; break;
				case 4: mask= 0x6C; break;
				case 5: mask= 0x47; break;
				default: mask= 0x2A; break;
			}
			chars[index]= (char)(chars[index]^(key^mask));
		}
		colorKey= new String(chars).intern();
	}
	public ButtonCellRenderer() {
		// Opaque so the background chosen per cell is actually painted.
		setOpaque(true);
	}
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
	{
	String[]markers= DelayTimeModel.getMarkers();
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
			if (markers!= null)
			{
				setForeground(table.getForeground());
				setBackground(UIManager.getColor(colorKey));
			}
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(UIManager.getColor(colorKey));
		}
		// A null value renders as a blank label.
		setText((value== null) ? "" : value.toString());
		return this;
		}
}
