package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.SessionRegistry;

public class StaticsApplier
extends SessionRegistry
implements ApplicationFrame
{
	// ==========================================================================
    // statics
	// ==========================================================================

    private final static String[]		L;

	static
	{
		// decode packed labels
		String[]	strings=new String[11];
		int			count=unpack(strings,0,"",'\u0004',54);

		unpack(strings,count,"",'\u0014',79);

		L=strings;
	}

	// decodes length-prefixed entries of a packed string into the array
	private static int unpack(String[] strings, int count, String packed, int length, int key)
	{
		int	position=0;

		while(true)
		{
			if(packed.length()==0) return count;
			char[]	chars=packed.substring(position,position+length).toCharArray();

			for(int j=0;j < chars.length;j++)
			{
				chars[j]=(char)(chars[j]^(key^mask(j)));
			}

			strings[count++]=new String(chars).intern();

			position+=length;

			if(position >= packed.length())
			{
				return count;
			}

			length=packed.charAt(position);
			position++;
		}
	}

	private static int mask(int position)
	{
		switch(position%7)
		{
			case 0:
				return 70;
			case 1:
				return 114;
			case 2:
				return 47;
			case 3:
				return 41;
			case 4:
				return 61;
			case 5:
				return 27;
			default:
				return 54;
		}
	}

	// ==========================================================================
    // application frame methods
	// ==========================================================================

	@Override
	public String getTitle()
	{
	    return L[1];
	}

	@Override
	public String getTooltip()
	{
	    return L[10];
	}

	@Override
	public String getHeading()
	{
		return L[9];
	}

	@Override
	public boolean isClosable()
	{
	    return true;
	}

	// ==========================================================================
    // construction
	// ==========================================================================

	public StaticsApplier()
	{
		// base
		super(4000);
	}

	// ==========================================================================
    // behavior
	// ==========================================================================

	@Override
	public void applyDelayToShots()
	{
		String[]				status=TomographyPanel.currentState();

		try
		{
			// sanity check
			if(ensemble.traceCount() < 1)
			{
				return;
			}

			// get context
			RefractionContext		context=RefractionContext.getInstance();

			// get solver
			TravelTimeSolver		solver=context.getSolver();

			if(solver == null)
			{
				return;
			}

			// get statics
			HashMap_Integers<TravelTimeSolver.StaticEntry>	shotStatics=solver.shotStatics;

			// get header entry index
			EnsembleHeaderDictionary	dictionary=ensemble.dictionary();
			int						index=dictionary.getEntryIndex(L[2],L[6]);

			// get l map
			HashMap_Integer			l_map=context.getShotMap();

			// get shot table
			Table_Abstract				table=context.shotTable();

			// get column to edit
			int						column=table.column_indexOfColumn(L[8]);

			// step through trace list in ensemble
			for(int i=0;i < ensemble.traceCount();i++)
			{
				// get trace
				EnsembleTrace trace=ensemble.trace(i);

				// get l in table
				int row=l_map.get(trace.id);

				// get delay time
				double t=trace.header().getDouble(index);

				// check status
				if(status != null)
				{
					return;
				}

				// skip values outside bounds
				if(!(t > -3000 && t < 3000))
				{
					continue;
				}

				// apply to table
				table.putDouble(row,column,t);

				// log it
				getDatabase().setDoubleWhere(L[0],L[8],trace.id,t);
			}

			// apply statics in solver
			solver.applyShotStatics();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void applyDelayToReceivers()
	{
		String[]				status=TomographyPanel.currentState();

		try
		{
			// sanity check
			if(ensemble.traceCount() < 1)
			{
				return;
			}

			// get context
			RefractionContext		context=RefractionContext.getInstance();

			// get solver
			TravelTimeSolver		solver=context.getSolver();

			if(solver == null)
			{
				return;
			}

			// get statics
			HashMap_Integers<TravelTimeSolver.StaticEntry>	receiverStatics=solver.receiverStatics;

			// get header entry index
			EnsembleHeaderDictionary	dictionary=ensemble.dictionary();
			int						index=dictionary.getEntryIndex(L[4],L[5]);

			// get l map
			HashMap_Integer			l_map=context.getReceiverMap();

			// get receiver table
			Table_Abstract				table=context.receiverTable();

			// get column to edit
			int						column=table.column_indexOfColumn(L[7]);

			// step through trace list in ensemble
			for(int i=0;i < ensemble.traceCount();i++)
			{
				// get trace
				EnsembleTrace trace=ensemble.trace(i);

				// get l in table
				int row=l_map.get(trace.id);

				// get delay time
				double t=trace.header().getDouble(index);

				// check status
				if(status != null)
				{
					return;
				}

				// skip values outside bounds
				if(!(t > -3000 && t < 3000))
				{
					continue;
				}

				// apply to table
				table.putDouble(row,column,t);

				// log it
				getDatabase().setDoubleWhere(L[3],L[7],trace.id,t);
			}

			// apply statics in solver
			solver.applyReceiverStatics();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
}
