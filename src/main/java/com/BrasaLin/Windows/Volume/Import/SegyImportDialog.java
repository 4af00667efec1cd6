package com.BrasaLin.Windows.Volume.Import;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction3;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.LabelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

//##################################################

public class SegyImportDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener
// Create import segy panel.
{
// Members.
protected JButton okButton = new JButton(strings[19]);
protected JButton cancelButton = new JButton(strings[12]);
protected VolumeNameWidget nameWidget = new VolumeNameWidget(3);
protected FileSelectorWidget fileWidget;
protected LabelWidget formatWidget = new LabelWidget(3, strings[5]);
protected JTextField pathField;
protected JButton browseButton;
protected JLabel statusLabel = new JLabel(" ");

//##################################################

public
SegyImportDialog()
// Constructor.
{
try {
	//================================================== Set layouts.

	getContentPane().setLayout(new BorderLayout());

	//================================================== Create top panel.

	// Create main layout.
	LinearLayoutWidget mainWidget =
		new LinearLayoutWidget(
			LinearLayoutWidget.Direction.Vertical, 3, null);

	// Create and add volume name widget.
	mainWidget.addComponent(nameWidget, 0);

	// Create and add format panel.
	mainWidget.addComponent(formatWidget, 0);
	formatWidget.getChangeListener().addListener(this);

	// Create and add input panel.
	mainWidget.addComponent(createInputPanel(), 0);

	// Create and add file selector panel.
	fileWidget = new FileSelectorWidget(
		false, 3, strings[10], this);
	mainWidget.addComponent(fileWidget, 10);

	// Add listener for name widget.
	nameWidget.getChangeListener().addListener(this);

	//================================================== Create bottom panel.

	LinearLayoutWidget bottomWidget =
		new LinearLayoutWidget(
			LinearLayoutWidget.Direction.Horizontal, 3, null);
	bottomWidget.addComponent(okButton, 0);
	bottomWidget.addComponent(cancelButton, 0);
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	bottomWidget.addStretch(10);

	//================================================== Add panels.

	getContentPane().add(mainWidget, strings[13]);
	getContentPane().add(bottomWidget, strings[14]);

	//================================================== Enable OK button.

	updateOkState();

	//================================================== Set other stuff.

	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	pack();
	setSize(650, getSize().height);
	setTitle(strings[8]);
	setLocationRelativeTo(null);
	updateOkState();
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

protected JComponent
createInputPanel()
// Create panel for specifying input segy.
{
try {
	//================================================== Create input panel.

	LinearLayoutWidget mainWidget = new LinearLayoutWidget(
		LinearLayoutWidget.Direction.Vertical, 3, strings[2]);

	// Create row to specify input file.
	LinearLayoutWidget linear = mainWidget.createLinearLayoutWidget(
		LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
	pathField = linear.createTextField("", null, 10);
	pathField.setEditable(false);
	browseButton = IconCatalog.addButtonToLayout(
		linear, ToolIcon.FileOpen, "", this);

	// Create row to display file status.
	linear = mainWidget.createLinearLayoutWidget(
		LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
	linear.addComponent(statusLabel, 10);

	//================================================== Return result.

	return mainWidget;
}
catch(Exception e) { ExceptionMonitor.add(e); }
return(null);
}

//##################################################

protected boolean
validatePath()
// Determine if Segy path is OK.
{
try {
	//================================================== Initialization.

	// Get path.
	String path = pathField.getText();
	statusLabel.setText(" ");

	// Determine if path is blank.
	if(path.isEmpty())
	{
		statusLabel.setForeground(Color.red);
		statusLabel.setText(strings[18]);
		return(false);
	}

	// Determine if file exists.
	if(!Tools_FileSystem.exists_file(path))
	{
		statusLabel.setForeground(Color.red);
		statusLabel.setText(strings[17]);
		return(false);
	}

	//================================================== Determine if Segy is OK.

	// Create Segy.
	Segy_Dictionary segy = new Segy_Dictionary();
	segy.setOpenFileName(path);

	// Determine if Segy file is open-able.
	if(!segy.isFileNameValid())
	{
		statusLabel.setForeground(Color.red);
		statusLabel.setText(strings[3]);
		return(false);
	}

	// Determine if Segy is OK.
	boolean postStack =
		formatWidget.getValue().equalsIgnoreCase(strings[0]);
	if(!segy.isValidPostStack(postStack))
	{
		statusLabel.setForeground(Color.red);
		statusLabel.setText(segy.errorMessage);
		return(false);
	}

	//================================================== Return result.

	statusLabel.setForeground(Color.blue);
	statusLabel.setText(strings[11]);
	return(true);
}
catch(Exception e) { ExceptionMonitor.add(e); }
return(false);
}

//##################################################

public void
showDialog()
// Show dialog and exit when closed.
{
try {
	//================================================== Show dialog.

	setVisible(true);
	requestFocus();
	updateOkState();
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

protected boolean
updateOkState()
// Enable or disable OK button, and return resulting state.
{
try {
	//================================================== Initialization.

	// Clear status label and disable OK button.
	statusLabel.setText(" ");
	okButton.setEnabled(false);

	//================================================== Check name, path, and segy.

	boolean okState = true;

	// Determine if name is OK.
	if(!nameWidget.validateName())
	{ okState = false; }

	// Determine if path is OK.
	if(!validatePath())
	{ okState = false; }

	// Determine if Segy is OK.
	Segy segy = new Segy();
	String path = fileWidget.getPath();
	segy.setFileName(path);

	// Determine if Segy file is open-able.
	if(!segy.isFileOK())
	{ okState = false; }

	//================================================== Return result.

	okButton.setEnabled(okState);
	return(okState);
}
catch(Exception e) { ExceptionMonitor.add(e); }
return(false);
}

//##################################################

@Override
public void
handleGenericObjectListener(Object sender, Object eventData)
{
try {
	updateOkState();
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

@Override
public void
actionPerformed(ActionEvent e)
{
try {
	//================================================== Browse button.

	if(e.getSource() == browseButton)
	{
		// Create filter.
		FileNameExtensionFilter filter =
			new FileNameExtensionFilter(strings[6], Segy_Dictionary.fileExtensions);

		// Get file name from dialog.
		String selected = Tools_Chooser.getFileName(strings[9], filter);
		if(selected == null) return;

		// Set selected file name.
		pathField.setText(selected);
		updateOkState();
	}

	//================================================== OK button.

	if(e.getSource() == okButton)
	{
		if(!updateOkState()) return;

		// Create action.
		SegyImportAction3 action = new SegyImportAction3();
		String subDirectory =
			VolumeManager.getInstance().getSubDirectory();

		// Fill in action.
		action.parameters.string_put(strings[16], formatWidget.getValue());
		action.parameters.string_put(strings[15], subDirectory);
		action.parameters.string_put(strings[7], nameWidget.getEnteredName());
		action.parameters.string_put(strings[4], pathField.getText());
		action.parameters.string_put(strings[1], fileWidget.getPath());

		// Process action.
		VolumeManager.getInstance().addAction(action);

		// Delete this dialog.
		dispose();
	}

	//================================================== Cancel button.

	if(e.getSource() == cancelButton)
	{ dispose(); }
}
catch(Exception exception) { ExceptionMonitor.add(exception); }
}

//##################################################

private final static String[] strings;

static
// Decode string table.
{
	String[] decoded = new String[20];
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\u0002';
	int index = -1;
	outer:
	while(true)
	{
		int key = 93;
		index++;
		if(dataLength == 0) { strings = decoded; break outer; }
		String chunk = data.substring(index, index + chunkLength);
		int phase = -1;
		while(true)
		{
			char[] chars = chunk.toCharArray();
			for(int pos = 0; pos < chars.length; pos++)
			{
				int mask;
				switch(pos % 7)
				{
					case 0: mask = 88; break;
					case 1: mask = 76; break;
					case 2: mask = 102; break;
					case 3: mask = 100; break;
					case 4: mask = 71; break;
					case 5: mask = 7; break;
					default: mask = 118; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			String value = new String(chars).intern();
			decoded[count++] = value;
			index += chunkLength;
			if(phase == 0)
			{
				if(index >= dataLength)
				{
					strings = decoded;
					break outer;
				}
				chunkLength = data.charAt(index);
			}
			else
			{
				if(index < dataLength)
				{
					chunkLength = data.charAt(index);
					continue outer;
				}
				data = "";
				dataLength = "".length();
				chunkLength = '&';
				index = -1;
			}
			key = 74;
			index++;
			chunk = data.substring(index, index + chunkLength);
			phase = 0;
		}
	}
}

//##################################################
}

//###################################################################################
