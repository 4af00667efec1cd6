/*
 * Enables or disables three check boxes (auto-save, snapshot and export) together, based on
 * whether `RefractionContext` reports an open project, and lets callers read each box's selection.
 * The constructor adds the boxes and then calls `updateEnabled` once. Nothing here watches for
 * project changes, so callers must call `updateEnabled` again whenever the open-project state
 * changes.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Panel with auto-save, snapshot and export check boxes
 *
 */
public class CheckBoxPanel extends LinearLayoutWidget {
	
	/** The status label */
	protected JLabel statusLabel;
	
	/** Auto-save selection */
	protected JCheckBox autoSaveBox;
	
	/** Snapshot selection */
	protected JCheckBox snapshotBox;
	
	/** Export selection */
	protected JCheckBox exportBox;
	
	/**
	 * Constructor
	 */
	public CheckBoxPanel()
	{
		// `texts` is filled by the static block, which runs before any constructor, so entry 6
		// already exists when it becomes the group label.
		super(LinearLayoutWidget.Direction.Vertical, 0, texts[6]);

		statusLabel = new JLabel(texts[5]);
		autoSaveBox = new JCheckBox(texts[1]);
		snapshotBox = new JCheckBox(texts[4]);
		exportBox = new JCheckBox(texts[2]);

		try {
			addComponent(autoSaveBox,0);
			addComponent(snapshotBox,0);
			addComponent(exportBox,0);
			// Sets the initial enabled state only after all three boxes exist; a failure inside is
			// recorded by `ExceptionMonitor` and does not abort construction.
			updateEnabled();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Check for export
	 * @return True for selected
	 */
	public boolean isExportSelected() {
		return exportBox.isSelected();
	}
	
	/**
	 * Check for snapshot
	 * @return True for selected
	 */
	public boolean isSnapshotSelected() {
		return snapshotBox.isSelected();
	}
	
	/**
	 * Check for auto-save
	 * @return True for selected
	 */
	public boolean isAutoSaveSelected() {
		return autoSaveBox.isSelected();
	}
	
	/**
	 * Update enabled state of controls
	 */
	public void updateEnabled()
	{
		try {
			boolean enable =
				RefractionContext.getInstance().isProjectOpen();
	
			// All three boxes share one flag, so they are always enabled or disabled together.
			autoSaveBox.setEnabled(enable);
			snapshotBox.setEnabled(enable);
			exportBox.setEnabled(enable);
	
			if(enable) {
				statusLabel.setText(texts[3]);
			}
			else {
				statusLabel.setText(texts[0]);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/** Text strings */
	private static final String[] texts;

	// Decodes two packed string tables in length-prefixed chunks
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; after each chunk, the character at the new offset gives the
		// next chunk's length.
		char chunkLength = '\u001b';
		int offset = -1;
		int key = 86;
		boolean secondPart = false;

		while(true) {
			offset++;
			if(packedLength==0) break;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

			for(int index = 0; index < chars.length; index++) {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 21;
					break;
				}
				// Each character is XORed with `key` XOR a mask chosen by its position mod 7, so
				// the mask repeats every seven characters; for example, index 8 gives 8 % 7 = 1,
				// mask 26, and 86 ^ 26 = 76.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			// Skips past the decoded chunk; if characters remain, the one at this offset is the
			// next length, and the `offset++` at the loop top steps over it.
			if((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}

			if(secondPart) {
				break;
			}

			// Switches to the second table with its own key and first length; `offset` restarts at
			// -1 so the increment makes it 0.
			packed = "";
			packedLength = "".length();
			chunkLength = '\f';
			offset = -1;
			key = 85;
			secondPart = true;
		}

		texts = decoded;
	}

}
