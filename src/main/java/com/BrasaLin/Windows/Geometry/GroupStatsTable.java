/*
 * Builds two in-memory tables from an Ensemble split into groups by an integer header value. The
 * group table holds one row per group with the smallest and largest value of one header entry, and
 * the trace table lists header values of every trace in the selected group after sorting it.
 * Callers construct it, call loadGroups to partition the ensemble and fill both tables, then move
 * the selection with setSelectedGroup and show it with updateLabel. The valid flag set by
 * loadGroups gates all later updates.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupStatsTable
{
	private static final String[] strings;

	//
	// Table content
	//

	protected Ensemble ensemble;
	/**
	 * Owns the partition; groups.groups holds GroupInfo entries, each with the group's integer
	 * value and its own sub-ensemble.
	 */
	protected EnsembleGroupManager groups = new EnsembleGroupManager();
	/**
	 * An index into groups.groups, not a group value; clampSelectedGroup keeps it in range before
	 * every lookup.
	 */
	protected int selectedGroup;

	/**
	 * True only after loadGroups finds at least one group; while false the update methods return
	 * early and updateLabel shows the red message.
	 */
	protected boolean valid = false;

	protected Table_Abstract groupTable;
	protected int groupColumn, minColumn, maxColumn;
	protected Table_Abstract traceTable;
	/**
	 * Column indexes within traceTable, fixed in the constructor; updateTraceTable declares locals
	 * with the same names for header indexes.
	 */
	protected int traceIdColumn, stepColumn, levelColumn, flagColumn, countColumn, startColumn, endColumn;

	protected int traceCount = 0;
	/**
	 * Filled in updateTraceTable with each trace's first and second sort-key values, one slot per
	 * trace; grown when a group has more traces than slots.
	 */
	protected int[] firstKeys = new int[1000];
	protected int[] secondKeys = new int[1000];

	/**
	 * Only creates the two empty tables with fixed column sets; no rows appear until loadGroups
	 * runs.
	 */
	public GroupStatsTable(Ensemble newEnsemble)
	{
		try
		{
			ensemble = newEnsemble;

			traceTable = new Table_Memory();
			traceTable.setName(strings[7]);
			traceIdColumn = traceTable.column_append(strings[21], DataType.Int);
			stepColumn = traceTable.column_append(strings[14], DataType.Int);
			levelColumn = traceTable.column_append(strings[11], DataType.Int);
			flagColumn = traceTable.column_append(strings[3], DataType.Int);
			countColumn = traceTable.column_append(strings[6], DataType.Int);
			startColumn = traceTable.column_append(strings[13], DataType.Long);
			endColumn = traceTable.column_append(strings[23], DataType.Long);

			groupTable = new Table_Memory();
			groupTable.setName(strings[18]);
			groupColumn = groupTable.column_append(strings[7], DataType.Int);
			minColumn = groupTable.column_append(strings[0], DataType.Int);
			maxColumn = groupTable.column_append(strings[17], DataType.Int);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getTraceTable()
	{
		return traceTable;
	}

	public Table_Abstract getGroupTable()
	{
		return groupTable;
	}

	public int getSelectedGroup()
	{
		return selectedGroup;
	}

	/**
	 * Rebuilds the trace table at once; an out-of-range index is clamped there to the nearest end.
	 */
	public void setSelectedGroup(int v)
	{
		selectedGroup = v;
		updateTraceTable();
	}

	public boolean isValid()
	{
		return valid;
	}

	public void updateLabel(JLabel label)
	{
		try
		{
			if(!valid)
			{
				label.setText(strings[19]);
				label.setForeground(Color.red);
				return;
			}

			clampSelectedGroup();
			// Clamped first so the get is in range; the label shows the group's value, not its
			// index.
			EnsembleGroupManager.GroupInfo pi = (EnsembleGroupManager.GroupInfo)groups.groups.get(selectedGroup);
			label.setForeground(Color.blue);
			label.setText(String.format(strings[10], pi.groupValue));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * With 3 groups, 5 becomes 2 and -1 becomes 0. It runs only when valid, which guarantees at
	 * least one group and so an upper bound of 0 or more.
	 */
	protected void clampSelectedGroup()
	{
		try
		{
			if(!valid)
				return;

			selectedGroup = Math.max(selectedGroup, 0);
			selectedGroup = Math.min(selectedGroup, groups.groups.size() - 1);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Resets the selection to the first group, repartitions the ensemble, and fills the group
	 * table before the trace table; with no groups it returns without touching either table.
	 */
	public void loadGroups()
	{
		try
		{
			selectedGroup = 0;

			groups.setParentEnsemble(ensemble);
			groups.prepareGroupsBasedOnInteger(strings[22], strings[16]);
			valid = (groups.groups.size() > 0);

			if(!valid)
				return;

			updateGroupTable();
			updateTraceTable();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void updateGroupTable()
	{
		// Read once on entry, so a nonzero value leaves the group table cleared and empty because
		// the check fires inside the first group.
		int loopCedeDepth = ControlFlags.current();

		try
		{
			groupTable.row_clear(false);
			if(!valid)
				return;

			// For each group...
			for(int i = 0; i < groups.groups.size(); i++)
			{
				// What is the group we're investigating?
				EnsembleGroupManager.GroupInfo pi = (EnsembleGroupManager.GroupInfo)groups.groups.get(i);
				int group = pi.groupValue;

				// Get the group's ensemble.
				Ensemble enseGroup = pi.ensemble;

				// Look up the header entry whose range is recorded.
				EnsembleHeaderDictionary dict = enseGroup.dictionary();
				int traceColumn = dict.getEntryIndex(strings[1], strings[21]);

				// Start at the opposite extremes; with ids 7, 3 and 9 the row gets min 3 and max
				// 9, and a group with no traces keeps Integer.MAX_VALUE and Integer.MIN_VALUE.
				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;

				if(loopCedeDepth != 0)
					return;

				for(int t = 0; t < enseGroup.traceCount(); t++)
				{
					EnsembleTrace trace = enseGroup.trace(t);
					int traceId = trace.header().getInt(traceColumn);
					min = Math.min(min, traceId);
					max = Math.max(max, traceId);
					if(loopCedeDepth != 0)
						return;
				}

				int row = groupTable.row_increment();
				groupTable.putInt(row, groupColumn, group);
				groupTable.putInt(row, minColumn, min);
				groupTable.putInt(row, maxColumn, max);

				if(loopCedeDepth != 0)
					return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void updateTraceTable()
	{
		// Read once on entry; a nonzero value stops the loop after the first trace row.
		int loopCedeDepth = ControlFlags.current();

		try
		{
			// Empty table.
			traceTable.row_clear(false);

			if(!valid)
				return;

			// What is the given group?
			clampSelectedGroup();
			EnsembleGroupManager.GroupInfo pi = (EnsembleGroupManager.GroupInfo)groups.groups.get(selectedGroup);

			// Sort the group.
			Ensemble enseGroup = pi.ensemble;
			// The group is sorted before rows are read, so table rows and the key arrays follow
			// the sorted trace order.
			enseGroup.sortInt(0, strings[1], strings[4], strings[1], strings[5]);

			// How many traces?
			traceCount = enseGroup.traceCount();

			// Expand sort-key cache.
			if(traceCount > firstKeys.length)
			{
				firstKeys = new int[traceCount + 200];
				secondKeys = new int[traceCount + 200];
			}

			// Get column indexes.
			int traceColumn = enseGroup.dictionary().getEntryIndex(strings[1], strings[21]);
			int stepColumn = enseGroup.dictionary().getEntryIndex(strings[1], strings[14]);
			int levelColumn = enseGroup.dictionary().getEntryIndex(strings[1], strings[12]);
			int flagColumn = enseGroup.dictionary().getEntryIndex(strings[1], strings[2]);
			int countColumn = enseGroup.dictionary().getEntryIndex(strings[20], strings[8]);
			int startColumn = enseGroup.dictionary().getEntryIndex(strings[15], strings[24]);
			int endColumn = enseGroup.dictionary().getEntryIndex(strings[15], strings[9]);

			// Populate the trace table.
			for(int t = 0; t < traceCount; t++)
			{
				int row = traceTable.row_increment();

				Column_Abstract header = enseGroup.trace(t).header();

				int id = header.getInt(traceColumn);
				int step = header.getInt(stepColumn);

				firstKeys[t] = id;
				secondKeys[t] = step;

				// Targets use this.-qualified table columns while values come from the local
				// header indexes of the same names.
				traceTable.putInt(row, traceIdColumn, header.getInt(traceColumn));
				traceTable.putInt(row, this.stepColumn, header.getInt(stepColumn));
				traceTable.putInt(row, this.levelColumn, header.getInt(levelColumn));
				traceTable.putInt(row, this.flagColumn, header.getInt(flagColumn));
				traceTable.putInt(row, this.countColumn, header.getInt(countColumn));
				traceTable.putLong(row, this.startColumn, header.getLong(startColumn));
				traceTable.putLong(row, this.endColumn, header.getLong(endColumn));

				if(loopCedeDepth != 0)
					return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Strings
	////////////////////////////////////////////////////////////////////////////

	static
	{
		// Room for 25 entries; the second block continues at the index returned by the first.
		String[] decoded = new String[25];
		int count = decodeBlock("", 15, 126, decoded, 0);
		decodeBlock("", 15, 27, decoded, count);
		strings = decoded;
	}

	/**
	 * The first entry's length is firstLength and each later length is read from the character
	 * before it; returns the next free index in target.
	 */
	private static int decodeBlock(String blob, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;

		while(true)
		{
			if(blob.length()==0) return count;
			target[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;

			if(pos >= blob.length())
				return count;

			// Each following entry is prefixed by its length.
			length = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * Each character at position c is XORed with one of seven constants chosen by c % 7 and with
	 * key; the result is interned.
	 */
	private static String decode(String text, int key)
	{
		char[] charArray = text.toCharArray();

		for(int c = 0; c < charArray.length; c++)
		{
			int shiftKey;
			switch(c % 7)
			{
				case 0:
					shiftKey = 99;
					break;
				case 1:
					shiftKey = 43;
					break;
				case 2:
					shiftKey = 53;
					break;
				case 3:
					shiftKey = 117;
					break;
				case 4:
					shiftKey = 100;
					break;
				case 5:
					shiftKey = 37;
					break;
				default:
					shiftKey = 110;
					break;
			}

			charArray[c] ^= shiftKey ^ key;
		}

		String string = new String(charArray);
		return string.intern();
	}
}
