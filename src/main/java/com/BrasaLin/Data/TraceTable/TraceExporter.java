package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Refraction.RefractionModel;

/**
 * Writes into a trace column the first-break time (ms) of the refraction model (RefractionPanel4): the line of
 * the fitted location nearest the trace's midpoint at its offset, the offset taken to the nearest multiple of the
 * spacing; a trace without a fitted location is left as it is.
 */
public class TraceExporter extends AbstractTraceScanner
{
	public TraceExporter(String columnName, float spacing, RefractionModel model)
	{
		this.columnName = columnName;
		this.spacing = spacing;
		this.model = model;
	}

	@Override
	public void processRow() throws Exception
	{
		if (columnIndex < 0)
			columnIndex = rawTable.column_indexOfColumn(columnName);
		double time = model.timeAt(cmp_x, cmp_y, (spacing > 0.0f) ? spacing * Math.rint(offset / spacing) : offset);
		if (columnIndex >= 0 && !Double.isNaN(time))
			rawTable.putFloat(rowIndex, columnIndex, (float) time);
	}

	@Override
	public void finish() throws Exception
	{
	}

	protected final String columnName;
	protected final float spacing;
	protected final RefractionModel model;
	protected int columnIndex = -1;
}
