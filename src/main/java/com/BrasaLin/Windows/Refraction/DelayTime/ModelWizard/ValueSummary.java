/*
 * Builds a one-line status text for the current row of a DelayTimeModel. The constructor looks up
 * column indices once in the model's primary and secondary tables. toString asks the model for its
 * RowPosition. When flag is set and the position is within getShotCount, it formats a double and
 * an int read from the secondary table; otherwise it checks the position against getReceiverCount
 * and reads the primary table. Each read method returns 0 when the index it tests is -1.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;

public class ValueSummary {
	DelayTimeModel source;
	Table_Abstract primaryTable;
	Table_Abstract secondaryTable;
	String columnName;
	/**
	 * The value -1 means the column was not found or the lookup never ran; each read method tests
	 * one of these four before touching its table.
	 */
	int secondaryColumnIndex= -1;
	int primaryColumnIndex= -1;
	int secondaryValueIndex= -1;
	int primaryValueIndex= -1;
	
	public ValueSummary(DelayTimeModel source)
	{
		// If either table is null, all four indices stay -1; an exception during lookup goes to
		// ExceptionMonitor and leaves the indices not yet set at -1.
		try
		{
			this.source= source;
			primaryTable= source.getPrimaryTable();
			secondaryTable= source.getSecondaryTable();
			this.columnName= strings[3];
			if (secondaryTable!= null)
			{
				if (primaryTable== null)
					return;
				if (secondaryTable.column_exists(this.columnName))
					secondaryColumnIndex= secondaryTable.column_indexOfColumn(this.columnName);
				if (primaryTable.column_exists(this.columnName))
					primaryColumnIndex= primaryTable.column_indexOfColumn(this.columnName);
				if (secondaryTable.column_exists(strings[12]))
					secondaryValueIndex= secondaryTable.column_indexOfColumn(strings[10]);
				if (primaryTable.column_exists(strings[7]))
					primaryValueIndex= primaryTable.column_indexOfColumn(strings[0]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		}
	public String toString()
	{
		String[]markers= DelayTimeModel.getMarkers();
		try
		{
			RowPosition rowPosition= source.getRowPosition();
			// flag selects the secondary table, bounded by getShotCount. An out-of-range position
			// then gives strings[4] when markers are null; otherwise it falls through to the
			// primary-table check with the same position.
			if (rowPosition.flag)
			{
				int count= source.getShotCount();
				if (rowPosition.position>= 0 && rowPosition.position< count)
				{
					double value= readSecondaryDouble(rowPosition.position);
					int time= readSecondaryInt(rowPosition.position);
					// strings[5] and strings[6] act as String.format patterns for the double; the
					// int is appended with Integer.toString.
					String valueString= String.format(strings[5],value);
					String timeString= Integer.toString(time);
					return strings[1]+valueString+strings[11]+timeString;
				}
				if (markers== null)
					return strings[4];
			}
			int count= source.getReceiverCount();
			if (rowPosition.position>= 0 && rowPosition.position< count)
			{
				double value= readPrimaryDouble(rowPosition.position);
				int time= readPrimaryInt(rowPosition.position);
				String valueString= String.format(strings[6],value);
				String timeString= Integer.toString(time);
				return strings[2]+valueString+strings[9]+timeString;
			}
			// Positions outside 0 to getReceiverCount()-1, including negative ones, give
			// strings[4].
			return strings[4];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		// Returned only after an exception in the lookup, the reads or the formatting.
		return strings[8];
	}
	/**
	 * Returns 0 when secondaryColumnIndex is -1; otherwise reads row shot at column
	 * secondaryValueIndex, and any exception from the table propagates to toString.
	 */
	public int readSecondaryInt(int shot) throws Exception
	{
		int result= 0;
		if (secondaryColumnIndex>= 0)
			result= secondaryTable.getInt(shot, secondaryValueIndex);
		return result;
	}
	public double readSecondaryDouble(int shot) throws Exception
	{
		double result= 0;
		if (secondaryColumnIndex>= 0)
			result= secondaryTable.getDouble(shot, secondaryColumnIndex);
		return result;
	}
	
	/**
	 * Returns 0 when secondaryColumnIndex is -1; otherwise reads row receiver at column
	 * primaryValueIndex.
	 */
	public int readPrimaryInt(int receiver) throws Exception
	{
		int result= 0;
		if (secondaryColumnIndex>= 0)
			result= primaryTable.getInt(receiver, primaryValueIndex);
		return result;
	}
	public double readPrimaryDouble(int receiver) throws Exception
	{
		double result= 0;
		if (primaryColumnIndex>= 0)
			result= primaryTable.getDouble(receiver, primaryColumnIndex);
		return result;
	}
	/**
	 * Thirteen entries filled by the static block below and shared by the constructor and toString
	 * as column names, format patterns and text pieces.
	 */
	private final static String[] strings;
	// decodes the string table, read in two chunks with different keys
	static
	{
		// The same two-chunk scheme as RefractionTableModel's column names: key 35 with a first
		// block length of 10, then key 8 with a first block length of 4. Each later length is the
		// char right after the previous block. For example, a first block at 0–9 puts the next
		// length at 10 and starts its block at 11.
		String[] strs= new String[13];
		int count= 0;
		String chunk= "";
		int chunkLen= chunk.length();
		char blockSize= 10;
		int pos= -1;
		outer:
		while (true)
		{
			int key= 35;
			pos++;
			if (chunkLen == 0) { strings= strs; break outer; }
			String block= chunk.substring(pos, pos+blockSize);
			int mode= -1;
			while (true)
			{
				char[] chars= block.toCharArray();
				for (int index= 0;index< chars.length;++index)
				{
					int mask;
					switch (index%7)
					{
						case 0: mask= 0x17; break;
						case 1: mask= 0x74; break;
						case 2: mask= 0x0B; break;
						case 3: mask= 0x37; break;
						case 4: mask= 0x44; break;
						case 5: mask= 0x4F; break;
						default: mask= 0x56; break;
					}
					chars[index]= (char)(chars[index]^(key^mask));
				}
				strs[count++]= new String(chars).intern();
				pos+= blockSize;
				if (mode== 0)
				{
					if (pos>= chunkLen)
					{
						strings= strs;
						break outer;
					}
					blockSize= chunk.charAt(pos);
				}
				else
				{
					if (pos< chunkLen)
					{
						blockSize= chunk.charAt(pos);
						continue outer;
					}
					chunk= "";
					chunkLen= chunk.length();
					blockSize= 4;
					pos= -1;
				}
				key= 8;
				pos++;
				block= chunk.substring(pos, pos+blockSize);
				mode= 0;
			}
		}
	}

}
