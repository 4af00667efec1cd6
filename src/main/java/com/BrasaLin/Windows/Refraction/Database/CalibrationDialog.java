package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Lets the user enter three calibration points, fits a linear function of the
 * two table columns to them and writes the result into the selected column of
 * the shot and receiver tables.
 */
@SuppressWarnings("serial")
public class CalibrationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

	protected RefractionContext session; 
	
	protected JButton closeButton;
	protected JButton applyButton;
	
	protected ComboStringListWrapper fieldCombo; 
	
	protected ArrayList<JTextField> firstFields;
	protected ArrayList<JTextField> secondFields;
	protected ArrayList<JTextField> thirdFields;

	private static final String[] STRINGS;

	// Decodes the dialog's texts
	static {
		String[] decoded = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true) {
			int key = 62;
			position++;
			if (encodedLength == 0) { STRINGS = decoded; break outer; }
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = remaining;
					if (remaining <= charIndex) {
						String text = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentStage) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 73;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char[] target = buffer;
					int mixKey = currentKey;
					int targetIndex = charIndex;
					char original = target[targetIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 53;
							break;
						case 1:
							mask = 95;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 82;
							break;
						case 4:
							mask = 82;
							break;
						case 5:
							mask = 80;
							break;
						default:
							mask = 126;
							break;
					}
					target[targetIndex] = (char) (original ^ (mixKey ^ mask));
					charIndex++;
				}
			}
		}
	}

	/**
	 * Builds and shows the dialog.
	 */
	public CalibrationDialog()
	{		
		super();
		
		closeButton = new JButton(STRINGS[24]);
		applyButton = new JButton(STRINGS[29]);
		
		fieldCombo = new ComboStringListWrapper(); 
		
		firstFields = new ArrayList<JTextField>(); 
		secondFields = new ArrayList<JTextField>(); 
		thirdFields = new ArrayList<JTextField>(); 
		
		try {
			
			session = RefractionContext.getInstance(); 
			ParameterTree pt = session.getParameters().ParameterTree_get(STRINGS[15]); 
			
			//Create layout 
			getContentPane().setLayout(new BorderLayout()); 
			
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);  
			
			LinearLayoutWidget layout2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[26], 0); 
			layout2.addComponent(fieldCombo, 0); 
			fieldCombo.listener().addListener(this); 
			
			GridLayoutWidget layout3 = layout.createGridLayoutWidget(3, 0);  
			for (int i=0; i<3; i++) {
				JLabel label = new JLabel(STRINGS[17] + String.valueOf(i + 1)); 
				JTextField firstField = new JTextField(""); 
				JTextField secondField = new JTextField(""); 
				JTextField thirdField = new JTextField(""); 
				
				layout3.addSimple(i, label, firstField, secondField, thirdField);
				firstFields.add(firstField); 
				secondFields.add(secondField); 
				thirdFields.add(thirdField); 
				
				firstField.setText(pt.string_get(STRINGS[5] + String.valueOf(i), "")); 
				secondField.setText(pt.string_get(STRINGS[10] + String.valueOf(i), "")); 
				thirdField.setText(pt.string_get(STRINGS[8] + String.valueOf(i), "")); 
			}
			
			LinearLayoutWidget layout4 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);  
			layout4.addStretch(10);
			layout4.addComponent(applyButton, 0);
			layout4.addComponent(closeButton, 0);
			layout4.addStretch(10);
			
			//Add actionlisteners
			applyButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			//Add the layouts to the main frame
			getContentPane().add(layout, STRINGS[21]);
			getContentPane().add(layout4, STRINGS[18]);
			
			//Pack and center the frame
     		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
     		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			
			refreshFieldList(); 

			setTitle(STRINGS[12]);       
	        setLocationRelativeTo(null); 
	        setVisible(true);
	        requestFocus();
	        
		} catch (Exception e) {

			ExceptionMonitor.add(e);  
		}
	}
	
	protected void refreshFieldList()
	{
		try {	
			
			boolean isStaticCorrections = true;
			boolean isShots = true; 
			
			ArrayList<String> fieldList = null; 
			if (isShots && !isStaticCorrections)
				fieldList = getDatabase().getColumnNames(STRINGS[20]);
			else if (!isShots && isStaticCorrections)
				fieldList = getDatabase().getColumnNames(STRINGS[27]);
			else if (isShots && isStaticCorrections)
				fieldList = getDatabase().intersectColumns(STRINGS[19], STRINGS[3]);
			
			fieldCombo.setEnabled(fieldList != null); 
				
			ArrayList<String> columnsToSkip = new ArrayList<String>(); 
			columnsToSkip.add(STRINGS[1]);
			columnsToSkip.add(STRINGS[9]);
			columnsToSkip.add(STRINGS[25]);
			columnsToSkip.add(STRINGS[23]);
			columnsToSkip.add(STRINGS[16]);
			columnsToSkip.add(STRINGS[6]); 
			columnsToSkip.add(STRINGS[11]); 
			columnsToSkip.add(STRINGS[28]);
			columnsToSkip.add(STRINGS[0]); 
			
			if (fieldList != null) {
				for (String column : columnsToSkip) {
					if (fieldList.contains(column))
						fieldList.remove(column);
				}
				
				fieldCombo.setStringArray(fieldList);
			}
				
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Saves information to the parameter tree
	 */
	protected void saveValues()
	{
		try {
			
			ParameterTree pt = session.getParameters().ParameterTree_get(STRINGS[13]);
			
			for (int i=0; i<3; i++) {
				pt.string_put(STRINGS[4] + String.valueOf(i), firstFields.get(i).getText()); 
				pt.string_put(STRINGS[22] + String.valueOf(i), secondFields.get(i).getText()); 
				pt.string_put(STRINGS[2] + String.valueOf(i), thirdFields.get(i).getText()); 
			}
			
			session.saveParameters();
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean applyCalibration()
	{
		try {
			
			//Fit the calibration to the entered points 
			PlaneFit fit = new PlaneFit(); 
			
			for (int i=0; i<3; i++) {
				double a = Double.valueOf(firstFields.get(i).getText()); 
				double b = Double.valueOf(secondFields.get(i).getText()); 
				double c = Double.valueOf(thirdFields.get(i).getText());
				fit.addPoint(a, b, c);
			}
			
			fit.solve();
		
			String columnStr = fieldCombo.getSelectedString(); 
			
			//Update shot and receiver tables
			for (int y=0; y<=1; y++) {
				
				Table_Abstract table = session.shotTable(); 
				if (y == 1)
					table = session.receiverTable(); 
				
				int sColIndex = table.column_indexOfColumn(STRINGS[14]); 
				int rColIndex = table.column_indexOfColumn(STRINGS[7]); 
				int lColIndex = table.column_indexOfColumn(columnStr); 
				
				for (int k=0; k<table.row_count(); k++) {
					double sorx = table.getDouble(k, sColIndex); 
					double recx = table.getDouble(k, rColIndex); 
					
					double stat = fit.a * sorx + fit.b * recx + fit.c; 
					table.putDouble(k, lColIndex, stat); 
				}
				
			}
			
			DatabaseConnection db = session.getDatabase();			
			db.updateRows(session.shotTable(), columnStr);
			db.updateRows(session.receiverTable(), columnStr);
			
			session.notifyDataChanged();
					
			return true;
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
			
			try {

				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} 
			catch (Exception e1) {

		  		ExceptionMonitor.add(e1);
			}
			
			return false; 
		}
	}
	
	protected DatabaseConnection getDatabase()
	{
		try {
			
			return RefractionContext.getInstance().getDatabase(); 
			
		} catch (Exception e) {

			ExceptionMonitor.add(e); 
		}
		
		return null; 
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object listenerContext) {
		
		try {
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		try {

			// Apply button
			if (ae.getSource() == applyButton) {

				saveValues();
				if (!applyCalibration())
					return; 

				dispose();
			}

			// Close button
			else if (ae.getSource() == closeButton) {
				
				saveValues();
				dispose();
			}
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}	
	}

}
