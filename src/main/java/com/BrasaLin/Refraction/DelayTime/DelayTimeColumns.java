/*
 * Derives two bounded velocity columns for the receiver and shot tables from their two velocity
 * columns and two delay-time columns, then saves them to the database. computeAllTables runs
 * computeDerivedColumns on each table in turn. That method clamps the inputs, computes an
 * intermediate value from the velocities and the delay time, and combines it with the delay time
 * plus and minus the anisotropy delay. The larger and smaller results go into two output columns,
 * which are created if absent, before the rows are pushed through the context's database
 * connection.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeColumns
{
	//----------------------------------------------------------------------------------------------
	public static void computeAllTables()
	{
		try
		{
			// computeDerivedColumns catches its own exceptions, so a failure on the receiver table
			// still lets the shot table be processed.
			computeDerivedColumns(RefractionContext.getInstance().receiverTable());
			computeDerivedColumns(RefractionContext.getInstance().shotTable());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public static void computeDerivedColumns(Table_Abstract table)
	{
		try
		{
			int colDtAni = table.column_indexOfColumn(Pecos.getColNameDtAnisMag(1));
			int colV1 = table.column_indexOfColumn(Pecos.getColNameVel(0));
			int colV2 = table.column_indexOfColumn(Pecos.getColNameVel(1));
			int colDt = table.column_indexOfColumn(Pecos.getColNameDT(1));
			// Output columns are reused when present, so a repeated run overwrites the earlier
			// values instead of appending duplicate columns.
			int colAnisM = table.column_exists(strings[1]) ? table.column_indexOfColumn(strings[1]) : table.column_append(strings[1], DataType.Double);
			int colAnisP = table.column_exists(strings[2]) ? table.column_indexOfColumn(strings[2]) : table.column_append(strings[2], DataType.Double);

			for(int row = 0; row < table.row_count(); row++)
			{
				double v1 = table.getDouble(row, colV1);
				double v2 = table.getDouble(row, colV2);
				// The first velocity is clamped to between 10% and 99% of the second, which keeps
				// the square root on the next lines real and nonzero. For example, v1=2500 with
				// v2=2000 becomes 1980.
				v1 = Math.max(0.10 * v2, v1);
				v1 = Math.min(0.99 * v2, v1);

				double dt = table.getDouble(row, colDt);
				double dtA = table.getDouble(row, colDtAni);
				// A delay time below 1 is raised to 1, so the intermediate value stays positive.
				dt = Math.max(1, dt);

				// Worked example: v1=1000, v2=2000, dt=10 gives 0.001*10*2e6/sqrt(3e6), which is
				// about 11.547.
				double core = 0.001 * dt * (v1 * v2) / Math.sqrt(v2*v2 - v1*v1);
				double dtMinus = Math.max(0.001, 0.001 * ((dt - dtA)));
				double dtPlus = Math.max(0.001, 0.001 * ((dt + dtA)));

				// Continuing the example with dtA=2: dtPlus=0.012 and dtMinus=0.008. This gives va
				// ≈ 23094/sqrt(133.3+576) ≈ 867.1 and vb ≈ 23094/sqrt(133.3+256) ≈ 1170.4.
				double va = core * v2 / Math.sqrt(core*core + (dtPlus * dtPlus) * (v2*v2));
				double vb = core * v2 / Math.sqrt(core*core + (dtMinus * dtMinus) * (v2*v2));
				double vp = Math.max(va, vb);
				double vm = Math.min(va, vb);

				try
				{
					// The larger of the two results goes to the column named by entry 1, and the
					// smaller goes to the column named by entry 2.
					table.putDouble(row, colAnisM, vp);
					table.putDouble(row, colAnisP, vm);
				}
				catch(Exception ex) { throw ex; }
			}

			DatabaseConnection db = RefractionContext.getInstance().getDatabase();
			// Rows are written to the database for two named columns, and only after every row has
			// been filled in memory.
			db.updateRows(table, strings[3]);
			RefractionContext.getInstance().getDatabase().updateRows(table, strings[0]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

private static final String[] strings;
// Decodes the string table.
static
{
	String[] strs = new String[4];
	int strsI = 0;

	String strsEncoded = "";
	int enchSize = strsEncoded.length();
	char rotNumber = 14;
	int strChKey = 24;
	boolean lastBlock = false;

	int strIdxEnc = -1;
	while(true)
	{
		strIdxEnc++;
		if(enchSize==0) break;
		// Each chunk's length comes from the character after the previous chunk, starting from the
		// initial length. Each character is XORed with the key combined with one of seven
		// position-dependent values.
		char[] strChars = strsEncoded.substring(strIdxEnc, strIdxEnc + rotNumber).toCharArray();
		for(int strIdx = 0; strIdx < strChars.length; strIdx++)
		{
			int strChEnc;
			switch(strIdx % 7)
			{
			case 0: strChEnc = 87; break;
			case 1: strChEnc = 39; break;
			case 2: strChEnc = 19; break;
			case 3: strChEnc = 57; break;
			case 4: strChEnc = 20; break;
			case 5: strChEnc = 65; break;
			default: strChEnc = 29; break;
			}
			strChars[strIdx] = (char)(strChars[strIdx] ^ (strChKey ^ strChEnc));
		}
		strs[strsI++] = new String(strChars).intern();

		strIdxEnc += rotNumber;
		if(strIdxEnc < enchSize)
		{
			rotNumber = strsEncoded.charAt(strIdxEnc);
			continue;
		}
		if(lastBlock)
			break;

		// The second block uses another key.
		strsEncoded = "";
		enchSize = strsEncoded.length();
		rotNumber = 14;
		strIdxEnc = -1;
		strChKey = 87;
		lastBlock = true;
	}
	strings = strs;
}
}
