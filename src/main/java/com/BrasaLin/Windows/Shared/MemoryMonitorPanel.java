/*
 * Lays out a row of bevelled labels and, every two minutes, requests garbage collection and writes
 * the JVM's free heap in millions of bytes into the first label. The text is red below 50 and blue
 * otherwise. Only the first label is ever written by this code.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryMonitorPanel extends LinearLayoutWidget implements ActionListener
{
	protected Timer gcTimer;
	protected ArrayList<JLabel> memoryLabels;

	private static final String memoryFormat =
			MemoryMonitorPanel.<String>DeobfuscateString(
					"");

	public MemoryMonitorPanel(int numberOfMemoryLabels)
	{
		super(Direction.Horizontal, 0, null);

		// 60000 * 2 ms is two minutes; a Swing Timer repeats by default and fires on the event
		// dispatch thread.
		gcTimer = new Timer(60000 * 2, this);

		// Labels that show the memory readings.
		memoryLabels = new ArrayList<JLabel>();

		try {
		for (int index = 0; index < numberOfMemoryLabels; index++)
		{
			JLabel memoryMonitorLabel = new JLabel();
			memoryMonitorLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(memoryMonitorLabel, 8);
			memoryLabels.add(memoryMonitorLabel);
		}

		gcTimer.start();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
		if (event.getSource() == gcTimer)
		{
			long beginTime = System.currentTimeMillis();

			// Collection is requested first so the reading is taken after any collection it
			// triggers.
			System.gc();

			long endTime = System.currentTimeMillis();

			// freeMemory counts unused space in the currently allocated heap only; integer
			// division truncates, so 52,900,000 bytes gives 52.
			long memory = Runtime.getRuntime().freeMemory() / 1000000;

			String memoryString = String.format(memoryFormat, memory);
			// With zero labels get(0) throws, and the catch below reports it.
			memoryLabels.get(0).setText(memoryString);

			if (memory < 50)
				memoryLabels.get(0).setForeground(Color.red);
			else
				memoryLabels.get(0).setForeground(Color.blue);
		}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// Decodes an encoded string constant.
	private static <T> T DeobfuscateString(String text)
	{
		char[] charArray = text.toCharArray();
		int charArrayLength = charArray.length;
		char secret = 'y';

		int index = 0;
		while (index < charArrayLength)
		{
			int mask;
			switch (index % 7)
			{
				case 0: mask = 56; break;
				case 1: mask = 93; break;
				case 2: mask = 94; break;
				case 3: mask = 100; break;
				case 4: mask = 106; break;
				case 5: mask = 78; break;
				default: mask = 115; break;
			}
			charArray[index] = (char)(charArray[index] ^ (secret ^ mask));
			index++;
		}

		// Each character is XORed with 'y' and a mask chosen by position modulo 7; the cast to T
		// is unchecked.
		return (T)new String(charArray).intern();
	}
}
