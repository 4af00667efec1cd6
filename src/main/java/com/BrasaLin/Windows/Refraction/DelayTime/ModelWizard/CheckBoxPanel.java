package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A panel with three check boxes.
 */
public class CheckBoxPanel extends JPanel 
implements ItemListener {

	LinearLayoutWidget layout;
	JCheckBox firstBox;
	JCheckBox secondBox;
	JCheckBox thirdBox;
	
	public CheckBoxPanel() {
		try {
			setLayout(new BorderLayout());

			layout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);
			add(layout, labels[0]);
			firstBox = layout.createCheckBox(labels[1], 5, null);
			secondBox = layout.createCheckBox("", 5, null);
			thirdBox = layout.createCheckBox("", 5, null);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent event) {
		
	}
	
	private static final String[] labels;

	// the labels are stored encoded and decoded once when the class loads
	static {
		String[] decoded = new String[2];
		int count = 0;
		String text = "";
		int length = text.length();
		char chunkLength = '\u0006';
		int pos = 0;
		while (true) {
			if (length == 0) break;
			char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 115;
					break;
				}
				chars[i] = (char) (chars[i] ^ (126 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				break;
			}
			chunkLength = text.charAt(pos);
			++pos;
		}
		labels = decoded;
	}
}
