package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The further items of the delay-time menu, built into it where DelayTimeMenu makes the section: the delay
 * options and the delay-time settings dialogs, the refractor velocities and the profile check panel
 * (DelayTimePanel2, opened by class name).
 */
public class DelayTimeMenuSection implements ActionListener
{
	public DelayTimeMenuSection(JMenu menu)
	{
		try
		{
			optionsItem = add(menu, "Delay options...");
			settingsItem = add(menu, "Delay-time settings...");
			velocityItem = add(menu, "Refractor velocities...");
			profileItem = add(menu, "Delay-time profile");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem add(JMenu menu, String label)
	{
		JMenuItem item = new JMenuItem(label);
		menu.add(item);
		item.addActionListener(this);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == optionsItem)
				new DelayTimeOptionsDialog().showDialog();
			if (e.getSource() == settingsItem)
				new DelayTimeSettingsDialog(false, false, false).showDialog();
			if (e.getSource() == velocityItem)
				new VelocityInputDialog();
			if (e.getSource() == profileItem)
				SharedApplicationData.singleton().getComponentManager().showComponent(DelayTimePanel2.class.getName(), null, null, true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem optionsItem;
	protected JMenuItem settingsItem;
	protected JMenuItem velocityItem;
	protected JMenuItem profileItem;
}
