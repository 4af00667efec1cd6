package com.BrasaLin.Windows.Segy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected FileSelectorWidget inputFileWidget, outputFileWidget;
	protected JTextField headerIndexField, lowerBoundField, upperBoundField;
	protected JLabel statusLabel;
	protected JButton okButton, cancelButton;
	
	public HeaderFilterDialog()
	{
		super();
		
		headerIndexField = new JTextField(textTable[16]);
		lowerBoundField = new JTextField(textTable[9]);
		upperBoundField = new JTextField(textTable[12]);
		statusLabel = new JLabel("");
		
		try
		{
			inputFileWidget = new FileSelectorWidget(false, 3, textTable[13], this);
			outputFileWidget = new FileSelectorWidget(false, 3, textTable[5], this);
			outputFileWidget.makeEditable();
			
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			layout.addComponent(inputFileWidget, 0);
			layout.addComponent(outputFileWidget, 0);
			
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, textTable[2], 0);
			grid.addSimple(0, new JLabel(textTable[8]), headerIndexField);
			grid.addSimple(1, new JLabel(textTable[10]), lowerBoundField);
			grid.addSimple(2, new JLabel(textTable[7]), upperBoundField);
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttons.createButton(textTable[3], this, 0);
			cancelButton = buttons.createButton(textTable[11], this, 0);
			buttons.addComponent(statusLabel, 10);
			
			getContentPane().add(layout, textTable[17]);
			getContentPane().add(buttons, textTable[6]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			pack();
			setSize(850, getSize().height);
			setTitle(textTable[15]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object arg)
	{
		
	}
	
	public boolean saveFilteredHeader()
	{
		try
		{
			String inputPath, outputPath;
			int index, lower, upper;
			Segy segyFile;
			
			inputPath = inputFileWidget.getPath();
			outputPath = outputFileWidget.getPath();
			statusLabel.setForeground(Color.RED);
			
			if (Tools_FileSystem.exists_file(inputPath) == false)
			{
				statusLabel.setText(textTable[4]);
				return false;
			}
			
			segyFile = new Segy();
			segyFile.setFileName(inputPath);
			
			if (segyFile.isFileOK() == false)
			{
				statusLabel.setText(textTable[14]);
				return false;
			}

			if (Tools_FileSystem.exists_file(outputPath) == true)
			{
				statusLabel.setText(textTable[0]);
				return false;
			}
			
			if (inputPath.equalsIgnoreCase(outputPath) == true)
			{
				statusLabel.setText(textTable[1]);
				return false;
			}
			
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0, 0, 1000, 30);
			
			index = Tools_Widget.extractInteger(headerIndexField, 1, 1, 237);
			lower = Tools_Widget.extractInteger(lowerBoundField, 1, -9999999, 999999999);
			upper = Tools_Widget.extractInteger(upperBoundField, 1, -9999999, 999999999);
			
			segyFile.outputHeaderFilteredVersion(outputPath, index - 1, lower, upper);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton)
			{
				if (saveFilteredHeader() == false) { return; }
				
				dispose();
			}
			
			if (event.getSource() == cancelButton) { dispose(); }
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final int[] TEXT_MASK = { 15, 90, 47, 118, 124, 120, 17 };
	
	private static final String[] textTable;
	
	static
	{
		textTable = new String[18];
		int count = decodeTextTable("", '\u001a', 54, 0);
		decodeTextTable("", '\u0002', 98, count);
	}
	
	// Each packed string holds XOR-masked chunks; every chunk after the first is preceded by its length as a char.
	private static int decodeTextTable(String packed, int firstLength, int key, int count)
	{
		int length = firstLength;
		int pos = 0;
		
		while (true)
		{
			if (packed.length() == 0) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				chars[n] = (char) (chars[n] ^ (key ^ TEXT_MASK[n % 7]));
			}
			textTable[count++] = new String(chars).intern();
			
			pos += length;
			if (pos >= packed.length()) { return count; }
			
			length = packed.charAt(pos);
			pos++;
		}
	}
}
