/*
 * Shows one geometry file as a set of tabs: three raw ASCII panels, each with a parsed table view
 * beneath it, followed by check, parameter and import panels that share the same
 * GeometryTableLoader. The constructor builds each raw tab through buildTab, which links a
 * TabControls record to its panel and registers this object as a listener. loadTableData parses a
 * panel's lines into a fresh memory table, which is both stored in the loader's tables map and
 * shown in the tab. A static mode, shared by every instance, changes how many lines loadTableData
 * reads.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.FileTablePanel;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

public class GeometryTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener {

	//***** Classes and structures
	
	protected class TabControls {
		/**
		 * Reads the shared mode before any widgets are created and writes it back only when a
		 * RefractionContext instance exists.
		 */
		protected TabControls() {
			int currentMode = GeometryTabs.getMode();
			this.active = false;
			this.prefix = "";
			this.key = "";
			this.table = new ScrollTablePane();
			this.button = new JButton(buttonLabel);
			this.statusLabel = new JLabel("", JLabel.CENTER);
			this.data = new Table_Memory();
			
			if (RefractionContext.getInstance() != null) {
				GeometryTabs.setMode(currentMode);
			}
		}
		/**
		 * Per-tab state; prefix filters which lines are parsed, and key names the loader entry
		 * that the parsed table replaces.
		 */
		public boolean active;
		public String prefix;
		public String key;
		public ScrollTablePane table;
		public JButton button;
		public JLabel statusLabel;
		public Table_Abstract data;
		
		private static final String buttonLabel;
		
		/* Decodes the button label */
		static {
			// Each char is XORed with key ^ mask, where the mask cycles through seven values by
			// position modulo 7.
			char[] chars = "".toCharArray();
			int key = 13;
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 116;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			buttonLabel = new String(chars).intern();
		}

	}
	
	//***** Fields
	
	protected GeometryTableLoader geometry;
	protected FileTablePanel sourcePanel, receiverPanel, binPanel;
	protected TabControls firstTab, secondTab, thirdTab;
	protected GeometryCheckPanel summaryPanel;
	protected GeometryParameterPanel resultsPanel;
	protected GeometryImportPanel reportPanel;
	
	/**
	 * Static, so every GeometryTabs instance and every TabControls constructor see one value; the
	 * static initializer below sets it to 0.
	 */
	private static int mode;
	
	private static final String[] labels;
	
	/* Decodes the packed label strings; each chunk is preceded by its length */
	static {
		// Reads packed in chunks: the first chunk length is fixed, then each following length is
		// the char right after the previous chunk. When the first string runs out, the loop moves
		// to a second string with its own starting length and key, and it stops after that string.
		String[] decoded = new String[11];
		int count = 0;
		setMode(0);
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int key = 126;
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 15;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 28;
			pos = -1;
			key = 21;
		}
		labels = decoded;
	}
	
	//***** Methods
	
	public GeometryTabs(String filename) {
		super();
		
		try {
			// The three panels, their tab pages and the check, parameter and import panels all
			// read this loader, so it must exist first. An exception anywhere below goes to
			// ExceptionMonitor and leaves the later fields null.
			this.geometry = new GeometryTableLoader(filename);
			
			this.sourcePanel = new FileTablePanel(false, true, this.geometry.getAsciiTable(GeometryTableLoader.keyName));
			this.receiverPanel = new FileTablePanel(false, true, this.geometry.getAsciiTable(GeometryTableLoader.keyPath));
			this.binPanel = new FileTablePanel(false, true, this.geometry.getAsciiTable(GeometryTableLoader.keyFlag));
			
			this.firstTab = new TabControls();
			this.secondTab = new TabControls();
			this.thirdTab = new TabControls();
			
			this.addTab(labels[8], this.buildTab(this.sourcePanel, this.firstTab, "", GeometryTableLoader.keyName));
			this.addTab(labels[4], this.buildTab(this.receiverPanel, this.secondTab, "", GeometryTableLoader.keyPath));
			this.addTab(labels[6], this.buildTab(this.binPanel, this.thirdTab, "", GeometryTableLoader.keyFlag));
	
			this.summaryPanel = new GeometryCheckPanel(this.geometry);
			this.addTab(labels[10], this.summaryPanel);
			
			this.resultsPanel = new GeometryParameterPanel(this.geometry);
			this.addTab(labels[5], this.resultsPanel);
			
			this.reportPanel = new GeometryImportPanel(this.geometry);
			this.addTab(labels[0], this.reportPanel);
			
			// Runs only after all three TabControls are built and wired, since loadTableData fills
			// in their tables and status labels.
			this.reloadAll();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void loadTableData(ArrayList<String> tables, AsciiFormat format, TabControls control) {
		final int mode = GeometryTabs.getMode();
		
		try {
			int i;
			int count;
			boolean check;
			String data;
			Table_Abstract work;
			
			/* Clear old data */
			
			control.table.getTable().setModel(new DefaultTableModel());
			// The old table is replaced rather than cleared, and it is put under control.key at
			// once. The loader therefore holds the new, empty table even when one of the checks
			// below returns early.
			control.data = new Table_Memory();
			this.geometry.tables.put(control.key, control.data);
			
			/* Begin new data load */
			
			if (tables.size() < 1) {
				control.statusLabel.setText(labels[7]);
				control.statusLabel.setForeground(Color.red);
				return;
			}
			
			if (format.getColumnCount() < 1) {
				control.statusLabel.setText(labels[3]);
				control.statusLabel.setForeground(Color.red);
				return;
			}
			
			work = control.data;
			check = format.initTable(work);
			if (!check) {
				control.statusLabel.setText(labels[9]);
				control.statusLabel.setForeground(Color.red);
				return;
			}
			
			// In mode 0, every line starting with the prefix is parsed, and count becomes the rows
			// in work after the last line. In any other mode, only the first line is checked and
			// nothing is parsed. For example, if the first line matches, count is 1 and the loop
			// stops.
			for (i=0; ; i++) {
				if (i >= tables.size()) {
					count = work.row_count();
					break;
				}
				
				data = tables.get(i);
				check = data.startsWith(control.prefix);
				
				/* A non-zero mode stops at the first line */
				if (mode != 0) {
					count = check ? 1 : 0;
					break;
				}
				
				if (check)
					format.parseLine(work, data, 0);
			}
			
			// An empty result leaves the blank DefaultTableModel set above in place and shows the
			// status in red.
			if (count < 1) {
				work = null;
				control.statusLabel.setText(labels[1]);
				control.statusLabel.setForeground(Color.red);
				return;
			}
			
			// The status shows work's row count. In a non-zero mode this loop has parsed no lines
			// into work.
			control.statusLabel.setText(labels[2] + (work.row_count()));
			control.statusLabel.setForeground(Color.blue);
			
			control.table.getTable().setModel(new TableModelAdapter(control.data));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void reloadAll() {
		try {
			// loadTableData catches its own errors, but an exception from getNavigator or getModel
			// here ends the whole try. Any tabs after it in this order are then not reloaded.
			this.loadTableData(this.receiverPanel.getNavigator().getLines(), this.receiverPanel.getModel(), this.secondTab);
			this.loadTableData(this.binPanel.getNavigator().getLines(), this.binPanel.getModel(), this.thirdTab);
			this.loadTableData(this.sourcePanel.getNavigator().getLines(), this.sourcePanel.getModel(), this.firstTab);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Compares the source by identity with each tab's button; buildTab registered this
			// object on all three.
			if (e.getSource() == this.secondTab.button) {
				this.loadTableData(this.receiverPanel.getNavigator().getLines(), this.receiverPanel.getModel(), this.secondTab);
			} else if (e.getSource() == this.thirdTab.button) {
				this.loadTableData(this.binPanel.getNavigator().getLines(), this.binPanel.getModel(), this.thirdTab);
			} else if (e.getSource() == this.firstTab.button) {
				this.loadTableData(this.sourcePanel.getNavigator().getLines(), this.sourcePanel.getModel(), this.firstTab);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JComponent buildTab(FileTablePanel panel, TabControls control, String prefix, String key) {
		try {
			// This object is added to both the model's and the name widget's listener lists.
			// handleGenericObjectListener acts only on name widgets, so model events have no
			// effect there.
			panel.getModel().getListeners().addListener(this);
			panel.getNameWidget().getListeners().addListener(this);
			
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			LinearLayoutWidget base;
			LinearLayoutWidget button;
			
			/* Fill in split panel */
			
			panel.setFilePath(this.geometry.getDataValue(key));
			panel.setName(this.geometry.getMetaValue(key));
			panel.setControlsEnabled(false);
			panel.setFileBarHidden(true);
			
			split.setLeftComponent(panel.getMainWidget());
			split.setRightComponent(panel.getTopWidget());
			
			/* Fill in panel */
			
			control.prefix = prefix;
			control.key = key;
			
			base = LinearLayoutWidget.vert(0, null);
			button = base.createHorizontal(0, null, 0);
			button.addComponent(control.button, 0);
			button.addComponent(control.statusLabel, 10);
			
			control.button.addActionListener(this);
			base.addComponent(control.table, 10);
			
			JSplitPane full = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			full.setTopComponent(split);
			full.setBottomComponent(base);

			return full;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// addTab then gets null for this page.
			return null;
		}
	}

	/**
	 * Copies the path from whichever name widget changed into the loader's meta value under that
	 * panel's key. Any other source is ignored.
	 */
	public void handleGenericObjectListener(Object source, Object message) {
		try {
			if (source == this.sourcePanel.getNameWidget()) {
				this.geometry.setMetaValue(GeometryTableLoader.keyName, this.sourcePanel.getNameWidget().getPath());
			} else if (source == this.receiverPanel.getNameWidget()) {
				this.geometry.setMetaValue(GeometryTableLoader.keyPath, this.receiverPanel.getNameWidget().getPath());
			} else if (source == this.binPanel.getNameWidget()) {
				this.geometry.setMetaValue(GeometryTableLoader.keyFlag, this.binPanel.getNameWidget().getPath());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static void setMode(int mode) {
		GeometryTabs.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static int getOffset() {
		// Returns 11 in mode 0 and 0 in any other mode.
		return getMode() == 0 ? 11 : 0;
	}
}
