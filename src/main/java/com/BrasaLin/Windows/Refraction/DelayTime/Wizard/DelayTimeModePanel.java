/*
 * Offers three mutually exclusive delay-time modes as radio buttons on a wizard page and writes
 * the choice into a shared DelayTimeSettings object. Each button click sets settings.mode at once
 * and shows the combo row only while the tie-to-another option is selected. enterPage refills the
 * combo with sorted strings from ColumnChecks.listColumns, and leavePage writes the mode again
 * along with the selected string as tieTarget. All display text comes from the static labels
 * array, which is filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimeModePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage,
		DocumentListener {
	/**
	 * The panel writes mode and tieTarget into these settings but never reads them back, so the
	 * buttons always start from None.
	 */
	protected DelayTimeSettings settings;

	protected JRadioButton noneButton;
	protected JRadioButton zeroMeanButton;
	protected JRadioButton tieToAnotherButton;
	/**
	 * The group allows one selected button at a time, so at most one of the checks in
	 * actionPerformed and leavePage matches.
	 */
	protected ButtonGroup modeGroup;

	protected LinearLayoutWidget comboRow;
	protected ComboStringListWrapper stringList;

	public DelayTimeModePanel(final DelayTimeSettings settings) {
		super(Direction.Vertical, 3, null);
		this.noneButton = new JRadioButton(DelayTimeModePanel.labels[2]);
		this.zeroMeanButton = new JRadioButton(DelayTimeModePanel.labels[3]);
		this.tieToAnotherButton = new JRadioButton(DelayTimeModePanel.labels[0]);
		this.modeGroup = new ButtonGroup();
		try {
			this.settings = settings;
			this.addComponent(this.noneButton, 0);
			this.addComponent(this.zeroMeanButton, 0);
			this.addComponent(this.tieToAnotherButton, 0);
			this.modeGroup.add(this.noneButton);
			this.modeGroup.add(this.zeroMeanButton);
			this.modeGroup.add(this.tieToAnotherButton);
			// None is selected and settings.mode is set to match before any listener is attached,
			// so buttons and settings agree from the start.
			this.noneButton.setSelected(true);
			this.settings.mode = DelayTimeSettings.DelayTimeMode.None;
			this.noneButton.addActionListener(this);
			this.zeroMeanButton.addActionListener(this);
			this.tieToAnotherButton.addActionListener(this);
			this.stringList = new ComboStringListWrapper();
			this.comboRow = this.createHorizontal(3, null, 0);
			this.comboRow.addComponent(new JLabel(DelayTimeModePanel.labels[4]), 0);
			this.comboRow.addComponent(this.stringList, 10);
			// The caption and combo stay hidden until actionPerformed sees tie-to-another
			// selected.
			this.comboRow.setVisible(false);
			this.addStretch(10);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void populateList() {
		try {
			// If update or listColumns throws, setStringArray is never reached and the combo keeps
			// its previous strings.
			RefractionContext.update();
			final String staticLabels = DelayTimeModePanel.labels[1];
			final ArrayList<String> rawStrings = ColumnChecks.listColumns(staticLabels);
			// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
			Collections.sort(rawStrings);
			this.stringList.setStringArray(rawStrings);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void resetPage() {
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			if (this.noneButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.None;
			}
			if (this.zeroMeanButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.ZeroMean;
			}
			if (this.tieToAnotherButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.TieToAnother;
			}
			// Runs on every click, so choosing None or zero mean after tie-to-another hides the
			// row again.
			this.comboRow.setVisible(this.tieToAnotherButton.isSelected());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(final ItemEvent e) {
	}

	@Override
	public GenericObjectListener getObjectListener() {
		return null;
	}

	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void leavePage() {
		try {
			if (this.noneButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.None;
			}
			if (this.zeroMeanButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.ZeroMean;
			}
			if (this.tieToAnotherButton.isSelected()) {
				this.settings.mode = DelayTimeSettings.DelayTimeMode.TieToAnother;
			}
			// tieTarget is copied on every exit whatever the mode, so it can hold a combo choice
			// even when mode is None.
			this.settings.tieTarget = this.stringList.getSelectedString();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void enterPage() {
		try {
			// Runs on each entry, so the list reflects the columns available at that moment.
			this.populateList();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
	}

	private static final String[] labels;
	static {
		// Labels are stored as length-prefixed, XOR-masked chunks in two blocks.
		final String[] decoded = new String[5];
		final int count = decode("", '>', 45, decoded, 0);
		decode("", '%', 75, decoded, count);
		labels = decoded;
	}

	/**
	 * Splits data into chunks, where the first chunk's length is firstLength and each later chunk
	 * is preceded by one char giving its length. Each char is XORed with key ^ maskFor(index), and
	 * each result is stored at out[count]. The method returns the next free slot, so the second
	 * call appends after the first. For example, with firstLength 3 the first chunk is data[0..2],
	 * the next length is data[3], and the next chunk starts at 4.
	 */
	private static int decode(final String data, final char firstLength, final int key, final String[] out,
			int count) {
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			if (data.length() == 0) return count;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				// index restarts at 0 in every chunk, so the mask sequence starts over each time.
				chars[index] = (char) (chars[index] ^ (key ^ maskFor(index)));
			}
			out[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(position);
			position++;
		}
	}

	/**
	 * The mask repeats every 7 positions, so index 9 takes case 2 and yields 88.
	 */
	private static int maskFor(final int index) {
		switch (index % 7) {
		case 0:
			return 112;
		case 1:
			return 125;
		case 2:
			return 88;
		case 3:
			return 11;
		case 4:
			return 32;
		case 5:
			return 102;
		default:
			return 37;
		}
	}
}
