/*
 * Runs a trace-file import as one wizard page and lets the user check the result before moving on.
 * The run button calls loadDatasets, which keeps only the files the current plugin accepts and
 * hands each to readTraces. readTraces feeds every ensemble to the trace and receiver parsers,
 * which fill traceData and receiverData and count conflicts. The page then shows both tables, both
 * conflict tables, a map of both point sets and an editable header-mapping table. The line-length
 * radios set the shared line-number length and re-trim loaded line numbers, and leavePage
 * registers the edited header mappings with the plugin.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Geometry.TableParser;
import com.PecosCore.Plugins.PluginManager;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Plugins.PluginWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings;
import com.BrasaLin.Windows.Shared.ScrollTablePane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Wizard page that is also its own listener for the run button, the radio items and focus events,
 * so every handler below compares event sources against its own fields.
 */
public class SegyImportPage extends LinearLayoutWidget implements WizardPage,
		ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener {
	/**
	 * The two radios share lineLengthGroup, so selecting one deselects the other; short is
	 * selected in the constructor.
	 */
	protected JRadioButton shortLineRadio = new JRadioButton("");
	protected JRadioButton longLineRadio = new JRadioButton("");
	protected ButtonGroup lineLengthGroup = new ButtonGroup();
	/**
	 * Supplies the candidate file list (headerNames) and the sortByOffset flag passed to the
	 * plugin when each file is opened.
	 */
	protected WizardSegySettings importSettings;
	protected LinearLayoutWidget panel;
	protected PluginWidget pluginWidget;

	/**
	 * Assigned in createContent; actionPerformed tells the run button apart from other sources by
	 * comparing with this reference.
	 */
	protected JButton runButton;
	
	/**
	 * Range is set to 0..1000 in createContent to match the progress formula in readTraces.
	 */
	protected JProgressBar progressBar = new JProgressBar();

	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

	protected JTextField pathField = new JTextField(STRINGS[8]);

	/**
	 * Each view gets an empty DefaultTableModel at the start of a load and a TableModelAdapter
	 * over fresh data at the end.
	 */
	protected JTable traceDataView = new JTable();
	protected JTable receiverDataView = new JTable();
	
	protected JTable traceConflictView = new JTable();
	protected JTable receiverConflictView = new JTable();
	
	/**
	 * After a load this table holds a HeaderTableModel whose column 0 is the source header name,
	 * column 1 the header type and column 2 the mapped name, as read by applyHeaderMappings.
	 */
	protected ScrollTablePane headerWidget = new ScrollTablePane();
	
	protected PlotPanel mapWidget;

	/**
	 * Each data table is filled only through its parser; loadDatasets replaces both pairs on every
	 * run, so nothing carries over between runs.
	 */
	protected Table_Abstract traceData;
	protected TableParser traceParser;
	
	protected Table_Abstract receiverData;
	protected TableParser receiverParser;
	
	/**
	 * Counts traces across all files of one load; readTraces uses it both to bound each call and
	 * to compute progress.
	 */
	protected long tracesRead = 0;
	protected long totalTraces = 0;

	/**
	 * Filled once by the static block; labels, tab titles, column names and header type names
	 * below are all looked up by index.
	 */
	private static final String[] STRINGS;

	// Decodes the string table
	static {
		// Holds 31 entries, one for each index 0 to 30 read elsewhere in the class.
		String[] table = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		outer: while (true) {
			// The outer loop starts each chunk with this key; the character just before a chunk
			// gives that chunk's length.
			int key = 86;
			pos++;
			// With nothing left to read, the table collected so far is published and the loop
			// ends.
			if (packedLength == 0) { STRINGS = table; break outer; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						// Mode -1 means the first source is being read: after each chunk it
						// continues the outer loop with the next one. When that source runs out,
						// the second source is set up and read in mode 0 with key 61, staying in
						// the middle loop.
						switch (mode) {
							case 0:
								table[count++] = decoded;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								STRINGS = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '1';
								pos = -1;
								break;
						}
						key = 61;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					// The mask cycles with period 7 over the chunk position; for example index 8
					// gives 8 % 7 = 1, so mask 51, and that character is XORed with key ^ 51.
					switch (index % 7) {
						case 0:
							mask = 5;
							break;
						case 1:
							mask = 51;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 57;
							break;
						case 4:
							mask = 28;
							break;
						case 5:
							mask = 93;
							break;
						default:
							mask = 16;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	/**
	 * Builds the labels, the radio pair and the tabbed content; any failure is only reported to
	 * ExceptionMonitor, so a partly built page can still be shown.
	 */
	public SegyImportPage(WizardSegySettings settings) {
		super(Direction.Vertical, 3, null);
		
		try {
			importSettings = settings;
			
			JLabel longLine = new JLabel(STRINGS[29]);
			JLabel shortLine = new JLabel(STRINGS[16]);
			JLabel groupLabel = new JLabel(STRINGS[19]);
			longLine.setForeground(Color.BLUE);
			shortLine.setForeground(Color.BLUE);
			groupLabel.setForeground(Color.BLUE);
			addComponent(longLine, 0);
			addComponent(shortLine, 0);
			addComponent(groupLabel, 0);
			addComponent(shortLineRadio, 0);
			addComponent(longLineRadio, 0);
			this.lineLengthGroup.add(this.shortLineRadio);
			this.lineLengthGroup.add(this.longLineRadio);
			// Selected before the listeners are attached, so this default does not fire
			// itemStateChanged.
			this.shortLineRadio.setSelected(true);
			
			this.shortLineRadio.addItemListener(this);
			this.longLineRadio.addItemListener(this);
			
			JComponent panel = createContent();
			addComponent(panel, 0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Only the run button starts a load; any other source reaches handleGenericObjectListener,
	 * whose body is empty.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.runButton) {
				loadDatasets();
			} else {
				handleGenericObjectListener(null, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object data, Object message) {
		
	}

	@Override
	public void leavePage() {
		String[] check = ImportDialog.getPendingStrings();
		try {
			if (this.shortLineRadio.isSelected()) {
				SharedApplicationData.singleton().setLineNumberLength(3);
				if (check != null) {
					SharedApplicationData.singleton().setLineNumberLength(4);
				}
			} else {
				SharedApplicationData.singleton().setLineNumberLength(4);
			}
			
			//stop editing the headers
			if (headerWidget.getTable().isEditing()) {
				// Ends any cell edit still open so the typed value is in the model before
				// applyHeaderMappings reads it; otherwise that edit would be left out.
				headerWidget.getTable().getCellEditor().stopCellEditing();
			}
			
			applyHeaderMappings();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void resetPage() {
		try {
			canProceed();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Always true, so this page never blocks navigation; resetPage calls it and discards the
	 * result.
	 */
	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void enterPage() {
	}

	@Override
	public GenericObjectListener getObjectListener() {
		return null;
	}

	/**
	 * Fires for both the deselected and the selected radio, so a switch sets the same length twice
	 * and may trim twice with the same result. Trimming runs only once both data tables exist,
	 * that is after a load.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		String[] check = ImportDialog.getPendingStrings();
		try {
			if (this.shortLineRadio.isSelected()) {
				SharedApplicationData.singleton().setLineNumberLength(3);
				if (check != null) {
					SharedApplicationData.singleton().setLineNumberLength(4);
				}
			} else {
				SharedApplicationData.singleton().setLineNumberLength(4);
			}
			
			if (traceData != null) {
				if (receiverData != null) {
					trimLineNumbers();
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Builds a top row (run button, progress bar, status label) over six tabs: trace data,
	 * receiver data, trace conflicts, receiver conflicts, map and headers. Returns null if
	 * construction fails.
	 */
	protected JComponent createContent() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget topPanel = panel.createHorizontal(3, null, 0);

			this.runButton = topPanel.createButton(STRINGS[27], this, 0);

			topPanel.addComponent(progressBar, 4);
			topPanel.addComponent(statusLabel, 12);

			// 1000 steps matches readTraces, where a 10000-trace batch maps to 0..1000.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			
			JTabbedPane tabs = new JTabbedPane();

			JScrollPane dataViewScroll = new JScrollPane(traceDataView);
			tabs.addTab(STRINGS[7], dataViewScroll);
			traceDataView.setGridColor(Color.black);
			traceDataView.setShowGrid(true);

			dataViewScroll = new JScrollPane(receiverDataView);
			tabs.addTab(STRINGS[5], dataViewScroll);
			receiverDataView.setGridColor(Color.black);
			receiverDataView.setShowGrid(true);
			
			dataViewScroll = new JScrollPane(traceConflictView);
			tabs.addTab(STRINGS[12], dataViewScroll);
			traceConflictView.setGridColor(Color.black);
			traceConflictView.setShowGrid(true);
			
			dataViewScroll = new JScrollPane(receiverConflictView);
			tabs.addTab(STRINGS[23], dataViewScroll);
			receiverConflictView.setGridColor(Color.black);
			receiverConflictView.setShowGrid(true);
			
			mapWidget = new PlotPanel(false);
			mapWidget.enableZoom(true, true);
			tabs.addTab(STRINGS[25], mapWidget);
			
			
			tabs.addTab(STRINGS[13], new JScrollPane(headerWidget));
			headerWidget.getTable().setGridColor(Color.black);
			headerWidget.getTable().setShowGrid(true);
			
			panel.addComponent(tabs, 10);

			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * Resets all views and rebuilds both tables and parsers, reads every accepted file, reports
	 * the totals, then installs the result models, the header editor and the map. A non-null
	 * result from ImportDialog.getPendingStrings makes it return early at the checkpoints below.
	 */
	protected void loadDatasets() {
		String[] check = ImportDialog.getPendingStrings();
		try {
			// Views are emptied first so old results are not shown while new files are read.
			traceDataView.setModel(new DefaultTableModel());
			receiverDataView.setModel(new DefaultTableModel());
			traceConflictView.setModel(new DefaultTableModel());
			receiverConflictView.setModel(new DefaultTableModel());
			headerWidget.getTable().setModel(new DefaultTableModel());
			progressBar.setValue(0);
			
			traceData = new Table_Memory();
			traceData.setName(STRINGS[20]);
			traceParser = new TableParser(traceData);
			
			receiverData = new Table_Memory();
			receiverData.setName(STRINGS[10]);
			receiverParser = new TableParser(receiverData);
			
			ArrayList<String> fileList = new ArrayList<String>();
			
			totalTraces = 0;
			tracesRead = 0;
			this.statusLabel.setForeground(Color.red);
			
			//Keep the files the current plugin accepts
			for (String filename: importSettings.headerNames) {
				if (check != null) {
					return;
				}
				if (PluginManager.singleton().currentPlugin().quickCheckFile(filename)) {
					fileList.add(filename);
				}
			}
			
			//Read each accepted file while the conflict count is below the limit
			for (String filename: fileList) {
				// Conflicts are checked before each file; once the total reaches 100000, the
				// remaining files are skipped, though one file can take the total past the limit.
				long conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();
				if(conflicts < 100000) {
					readTraces(filename);
				}
			}
			this.progressBar.setValue(0);
			long conflicts = traceParser.totalConflicts() + receiverParser.totalConflicts();
	
			// A clean run shows trace rows, receiver rows and traces read in blue; any conflict
			// turns the status red.
			if(conflicts < 1) {
				this.statusLabel.setForeground(Color.blue);
				String totalString = STRINGS[3];
				this.statusLabel.setText(String.format(totalString,traceData.row_count(),receiverData.row_count(),(int)tracesRead));
				if (check != null) {
					this.statusLabel.setForeground(Color.red);
					this.statusLabel.setText(STRINGS[11]);
				}
			} else {
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(STRINGS[11]);
			}
	
			//Show headers and fill trace and receiver data tables
			Table_Memory headerTable = PluginManager.singleton().currentPlugin().getHeaderTable();
			traceDataView.setModel(new TableModelAdapter(traceData));
			receiverDataView.setModel(new TableModelAdapter(receiverData));
			traceConflictView.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
			receiverConflictView.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));
			
			JComboBox<String> editor = new JComboBox<String>();
			editor.addItem(STRINGS[24]);
			editor.addItem(STRINGS[28]);
			editor.addItem(STRINGS[4]);
			
			HeaderTableModel model = new HeaderTableModel(headerTable);
			this.headerWidget.getTable().setModel(model);
			
			// Same three type names that applyHeaderMappings accepts, so every choice made in the
			// editor can be applied.
			List<String> typeList = new ArrayList<String>();
			typeList.add(STRINGS[24]);
			typeList.add(STRINGS[28]);
			typeList.add(STRINGS[4]);
			
			HeaderTableModel.ChoiceCellEditor cellEditor = model.getChoiceEditor(typeList);
			HeaderTableModel.ChoiceCellRenderer cellRenderer = model.getChoiceRenderer();
			
			// Column 1 uses the choice editor and renderer; columns 1 and 2 are editable and
			// column 0 is set read-only below.
			this.headerWidget.getTable().getColumnModel().getColumn(1).setCellEditor(cellEditor);
			this.headerWidget.getTable().getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
			model.setColumnEditable(1,true);
			model.setColumnEditable(2, true);
			
			for(int x = 0; x < model.getRowCount(); x++) {
				// The cast assumes column 2 holds Strings; any other type throws and ends the load
				// through the outer catch.
				String binValue = (String)model.getValueAt(x, 2);
				if (check != null) {
					return;
				}
				// A row whose name has two or more characters is disabled; an empty or
				// one-character name stays editable.
				if(binValue.length() > 1) {
					model.setRowEnabled(x, false);
				}
			}
			
			model.setColumnEditable(0, false);
			this.headerWidget.setColumnWidth(0, 300);
			this.headerWidget.setColumnWidth(1, 300);
			this.headerWidget.setColumnWidth(2, 300);
			
			//update mapview
			PluginManager.singleton().currentPlugin().resetTrackers();
			// Trackers are reset before updateMap redraws both point tables.
			updateMap();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Opens one file, builds its dictionary and reads ensembles into both parsers until the batch
	 * or conflict limit is reached or the data ends. If populateDictionary fails, the file is
	 * closed and nothing is read.
	 */
	protected void readTraces(String filename) {
		String[] check = ImportDialog.getPendingStrings();
		try {
			PluginManager.singleton().currentPlugin().openDataset(filename);
			
	        if (!PluginManager.singleton().currentPlugin().populateDictionary(this.importSettings.sortByOffset)) {
	        	PluginManager.singleton().currentPlugin().closeDataset(filename);
	            return;
	        }
	        
	        Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
	        
		    // Each call reads at most up to tracesRead + 10000; whole ensembles are added, so the
		    // count can pass the bound slightly.
		    long traceIncrement = tracesRead + 10000;
		    long batchSize = 1;
		    double progress;

		    long conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();
		    
		    while(tracesRead < traceIncrement && conflicts < 100000) {
		      // A return below 1 means no more ensembles in this file.
		      long samples = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);
		      if (samples < 1) break;

		      // These two header values are stamped on every ensemble before the parsers see it;
		      // batchSize stays 1.
		      Tools_Ensemble.setHeaderValue(ensemble, STRINGS[15], STRINGS[9], 0, 1, 0);
		      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[4], STRINGS[22], 0, 1L, batchSize);
		      
		      // Both parsers get the same ensemble, and conflicts are summed again afterwards so
		      // the loop stops as soon as the limit is hit.
		      traceParser.handleEnsemble(ensemble);
		      receiverParser.handleEnsemble(ensemble);
		      conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();
		      tracesRead += samples;
		      // Progress within this batch: for example, entry at 25000 gives traceIncrement
		      // 35000, and after 3000 more traces 0.1 * (10000 + 28000 - 35000) = 300 of 1000.
		      progress = 0.1 * (10000 + tracesRead - traceIncrement);
		      this.progressBar.setValue((int)progress);
		      // The loop runs on the event thread (it is called from actionPerformed), so the bar
		      // is painted at once rather than after the load returns.
		      progressBar.paintImmediately(0,0,1000,40);
		      if (check != null) {
		    	  break;
		      }
		    }
	        PluginManager.singleton().currentPlugin().closeDataset(filename);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Draws receivers as plus signs and traces as crosses, both from the current tables; the
	 * second setLabel call on each paintable replaces the first.
	 */
	protected void updateMap() {
		try {
			mapWidget.getCanvas().clear();
			mapWidget.setTitle(STRINGS[2]);
			
			PointPaintable p = new PointPaintable();
			p.setTable(receiverData);
			p.setLabel(STRINGS[14]);
			p.enabled = true;
			p.symbolSize = 3;
			p.symbol = Java2D_PointSymbol.Plus;
			p.setLabel(STRINGS[21]);
			p.setDescription(STRINGS[26]);
			mapWidget.getCanvas().addPaintable(p,-9999);
			
			p = new PointPaintable();
			p.setTable(traceData);
			p.setLabel(STRINGS[14]);
			p.enabled = true;
			p.symbolSize = 3;
			p.symbol = Java2D_PointSymbol.X;
			p.setLabel(STRINGS[17]);
			p.setDescription(STRINGS[6]);
			mapWidget.getCanvas().addPaintable(p,-9999);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Kept in a separate try so the axes and refresh still run when adding the point layers
		// failed.
		try {
			mapWidget.getCanvas().getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
			mapWidget.getCanvas().refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Keeps the first digitcount characters of each line number and writes the result into a
	 * second column. For example, 12345 with length 3 becomes 123; a value shorter than the length
	 * is kept whole, and -1234 keeps "-12". Each table is handled only when the plugin reports a
	 * non-negative index for that line.
	 */
	public void trimLineNumbers() {
		String[] check = ImportDialog.getPendingStrings();
		try {
			int digitcount = SharedApplicationData.singleton().lineNumberLength();
			int shot_line_index = PluginManager.singleton().currentPlugin().getIndexShotLine();
			if(shot_line_index >= 0) {
				int header = traceData.column_indexOfColumn(STRINGS[18]);
				int newheader = traceData.column_indexOfColumn(STRINGS[0]);
				for(int x = 0; x < traceData.row_count(); x++) {
					int val = traceData.getInt(x, header);
					String cast = Integer.toString(val).substring(0, Math.min(digitcount, Integer.toString(val).length()));
					int newval = Integer.parseInt(cast);
					try {
						traceData.putInt(x, newheader, newval);
					} catch (Exception ex) {
						throw ex;
					}
					if(check!=null) {
						return;
					}
				}
			}
			
			int receiver_line_index = PluginManager.singleton().currentPlugin().getIndexReceiverLine();
			if(receiver_line_index >= 0) {
				int receiver = receiverData.column_indexOfColumn(STRINGS[1]);
				int newrec = receiverData.column_indexOfColumn(STRINGS[30]);
				for(int x = 0; x < receiverData.row_count(); x++) {
					int val = receiverData.getInt(x, receiver);
					String cast = Integer.toString(val).substring(0, Math.min(digitcount, Integer.toString(val).length()));
					int newval = Integer.parseInt(cast);
					try {
						receiverData.putInt(x, newrec, newval);
					} catch (Exception ex) {
						throw ex;
					}
					if(check!=null) {
						return;
					}
				}
			}
			// Models are rebuilt so the views show the trimmed values; an early return skips this
			// step.
			traceDataView.setModel(new TableModelAdapter(traceData));
			receiverDataView.setModel(new TableModelAdapter(receiverData));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Only acts once a load has installed a HeaderTableModel. Each row with one of the three types
	 * and a name of two or more characters is added to the plugin with its column 0 name, unless
	 * the dictionary already has that type and name.
	 */
	public void applyHeaderMappings() {
		String[] check = ImportDialog.getPendingStrings();
		try {
			TableModel baseModel = this.headerWidget.getTable().getModel();
			if(baseModel instanceof HeaderTableModel) {
				HeaderTableModel model = (HeaderTableModel)baseModel;
				Table_Abstract table = model.getData();
				for(int x = 0; x < table.row_count(); x++) {
					String type = table.getString(x, 1);
					try {
						if(check!=null) {
							return;
						}
						if(type.equalsIgnoreCase(STRINGS[24])
								|| type.equalsIgnoreCase(STRINGS[28])
								|| type.equalsIgnoreCase(STRINGS[4])) {
							String name = table.getString(x, 2);
							String fileName = table.getString(x, 0);							
							if(name.length() > 1) {
								if(!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(type, name)) {
									PluginManager.singleton().currentPlugin().addAdditionalHeader(type, fileName, name);
								}
							}
						}
					} catch (Exception ex) {
						// Rethrowing sends the error to the outer catch, which stops processing
						// the rest of the rows.
						throw ex;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Takes no action for any source.
	 */
	@Override
	public void focusLost(FocusEvent event) {
		try {
			if (event.getSource() == this.headerWidget) {
				
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void focusGained(FocusEvent event) {
		
	}
}
