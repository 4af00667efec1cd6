/*
 * Shows two mutually exclusive radio buttons in a row, with the first selected at construction,
 * and reports the label of the selected button. The labels and the fallback text come from a
 * static table that is filled once when the class loads. Public methods pass exceptions to
 * ExceptionMonitor rather than throwing them.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ChoicePanel extends LinearLayoutWidget
{
	protected JRadioButton firstOption;
	protected JRadioButton secondOption;
	/**
	 * Grouping both buttons makes selecting one clear the other.
	 */
	protected ButtonGroup optionGroup;

	private final static String[] labels = ChoicePanel.<String>DeobfuscateStringArray(
			"", "");

	public ChoicePanel(int index)
	{
		super(Direction.Horizontal, 0, labels[0]);

		firstOption = new JRadioButton(labels[3]);
		secondOption = new JRadioButton(labels[2]);
		optionGroup = new ButtonGroup();

		try {
		addComponent(firstOption, 0);
		addComponent(secondOption, 0);
		addStretch(10);

		optionGroup.add(firstOption);
		optionGroup.add(secondOption);
		firstOption.setSelected(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void selectSecond() {
		try { secondOption.setSelected(true);} catch (Exception e) { ExceptionMonitor.add(e);} }

	public void selectFirst() {
		try { firstOption.setSelected(true);} catch (Exception e) { ExceptionMonitor.add(e);} }

	public String getSelectedText()
	{
		try {
		// Only the second button is tested, so any other state falls back to the first button's
		// text.
		if (secondOption.isSelected())
			return secondOption.getText();

		return firstOption.getText();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// Reached only when an exception was caught above.
		return labels[1];
	}

	// Decodes the length-prefixed string constants stored in two encoded blocks.
	@SuppressWarnings("unchecked") private static <T> T[] DeobfuscateStringArray(String text, String secondText)
	{
		char[] c;
		char key = 'E';
		final char keyDelta = 'D';
		int delta = '\f';
		int start = -1;
		String[] stringArray = new String[4];
		int stringIndex = 0;
		int length = text.length();
		boolean secondBlock = false;

		while (true)
		{
			start++;
			if (length == 0) break;
			// The first chunk has twelve characters, and each later chunk length is the character
			// just after the previous chunk. For example, the chunk covers 0 to 11, its length is
			// read at 12, and the next chunk starts at 13.
			c = text.substring(start, start + delta).toCharArray();
			int index = 0;
			int charLength = c.length;
			while (index < charLength)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 79; break;
					case 1: mask = 126; break;
					case 2: mask = 34; break;
					case 3: mask = 10; break;
					case 4: mask = 47; break;
					case 5: mask = 116; break;
					default: mask = 27; break;
				}
				// Each character is XORed with the block key and a mask chosen by its position
				// modulo 7.
				c[index] = (char)(c[index] ^ (key ^ mask));
				index++;
			}
			stringArray[stringIndex++] = (new String(c)).intern();

			if ((start += delta) < length)	{
				delta = text.charAt(start); continue; }
			if (secondBlock)
				break;
			// After the first block ends, the second block is decoded with key 'D' and a first
			// chunk of six, and the loop stops when that block ends.
			secondBlock = true;
			delta = 6;
			key = keyDelta;
			text = secondText;
			length = text.length();
			start = -1;
		}

		return (T[])stringArray;
	}
}
