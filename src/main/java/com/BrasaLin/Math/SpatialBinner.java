/*
 * Sorts trace sample arrays from a Segy file into square cells of width cellSize, keyed by rounded
 * integer cell coordinates, and answers nearest-sample queries by scanning squares of cells around
 * a point. binTraces reads the traces in blocks into a reused Ensemble, takes x and y from two
 * header fields, and passes each trace's data to addSample. findNearestData scans squares that
 * grow until it finds a sample. Both methods reuse the single mutable lookupKey, so concurrent
 * calls would overwrite each other's key.
 */
package com.BrasaLin.Math;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashKey_Integers;
import com.PecosCore.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SpatialBinner organizes ensemble traces into a grid.
 */
public class SpatialBinner
{
	/**
	 * Reused only for probing the map and never stored in it. Insertion uses a fresh key, because
	 * changing a key already held in a HashMap would break lookups for it.
	 */
	protected HashKey_Integers lookupKey = new HashKey_Integers(0);			
	public HashMap <HashKey_Integers, Bin> bins = new HashMap<HashKey_Integers, Bin>();
	/**
	 * Cell width in coordinate units. Bins made before a change keep their old indices.
	 */
	public double cellSize = 500.0	;
	public class Sample { 	public float[] data; public double x,y;
	public Sample(float[] _data, double _x, double _y) { 
		 data= _data; x=_x; y=_y; } }
	public class Bin {
	/**
	 * The centre is the cell index times cellSize, while each sample keeps its own exact x and y.
	 */
	public Bin(double _x, double _y) { centerX=_x; centerY=_y;}
	public void addSample(float[] data, double x, double y) { 	samples.add(new Sample(data,x,y)); }
	public ArrayList<Sample> samples = new ArrayList<SpatialBinner.Sample>();
	public double centerX,centerY; }

	public void binTraces(Segy segy)
	{
		// For each ensemble
		//   Get ensemble
		//		   get cmp x and y
		//		   get samples
		//		   add samples to grid
		int useBinningGrid=BinningGrid.getFlag();
		try {
			Ensemble ensemble = new Ensemble();
			int block = 1000;
			// Blocks of 1000 traces start at indices 0, 1000, 2000 and so on.
			for(int q=0; q<segy.traceCount(); q+=block) {

				// Clearing the reused ensemble first keeps traces of the previous block from being
				// binned again.
				ensemble.clearTraces(true);
				segy.populateEnsemble(ensemble, q, block, true, true);

				if(useBinningGrid==0) return;

				// A block whose header dictionary lacks either of the two entries is skipped as a
				// whole.
				if(
						!(	ensemble.dictionary().containsEntry(labels[2],labels[4])
								&&  ensemble.dictionary().containsEntry(labels[3],labels[5])))
					continue;

				EnsembleHeaderDictionary dict = ensemble.dictionary();
				// Field indices are looked up once per block and then used for every trace header
				// in it.
				int xffid = dict.getEntryIndex(labels[3],labels[0]);
				int yffid = ensemble.dictionary().getEntryIndex(labels[3],labels[1]);

				for(int i=0; i<ensemble.traceCount(); ++i)
				{
					EnsembleTrace trc = ensemble.trace(i);
					double x = trc.header().getDouble(xffid);
					double y = trc.header().getDouble(yffid);

					FloatArrayWrapper data = trc.data();
					addSample(data.cloneData(),x,y);

					if(useBinningGrid==0) break;
				}

				if(useBinningGrid==0) break;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace(); }
	}
	// This function adds a sample to bins based on its real world coordinates, and cell size.
	public void addSample(float[] data, double x, double y)
	{
		try {
			// Adds 0.5 and then truncates toward zero. With cellSize 500, x=740 gives 1.98, so
			// index 1, and x=760 gives 2.02, so index 2. x=-740 gives -0.98, so index 0.
			int ix = (int)(0.5+x/cellSize);
			int iy = (int)(0.5+y/cellSize);

			try {
				lookupKey.setKey( ix , iy);			
				if(!bins.containsKey(lookupKey)) {
					HashKey_Integers key = new HashKey_Integers( ix , iy);
					bins.put(key , new Bin(ix*cellSize,iy*cellSize)); }}
				catch(Exception ex) {			throw ex; }

			// lookupKey still holds (ix, iy), so this finds the existing bin or the one just
			// added.
			Bin bin = bins.get(lookupKey);
			bin.addSample(data,x,y);
		}
		catch(Exception ex) {
			// On any exception the sample is dropped after the stack trace is printed.
			ex.printStackTrace(); }
	}

	// This function finds the data of the sample nearest to a location, searching
	// ever wider squares of bins around it until some data is found.
	public float[] findNearestData(double x, double y)
	{
		int useBinningGrid=BinningGrid.getFlag();
		try {
			// Uses the same rounding as addSample, so the query point falls in the matching cell.
			int ix = (int)(0.5+x/cellSize);
			int iy = (int)(0.5+y/cellSize);

			double minimumDistance = 1.0e30;
			float[] data = null;

				// The first pass covers the 5 by 5 cells around the query. Each later pass rescans
				// the whole larger square, inner cells included, up to a half-width of 999.
				for(int dist=2; dist<1000; ++dist) {
					if(useBinningGrid==0) return data;
					for(int xpos=ix-dist; xpos<=ix+dist; ++xpos) {
						if(useBinningGrid==0) break;
						for(int ypos=iy-dist; ypos<=iy+dist; ++ypos) {

							boolean found=false;
							lookupKey.setKey(xpos ,  ypos);					
							if(bins.containsKey(lookupKey))
								found = true;

							if(useBinningGrid==0) { break; }
							if(found) {	
								Bin bin = bins.get(lookupKey);
								for(Sample sample : bin.samples) {
									double ddx = x-sample.x;
									double ddy = y-sample.y;
									// The 1e-10 term keeps the distance above zero even for an
									// exact hit.
									double distance = Math.sqrt(1.0e-10+ddx*ddx+ddy*ddy);
									
									if(distance<minimumDistance) {
										minimumDistance = distance;
										data = sample.data;
									}
									if(useBinningGrid==0) {break;}
								}
							}
							if(useBinningGrid==0) {break; }
						}
						if(useBinningGrid==0) {break; }
					}
					// Stops at the first square holding any sample and returns the closest one
					// inside that square.
					if(data!=null) return data;
					if(useBinningGrid==0) {break; }
				}
			// Null here means no sample was found within the search limit, or the flag was 0.
			return data;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	private static final String[] labels;
	static {
		String dummy = "";
		int l_dum = dummy.length();
		int labels_length = 6;
		String[] decoded = new String[ labels_length ];

		int chunk_size = 4;
		int at_index = -1, keys = 126;
		int labels_index = 0;
		boolean second = false;
		int[] numbers = { 21, 59, 72, 79, 49, 100, 54};

		for(;;) {
			at_index++;
			if(l_dum==0) break;
			String word = dummy.substring(at_index, at_index + chunk_size);
			char [] ch_array = word.toCharArray();
			for(int pos=0; pos<ch_array.length; ++pos) {
				ch_array[pos] = (char)(ch_array[pos]^(keys^numbers[pos%7])); }
			String answer = new String(ch_array).intern();
			decoded[labels_index++] = answer;
			at_index += chunk_size;
			if(at_index<l_dum) {
				chunk_size = dummy.charAt(at_index);
				continue; }
			if(second) break;
			// the remaining labels are packed in a second string under another key
			dummy=""; l_dum = dummy.length(); chunk_size = 4; at_index = -1;
			keys = 66; second = true;
		}
		labels = decoded;
	}
}
