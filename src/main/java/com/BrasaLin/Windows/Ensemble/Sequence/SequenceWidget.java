package com.BrasaLin.Windows.Ensemble.Sequence;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.SequenceFiles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A widget holding the widgets needed to edit the workers in a sequence and to open, save
 * and create sequence files.
 */
public class SequenceWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	protected EnsembleWorker_Sequence sequence = null;

	/**
	 * Set to true to save the sequence after every change.
	 */
	protected boolean autoApply = true;

	protected JTextField pathField = new JTextField();

	protected JButton openButton, saveButton, saveAsButton, newButton;

	protected SequenceView sequenceView;
	
	protected Timer refreshTimer = new Timer(2000, this);	

	/**
	 * Constructs a new sequence widget.
	 * @param sequenceFilePath the name of the sequence file to load from the home subdirectory
	 * @param sequenceType the type of sequence under edit
	 */
	public SequenceWidget(String sequenceFilePath, EnsembleWorker_Sequence.SequenceType sequenceType) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try {
			this.sequence = new EnsembleWorker_Sequence(sequenceType);
			this.buildWidgets();
			this.sequenceView = new SequenceView(this.sequence);
			this.addComponent(this.sequenceView, 10);

			if (sequenceFilePath==null) sequenceFilePath = strings[4];
			if (sequenceFilePath.length()<1) sequenceFilePath = strings[0];
			SharedApplicationData sharedData = SharedApplicationData.singleton();
			sequenceFilePath = sharedData.homeSubDirectory(strings[8]) + sequenceFilePath + strings[6];
			
			loadFile(sequenceFilePath);
			
			refreshTimer.start();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Constructs a sequence widget that edits the given sequence, kept by its owner (not in a file).
	 * @param sequence the sequence under edit
	 */
	public SequenceWidget(EnsembleWorker_Sequence sequence) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try {
			this.sequence = sequence;
			this.autoApply = false;
			this.buildWidgets();
			this.sequenceView = new SequenceView(this.sequence);
			this.addComponent(this.sequenceView, 10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void startSequence() {
		try {
			this.sequenceView.start();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** A closed editor saves what its timer has not yet saved and stops it: its workers still hear the program, and a later tick wrote its sequence over the next editor's file */
	@Override
	public void addNotify() {
		super.addNotify();
		if (this.autoApply) refreshTimer.start();
	}

	@Override
	public void removeNotify() {
		refreshTimer.stop();
		if (this.sequence.isDirty()) this.applyParameters();
		super.removeNotify();
	}

	public void stopSequence() {
		try {
			this.sequenceView.stop();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	public String getFilePath() {
		try {
			return this.pathField.getText();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return strings[13];
		}

	}

	public void loadFile(String filePath) {
		try {
			this.pathField.setText(filePath);
			SequenceFiles.load(this.sequence, filePath);
			sequence.setRefractionStaticsProject(RefractionContext.getInstance());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void addLayoutRow() {
		try {
			this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[2], 0);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	protected JComponent buildWidgets() {
		try {
			LinearLayoutWidget mainLayout = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, "", 0);
			this.pathField = mainLayout.createTextField("", null, 0);
			this.pathField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(this.pathField, -2);

			LinearLayoutWidget fileLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			this.openButton = IconCatalog.addButtonToLayout(fileLayout, ToolIcon.FileOpen, strings[10], this);
			this.saveButton = IconCatalog.addButtonToLayout(fileLayout, ToolIcon.FileSave, strings[3], this);
			this.saveAsButton = IconCatalog.addButtonToLayout(fileLayout, ToolIcon.FileSaveAs, strings[1], this);		
			this.newButton = IconCatalog.addButtonToLayout(fileLayout, ToolIcon.FileNew, strings[12], this);

			fileLayout.addStretch(10);
			return mainLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public EnsembleWorker_Sequence getSequence() {
		try {
			this.applyParameters();
			return sequence;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object tag) {
		try {
			if (!(sender instanceof EnsembleWorker_Base) || tag==null) {
				return;
			} else if (!(tag instanceof String)) {
				return;
			}
			@SuppressWarnings("unused")
			String accessor = (String)tag;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applyParameters() {
		try {
			if (!this.autoApply) return;

			this.sequence.setRefractionStaticsProject(RefractionContext.getInstance());
			
			//When we save, we have to pull the parameters from the widgets
			this.sequence.getParametersFromWidgets(); 
			
			SequenceFiles.save(this.sequence,this.pathField.getText());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			if (arg0.getSource() == this.refreshTimer) {
				if (this.sequence.isDirty()) this.applyParameters();
			} else if (arg0.getSource()==this.saveButton) {
				applyParameters();
			} else if (arg0.getSource()==this.saveAsButton) {
				
				String path = Tools_Chooser.getSaveFileName(strings[7]);
				if (path==null) return;

				path = Tools_Strings.confirmSuffix(path, strings[11]);
				this.pathField.setText(path);

				applyParameters();
			} else if (arg0.getSource()==this.newButton) {
				
				String path = Tools_Chooser.getSaveFileName(strings[11]);
				if (path==null) return;
				path = Tools_Strings.confirmSuffix(path, strings[11]);
				
				// Clear the sequence
				sequence.clear();
				
				this.pathField.setText(path);
				sequence.handleGenericObjectListener(sequence, null);
				applyParameters();
			} else if (arg0.getSource()==this.openButton) {
				FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[5],strings[11]);
				String path = Tools_Chooser.getFileName(strings[9],filter);
				if (path==null) return;
				this.pathField.setText(path);
				SequenceFiles.load(this.sequence,path);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public static void setStrings(String[] copy) {
		sequenceWidgetStrings = copy;
	}

	public static String[] getStrings() {
		return sequenceWidgetStrings;
	}
	
	private static String[] sequenceWidgetStrings;
	private static final String[] strings;

	// Decodes the string table, stored as two encoded parts of length-prefixed chunks
	static {
		String[] decoded = new String[14];
		setStrings(new String[1]);
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 15;
		boolean lastPart = false;
		while (true) {
			position++;
			if (encodedLength == 0) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 10;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\f';
			position = -1;
			key = 114;
			lastPart = true;
		}
		strings = decoded;
	}
}
