package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind.DelayModeOption;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected RefractionContext refraction;
	protected DelayTimeContext delayTimeModel;
	protected DelayTimeCalculator delayTimeOptions;

	protected JTextField maxOffsetField = new JTextField(STRINGS[43]);
	protected JTextField velocityField = new JTextField(STRINGS[25]);
	protected int channelCount = 6;
	protected ArrayList<JCheckBox> channelCheckBoxes = new ArrayList<JCheckBox>();
	protected ArrayList<JTextField> channelDelayFields = new ArrayList<JTextField>();
	protected ArrayList<JTextField> channelTimeFields = new ArrayList<JTextField>();
	protected JCheckBox autoPickCheckBox = new JCheckBox(STRINGS[39]);
	protected JTextField timeShiftField = new JTextField(STRINGS[4]);
	protected JTextField filterFrequencyField = new JTextField(STRINGS[48]);
	protected JTextField spacingField = new JTextField(STRINGS[12]);
	protected JCheckBox autoTimeCheckBox = new JCheckBox(STRINGS[36]);
	protected JCheckBox secondaryCheckBox = new JCheckBox(STRINGS[24]);
	protected JCheckBox previewCheckBox = new JCheckBox(STRINGS[3]);
	protected JTextField correctionField = new JTextField("");
	protected JCheckBox correctionCheckBox = new JCheckBox(STRINGS[0]);
	protected JTextField maxDelayField = new JTextField(STRINGS[29]);
	protected RadioButtonWidget timeModeWidget;
	protected RadioButtonWidget upholeWidget;
	protected JRadioButton fixedRadio = new JRadioButton(STRINGS[20]);
	protected JRadioButton softwareRadio = new JRadioButton(STRINGS[40]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField fixedVelocityField = new JTextField(STRINGS[38]);
	protected JCheckBox skipCheckBox = new JCheckBox(STRINGS[33]);
	protected JCheckBox reverseCheckBox = new JCheckBox(STRINGS[23]);
	protected JCheckBox sortCheckBox = new JCheckBox(STRINGS[37]);
	protected JButton okButton = new JButton(STRINGS[44]);
	protected JButton cancelButton = new JButton(STRINGS[47]);

	public boolean accepted = false;

	private static final String[] STRINGS;

	public boolean isAutoTime() 
	{ return autoTimeCheckBox.isSelected(); }
	public double getSpacing() 
	{ return Tools_Widget.extractDouble(spacingField, 2.0, 1.0, 100.0); }
	public boolean isChannelEnabled(int channel) 
	{ int index = channel - 1; index = Math.max(0, index); index = Math.min(channelCount - 1, index); return (channelCheckBoxes.get(index).isSelected()); }
	public double getChannelDelay(int channel) 
	{ int index = channel - 1; index = Math.max(0, index); index = Math.min(channelCount - 1, index); return (Tools_Widget.extractDouble(channelDelayFields.get(index), 1000.0, 10.0, 30000.0)); }
	public double getChannelTime(int channel) 
	{ int index = channel - 1; index = Math.max(0, index); index = Math.min(channelCount - 1, index); return (Tools_Widget.extractDouble(channelTimeFields.get(index), 1000.0, 10.0, 30000.0)); }
	public Hashtable<Integer, Boolean> getChannelEnabledMap() {
		Hashtable<Integer, Boolean> result = new Hashtable<Integer, Boolean>();
		for (int i = 0; i < channelCount; i++)
			result.put(i + 1, channelCheckBoxes.get(i).isSelected());
		return (result);
	}
	public Hashtable<Integer, Double> getChannelDelayMap() {
		Hashtable<Integer, Double> result = new Hashtable<Integer, Double>();
		for (int i = 0; i < channelCount; i++)
			result.put(i + 1, getChannelDelay(i + 1));
		return (result);
	}
	public Hashtable<Integer, Double> getChannelTimeMap() {
		Hashtable<Integer, Double> result = new Hashtable<Integer, Double>();
		for (int i = 0; i < channelCount; i++)
			result.put(i + 1, getChannelTime(i + 1));
		return (result);
	}
	public boolean isSecondaryEnabled() { return secondaryCheckBox.isSelected(); }
	public boolean isSkipEnabled() { return skipCheckBox.isSelected(); }
	public boolean isSortEnabled() { return sortCheckBox.isSelected(); }
	public boolean isReverseEnabled() { return reverseCheckBox.isSelected(); }
	public boolean isFixedVelocity() { return fixedRadio.isSelected(); }
	public double getFixedVelocity() { return Tools_Widget.extractDouble(fixedVelocityField, 20.0, 1.0, 1000.0); }
	public boolean isCorrectionEnabled() { return correctionCheckBox.isSelected(); }
	public double getMaxDelay() { return Tools_Widget.extractDouble(maxDelayField, 30.0, 5.0, 1000.0); }
	public boolean isPreviewEnabled() { return previewCheckBox.isSelected(); }

	public double getMaxOffset() { return Tools_Widget.extractDouble(maxOffsetField, 1000.0, 1.0, 20000.0); }
	public double getVelocity() { return Tools_Widget.extractDouble(velocityField, 30.0, 1.0, 100.0); }
	public double getFilterFrequency() { return Tools_Widget.extractDouble(filterFrequencyField, 1000.0, 100.0, 8000.0); }
	public double getTimeShift() { return Tools_Widget.extractDouble(timeShiftField, 0.0, 0.0, 500.0); }
	public boolean isAutoPick() { return autoPickCheckBox.isSelected(); }
	public DelayModeOption getDelayMode() { 
		if (timeModeWidget.getSelectedIndex() == 1)
			return DelayModeOption.JustUseUpholeTime;
		else if (timeModeWidget.getSelectedIndex() == 2)
			return DelayModeOption.None;
		else
			return DelayModeOption.SoftwareDeterminesBest;
	}
	public boolean isSecondOptionSelected()
	{
		try
		{ return upholeWidget.getSelectedIndex() == 1; }
		catch (Exception e)
		{ ExceptionMonitor.add(e); return false; }
	}

	public DelayTimeSettingsDialog(boolean haveHorizontalShifts, boolean haveVerticalShifts, boolean haveMoveout) {
		try {
			final JTabbedPane tabbedPane = new JTabbedPane();
			refraction = RefractionContext.getInstance();
			delayTimeModel = refraction.getDelayTimeContext();
			delayTimeOptions = delayTimeModel.getCalculator();
			getContentPane().setLayout(new BorderLayout());

			// ==================== FIRST TAB ====================
			LinearLayoutWidget controlVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			GridLayoutWidget gridLayout = controlVertical.createGridLayoutWidget(0, STRINGS[28], 0);
			gridLayout.addSimple(0, new JLabel(STRINGS[21]), maxOffsetField);
			gridLayout.addSimple(1, new JLabel(STRINGS[11]), velocityField);
			gridLayout.addSimple(2, new JLabel(""), autoTimeCheckBox);
			gridLayout.addSimple(3, new JLabel(STRINGS[35]), spacingField);

			// Channels table
			gridLayout = controlVertical.createGridLayoutWidget(0, STRINGS[10], 0);
			gridLayout.createLabel(STRINGS[5], 0, 1);
			gridLayout.createLabel(STRINGS[22], 0, 2);
			for (int i = 0, row = 1; i < channelCount; i++, row++) {
				String channelName = STRINGS[32] + String.valueOf(i + 1);
				JCheckBox checkBox = new JCheckBox(channelName);
				JTextField delayField = new JTextField(STRINGS[48]);
				JTextField timeField = new JTextField(STRINGS[6]);
				channelCheckBoxes.add(checkBox);
				channelDelayFields.add(delayField);
				channelTimeFields.add(timeField);
				gridLayout.addComponent(checkBox, row, 0);
				gridLayout.addComponent(delayField, row, 1);
				gridLayout.addComponent(timeField, row, 2);
			}

			// Secondary control subsection
			gridLayout = controlVertical.createGridLayoutWidget(0, STRINGS[46], 0);
			int secondaryRow = 0;
			gridLayout.addComponent(secondaryCheckBox, secondaryRow++, 0);
			secondaryCheckBox.setSelected(true);

			controlVertical.addStretch(10);
			tabbedPane.addTab(STRINGS[14], controlVertical);

			// ==================== SECOND TAB ====================
			LinearLayoutWidget optionsVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			LinearLayoutWidget verticalLayout = optionsVertical.createVertical(0, STRINGS[34], 0);
			verticalLayout.addComponent(skipCheckBox, 0);
			verticalLayout.addComponent(reverseCheckBox, 0);
			verticalLayout.addComponent(sortCheckBox, 0);
			skipCheckBox.setSelected(true);
			reverseCheckBox.setSelected(true);
			sortCheckBox.setSelected(true);

			gridLayout = optionsVertical.createGridLayoutWidget(0, STRINGS[9], 0);
			gridLayout.addSimple(0, new JLabel(""), autoPickCheckBox);
			gridLayout.addSimple(1, new JLabel(STRINGS[13]), timeShiftField);
			gridLayout.addSimple(2, new JLabel(STRINGS[8]), filterFrequencyField);

			optionsVertical.addComponent(previewCheckBox, 0);
			previewCheckBox.setSelected(true);

			timeModeWidget =  new RadioButtonWidget(
					LinearLayoutWidget.Direction.Vertical, STRINGS[45]
					, DelayModeOption.values()[0].Description
					, DelayModeOption.values()[1].Description
					, DelayModeOption.values()[2].Description
					);
			optionsVertical.addComponent(timeModeWidget, 0);

			upholeWidget =  new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[41], STRINGS[18], STRINGS[7]);
			optionsVertical.addComponent(upholeWidget, 0);

			JLabel label = new JLabel(STRINGS[17]);
			verticalLayout = optionsVertical.createVertical(0, STRINGS[27], 0);
			verticalLayout.addComponent(label, 0);
			verticalLayout.addHorzPair(new JLabel(STRINGS[49]), 0, correctionField, 8);

			label = new JLabel(STRINGS[19]);
			verticalLayout = optionsVertical.createVertical(0, STRINGS[30], 0);
			verticalLayout.addComponent(correctionCheckBox, 0);
			verticalLayout.addComponent(label, 0);
			verticalLayout.addHorzPair(new JLabel(STRINGS[42]), 0, maxDelayField, 8);

			verticalLayout = optionsVertical.createVertical(0, STRINGS[2], 0);
			verticalLayout.addComponent(softwareRadio, 0);
			verticalLayout.addComponent(fixedRadio, 0);
			verticalLayout.addHorzPair(new JLabel(STRINGS[31]), 0, fixedVelocityField, 5);
			radioGroup.add(fixedRadio);
			radioGroup.add(softwareRadio);
			softwareRadio.setSelected(true);
			softwareRadio.addActionListener(this);
			fixedRadio.addActionListener(this);
			fixedVelocityField.setEnabled(fixedRadio.isSelected());

			optionsVertical.addStretch(10);
			tabbedPane.addTab(STRINGS[1], optionsVertical);

			// ==================== BUTTON PANEL ====================
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(tabbedPane, STRINGS[15]);
			getContentPane().add(buttonPanel, STRINGS[26]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setTitle(STRINGS[16]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			accepted = false;
			DelayModeOption delayMode = refraction.getDelayMode();
			int index = DelayModeKind.toIndex(delayMode);
			timeModeWidget.select(index);
			correctionField.setText(Integer.toString(refraction.getCorrectionValue()));

			setVisible(true);
			super.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			fixedVelocityField.setEnabled(fixedRadio.isSelected());

			if (e.getSource() == okButton) {
				int index = timeModeWidget.getSelectedIndex();
				DelayModeOption delayMode = DelayModeKind.fromIndex(index);
				refraction.setDelayMode(delayMode);
				int value = Tools_Widget.extractInteger(correctionField, 4, 1, 11);
				refraction.setCorrectionValue(value);
				accepted = true;
				dispose();
			}
			if (e.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object arg) {
		// Intentionally empty
	}

	// Decodes the dialog's texts from two packed blocks, each with its own key
	static {
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '%';
		int position = -1;
		int key = 6;
		boolean secondPart = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 16; break;
					case 1: mask = 41; break;
					case 2: mask = 12; break;
					case 3: mask = 118; break;
					case 4: mask = 44; break;
					case 5: mask = 96; break;
					default: mask = 88; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u0004';
			position = -1;
			key = 27;
		}
		STRINGS = decoded;
	}
}
