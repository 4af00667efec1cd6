/*
 * Swing panel that edits the settings of a geometry table model: two four-item combo boxes whose
 * selected indices are kept in the model's parameters, and two side-by-side grids of 40 rows, each
 * row mirroring one AsciiField of an ASCII table. The constructor builds the controls, reads the
 * combo indices from the parameters, fills the rows from the model's tables and then writes
 * everything back once through applySettings. Every later edit, checkbox click or button press
 * goes through applySettings first, which copies all controls into the model, saves it and flushes
 * it. The initializing and reloading flags stop that write-back while the code itself is filling
 * the controls.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.DataType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiFormat.AsciiField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GeometryParameterPanel extends LinearLayoutWidget implements ItemListener, ActionListener {
	protected GeometryTableLoader model;

	// The background colors for the active checkbox:
	protected Color activeColor = new Color(200,255,200), inactiveColor= new Color(255,255,200);
	/**
	 * Each list gets exactly 40 rows from buildGrid, and loadRows fills them by position, so rows
	 * line up one-to-one with the table's fields.
	 */
	protected ArrayList<EntryRow> primaryRows = new ArrayList<EntryRow>(), secondaryRows = new ArrayList<EntryRow>();

	protected JComboBox firstCombo = new JComboBox(), secondCombo = new JComboBox();
	protected JButton refreshButton, previewButton, resetButton, clearButton;
	/**
	 * initializing blocks itemStateChanged during construction, and reloading blocks applySettings
	 * while rows are being refilled, so partly loaded controls are never saved back.
	 */
	protected boolean initializing = false, reloading = false;

	private static final String[] labels;
	static {
		// Builds the label table by reading chunks from the key string: the first chunk has a
		// fixed length of nextkey, and the character after each chunk gives the next chunk's
		// length. Each character is XOR-ed with mod combined with a mask that cycles over seven
		// positions.
		int counter=0;
		String[] tmpLabels = new String [29];
		String keys = "";
		int key = keys.length(), sysKey = -1, nextkey=11;
		int mod = 85;
		boolean secondBlock = false;
		char [] cipher;

		while (true) {
			if (key == 0) break;
			cipher = (keys.substring(++sysKey, sysKey + nextkey)).toCharArray();
			int letter = 0, cnt = cipher.length;
			while (cnt > letter) {
				int mask = 0;
				switch (letter % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 124;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 114;
					break;
				}
				cipher[letter] = (char) (cipher[letter++] ^ (mod ^ mask));
			}

			tmpLabels[counter++] = new String(cipher).intern();
			sysKey += nextkey;
			if (sysKey < key) {
				nextkey=(int)keys.charAt(sysKey);
				continue;
			}
			// After the first key string runs out, the loop resets its position and chunk length,
			// switches to a second key string and another mod, and stops for good once that one is
			// used up too.
			if (secondBlock)
				break;

			// Continue with the second encoded block, which uses another key:
			secondBlock = true;
			keys = "";
			key = keys.length();
			nextkey = 11;
			sysKey = -1;
			mod = 37;
		}
		labels = tmpLabels;
	}

	public GeometryParameterPanel(GeometryTableLoader model) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try {
			this.model = model;

			LinearLayoutWidget subLayout = createHorizontal(2, null, 0);

			LinearLayoutWidget buttonLayout = subLayout.createVertical(5, null, 0);
			refreshButton = buttonLayout.createButton(labels[8], this, 0);
			previewButton = buttonLayout.createButton(labels[19], this, 0);

			subLayout.createGapLabel(20);

			buttonLayout = subLayout.createVertical(5, null, 0);
			resetButton = buttonLayout.createButton(labels[28], this, 0);
			clearButton = buttonLayout.createButton(labels[16], this, 0);

			subLayout.createGapLabel(20);

			secondCombo.addItem(labels[20]);
			secondCombo.addItem(labels[11]);
			secondCombo.addItem(labels[17]);
			secondCombo.addItem(labels[18]);

			firstCombo.addItem(labels[6]);
			firstCombo.addItem(labels[10]);
			firstCombo.addItem(labels[9]);
			firstCombo.addItem(labels[25]);

			GridLayoutWidget grid = subLayout.createGridLayoutWidget(2, 2);
			grid.addSimple(0, new JLabel(labels[4]), firstCombo);
			grid.addSimple(1, new JLabel(labels[1]), secondCombo);

			firstCombo.addItemListener(this);
			secondCombo.addItemListener(this);

			// Load settings from the model:
			initializing = true;

			// The stored index is clamped to 0..3, the four items each combo holds, so a stored 7
			// selects item 3 and -2 selects item 0.
			int index = model.getParameters().int_get(labels[23], 1);
			index = Math.max(index, 0);
			index = Math.min(index, 3);
			// These setSelectedIndex calls raise item events, which itemStateChanged ignores
			// because initializing is true.
			secondCombo.setSelectedIndex(index);

			index = model.getParameters().int_get(labels[22], 1);
			index = Math.max(index, 0);
			index = Math.min(index, 3);
			firstCombo.setSelectedIndex(index);

			subLayout.addStretch(10);

			// Now make the two row tables side by side:
			subLayout = createHorizontal(0, null, 10);

			LinearLayoutWidget first = vert(0,null), second = vert(0,null);
			GridLayoutWidget primary = first.createGridLayoutWidget(0, labels[24], 0);
			GridLayoutWidget secondary = second.createGridLayoutWidget(0, labels[12], 0);

			first.addStretch(10);
			second.addStretch(10);

			subLayout.addComponent(first, 10);
			subLayout.addComponent(second, 10);

			buildGrid(primary, primaryRows);
			buildGrid(secondary, secondaryRows);

			reloadRows();

			// Finally store the current settings:
			applySettings();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}

		// This is reset outside the try, so a failed construction still leaves the panel
		// responding to later events.
		initializing = false;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		try {
			if (initializing)
				return;

			this.applySettings();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Copies both combo indices into the parameters, pushes every row back into its AsciiField,
	 * then saves and flushes the model; rows with no field are skipped inside saveToColumn.
	 */
	protected void applySettings() {

		try {
			if (reloading)
				return;

			model.getParameters().int_put(labels[26], firstCombo.getSelectedIndex());
			model.getParameters().int_put(labels[7], secondCombo.getSelectedIndex());

			for (EntryRow row : primaryRows) {
				row.saveToColumn();
			}
			for (EntryRow row : secondaryRows) {
				row.saveToColumn();
			}
			model.save();
			model.flushAll();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		try {
			// The current controls are saved before any button action, so an edit made just before
			// a click is kept. Clear and reset then reload the rows from the changed table and
			// save the result again.
			applySettings();

			if (evt.getSource() == clearButton) {
				model.getAsciiTable(labels[2]).clearRows();
				reloadRows();
				applySettings();
			}
			else if (evt.getSource() == resetButton) {
				model.getAsciiTable(labels[13]).reset();
				reloadRows();
				applySettings();
			}
			else if (evt.getSource() == previewButton) {
				// No action for the preview button.
			}
			else if (evt.getSource() == refreshButton) {
				reloadRows();
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Refills both grids while reloading is set. Filling the type combos fires item events, and
	 * without the flag applySettings would save rows that are only half loaded.
	 */
	protected void reloadRows() {
		try {
			reloading = true;
			loadRows(primaryRows, model.getAsciiTable(labels[14]), labels[14]);
			loadRows(secondaryRows, model.getAsciiTable(labels[3]), labels[3]);
			reloading = false;
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
		// The flag is cleared again here, so an exception caught above cannot leave applySettings
		// disabled.
		reloading = false;
	}

	/**
	 * Binds row i to field i and then clears and hides every row after the last field. With 3
	 * fields, rows 0 to 2 are shown and rows 3 to 39 lose their field and are hidden. More than 40
	 * fields makes allRows.get throw; the exception is caught and the remaining rows are left as
	 * they were.
	 */
	protected void loadRows(ArrayList<EntryRow> allRows, AsciiFormat set, String tab) {
		try {
			ArrayList<AsciiField> fields = set.getFields();

			int index = 0;
			for (index=0; index < fields.size(); index++) {
				AsciiField field = fields.get(index);
				allRows.get(index).loadFromColumn(tab, field);
			}

			for (; index < allRows.size(); index++) {
				allRows.get(index).loadFromColumn(tab, null);
				allRows.get(index).setRowVisible(false);
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Row 0 of the grid is a header; data rows start at row 1. Column 3, the value field, gets
	 * weight 2 and the other columns weight 1.
	 */
	protected void buildGrid(GridLayoutWidget grid, ArrayList<EntryRow> allRows) {
		int row = 0;

		try {
			grid.addComponent(new JLabel(" "), row, 0, 0., 1.);
			grid.addComponent(new JLabel(labels[21]), row, 1, 0., 1.);
			grid.addComponent(new JLabel(labels[27]), row, 2, 0., 1.);
			grid.addComponent(new JLabel(labels[0]), row, 3, 0., 2.);
			grid.addComponent(new JLabel(labels[15]), row, 4, 0., 1.);
			grid.addComponent(new JLabel(labels[5]), row, 5, 0., 1.);
			row++;

			for (int index=0; index < 40; index++) {
				EntryRow entry = new EntryRow();
				allRows.add(entry);

				grid.addComponent(entry.indexLabel, row, 0, 0., 1.);
				grid.addComponent(entry.activeBox, row, 1, 0., 1.);
				grid.addComponent(entry.typeCombo, row, 2, 0., 1.);
				grid.addComponent(entry.valueField, row, 3, 0., 2.);
				grid.addComponent(entry.mirrorBox, row, 4, 0., 1.);
				grid.addComponent(entry.lockBox, row, 5, 0., 1.);

				// This panel listens to every edit control in the row, so pressing Enter in the
				// value field, a checkbox click or a type change all end in applySettings.
				entry.valueField.addActionListener(this);
				entry.activeBox.addActionListener(this);
				entry.mirrorBox.addActionListener(this);
				entry.lockBox.addActionListener(this);
				entry.typeCombo.addItemListener(this);
				row++;
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	// -------------------------------------------------------------------------
	// The local class for the contents of a row in the parameter panel:
	// -------------------------------------------------------------------------

	protected class EntryRow {
		public JLabel indexLabel = new JLabel("", JLabel.LEFT);
		public JTextField valueField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox activeBox = new JCheckBox(" ");
		public JCheckBox mirrorBox = new JCheckBox(" ");
		public JCheckBox lockBox = new JCheckBox(" ");
		/**
		 * While this is null the row is not bound to a field, and saveToColumn does nothing.
		 */
		public AsciiField column = null;

		private static final String[] choiceLabels;
		static {
			int counter=0;
			String[] tmpLabels = new String [3];
			String keys = "";
			int key = keys.length(), prime = 9, sysKey = -1, nextkey=prime;
			char [] cipher;

			while (true) {
				if (key == 0) break;
				cipher = (keys.substring(++sysKey, sysKey + nextkey)).toCharArray();
				int letter = 0, cnt = cipher.length;
				int mod = 1;
				while (cnt > letter) {
					int mask = 0;
					switch (letter % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 36;
						break;
				 	}
					cipher[letter] = (char) (cipher[letter++] ^ (mod ^ mask));
				}

				tmpLabels[counter++] = new String(cipher).intern();
				sysKey += nextkey;
				if (sysKey >= key)
					break;
				nextkey=(int)keys.charAt(sysKey);
			}
			choiceLabels = tmpLabels;
		}

		public EntryRow() {
			try {
				indexLabel.setOpaque(true);
				activeBox.setOpaque(true);
				// The item order sets the mapping used by saveToColumn and loadFromColumn: index 0
				// is Int, 1 is Short and 2 is FloatIBM. Reordering these lines changes the meaning
				// of every saved type.
				typeCombo.addItem(choiceLabels[1]);
				typeCombo.addItem(choiceLabels[2]);
				typeCombo.addItem(choiceLabels[0]);

				// A new row starts hidden and only becomes visible when loadFromColumn gives it a
				// field.
				setRowVisible(false);
			}
			catch (Exception err) {
				ExceptionMonitor.add(err);
			}
		}

		public void saveToColumn() {

			try {
				if (column == null)
					return;

				column.bytePosition = Tools_Widget.extractInteger(valueField, 1, 1, 239);
				column.active = activeBox.isSelected();
				column.mirrored = mirrorBox.isSelected();
				column.locked = lockBox.isSelected();

				// Int is set first so that an index outside 0..2, such as -1 with nothing
				// selected, still leaves a defined type.
				column.dataType = DataType.Int;
				if (typeCombo.getSelectedIndex() == 0)
					column.dataType = DataType.Int;
				if (typeCombo.getSelectedIndex() == 1)
					column.dataType = DataType.Short;
				if (typeCombo.getSelectedIndex() == 2)
					column.dataType = DataType.FloatIBM;

				// The active checkbox color is refreshed only on save, so it shows the state that
				// was last written to the field.
				if (activeBox.isSelected())
					activeBox.setBackground(activeColor);
				else
					activeBox.setBackground(inactiveColor);
			}
			catch (Exception err) {
				ExceptionMonitor.add(err);
			}
		}

		public void loadFromColumn(String id, AsciiField column) {

			try {
				this.column = column;
				// A null field only clears the label; hiding the row is left to the caller, as
				// loadRows does.
				if (this.column == null) {
					indexLabel.setText("");
					return;
				}

				setRowVisible(true);
				indexLabel.setText(this.column.name);

				valueField.setText(Integer.toString(this.column.bytePosition));
				activeBox.setSelected(this.column.active);
				mirrorBox.setSelected(this.column.mirrored);
				lockBox.setSelected(this.column.locked);

				// Index 0 is selected first so that a data type other than the three listed still
				// shows as Int, and saving that row writes Int back.
				typeCombo.setSelectedIndex(0);
				if (this.column.dataType == DataType.Int)
					typeCombo.setSelectedIndex(0);
				if (this.column.dataType == DataType.Short)
					typeCombo.setSelectedIndex(1);
				if (this.column.dataType == DataType.FloatIBM)
					typeCombo.setSelectedIndex(2);
			}
			catch (Exception err) {
				ExceptionMonitor.add(err);
			}
		}

		public void setRowVisible(boolean visible) {

			try {
				indexLabel.setVisible(visible);
				valueField.setVisible(visible);
				typeCombo.setVisible(visible);
				mirrorBox.setVisible(visible);
				lockBox.setVisible(visible);
				activeBox.setVisible(visible);

				// Hiding a row also unbinds it, so a hidden row can never write stale values into
				// a field.
				if (visible == false)
					column = null;
			}
			catch (Exception err) {
				ExceptionMonitor.add(err);
			}
		}
	}
}
