/*
 * Edits the project's delay-time settings: mode and kind as radio buttons, delay and correction
 * values as text fields, and a read-only label listing the refractor layers and their start
 * offsets. load copies the project's settings into the widgets, and apply writes the widgets back
 * to the project and then calls load. The Reload button, a change of picks and a change of project
 * version also call load, so any edits not yet applied are overwritten.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The delay-time settings of the project in one panel: the delay mode (TimeModeDialog), the delay kind and
 * value (DelayValueDialog), the correction value, and the start offsets of the refractor layers (PicksDialog).
 * Apply keeps the settings in the project; the panel shows them anew when the picks change.
 */
public class DelayTimeSettingsView extends LinearLayoutWidget implements ApplicationFrame, ActionListener, Messenger.Listener
{
	public DelayTimeSettingsView()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			DelayModeKind.DelayModeOption[] modes = DelayModeKind.DelayModeOption.values();
			// Only the first three modes are offered, and a button's position is its index for
			// toIndex and fromIndex.
			modeWidget = new RadioButtonWidget(Direction.Vertical, "Delay mode", modes[0].Description, modes[1].Description, modes[2].Description);
			addComponent(modeWidget, 0);
			DelayKindSetting.DelayKindOption[] kinds = DelayKindSetting.DelayKindOption.values();
			// In the same way, only the first three kinds are offered.
			kindWidget = new RadioButtonWidget(Direction.Vertical, "Delay kind", kinds[0].Description, kinds[1].Description, kinds[2].Description);
			addComponent(kindWidget, 0);
			// The ranges in these labels match the bounds that apply passes when it reads the
			// fields.
			addHorzPair(new JLabel("Delay value (100 .. 12000)"), 0, valueField, 1);
			addHorzPair(new JLabel("Correction value (1 .. 11)"), 0, correctionField, 1);
			addComponent(layerLabel, 0);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			applyButton = buttons.createButton("Apply", this, 0);
			reloadButton = buttons.createButton("Reload", this, 0);
			buttons.addStretch(10);
			addStretch(10);
			// load runs before the messenger listener is added, and needs the radio widgets
			// created above.
			load();
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the project's settings */
	public void load()
	{
		RefractionContext context = RefractionContext.getInstance();
		// The mode is shown by its index, which is the same mapping that apply reverses with
		// fromIndex.
		modeWidget.select(DelayModeKind.toIndex(context.getDelayMode()));
		kindWidget.select(DelayKindSetting.toIndex(context.getDelayKind()));
		valueField.setText(Double.toString(context.getDelayValue()));
		correctionField.setText(Integer.toString(context.getCorrectionValue()));
		DelayTimeCalculator calculator = context.getDelayTimeContext().getCalculator();
		// For example, two layers with offsets a and b give "Layers: 2, from offsets a, b"; layers
		// are numbered from 1 to count.
		StringBuilder text = new StringBuilder("Layers: " + calculator.count());
		for (int layer = 1; layer <= calculator.count(); layer++)
			text.append(layer == 1 ? ", from offsets " : ", ").append(calculator.getStartOffset(layer));
		layerLabel.setText(text.toString());
	}

	/** Keeps the settings shown in the project */
	public void apply()
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setDelayMode(DelayModeKind.fromIndex(modeWidget.getSelectedIndex()));
		context.setDelayKind(DelayKindSetting.fromIndex(kindWidget.getSelectedIndex()));
		// The value is read with 5000.0 and the 100 to 12000 range shown in the label.
		context.setDelayValue(Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0));
		// The correction is read with 4 and the 1 to 11 range shown in the label.
		context.setCorrectionValue(Tools_Widget.extractInteger(correctionField, 4, 1, 11));
		// Loading again shows the values as the project now holds them, not as they were typed.
		load();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Each source is tested on its own; only one can match a given event.
			if (e.getSource() == applyButton)
				apply();
			if (e.getSource() == reloadButton)
				load();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			// The layer label depends on the picks, so a change of picks reloads the whole panel,
			// fields included.
			if (message == Messenger.Message.PicksChanged || message == Messenger.Message.ProjectVersionChanged)
				load();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time settings";
	}

	@Override
	public String getTooltip()
	{
		return "Delay mode, kind and value, correction and layers of the project";
	}

	@Override
	public String getHeading()
	{
		return "Delay-time settings";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}

	/**
	 * The radio widgets are created in the constructor, and load and apply expect them to be
	 * there.
	 */
	protected RadioButtonWidget modeWidget;
	protected RadioButtonWidget kindWidget;
	protected final JTextField valueField = new JTextField();
	protected final JTextField correctionField = new JTextField();
	protected final JLabel layerLabel = new JLabel();
	/**
	 * The buttons are compared by identity in actionPerformed.
	 */
	protected JButton applyButton;
	protected JButton reloadButton;
}
