package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Math.CoordinateLookup;

public class EnsembleHeaderUpdater 
{
	private static final String[] STRINGS;

	static
	{
		//
		// Decode the packed string table: each chunk is prefixed by its length
		//
		String[]          values   = new String[30];
		int               count    = 0;
		String            source   = "";
		int               length   = source.length();
		char              size     = '\u0005';
		int               key      = 54;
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
					case 0:  mask = 119; break;
					case 1:  mask = 125; break;
					case 2:  mask = 98;  break;
					case 3:  mask = 96;  break;
					case 4:  mask = 25;  break;
					case 5:  mask = 15;  break;
					default: mask = 64;  break;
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
			size     = '\u0004';
			key      = 121;
			pos      = -1;
			last     = true;
		}
		STRINGS = values;
	}

	public static boolean computeHeaders(Ensemble ensemble)
	{
		try
		{
			//
			// Set coordinates from the lookup table or from the grid
			//
			RefractionContext         context  = RefractionContext.getInstance();
			if(context.usesCoordinateTable() == true)
				return setCoordinatesFromTable(ensemble);
			else
				return setGridCoordinates(ensemble);  //inline-xline
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	public static boolean setCoordinatesFromTable(Ensemble ensemble)
	{
		//
		// Read an id from each trace, look up its coordinates and store them
		//
		boolean           isFirstPass     = ColumnChecks.isFirstPass();		
		try
		{
			RefractionContext           context         = RefractionContext.getInstance();
			EnsembleHeaderDictionary    dictionary;
			EnsembleTrace               trace;
			
			if(ensemble == null)
				return false;
			
			dictionary        = ensemble.dictionary();
			if(dictionary.containsEntry(STRINGS[19], STRINGS[0]) == false)
				return false;
			
			int                        lonIndex       = dictionary.addEntry(STRINGS[19], STRINGS[14], DataType.Double);
			int                        latIndex       = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[15], DataType.Double);
			int                        opKey          = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[22]);
			CoordinateLookup           coords         = context.getCoordinateLookup();
			for(int t = 0; t < ensemble.traceCount(); t++)	
			{
				trace               = ensemble.trace(t);
				int operationCommand = trace.header().getInt(opKey);
				
				if(isFirstPass == false)
					return (operationCommand & 1) != 0;
				
				double         lon = coords.getX(operationCommand); 
				double         lat = coords.getY(operationCommand);

				trace.header().putDouble(lonIndex, lon);
				trace.header().putDouble(latIndex, lat);

				if(isFirstPass == false)
					break;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	
	public static boolean setGridCoordinates(Ensemble ensemble)
	{
		boolean           isSecondPass  = ColumnChecks.isSecondPass();		
		try
		{
			RefractionContext            context         = RefractionContext.getInstance();
			EnsembleHeaderDictionary     dictionary;
			EnsembleTrace                trace;
			
			if(ensemble == null)
				return false;
			
			dictionary         = ensemble.dictionary();
			if(dictionary.containsEntry(STRINGS[19], STRINGS[29]) == false)
				return false;
			if(dictionary.containsEntry(STRINGS[19], STRINGS[16]) == false)
				return false;
			
			dictionary.addEntry(STRINGS[19], STRINGS[2],             DataType.Double);
			dictionary.addEntry(STRINGS[19], STRINGS[3],             DataType.Double);
			int                      iIndex            = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[27],  DataType.Double);
			int                      xIndex            = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[10], DataType.Double);

			int                      iKey              = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[20]);
			int                      xKey              = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[26]);
			Grid3D_Conversion        grid3D            = context.getGridConversion();
			
			for(int t = 0; t < ensemble.traceCount(); t++)	
			{
				trace      = ensemble.trace(t);
				int         iline      = trace.header().getInt(iKey);
				int         xline      = trace.header().getInt(xKey);
				if(isSecondPass == true)
					return (xline & 1) != 0;
				grid3D.setInlineCrossline(iline, xline);
				double x  = grid3D.J;
				double y  = grid3D.K;
				trace.header().putDouble(iIndex, x);
				trace.header().putDouble(xIndex, y);
		
				if(isSecondPass)
					break;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	public static boolean computeMidpoints(Ensemble ensemble)
	{
		boolean           isFirstPass     = ColumnChecks.isFirstPass();		
		try
		{
			RefractionContext    context      = RefractionContext.getInstance();
			EnsembleHeaderDictionary    dictionary;
			EnsembleTrace               trace;
			
			if(ensemble == null)
				return false;
			dictionary         = ensemble.dictionary();
			if(dictionary.containsEntry(STRINGS[13], STRINGS[25]) == false)
				return false;

			if(dictionary.containsEntry(STRINGS[13], STRINGS[21]) == false)
				return false;
			if(dictionary.containsEntry(STRINGS[5], STRINGS[1]) == false)
				return false;
			if(dictionary.containsEntry(STRINGS[5], STRINGS[9]) == false)
				return false;

			int mLonIndex   = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[4],  DataType.Double);
			int mLatIndex   = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[28],  DataType.Double);
			int sLonKey     = ensemble.dictionary().getEntryIndex(STRINGS[13], STRINGS[1]);
			int sLatKey     = ensemble.dictionary().getEntryIndex(STRINGS[13], STRINGS[9]);
			int rLonKey     = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[1]);
			int rLatKey     = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[9]);
			
			context.getGridConversion();
			
			for(int t = 0; t < ensemble.traceCount(); t++)	
			{
				trace      = ensemble.trace(t);
				
				double x1  = trace.header().getDouble(sLonKey);
				double y1  = trace.header().getDouble(sLatKey);
				double x2  = trace.header().getDouble(rLonKey);
				double y2  = trace.header().getDouble(rLatKey);

				double mX  = 0.5 * (x1 + x2);
				double mY  = 0.5 * (y1 + y2);

				trace.header().putDouble(mLonIndex, mX);
				trace.header().putDouble(mLatIndex, mY);
		
				if(isFirstPass == false)
					break;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	public static void computeSignedDistances(Ensemble ensemble, boolean readShotTable) throws Exception
	{
		//
		// Read shot and receiver ids, use them to look up table values, then sign using trace flag
		//

		boolean           isFirstPass      = ColumnChecks.isFirstPass();


		try
		{
			RefractionContext            context         = RefractionContext.getInstance();
			EnsembleHeaderDictionary     dictionary1;

			if(context.isTableLoaded() == false)
				return; //nothing to do

			//Exit if needed columns are not present.
			if(ensemble             == null)
				return;
			dictionary1         = ensemble.dictionary();
			if(dictionary1.containsEntry(STRINGS[12], STRINGS[8]) == false)
				return;
			if(dictionary1.containsEntry(STRINGS[17], STRINGS[7]) == false)
				return;


			int               sOffsetKey     = ensemble.dictionary().getEntryIndex(STRINGS[13],   STRINGS[7]);
			int               rOffsetKey     = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[7]);
			int               opCode         = -9999;
			if(ensemble.dictionary().containsEntry(STRINGS[11], STRINGS[24]))
				opCode     = ensemble.dictionary().getEntryIndex(STRINGS[19],   STRINGS[18]);
			
			int               xOffsetIndex   = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[7], DataType.Float);


			if(readShotTable == true)
			{
				Table_Abstract		shotTable     = context.shotTable();
				HashMap_Integer		shotMap       = context.getShotMap();
				int                 sIdKey        = ensemble.dictionary().getEntryIndex(STRINGS[13],     STRINGS[6]);
				int                 shotXKey      = shotTable.column_indexOfColumn(STRINGS[7]);
				//
				Table_Abstract		receiverTable = context.receiverTable();
				HashMap_Integer		rcvrMap       = context.getReceiverMap();
				int                 rIdKey        = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[23]);
				int                 rcvrXKey      = receiverTable.column_indexOfColumn(STRINGS[7]);




				for(int t = 0; t < ensemble.traceCount(); t++)	
				{
					EnsembleTrace trace        = ensemble.trace(t);
					int        sKey            = trace.header().getInt(sIdKey);
					int        rKey            = trace.header().getInt(rIdKey);
					boolean    hasShot         = shotMap.containsKey(sKey);
					if(isFirstPass == false)
						break;
					if(hasShot && rcvrMap.containsKey(rKey))
					{
						int        sRow           = shotMap.get(sKey);
						int        rRow           = rcvrMap.get(rKey);
						double     xoffset        = shotTable.getDouble(sRow, shotXKey);
						trace.header().putDouble(sOffsetKey, xoffset);
						xoffset        = receiverTable.getDouble(rRow, rcvrXKey);
						trace.header().putDouble(rOffsetKey, xoffset);
					}

					if(isFirstPass == false)
						break;
				}
			}

			//
			// Sign each trace using the trace flag
			//

			for(int t = 0; t < ensemble.traceCount(); t++)	
			{
				EnsembleTrace trace     = ensemble.trace(t);				
				if(isFirstPass == false)
					return;

				int sign                = 1;
				if(opCode >= 0)
				{
					boolean opBit       = Tools_Ensemble.getFlag(trace, opCode, 1);
					sign                = opBit ? -1 : 1;
				}
				double     sXoffset        = trace.header().getDouble(sOffsetKey);
				double     rXoffset        = trace.header().getDouble(rOffsetKey);
				double signedOffset = (rXoffset - sXoffset) * sign; 
				if(signedOffset > 0)
					trace.data().setPolarity(1);
				else 
					trace.data().setPolarity(-1);
				trace.header().putDouble(xOffsetIndex, signedOffset);

				if(isFirstPass == false)
					break;
				
			}

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	
}
