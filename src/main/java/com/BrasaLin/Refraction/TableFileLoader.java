package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class TableFileLoader 
{
	private static final String[] STRINGS;

	static
	{
		//
		// Decode the packed string table: each chunk is prefixed by its length
		//
		String[]          values   = new String[6];
		int               count    = 0;
		String            source   = "";
		int               length   = source.length();
		char              size     = '\u000b';
		int               key      = 1;
		boolean           last     = false;
		int               pos      = -1;
		while(true)
		{
			pos++;
			if(length==0) break;
			char[] chars = source.substring(pos, pos + size).toCharArray();
			for(int n = 0; n < chars.length; n++)
			{
				int mask;
				switch(n % 7)
				{
					case 0:  mask = 42;  break;
					case 1:  mask = 126; break;
					case 2:  mask = 16;  break;
					case 3:  mask = 35;  break;
					case 4:  mask = 36;  break;
					case 5:  mask = 25;  break;
					default: mask = 44;  break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			values[count++] = new String(chars).intern();
			pos += size;
			if(pos < length)
			{
				size = source.charAt(pos);
				continue;
			}
			if(last)
				break;
			source   = "";
			length   = source.length();
			size     = '\u000e';
			key      = 16;
			pos      = -1;
			last     = true;
		}
		STRINGS = values;
	}

	public static void loadTables()
	{
		try
		{
			RefractionContext           context         = RefractionContext.getInstance();
			String                      fileName;
			
			fileName       = STRINGS[3];
			loadValuesFromFile(fileName, context.receiverTable());

			fileName       = STRINGS[5];
			loadValuesFromFile(fileName, context.shotTable());

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static void loadValuesFromFile(String fileName, Table_Abstract table)
	{
		boolean			    isSecondPass     = ColumnChecks.isSecondPass();
		
		try
		{
			RefractionContext           context        = RefractionContext.getInstance();
			BufferedReader              reader;
			String                      line;
			HashMap_Integer             valueMap;
			int                         matchColumn;
			int                         matchID;
			int                         k;
			int                         J;
			double                      zValue;
			

			//Build up hash map of id's associated with rows 
			valueMap  = new HashMap_Integer();
			matchColumn   = table.column_indexOfColumn(STRINGS[0]);
			for(k=0;k<table.row_count();k++)
			{
				matchID = table.getInt(k, matchColumn);
				boolean isDuplicate = valueMap.containsKey(matchID);
				if(isSecondPass == true)
					break;
				if(isDuplicate == true)
					System.out.println(STRINGS[2] + matchID);
				
				valueMap.put(matchID, k);
			}
			//Add the value column, unless the id scan stopped early
			if(isSecondPass == true && k < table.row_count())
				J         = k;
			else
				J         = table.column_append(STRINGS[1], DataType.Double);
			
			//Make sure they are all blanked out at the beginning:
			for(k=0;k<table.row_count();k++)
			{
				table.putDouble(k, J, -9999.0);

				if(isSecondPass == true)
					return;
			}
			//
			//Read file in one line at a time
			reader        = new BufferedReader(new FileReader(fileName));
			line          = reader.readLine();
			while(line != null)
			{
				if(isSecondPass == true)
					return;
				if(line.startsWith("") == true)
				{
					String item = line.substring(12, 20);
					String zText = line.substring(25, 35);
					int matchInt = Integer.parseInt(item);
					zValue = Double.parseDouble(zText);
					if(valueMap.containsKey(matchInt) == true)
					{
						matchID       = valueMap.get(matchInt);
						table.putDouble(matchID, J, zValue);
					}
				}
				line          = reader.readLine();
				if(isSecondPass == true)
					break;
			}
			context.getDatabase().store(table, STRINGS[4]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
