package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A radio button widget
 *
 */
public class RadioButtonWidget extends LinearLayoutWidget
			implements ActionListener {

	/** The listeners */
	protected GenericObjectListener listeners =
			new GenericObjectListener();
	
	/**
	 * Get the listeners
	 * @return The listeners
	 */
	public GenericObjectListener getListeners() {
		return listeners;
	}
	
	/** The buttons */
	protected ArrayList<JRadioButton> buttons;
	
	/** The group */
	protected ButtonGroup group;

	/**
	 * Constructor
	 * @param orientation Horizontal or vertical?
	 * @param groupLabel The label for the group
	 * @param labels The button labels
	 */
	public RadioButtonWidget(Direction orientation, String groupLabel,
			String... labels) {
		super(orientation, 0, groupLabel);

		buttons = new ArrayList<JRadioButton>();
		group = new ButtonGroup();
		
		try {
			for(String label : labels) {
				JRadioButton button = new JRadioButton(label);
				addComponent(button, 0);
				button.addActionListener(this);
				group.add(button);
				buttons.add(button);
			}
			
			buttons.get(0).setSelected(true);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Select the given choice
	 * @param index The selected index
	 */
	public void select(int index) {
		try {
			buttons.get(index).setSelected(true);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Get the currently selected choice
	 * @return The selected index
	 */
	public int getSelectedIndex() {
		try {
			for(int i = 0; i < buttons.size(); i++) {
				if(buttons.get(i).isSelected()) {
					return i;
				}
			}
			
			return 0;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			listeners.broadcast(this, null);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
