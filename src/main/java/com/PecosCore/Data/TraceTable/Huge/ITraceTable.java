package com.PecosCore.Data.TraceTable.Huge;

import java.util.ArrayList;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;

/**
 * A trace table: one row a trace, too many rows to hold in memory, typed columns found by name
 * (case ignored; a null name names nothing) or used by index. Values are converted between the
 * caller's type and the column's.
 */
public interface ITraceTable
{
	int column_count();

	String column_name(int column);

	DataType column_type(int column);

	boolean column_exists(String columnName);

	/** The index of the named column, or -1 */
	int column_indexOfColumn(String columnName);

	/** Adds a column (an existing one of that name is returned as it is) and gives its index */
	int column_append(String columnName, DataType type);

	/** True when adding a column of this type has to rewrite the whole table to make room */
	boolean needToExpandTableMemory(DataType type);

	/** The names of the columns */
	ArrayList<String> columns();

	/** The names of the columns whose type has this description (DataType.Description) */
	ArrayList<String> columns(String typeDescription);

	long rowCount();

	int getInt(long row, int column);

	long getLong(long row, int column);

	float getFloat(long row, int column);

	double getDouble(long row, int column);

	String getString(long row, int column);

	void putInt(long row, int column, int value);

	void putFloat(long row, int column, float value);

	void putDouble(long row, int column, double value);

	/** Puts the value into the column on every row */
	void setColumnValue(int column, float value);

	/** Writes the rows changed in memory to the table's storage */
	void saveCurrentSection();

	/**
	 * Fills the table with count rows from the start row on (fewer at the end), after the rows it
	 * holds; columns are matched by position, and those the table lacks are added to it.
	 */
	void populateTable(Table_Abstract table, long startRow, int count);

	/**
	 * Reads the header values of each trace of the ensemble from the trace's row (its id; traces
	 * without a row are left as they are): every column becomes a header entry of its name in
	 * EnsembleHeaderDictionary.traceGroup.
	 */
	void fillEnsembleHeaders(Ensemble ensemble);

	/**
	 * Writes the traces' values of the header entry of that name (any group) into the column of that
	 * name, at each trace's row (its id), adding the column when missing; without the entry nothing is
	 * written.
	 */
	void mergeHeaderValue(Ensemble ensemble, String name);
}
