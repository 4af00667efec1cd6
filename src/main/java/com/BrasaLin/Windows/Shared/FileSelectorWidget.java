package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A file selector widget
 *
 */
public class FileSelectorWidget extends LinearLayoutWidget
			implements ActionListener {

	/** The listeners */
	protected GenericObjectListener listeners =
			new GenericObjectListener();

	/** The text box */
	protected JTextField pathField;

	/** The open button */
	protected JButton openButton;

	/** The snapshot button */
	protected JButton snapshotButton;

	/** The export button */
	protected JButton exportButton;

	/** Directory mode */
	protected boolean directoryMode = false;

	/** When false, a save dialog is shown instead of an open dialog */
	public boolean fileSelectable = true;

	/** The default save suffix */
	public String defaultSuffix = "";

	/** Snapshot command */
	public static String snapshotCommand;

	/** Export command */
	public static String exportCommand;

	/**
	 * Get the listener controller
	 * @return The listener controller
	 */
	public GenericObjectListener getListeners() {
		return listeners;
	}

	/**
	 * Constructor
	 * @param directoryMode Directory mode?
	 * @param showSnapshot Show snapshot button?
	 * @param padding The padding in pixels
	 * @param label Optional label
	 * @param listener Optional listener
	 */
	public FileSelectorWidget(
			boolean directoryMode, boolean showSnapshot,
			int padding, String label,
			GenericObjectListener.Listener listener) {
		super(LinearLayoutWidget.Direction.Horizontal, padding, label);
		
		try {
			if(listener != null) {
				listeners.addListener(listener);
			}

			this.directoryMode = directoryMode;
			pathField = createTextField("", null, 10);
			pathField.setEditable(false);

			openButton =
					IconCatalog.addButtonToLayout(this, ToolIcon.FileOpen, "", this);
			openButton.setToolTipText(texts[5]);

			if(showSnapshot) {
				snapshotButton =
						IconCatalog.addButtonToLayout(
								this, ToolIcon.Snapshot, "", this);
				snapshotButton.setToolTipText(texts[1]);

				exportButton =
						IconCatalog.addButtonToLayout(
								this, ToolIcon.Snapshot, "", this);
				exportButton.setToolTipText(texts[4]);

				openButton.setToolTipText(texts[3]);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Convenience constructor with no support for snapshot or export
	 * @param directoryMode Directory mode?
	 * @param padding The padding in pixels
	 * @param label Optional label
	 * @param listener Optional listener
	 */
	public FileSelectorWidget(boolean directoryMode,
			int padding, String label, GenericObjectListener.Listener listener) {
		super(LinearLayoutWidget.Direction.Horizontal, padding, label);
		
		try {
			if(listener != null) {
				listeners.addListener(listener);
			}

			this.directoryMode = directoryMode;
			pathField = createTextField("", null, 10);
			pathField.setEditable(false);

			openButton =
					IconCatalog.addButtonToLayout(this, ToolIcon.FileOpen, "", this);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Allow editing of path text field
	 */
	public void makeEditable() {
		pathField.setEditable(true);
	}

	/**
	 * Set the path
	 * @param path The path
	 */
	public void setPath(String path) {
		try {
			if(path != null) {
				path = Tools_FileSystem.convertToUnixFileName(path);
				pathField.setText(path);
			}
			else {
				pathField.setText("");
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 *  Get the path
	 * @return The path
	 */
	public String getPath() {
		return pathField.getText();
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if(ev.getSource() == snapshotButton) {
				listeners.broadcast(this, snapshotCommand);
			}
			else if(ev.getSource() == exportButton) {
				listeners.broadcast(this, exportCommand);
			}
			else if(ev.getSource() != openButton) {
				return;
			}
			else if(directoryMode) {
				String selectedDirectory =
						Tools_Chooser.getDirectory("");

				if(selectedDirectory != null) {
					setPath(selectedDirectory);
					listeners.broadcast(this, selectedDirectory);
				}
			}
			else if(fileSelectable) {
				String selectedFilePath =
						Tools_Chooser.getFileName();

				if(selectedFilePath != null) {
					setPath(selectedFilePath);
					listeners.broadcast(this, selectedFilePath);
				}
			}
			else {
				String selectedPath =
						Tools_Chooser.getSaveFileName(defaultSuffix);

				if(selectedPath != null) {
					selectedPath =
							Tools_Strings.confirmSuffix(selectedPath, defaultSuffix);
					setPath(selectedPath);
					listeners.broadcast(this, selectedPath);
				}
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
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		int key = 52;
		boolean secondPart = false;

		while(true) {
			offset++;
			if(packedLength==0) break;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

			for(int index = 0; index < chars.length; index++) {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 122;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			if((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}

			if(secondPart) {
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = '>';
			offset = -1;
			key = 17;
			secondPart = true;
		}

		texts = decoded;
		snapshotCommand = texts[0];
		exportCommand = texts[2];
	}

}
