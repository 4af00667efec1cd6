package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ExportShotTimes;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog used to export shot times
 */
public class ExportDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener {

	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] decoded = new String[23];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u000b';
		int pos = -1;
		outer: while (true) {
			int key = 73;
			pos++;
			if (encodedLength == 0) { STRINGS = decoded; break outer; }
			String part = encoded.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int partKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentStage) {
						case 0:
							decoded[count++] = value;
							if ((pos += partLength) < encodedLength) {
								partLength = encoded.charAt(pos);
								break;
							}
							STRINGS = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += partLength) < encodedLength) {
								partLength = encoded.charAt(pos);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							partLength = '\u0019';
							pos = -1;
							break;
						}
						key = 52;
						pos++;
						part = encoded.substring(pos, pos + partLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 57;
						break;
					}
					chars[index] = (char) (current ^ (partKey ^ mask));
					index++;
				}
			}
		}
	}

	protected JButton okButton = new JButton(STRINGS[0]);
	protected JButton cancelButton = new JButton(STRINGS[1]);
	protected JTextField firstValueField = new JTextField(
			STRINGS[10]);
	protected JTextField secondValueField = new JTextField(
			STRINGS[12]);
	protected JTextField thirdValueField = new JTextField(
			STRINGS[5]);
	protected JTextField fourthValueField = new JTextField(
			STRINGS[11]);
	protected JTextField fifthValueField = new JTextField(
			STRINGS[6]);
	protected JTextField pathField = new JTextField("");
	protected FileSelectorWidget parameterWidget;
	protected JButton browseButton;

	protected Range_Double rangeValues;

	public ExportDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());

			// Get the range of times
			rangeValues = ColumnChecks.rangeFor(STRINGS[14],
					true, true);
			// get the time min and max
			double min = rangeValues.rangeMin();
			String sMin = Integer.toString((int) rangeValues.rangeMin());
			String sMax = Integer.toString((int) rangeValues.rangeMax());
			String rangeText = sMin + STRINGS[13]
					+ sMax;

			// Create a linear layout object that will group all the components
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			// add a label stating the purpose of this dialog
			JLabel purpose = mainLayout.createLabel(
					STRINGS[4], 0, 0);
			purpose.setForeground(Color.blue);

			// create a grid layout widget that contains all the text fields
			GridLayoutWidget group = mainLayout
					.createGridLayoutWidget(
							3,
							STRINGS[9], 0);
			int row = 0;
			group.addSimple(
					row++,
					new JLabel(
							STRINGS[22]),
					firstValueField);
			group.addSimple(row++,
					new JLabel(STRINGS[8]), new JLabel(rangeText));

             group.addSimple(row++,
          					new JLabel(STRINGS[21]), fourthValueField);

			
						group.addSimple(row++,
							new JLabel(
							STRINGS[18]), secondValueField);
			
	           group.addSimple(row++,
		                        new JLabel(STRINGS[17]), fifthValueField);



			group.addSimple(
					row++,
					new JLabel(
							STRINGS[3]),
					thirdValueField);

			fourthValueField.setText(Double.toString(min - 200));
			fifthValueField.setText(Double.toString(min - 800));

			LinearLayoutWidget exportPath = mainLayout
					.createHorizontal(3, STRINGS[7], 0);
			exportPath.addComponent(pathField, 10);
			pathField.setEnabled(false);
			browseButton = exportPath.createButton(STRINGS[19],
					this, 0);


			// create another layout object that is meant for the OK and Cancel
			// buttons
			LinearLayoutWidget buttons = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);

			// Add the button action listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Add a bit of stretch that will keep the button from spreading out
			buttons.addStretch(10);

			getContentPane().add(mainLayout, STRINGS[16]);
			getContentPane().add(buttons, STRINGS[15]);

			Tools_FontChanger.changeSizeOfFont(buttons, -2, null, true);
			Tools_FontChanger.changeSizeOfFont(mainLayout, -2, null, true);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();

			// set the width of the dialog, keeping the packed height
			Dimension dialogSize = new Dimension(400, getSize().height);
			setSize(dialogSize);

			setTitle(STRINGS[20]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean canClose() {
		return true;
	}

	public void handleGenericObjectListener(Object sender, Object theEvent) {
	}

	@Override
	public void actionPerformed(ActionEvent entry) {
		try {
			if (entry.getSource() == browseButton) {
				String file = Tools_Chooser
						.getSaveFileName(STRINGS[2]);
				if (file == null)
					return;

				pathField.setText(file);
				return;
			}

			if (entry.getSource() == okButton) {

				RefractionContext context = RefractionContext.getInstance();

				// Minimum of the time range
				double min = rangeValues.rangeMin();

				// Save and export the values
				ExportShotTimes export = new ExportShotTimes();
			

				export.applyDelay = true;
				export.firstDelay = Tools_Widget.extractDouble(firstValueField, 3000.0, 300.0, 10000.0);
				export.secondDelay = Tools_Widget.extractDouble(secondValueField, 6000.0, export.firstDelay + 300.0,
						export.firstDelay + 10000.0);
				export.thirdDelay = Tools_Widget.extractDouble(thirdValueField, 8000.0, export.secondDelay + 300.0,
						export.secondDelay + 10000.0);
				export.referenceTime = Tools_Widget.extractDouble(fourthValueField, -2000.0, min - 2000.0, min - 100.0);
				export.windowStart = Tools_Widget.extractDouble(fifthValueField, -4000.0, export.referenceTime - 2000.0, export.referenceTime - 100.0);
				export.outputPath = pathField.getText();
				if (export.outputPath.isEmpty())
					return;

				
				context.runAction(export);
				dispose();
			}

			if (entry.getSource() != cancelButton)
				return;
			dispose();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}
}
