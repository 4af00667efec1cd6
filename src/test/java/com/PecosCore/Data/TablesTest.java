/*
 * Builds a small three-row memory table with an int, a double and a text column, then checks
 * case-blind column lookup, conversion between column types and the id-to-row map. It also saves
 * that table and reads it back by the name given with setName. Finally it fills a disk-backed
 * trace table through its appender, edits one cell and reopens it from its folder. The two file
 * tests each make their own temporary folder.
 */
package com.PecosCore.Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Tables in memory and on disk: columns, types, the saved text form and the trace table file */
public class TablesTest
{
	/**
	 * Row i holds ID 100+i, X 12.5i and a name with a comma, so row 2 has ID 102, X 25.0 and "s,
	 * 2".
	 */
	private static Table_Memory stations()
	{
		Table_Memory table = new Table_Memory();
		table.setName("shots");
		int id = table.column_append("ID", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int name = table.column_append("Name", DataType.Text);
		for (int i = 0; i < 3; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, 12.5 * i);
			table.putString(row, name, "s, " + i);
		}
		return table;
	}

	@Test
	void columnsAreFoundAndConverted()
	{
		Table_Memory table = stations();
		assertEquals(1, table.column_indexOfColumn("x"), "names are found whatever their case");
		assertEquals(1, table.column_append("X", DataType.Double), "an existing name is not appended twice");
		assertEquals(-1, table.column_indexOfColumn(null), "a null name finds nothing");
		assertFalse(table.column_exists(null));
		assertEquals(25.0f, table.getFloat(2, 1));
		assertEquals(101.0, table.getDouble(1, 0));
		table.putDouble(0, 0, 7.6);
		// 7.6 put into the Int ID column reads back as 8, not the truncated 7.
		assertEquals(8, table.getInt(0, 0), "a whole-number column rounds a real value");
		assertEquals(1, table.createMapID().get(101), "the id map gives the row of an id");
	}

	@Test
	void savedTableReadsBack() throws Exception
	{
		String folder = Files.createTempDirectory("tables").toString();
		stations().saveToPath(folder);
		Table_Memory back = Table_Memory.readTable(folder, "shots");
		assertEquals(3, back.row_count());
		assertEquals(DataType.Double, back.column_type(1));
		assertEquals("s, 2", back.getString(2, 2), "a comma inside a text cell survives");
		assertEquals(102, back.getInt(2, 0));
		assertNull(Table_Memory.readTable(folder, null));
	}

	@Test
	void traceTableWrittenToDiskReadsBack() throws Exception
	{
		String folder = Files.createTempDirectory("traces").toString();
		Table_Memory columns = new Table_Memory();
		columns.column_append("Shot", DataType.Int);
		columns.column_append("Pick", DataType.Float);
		TraceTable_Huge table = new TraceTable_Huge(folder, "traces", columns, 2);
		Table_Memory block = new Table_Memory();
		block.column_append("Shot", DataType.Int);
		block.column_append("Pick", DataType.Float);
		for (int i = 0; i < 5000; i++)
		{
			int row = block.row_increment();
			block.putInt(row, 0, i / 10);
			block.putFloat(row, 1, i * 0.5f);
		}
		// Rows go in through createAppender, appendTable and finishedAppending in that order,
		// after which rowCount gives all 5000 rows of the block.
		table.createAppender();
		table.appendTable(block);
		table.finishedAppending(null);
		assertEquals(5000, table.rowCount());
		table.putFloat(4321, 1, -1.0f);
		// The edit of row 4321 is written here, and the table reopened below from the folder and
		// name alone reads the -1 back.
		table.saveCurrentSection();

		TraceTable_Huge reopened = new TraceTable_Huge(folder, "traces");
		assertEquals(5000, reopened.rowCount());
		// Row 4999 holds shot 4999/10 = 499, and row 2000 holds pick 2000 x 0.5 = 1000.
		assertEquals(499, reopened.getInt(4999, 0));
		assertEquals(1000.0f, reopened.getFloat(2000, 1));
		assertEquals(-1.0f, reopened.getFloat(4321, 1));
	}
}
