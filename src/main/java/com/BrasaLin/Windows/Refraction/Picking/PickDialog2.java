/*
 * A modal dialog that asks for a text file, a float-typed pick column and one key column per key
 * of the mode. apply first reads the file into a map from a key string, made of the rounded key
 * values, to a time. It then walks every row of the project's trace table, builds the same key
 * string from the chosen key columns, and writes into the pick column where the flagging rules
 * select the row. OK broadcasts PicksChanged, sets changed and closes only when apply does not
 * return -1. Otherwise the dialog stays open with a hint in the status label.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Picks read from a text file. Each line holds the keys of a trace, as many as the mode has, and (unless
 * flagging) its pick time; lines that don't start with numbers are passed over. The keys are matched (rounded to
 * whole numbers, those of float columns at float precision) with the trace-table columns chosen for
 * them: shot and receiver x and y (Coords), FFID and channel (FFID), FFID and receiver point (FFIDPointNumber),
 * shot and receiver station (CombinedLinePoint), or shot line and point and receiver line and point (LinePoint).
 * The pick column gets the times of the traces matched; when flagging, the traces matched (flag) or the traces
 * not matched (not flag) get no pick instead.
 */
public class PickDialog2 extends JDialog implements ActionListener
{
	public enum Mode
	{
		/**
		 * keyCount sets how many key combos the dialog shows and how many leading tokens each file
		 * line must supply as keys.
		 */
		Coords(4), FFID(2), FFIDPointNumber(2), CombinedLinePoint(2), LinePoint(4);

		public final int keyCount;

		Mode(int keyCount)
		{
			this.keyCount = keyCount;
		}
	}

	/**
	 * flag is read only when flagging: it chooses whether the matched rows or the unmatched rows
	 * lose their pick.
	 */
	protected final boolean flagging, flag;
	protected final Mode mode;
	protected JTextField fileField = new JTextField(30);
	protected JButton fileButton = new JButton("...");
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper[] keyCombos;
	protected JLabel statusLabel = new JLabel(" ");
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");
	public boolean changed;

