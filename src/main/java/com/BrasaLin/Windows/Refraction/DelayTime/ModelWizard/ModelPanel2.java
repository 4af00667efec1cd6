package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** *****************************************************************************
 * In this panel the user selects a table and three of its columns for computing 
 * values for a delay model. The resulting values are assigned to shots and 
 * receivers.
 ***************************************************************************** */
public class ModelPanel2 extends JPanel
implements ItemListener, ActionListener {
	
	ArrayList<String> modelNames; 
	LinearLayoutWidget layout;
	JComboBox firstCombo;
	JComboBox secondCombo;
	JComboBox thirdCombo;
	JComboBox fourthCombo;
	JButton runButton;
	DelayRecord parent;
	ModelKind modelKind;
	JLabel statusLabel;
	Boolean valid;

	public ModelPanel2(DelayRecord parent, ModelKind kind) {
		valid = false;
		try {
			setLayout(new BorderLayout());
			this.parent = parent;
			modelKind = kind;
			
			Dimension dim = new Dimension(20,80);
			
			DatabaseConnection db = 
					RefractionContext.getInstance().getDatabase();

			modelNames = db.getTableNames();

			layout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 0, null);
		
			firstCombo = layout.createSubComboBox(labels[2], this);
			secondCombo = layout.createSubComboBox("", this);
			thirdCombo = layout.createSubComboBox("", this);
			fourthCombo = layout.createSubComboBox(modelKind.toString(), this);
			statusLabel = layout.createLabel(labels[9], 0, 1);
			Font font = new Font(labels[6], Font.BOLD, 14);
			statusLabel.setFont(font);
			
			showStatus(false);
			
	     	runButton = layout.createButton(labels[3], this, 2);

			for (int i=0; i<modelNames.size(); ++i) {
				String name = modelNames.get(i);
				firstCombo.addItem(name);
			}
			
			if (firstCombo.getItemCount() > 0) {
				firstCombo.setSelectedIndex(0);
			}

			add(layout, labels[7]);
			
			// fill in comboboxes from existing model
			DelayModel2 model = parent.getModel(modelKind);
			ModelSettings settings = model.getDataSource();
			String first = parent.getLayerRecord().getFirst();
			String second = parent.getLayerRecord().getSecond();
			String third = parent.getLayerRecord().getThird();
			selectItem(firstCombo, third);
			selectItem(secondCombo, first);
			selectItem(thirdCombo, second);
			applySettings(settings);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	void showStatus(Boolean valid) {
		try {
			this.valid = valid;
			if (valid) {
				statusLabel.setText(labels[4]);
				statusLabel.setForeground(Color.blue);
			} else {
				statusLabel.setText(labels[8]);
				statusLabel.setForeground(Color.red);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	void selectItem(JComboBox box, String name) {
		try {
			int index = -1;
			for (int i=0; i<box.getItemCount(); ++i) {
				String text = box.getItemAt(i).toString();
				if (text.equals(name)) {
					index = i;
				}
			}

			if (index >= 0) box.setSelectedIndex(index);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	public ModelSettings getSettings() {
		ModelSettings settings = null;
		try {
			settings = new ModelSettings();
			
			settings.valid = this.valid;
			settings.sourceType = ModelSourceType.AsciiTable;
			
			if (firstCombo.getSelectedItem() != null) {
				settings.sourceName = firstCombo.getSelectedItem().toString();
			}
			
			if (secondCombo.getSelectedItem() != null) {
				settings.first = secondCombo.getSelectedItem().toString();
			}
			
			if (thirdCombo.getSelectedItem() != null) {
				settings.second = thirdCombo.getSelectedItem().toString();
			}
			
			if (fourthCombo.getSelectedItem() != null) {
				settings.third = fourthCombo.getSelectedItem().toString();
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
		return settings;
	}
	
	public void applySettings(ModelSettings record) {
		try {
			DatabaseConnection db = 
					RefractionContext.getInstance().getDatabase();
			
			if (record.sourceName.length() > 0) {
				if (db.tableExists(record.sourceName)) {
					populateColumns(record.sourceName);
					selectItem(secondCombo, record.first);
					selectItem(thirdCombo, record.second);
					selectItem(fourthCombo, record.third);
				}	
			}
			
			// show the status of the model
			DelayModel2 model = parent.getModel(modelKind);
			Boolean valid = model.getFlag();
			showStatus(valid);
			
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	void populateColumns(String modelName) {
		try {
			// clear current state
			secondCombo.removeAllItems();
			thirdCombo.removeAllItems();
			fourthCombo.removeAllItems();
			
			DatabaseConnection db = 
					RefractionContext.getInstance().getDatabase();

			if (db.tableExists(modelName)) {
				ArrayList<String> names = db.getColumnNames(modelName);
				for (int i=0; i<names.size(); ++i) {
					String name = names.get(i);
					secondCombo.addItem(name);
					thirdCombo.addItem(name);
					fourthCombo.addItem(name);
				}
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	/** Refill the column boxes when the user selects a different table.
	 * @param event */
	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			if (event.getSource() == firstCombo) {
				String modelName = firstCombo.getSelectedItem().toString();
				populateColumns(modelName);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	Boolean computeModel(Boolean forShots, DelayModel2 model) {
		try {
			// every point is added with weight one
			float wt = 1.0f;
			int max_rows = 50000000;

			String column2 = secondCombo.getSelectedItem().toString();
			String column3 = thirdCombo.getSelectedItem().toString();
			String column4 = fourthCombo.getSelectedItem().toString();

			String modelName = firstCombo.getSelectedItem().toString();
			DatabaseConnection db = 
					RefractionContext.getInstance().getDatabase();
			String key = labels[0] + modelName;
			Table_Abstract table = db.queryTable(modelName, key, max_rows);
			
			int rows = table.row_count();
			int col2 = table.column_indexOfColumn(column2);
			int col3 = table.column_indexOfColumn(column3);
			int col4 = table.column_indexOfColumn(column4);
			
			BinningGrid gridLookup;
			if (RefractionContext.getInstance().units_feet()) {
				gridLookup = RefractionContext.getInstance()
						.createGrid(300.0, 600.0, 600.0);
			} else {
				gridLookup = RefractionContext.getInstance()
						.createGrid(100.0, 200.0, 600.0);
			}

			gridLookup.clear();
			gridLookup.reset();

			for (int i=0; i<rows; ++i) {
				double x_value = table.getDouble(i, col2);
				double y_value = table.getDouble(i, col3);
				double z_value = table.getDouble(i, col4);
				gridLookup.addSample(x_value, y_value, (float) z_value, wt);
			}
			gridLookup.interpolate(3);
			
			Table_Abstract modelTable;
			double[] values;
			int entry_count;
			if (forShots) {
				modelTable = RefractionContext.getInstance().shotTable();
				values = model.getShotValues(); 	
				entry_count = modelTable.row_count();
			
			} else {
				modelTable = RefractionContext.getInstance().receiverTable();
				values = model.getReceiverValues();
				entry_count = modelTable.row_count();
			}

			int xColumn = modelTable.column_indexOfColumn(labels[5]);
			int yColumn = modelTable.column_indexOfColumn(labels[1]);

			for (int i=0; i<entry_count; ++i) {
				double x = modelTable.getDouble(i, xColumn);
				double y = modelTable.getDouble(i, yColumn);
				double val = gridLookup.valueAt(x, y);
				values[i] = val;
			}
			return true;
			
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return false;
		}
	}
	
	void saveAndCompute() {
		try {
			String col_2 = secondCombo.getSelectedItem().toString();
			String col_3 = thirdCombo.getSelectedItem().toString();
			String col_4 = fourthCombo.getSelectedItem().toString();
			String tableName = firstCombo.getSelectedItem().toString();
			
			parent.getLayerRecord().setFirst(col_2);
			parent.getLayerRecord().setSecond(col_3);
			parent.getLayerRecord().setThird(tableName); 
			
			// reload the context before computing
			RefractionContext ctx = RefractionContext.getInstance();
			ctx.refresh();

			DelayModel2 model = parent.getModel(modelKind);
			Boolean shots_ok = computeModel(true, model);
			Boolean receivers_ok = computeModel(false, model);
			
			if (shots_ok && receivers_ok) {
				model.setFlag(true);
			} else {
				model.setFlag(false);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == runButton) {
				saveAndCompute();
				DelayModel2 model = parent.getModel(modelKind);
				Boolean valid = model.getFlag();
				showStatus(valid);
				
				ModelSettings record = getSettings();
				parent.getModel(modelKind).setDataSource(record);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	private static final String[] labels;

	// the labels are stored encoded and decoded once when the class loads
	static {
		String[] decoded = new String[10];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\u000e', '\u0005' };
		int[] keys = { 77, 74 };
		for (int group = 0; group < packed.length; ++group) {
			String text = packed[group];
			int length = text.length();
			char chunkLength = firstLengths[group];
			int pos = 0;
			while (true) {
				if (length == 0) break;
				char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; ++i) {
					int mask;
					switch (i % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 65;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 50;
						break;
					}
					chars[i] = (char) (chars[i] ^ (keys[group] ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= length) {
					break;
				}
				chunkLength = text.charAt(pos);
				++pos;
			}
		}
		labels = decoded;
	}

}
