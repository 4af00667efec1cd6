package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**Used to choose a file on the file system.
 */
public class FileChooserField implements DocumentListener, ActionListener{
	/**The listeners.*/
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	/**The text field.*/
	public JTextField textField = new JTextField();
	/**The label.*/
	public JLabel label = new JLabel();
	/**The browse button.*/
	public JButton browseButton = new JButton(browseLabel);
	
	/**The reference to a boolean if the field needs to check whether path exists or not when updated.*/
	public boolean checkEnabled = true;
	
	/**The color to use when the path is invalid.*/
	protected Color invalidColor = new Color(255, 200, 200);

	private final static String browseLabel;

	//Decodes the encoded button label.
	static{
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++){
			int mask;
			switch (index % 7){
			case 0: mask = 63; break;
			case 1: mask = 28; break;
			case 2: mask = 78; break;
			case 3: mask = 33; break;
			case 4: mask = 12; break;
			case 5: mask = 17; break;
			default: mask = 27; break;
			}
			chars[index] = (char) (chars[index] ^ (110 ^ mask));
		}
		browseLabel = new String(chars).intern();
	}

	public FileChooserField(
			GridLayoutWidget grid,
			int row,
			String labelText,
			GenericObjectListener.Listener listener){
		
		try{
			label.setText(labelText);
			grid.addSimple(row, label, textField, browseButton, 0, 10, 0);
			textField.getDocument().addDocumentListener(this);
			browseButton.addActionListener(this);
			
			listeners.addListener(listener);
			
			updateValidity();
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**@return The listeners.*/
	public GenericObjectListener getListeners(){
		return listeners;
	}
	
	/**@return A boolean if the current path is valid.*/
	public boolean isPathValid(){
		try{
			String path = textField.getText();
			return Tools_FileSystem.exists_file(path);
		}catch (Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
		
	//ActionListener interface overrides
	//**************************************************************************
	public void actionPerformed(ActionEvent e){
		try{
			Object source = e.getSource();
			
			if (source == browseButton){
				String path = Tools_Chooser.getFileName();
				if (path != null)
					textField.setText(path);
			}
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		
		
	}
	
	/**Update the color of the text field background depending on if the path is valid or not.*/
	protected void updateValidity(){
		try{
			if (!checkEnabled){
				textField.setBackground(Color.white);
				return;
			}
			
			boolean pathValid = isPathValid();
			if (!pathValid)
				textField.setBackground(invalidColor);
			
			else
				textField.setBackground(Color.white);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void insertUpdate(DocumentEvent e) {
		try{
			updateValidity();
			listeners.broadcast(this, null);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	public void removeUpdate(DocumentEvent e){
		try{
			updateValidity();
			listeners.broadcast(this, null);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	public void changedUpdate(DocumentEvent e){
		try{
			updateValidity();
			listeners.broadcast(this, null);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	//**************************************************************************
	

}