	public PickDialog2(boolean flagging, Mode mode, boolean flag)
	{
		this.flagging = flagging;
		this.mode = mode;
		this.flag = flag;
		keyCombos = new ComboStringListWrapper[mode.keyCount];
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget page = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = page.createGridLayoutWidget(3, 0);
			LinearLayoutWidget fileRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			fileRow.addComponent(fileField, 10);
			fileRow.addComponent(fileButton, 0);
			fileButton.addActionListener(this);
			grid.addSimple(0, new JLabel("File"), fileRow);
			grid.addSimple(1, new JLabel("Pick column"), columnCombo);
			ITraceTable table = RefractionContext.getInstance().getTraceTable();
			ArrayList<String> all = (table == null) ? new ArrayList<String>() : table.columns();
			// The pick column can only be a Float column, while the key columns can be any column.
			// Without a trace table both lists are empty.
			columnCombo.setStringArray((table == null) ? all : table.columns(DataType.Float.Description));
			// Only Coords (4 names) and CombinedLinePoint (2 names) have default key columns, and
			// both counts equal keyCount. The other modes get an array of nulls of the right
			// length.
			String[] defaults = (mode == Mode.Coords) ? new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName }
					: (mode == Mode.CombinedLinePoint) ? new String[] { Tools_Ensemble.shotIdName, Tools_Ensemble.receiverIdName } : new String[mode.keyCount];
			for (int i = 0; i < keyCombos.length; i++)
			{
				keyCombos[i] = new ComboStringListWrapper();
				keyCombos[i].setStringArray(all);
				keyCombos[i].setPreferredSelected(defaults[i]);
				grid.addSimple(2 + i, new JLabel("Key " + (i + 1)), keyCombos[i]);
			}
			page.addComponent(statusLabel, 0);
			page.addStretch(10);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(page, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// The title combines the mode and the action, for example "FFID picks" or "Coords
			// unflags".
			setTitle(mode + (flagging ? (flag ? " flags" : " unflags") : " picks"));
			pack();
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Reads the file into the pick column; @return the number of traces changed, or -1 when it can't be read */
	public int apply(String path)
	{
		try
		{
			ITraceTable table = RefractionContext.getInstance().getTraceTable();
			// This is -1 when there is no trace table or the named column is not found. The test
			// below then returns -1 before the file is opened.
			int pick = (table == null) ? -1 : table.column_indexOfColumn(columnCombo.getSelectedString());
			int[] keys = new int[keyCombos.length];
			for (int i = 0; i < keys.length; i++)
				keys[i] = (table == null) ? -1 : table.column_indexOfColumn(keyCombos[i].getSelectedString());
			if (pick < 0 || java.util.Arrays.stream(keys).anyMatch(k -> k < 0) || path == null)
				return -1;
			// real marks the Float and FloatIBM key columns. Their file values are parsed as float
			// and rounded, just as the table values are rounded when rows are read, so both sides
			// build identical key strings.
			boolean[] real = new boolean[keys.length];
			for (int i = 0; i < keys.length; i++)
				real[i] = table.column_type(keys[i]) == DataType.Float || table.column_type(keys[i]) == DataType.FloatIBM;
			HashMap<String, Float> times = new HashMap<String, Float>();
			try (BufferedReader reader = new BufferedReader(new FileReader(path)))
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					// Commas become spaces, so both comma-separated and space-separated lines are
					// read.
					ArrayList<String> tokens = Tools_Strings.tokenizer(line.replace(',', ' '));
					// A line with fewer tokens than the keys, plus one for the time when not
					// flagging, is skipped.
					if (tokens.size() < keys.length + (flagging ? 0 : 1))
						continue;
					try
					{
						StringBuilder key = new StringBuilder();
						for (int i = 0; i < keys.length; i++)
							key.append(real[i] ? Math.round(Float.parseFloat(tokens.get(i))) : Math.round(Double.parseDouble(tokens.get(i)))).append(' ');
						// A later line with the same key replaces the earlier time. A line whose
						// keys or time don't parse, such as a header, throws NumberFormatException
						// and is dropped by the empty catch.
						times.put(key.toString(), flagging ? EnsemblePickHelper.noPick : Float.parseFloat(tokens.get(keys.length)));
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
			int count = 0;
			HashSet<String> found = new HashSet<String>();
			for (long row = 0; row < table.rowCount(); row++)
			{
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < keys.length; i++)
					key.append(real[i] ? Math.round(table.getFloat(row, keys[i])) : table.getLong(row, keys[i])).append(' ');
				boolean listed = times.containsKey(key.toString());
				if (listed)
					found.add(key.toString());
				// When not flagging, each listed row gets its time. When flagging with flag true,
				// listed rows get noPick; with flag false, unlisted rows get noPick.
				if (flagging ? (listed == flag) : listed)
				{
					table.putFloat(row, pick, flagging ? EnsemblePickHelper.noPick : times.get(key.toString()));
					count++;
				}
			}
			// Called once after all rows, whether or not any row was written.
			table.saveCurrentSection();
			// count counts rows, so one key that matches several traces adds several. The second
			// number is the distinct keys that matched no row: for example, 10 keys read and 8
			// found gives 2.
			statusLabel.setText(count + " traces changed, " + (times.size() - found.size()) + " lines without a trace");
			return count;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == fileButton)
			{
				String name = Tools_Chooser.getFileName();
				// When the chooser returns null, the field keeps its earlier text.
				if (name != null)
					fileField.setText(name);
			}
			else if (e.getSource() == okButton)
			{
				// apply returns 0 when no row matched, and that still counts as success. Only -1
				// (no table, an unresolved column, a null path, or a read error) keeps the dialog
				// open.
				if (apply(fileField.getText()) < 0)
				{
					statusLabel.setText("Choose a readable file, a pick column and the key columns");
					return;
				}
				changed = true;
				Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				dispose();
			}
			else if (e.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
