/*
 * A name-entry widget that checks a proposed volume name and shows the target path and a status
 * message. Every edit to the name field runs validateName and then broadcasts to the change
 * listeners; SegyImportDialog subscribes to these to recompute its OK button. validateName can
 * also be called directly, and it returns the same verdict it displays.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeManager;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//##################################################

public class VolumeNameWidget extends GridLayoutWidget
	implements DocumentListener
// Specifies a volume name.
{
// Members.
protected GenericObjectListener changeListeners =
	new GenericObjectListener();
/**
 * This widget registers itself as the field's document listener in the constructor, so every
 * insert, removal or attribute change revalidates the name.
 */
protected JTextField nameField = new JTextField("");
protected JLabel messageLabel = new JLabel("", SwingConstants.LEFT);
/**
 * This label is set only once a name passes the length, character and leading-digit checks, so
 * after a later failing edit it keeps the last path shown.
 */
protected JLabel pathLabel = new JLabel("", SwingConstants.LEFT);

//##################################################

public
VolumeNameWidget(int size)
// Constructor.
{
super(size, strings[0]);
try {
	//================================================== Initialization.

	nameField.getDocument().addDocumentListener(this);
	int row = 0;

	//================================================== Name row.

	addComponent(new JLabel(strings[7]), row, 0, 0.0, 0.0);
	addComponent(nameField, row, 1, 0.0, 10.0);
	row++;

	//================================================== Message row.

	addComponent(new JLabel(strings[5]), row, 0);
	addComponent(messageLabel, row, 1, 1.0, 10.0);
	row++;

	//================================================== Volume path row.

	addComponent(new JLabel(strings[1]), row, 0, 0.0, 0.0);
	addComponent(pathLabel, row, 1, 1.0, 10.0);
	// Makes the path label's font two steps smaller than the other labels.
	Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
	row++;

	//================================================== Make sure name is valid.

	validateName();
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

public GenericObjectListener getChangeListener()
{ return(changeListeners); }

//##################################################

public String
getEnteredName()
// Return entered name.
{ return(nameField.getText()); }

//##################################################

public boolean
validateName()
// Determine if entered name is valid
{
//================================================== Initialization.

int[] savedValues = getSharedValues();

try {
	// The checks run in a fixed order, and the first failure sets a red message and returns false.
	// For example, "ab" fails the three-character minimum, and "3dvol" passes the length and
	// character checks but fails the leading-digit test.
	String volumeName = nameField.getText();
	messageLabel.setText("");

	//================================================== Run tests.

	// Determine if volume name is too short.
	if(volumeName.length() < 3)
	{
		messageLabel.setForeground(Color.red);
		messageLabel.setText(strings[2]);
		return(false);
	}

	// Determine if name contains weird characters.
	if(!Tools_Strings.isAlphaNumeric(volumeName, true, false))
	{
		messageLabel.setForeground(Color.red);
		messageLabel.setText(strings[6]);
		return(false);
	}

	// Determine if name starts with number.
	if(Tools_Strings.startsWithNumber(volumeName))
	{
		messageLabel.setForeground(Color.red);
		messageLabel.setText(strings[4]);
		return(false);
	}

	// Get sub-directory.
	String subDirectory =
		VolumeManager.getInstance().getSubDirectory();

	// Show path of desired volume.
	String path = subDirectory + "" + volumeName;
	// The path is the manager's sub-directory followed directly by the name, with nothing inserted
	// between them.
	pathLabel.setText(path);

	// Volume path already exists.
	if(Tools_FileSystem.exists_path(path))
	{
		// An existing file-system entry at that path means the new volume would collide with it,
		// so the name is rejected.
		messageLabel.setForeground(Color.red);
		messageLabel.setText(strings[8]);
		return(false);
	}

	//================================================== Everything is fine.

	messageLabel.setForeground(Color.blue);
	// Blue text marks the only path that returns true.
	messageLabel.setText(strings[9]);
	return(true);
}
catch(Exception exception)
{
	// Any exception shows a generic message and returns false, so callers treat the name as
	// invalid rather than half-checked.
	ExceptionMonitor.add(exception);
	messageLabel.setText(strings[3]);
	if(savedValues != null)
	{ RefractionContext.setState(new int[2]); }
	return(false);
}
}

//##################################################

@Override
public void
insertUpdate(DocumentEvent event)
{
try {
	// Validation runs before the broadcast, so listeners that read the message label or call
	// validateName see the state for the current text.
	validateName();
	changeListeners.broadcast(this, null);
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

@Override
public void
removeUpdate(DocumentEvent event)
{
try {
	// Removals follow the same validate-then-notify order as insertions.
	validateName();
	changeListeners.broadcast(this, null);
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

@Override
public void
changedUpdate(DocumentEvent event)
{
try {
	// Attribute changes are handled the same way, so every kind of document event leads to one
	// broadcast.
	validateName();
	changeListeners.broadcast(this, null);
}
catch(Exception e) { ExceptionMonitor.add(e); }
}

//##################################################

private static int[] sharedValues;
public static void setSharedValues(int[] values)
{ sharedValues = values; }
public static int[] getSharedValues()
{ return(sharedValues); }

//##################################################

private final static String[] strings;

static
// Decode string table.
{
	// The table holds ten entries used for labels and messages. The characters of each chunk are
	// XORed with the current key combined with one of seven masks chosen by character position.
	String[] decoded = new String[10];
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\n';
	setSharedValues(null);
	int index = -1;
	outer:
	while(true)
	{
		int key = 2;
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
					case 0: mask = 110; break;
					case 1: mask = 124; break;
					case 2: mask = 74; break;
					case 3: mask = 99; break;
					case 4: mask = 106; break;
					case 5: mask = 95; break;
					default: mask = 118; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			String value = new String(chars).intern();
			decoded[count++] = value;
			// After a chunk is used, the index moves past it, and the character there gives the
			// length of the next chunk.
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
				// When the first data segment runs out, decoding moves to a second segment with
				// its own starting chunk length and, below, a different key.
				data = "";
				dataLength = "".length();
				chunkLength = '\u0019';
				index = -1;
			}
			key = 38;
			index++;
			chunk = data.substring(index, index + chunkLength);
			phase = 0;
		}
	}
}

//##################################################
}

//###################################################################################
