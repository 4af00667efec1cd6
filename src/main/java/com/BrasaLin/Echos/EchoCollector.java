package com.BrasaLin.Echos;

import com.PecosCore.Data.Table_Abstract;

import java.util.HashMap;

/**
 * Copies Echos attributes from an Echos table into a survey table (EchoWizard2): each row of the line is matched
 * by its key column, and each attribute column found in both tables is copied.
 */
public class EchoCollector
{
	public static EchoResult collect(Table_Abstract source, Table_Abstract target, EchosDefaults defaults, String description,
			String lineNumber, String surveyName) throws Exception
	{
		EchoResult result = new EchoResult();
		int sourceKey = source.column_indexOfColumn(defaults.keyColumn);
		int targetKey = target.column_indexOfColumn(defaults.keyColumn);
		int sourceLine = source.column_indexOfColumn(defaults.lineColumn);

		if (sourceKey < 0 || targetKey < 0)
			throw new Exception("No key column " + defaults.keyColumn + " in " + source.name() + " and " + target.name());

		HashMap<String, Integer> targetRows = new HashMap<>();

		for (int row = 0; row < target.row_count(); row++)
			targetRows.put(target.getString(row, targetKey), row);

		for (int row = 0; row < source.row_count(); row++)
		{
			result.total++;

			if (sourceLine >= 0 && !source.getString(row, sourceLine).equals(lineNumber))
			{
				result.skipped++;
				continue;
			}

			Integer targetRow = targetRows.get(source.getString(row, sourceKey));

			if (targetRow == null)
			{
				result.failed++;
				continue;
			}

			for (EchoItem item : defaults.getItems())
			{
				int from = source.column_indexOfColumn(item.getLabel());
				int to = target.column_indexOfColumn(item.getLabel());

				if (from >= 0 && to >= 0)
					target.putDouble(targetRow, to, source.getDouble(row, from));
			}

			result.valid++;
		}

		return result;
	}
}
