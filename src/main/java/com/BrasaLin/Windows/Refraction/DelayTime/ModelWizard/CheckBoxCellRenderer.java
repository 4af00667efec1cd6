/*
 * Renders table cells with the three-check-box panel, coloring it by selection. Selected cells
 * take the table's selection colors; other cells take the table foreground and a UIManager color
 * looked up by a key decoded once at class load.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends CheckBoxPanel
implements TableCellRenderer {

	private static final String colorKey;

	// the key is stored encoded and decoded once when the class loads
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 48;
				break;
			case 1:
				mask = 67;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 106;
				break;
			case 4:
				mask = 76;
				break;
			case 5:
				mask = 78;
				break;
			default:
				mask = 33;
				break;
			}
			// Each character is XORed with 99 combined with a mask picked by its position modulo
			// 7, so position 8 uses mask 67.
			chars[i] = (char) (chars[i] ^ (99 ^ mask));
		}
		colorKey = new String(chars).intern();
	}

	public CheckBoxCellRenderer() {
		// Opaque so the background set for each cell is painted.
		setOpaque(true);
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(UIManager.getColor(colorKey));
		}
		
		// One shared component serves every cell, so both colors are reset on each call; value,
		// focus, row and column are ignored.
		return this;
	}

}
