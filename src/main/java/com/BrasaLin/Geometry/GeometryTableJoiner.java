package com.BrasaLin.Geometry;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Class that ties together tables that share groups so we have a table describing an ordered set of element nodes.
 * 
 */
public class GeometryTableJoiner {
	protected boolean ready = false;
	protected String errorMessage = "";

	/**
	 * Accessor for returning whether the class instance is ready to operate
	 */
	public boolean isReady() {
		return this.ready;
	}

	/**
	 * Accessor for obtaining any error messages created when attempting to initialize the object.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Input Tables
	protected Table_Abstract sourceTable;
	protected Table_Abstract pairTable;

	// Output Tables
	protected Table_Abstract resultTable;

	/**
	 * Accessor for returning the table containing the results of the join operation
	 */
	public Table_Abstract getResultTable() {
		return resultTable;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Columns
	protected int sourceTypeIndex = -9999;
	protected int sourceKeyIndex = -9999;
	protected int sourceSubIndex = -9999;
	protected int pairTypeIndex = -9999;
	protected int pairKeyIndex = -9999;
	protected int pairSubIndex = -9999;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Index Variables

	/**
	 * Flag-type structure - indices to source rows indexed by a particular key (type/ key/ sub)
	 */
	protected HashMap_Integers<Integer> rowIndex = new HashMap_Integers<Integer>();

	/**
	 * Accessor for returning groups mapping to pairs in two different tables
	 */
	public HashMap_Integers<RowGroup> getGroups() {
		return groups;
	}

	/**
	 * Returns the source-table row indexed by a line (sub value) and a point (key), or -1 when there is none.
	 */
	public int findRow(int line, int point) {
		if (rowIndex.containsKey(0, point, line)) {
			return rowIndex.get(0, point, line);
		}
		return -1;
	}

	/**
	 * Indices of grouping records from pair table in group index by set Id
	 */
	protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<RowGroup>();

	/**
	 * Maping linking the indices to member name indices to the names themseles.
	 */
	protected HashMap_Integers<String> nameLookup;

	/**
	 * List of string names for later column searching.
	 */
	private static final String[] columnNames;
	static {
		String[] names = new String[24];
		int count = decodeNames(names, 0, "", '\u000f', 108);
		decodeNames(names, count, "", '\n', 11);
		columnNames = names;
	}

	/**
	 * Decodes a block of length-prefixed names into the target array, starting at the given position.
	 *
	 * @return the position after the last decoded name
	 */
	private static int decodeNames(String[] target, int count, String data, int firstLength, int key) {
		int[] mask = { 58, 17, 113, 96, 120, 114, 96 };
		int length = firstLength;
		int pos = 0;
		while (true) {
			if (data.length() == 0) return count;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int c = 0; c < chars.length; ++c) {
				chars[c] = (char) (chars[c] ^ (key ^ mask[c % 7]));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			++pos;
		}
	}

	/**
	 * Primary initialization constructor.
	 * 
	 * @param source
	 * @param pairs
	 * @param nameMap
	 */
	public GeometryTableJoiner(Table_Abstract source, Table_Abstract pairs, HashMap_Integers<String> nameMap) {
		GeometryTableJoiner parent = this;
		Table_Abstract tbl = null;
		try {
			parent.nameLookup = nameMap;

			// Tables
			parent.sourceTable = source;
			parent.pairTable = pairs;
			parent.resultTable = new Table_Memory();
			parent.resultTable.setName(columnNames[19]);

			// Columns
			int resultSourceType = parent.resultTable.column_append(columnNames[20], DataType.Int);
			int resultSourceKey = parent.resultTable.column_append(columnNames[21], DataType.Int);
			int resultSourceSub = parent.resultTable.column_append(columnNames[22], DataType.Int);
			int resultSourceName = parent.resultTable.column_append(columnNames[2], DataType.Text);
			int resultSourceValue = parent.resultTable.column_append(columnNames[18], DataType.Int);
			int resultTargetName = parent.resultTable.column_append(columnNames[14], DataType.Text);
			int resultTargetValue = parent.resultTable.column_append(columnNames[5], DataType.Int);

			if (parent.sourceTable.column_exists(columnNames[13]) == false) {
				parent.errorMessage = columnNames[1];
				return;
			}

			if (parent.pairTable.column_exists(columnNames[10]) == false) {
				parent.errorMessage =columnNames[6];
				return;
			}

			// Get column indices
			parent.sourceKeyIndex = parent.sourceTable.column_indexOfColumn(columnNames[13]);
			parent.pairKeyIndex = parent.pairTable.column_indexOfColumn(columnNames[0]);

			// Optionally populates source sub index and pair table sub index
			parent.sourceSubIndex = -9999;
			parent.pairSubIndex = -9999;
			if (parent.sourceTable.column_exists(columnNames[15])) {
				if (parent.pairTable.column_exists(columnNames[11]) == false) {
					parent.errorMessage = columnNames[7];
					return;
				}
				parent.sourceSubIndex = parent.sourceTable.column_indexOfColumn(columnNames[15]);
				parent.pairSubIndex = parent.pairTable.column_indexOfColumn(columnNames[23]);
			}

			// Optionally populates the field type indices
			parent.sourceTypeIndex = -9999;
			parent.pairTypeIndex = -9999;
			if (parent.sourceTable.column_exists(columnNames[3])) {
				if (parent.pairTable.column_exists(columnNames[9]) == false) {
					parent.errorMessage = columnNames[12];
					return;
				}
				parent.sourceTypeIndex = parent.sourceTable.column_indexOfColumn(columnNames[3]);
				parent.pairTypeIndex = parent.pairTable.column_indexOfColumn(columnNames[8]);
			}

			// Populates the index on the source table
			int sourceValueIndex = parent.sourceTable.column_indexOfColumn(columnNames[16]);
			int sourceNameIndex = parent.sourceTable.column_indexOfColumn(columnNames[17]);
			for (int r = 0; r < parent.sourceTable.row_count(); ++r) {
				int type = 0;
				int key = parent.sourceTable.getInt(r, parent.sourceKeyIndex);
				int sub = 0;
				if (parent.sourceSubIndex >= 0) {
					sub = parent.sourceTable.getInt(r, parent.sourceSubIndex);
				}

				if (parent.sourceTypeIndex >= 0) {
					type = parent.sourceTable.getInt(r, parent.sourceTypeIndex);
				}

				// If we have a matching row on the source table, we match
				if (parent.rowIndex.containsKey(type, key, sub)) {
					int row = parent.rowIndex.get(type, key, sub);
					int targetNameId = parent.sourceTable.getInt(row, sourceNameIndex);
					int targetVal = parent.sourceTable.getInt(row, sourceValueIndex);
					String targetNm = parent.nameLookup.get(targetNameId);

					int sourceNameId = parent.sourceTable.getInt(r, sourceNameIndex);
					int sourceVal = parent.sourceTable.getInt(r, sourceValueIndex);
					String sourceNm = parent.nameLookup.get(sourceNameId);

					tbl = parent.resultTable;
					int resultRow = tbl.row_increment();
					tbl.putInt(resultRow, resultSourceType, type);
					tbl.putInt(resultRow, resultSourceKey, key);
					tbl.putInt(resultRow, resultSourceSub, sub);
					tbl.putString(resultRow, resultSourceName, sourceNm);
					tbl.putInt(resultRow, resultSourceValue, sourceVal);
					tbl.putString(resultRow, resultTargetName, targetNm);
					tbl.putInt(resultRow, resultTargetValue, targetVal);
				}

				else {
					parent.rowIndex.put(new Integer(r), type, key, sub);
				}
			}

			// Populates the index onto the pair table
			int setColIndex = parent.pairTable.column_indexOfColumn(columnNames[4]);
			for (int r = 0; r < parent.pairTable.row_count(); ++r) {
				int groupIndex = parent.pairTable.getInt(r, setColIndex);
				if (parent.groups.containsKey(groupIndex) == false) {
					RowGroup group = new RowGroup(groupIndex);
					parent.groups.put(group, groupIndex);
				}

				int type = 0;
				int key = parent.pairTable.getInt(r, parent.pairKeyIndex);
				int sub = 0;
				if (parent.pairSubIndex >= 0) {
					sub = parent.pairTable.getInt(r, parent.pairSubIndex);
				}

				if (parent.pairTypeIndex >= 0) {
					type = parent.pairTable.getInt(r, parent.pairTypeIndex);
				}

				// If we have match in index, save matching source table row index to group
				if (parent.rowIndex.containsKey(type, key, sub)) {
					RowGroup group = parent.groups.get(groupIndex);
					group.rowPositions.add(Integer.valueOf(r));
					group.matchRow = parent.rowIndex.get(type, key, sub);
				}
			}

			parent.ready = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Structure storing rows grouped.
	 *
	 */
	public static class RowGroup {
		public RowGroup(int id) {
			groupId = id;
		}

		/**
		 * Set ID.
		 */
		public int groupId;

		/**
		 * Positions in pair table where records for group exist
		 */
		public ArrayList<Integer> rowPositions = new ArrayList<Integer>();

		/**
		 * Row matched by group.
		 */
		public int matchRow = 0;
	}

}
