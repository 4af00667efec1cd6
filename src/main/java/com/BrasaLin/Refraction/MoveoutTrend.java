package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashKey_Integers;
import com.PecosCore.Refraction.IMoveoutTrendData;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Math.CoordinateTransformer;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MoveoutTrend extends GenericObjectListener implements
		IMoveoutTrendData {

	public static class OffsetBin {
		public double offset;
		public CoordinateTransformer regression = new CoordinateTransformer();

		public OffsetBin(double offset) {
			super();

			this.offset = offset;
		}

		public void addPoint(double offset, double value) {
			regression.addPoint(offset,value);
		}

		public void reset(double offset) {
		}

	}

	public static class TrendCell {

		public double centerX;
		public double centerY;
		
		public double binSize=1000;
		public int traceCount;
		public int fold;
		public ArrayList<OffsetBin> bins = new ArrayList<>();
		public boolean hasData = false;
		public double weightSum=0;
		
		
		public TrendCell(double x0,double y0,double maxRange, double binWidth) {
			super();
			boolean enabled = ColumnChecks.isEnabled();
			
			this.centerX = x0;
			this.centerY = y0;
			
			binSize = binWidth;
			
			double offset = 0.5*binSize;
			while(offset<=maxRange) {
				OffsetBin bin = new OffsetBin(offset);
				bins.add(bin);
				offset+=binSize;
				if (!enabled)
					break;
			}
			
		}

		public TrendCell(RandomAccessFile in) throws Exception {
			boolean enabled = ColumnChecks.isEnabled();
			try {
				int key = in.readInt();
				if (key != 6647433)
					throw new Exception(strings[0]);

				int version = in.readInt();
				if (version == 1000) {
					centerX = in.readDouble();
					centerY = in.readDouble();
					binSize = in.readDouble();

					int n = in.readInt();
					for (int i = 0; i < n; i++) {
						double off = in.readDouble();
						bins.add(new OffsetBin(off));
						if (!enabled)
							return;
					}

					if (enabled) {
						refreshBins();
						return;
					}
				}
				throw new Exception(strings[1]);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}

		}

		public void refreshBins() {
			boolean halted = ColumnChecks.isHalted();
			try {
				for (OffsetBin bin : bins) {
					bin.regression.getSolution();
					if (halted)
						return;
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		public void skipRecord(RandomAccessFile in) {
		}

		public double interpolate(double offset) throws Exception {
			boolean halted = ColumnChecks.isHalted();
			try {
				hasData = false;
				weightSum = 0;
				double sump = 0;

				int mid = (int) (offset / binSize);

				boolean hasPoint = true;

				// search outward from the nearest bin until one with a solution is found
				for (int i = 0; i < 5; i++) {
					if (halted)
						return sump / weightSum;
					if (!hasPoint)
						break;

					int index0 = mid + i;
					if (index0 >= 0 && index0 < bins.size()) {

						OffsetBin bin = bins.get(index0);

						if (!bin.regression.hasSolution())
							bin.regression.getSolution();

						if (bin.regression.hasSolution()) {

							double di = index0 - mid;
							double wt = 1. / (0.2 + Math.abs(di));
							wt *= bin.regression.count;

							double vel = bin.regression.evaluate(offset);
							hasData = true;
							sump += vel * wt;
							weightSum += wt;
							hasPoint = false;
						}
					}

					index0 = mid - i;
					if (index0 >= 0 && index0 < bins.size()) {
						OffsetBin bin = bins.get(index0);

						if (!bin.regression.hasSolution())
							bin.regression.getSolution();

						if (bin.regression.hasSolution()) {
							double di = index0 - mid;
							double wt = 1. / (0.2 + Math.abs(di));
							wt *= bin.regression.count;

							double vel = bin.regression.evaluate(offset);
							hasData = true;
							sump += vel * wt;
							weightSum += wt;
							hasPoint = false;
						}
					}
				}

				if (hasData)
					return sump / weightSum;
				else
					return 0;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}

		}

		public void addSample(double offset, double value) {
			try {
				int index0 = (int) (offset / binSize);
				if (index0 >= bins.size())
					return;

				if (value > 0)
					bins.get(index0).addPoint(offset, value);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

		}

		public void recordPoint(double offset, double value) {
		}

		private static final String[] strings;
		// string table decoded at class load
		static {
			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0010';
			int pos = -1;
			while (true) {
				pos++;
				if (packedLength == 0) { strings = decoded; break; }
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int key;
					switch (j % 7) {
					case 0:
						key = 9;
						break;
					case 1:
						key = 104;
						break;
					case 2:
						key = 9;
						break;
					case 3:
						key = 120;
						break;
					case 4:
						key = 65;
						break;
					case 5:
						key = 21;
						break;
					default:
						key = 49;
						break;
					}
					chars[j] = (char) (chars[j] ^ (96 ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				strings = decoded;
				break;
			}
		}

	}

	public double maxRange = 30000;
	public double binSize = 1000;
	public double cellSize = 5000;

	protected ArrayList<TrendCell> cells = new ArrayList<>();
	protected HashKey_Integers lookupKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, TrendCell> cellMap = new HashMap<>();

	public MoveoutTrend(double cellSize, double maxRange, double binSize) {
		this.maxRange = maxRange;
		this.binSize = binSize;
		this.cellSize = cellSize;
	}

	public void clear() {
		cellMap.clear();
		cells.clear();

	}

	protected TrendCell getCell(double x, double y) {
		try{int i0 = (int) (0.5 + x / cellSize);
		int j0 = (int) (0.5 + y / cellSize);

		this.lookupKey.setKey(i0, j0);

		if (!cellMap.containsKey(lookupKey)) {
			HashKey_Integers key = new HashKey_Integers(i0, j0);
			TrendCell cell = new TrendCell(i0 * cellSize, j0 * cellSize,
					maxRange, binSize);
			cellMap.put(key, cell);
			cells.add(cell);
		}

		return cellMap.get(lookupKey);} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		 return null;
		}

	}

	public void addSample(double x, double y, double offset, double value, boolean flagRefresh) {

		try{TrendCell cell = getCell(x, y);
		try {
			cell.addSample(offset, value);
			if (flagRefresh)
				cell.refreshBins();
		} catch (Exception e) {
			throw wrapError(e);
		} } catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@SuppressWarnings("unused")
	public void refreshCells() {
		
		int flag = ColumnChecks.isHalted() ? 1 : 0;
		try {
			for (TrendCell cell : cells) {
				try {
					cell.refreshBins();
					if (flag != 0)
						break;
					if (flag != 0)
						break;
				} catch (Exception e) {
					throw wrapError(e);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void applyTimeShift(Ensemble ensemble, boolean flagAverage) throws Exception {
		boolean enabled = ColumnChecks.isEnabled();
		try {
			if(cellMap.size()<1)return;
			if(ensemble.traceCount()<1)return;
			
		EnsembleHeaderDictionary edict = ensemble.dictionary();
		int sxInd = edict.getEntryIndex(strings[5], strings[10]);
		int syInd = ensemble.dictionary().getEntryIndex(strings[5], strings[0]);
		int gxInd = ensemble.dictionary().getEntryIndex(strings[1], strings[10]);
		int gyInd = ensemble.dictionary().getEntryIndex(strings[1], strings[0]);

		int offInd = ensemble.dictionary().getEntryIndex(strings[13], strings[9]);
		int shiftInd = ensemble.dictionary().addEntry(strings[13],
				strings[12], DataType.Float);
		int i = 0;
		while (i < ensemble.traceCount()) {

			EnsembleTrace trace = ensemble.trace(i);

			double offset = trace.header().getDouble(offInd);
			double sx = trace.header().getDouble(sxInd);
			double sy = trace.header().getDouble(syInd);
			double gx = trace.header().getDouble(gxInd);
			double gy = trace.header().getDouble(gyInd);

			double x = 0.5 * (sx + gx);
			double y = 0.5 * (sy + gy);

			float shiftMod = getTime(x, y, (float) offset, true);

			if (!enabled)
				return;

			try {

				if (flagAverage) {
					float shiftSource = (float) getTime(sx, sy, (float) offset, true);
					float shiftReceiver = (float) getTime(gx, gy, (float) offset, true);

					float shift = (shiftMod + shiftSource + shiftReceiver) / 3f;
					trace.data().addShiftToFirstSampleCoord(-shift);
					trace.header().putDouble(shiftInd, shift);
				} else {
					trace.data().addShiftToFirstSampleCoord(-shiftMod);
					trace.header().putDouble(shiftInd, shiftMod);
				}
			} catch (Exception e) {
				throw wrapError(e);
			}

			i++;
		}} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void accumulateEnsemble(Ensemble ensemble, boolean flagAverage) throws Exception {
		boolean enabled=ColumnChecks.isEnabled();
		try{if(ensemble.traceCount()<1)return;
		
		EnsembleHeaderDictionary edict = ensemble.dictionary();
		int sxInd = edict.getEntryIndex(strings[6], strings[7]);
		int syInd = ensemble.dictionary().getEntryIndex(strings[5], strings[8]);
		int gxInd = ensemble.dictionary().getEntryIndex(strings[4], strings[10]);
		int gyInd = ensemble.dictionary().getEntryIndex(strings[1], strings[0]);

		int offInd = ensemble.dictionary().getEntryIndex(strings[3], strings[2]);
		int velInd = ensemble.dictionary().getEntryIndex(strings[13], strings[11]);
		int i=0;while(i<ensemble.traceCount()) {
		
			
			
			EnsembleTrace trace = ensemble.trace(i);
			

			double velocity = trace.header().getDouble(velInd);
			if(!enabled)return;
			
			try{if (velocity > 4 && velocity<20000) {
			
			double offset = trace.header().getDouble(offInd);
			double sx = trace.header().getDouble(sxInd);
			double sy = trace.header().getDouble(syInd);
			double gx = trace.header().getDouble(gxInd);
			double gy = trace.header().getDouble(gyInd);
			
			double x = 0.5*(sx+gx);
			double y = 0.5*(sy+gy);
			
			addSample(x,y, offset, velocity,true);
			if (flagAverage) {
				addSample(gx,gy, offset, velocity,true);
				addSample(sx,sy, offset, velocity,true);
			}
			}}catch(Exception e) {
				throw wrapError(e);}
		
			i++;}}catch(Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}
	}

	
	public float getVelocity(double x, double y, float offset) throws Exception {
		
		try{float offset0 =  0.98f*offset;
		offset0 = Math.max(offset0, 0f);
		float offset1 =  1.02f*offset;
		
		float shift0 = getTime(x,y,offset0,true);
		float shift1 = getTime(x,y,offset1,true);
		
		if(shift1<=shift0)return 30000f;
		
		//velocity is m/s
		//shifts are in milliseconds
		
		float velocity = 1000f*(offset1-offset0)/(shift1-shift0);
		velocity = Math.min(velocity, 35000f);
		velocity = Math.max(velocity, 100f);
		return velocity;
		
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	

	@Override
	public float getTime(double x, double y, float offset, boolean isNudged) throws Exception {
		boolean enabled=ColumnChecks.isEnabled();
		try{double vsum=0.,wsum=1e-80;
		int ntrend = 0;
		Iterator<TrendCell> it = this.cells.iterator();
		while (it.hasNext()) {
			TrendCell trend = it.next();
			double vel = trend.interpolate(offset);
			if (!enabled)
				break;
			if (trend.hasData) {
				ntrend++;
				double dx = 0.001 * (x - trend.centerX);
				double dy = 0.001 * (y - trend.centerY);

				double wt = 1. / (1 + (dx * dx + dy * dy) * (dx * dx + dy * dy));
				wt *= trend.weightSum;
				vsum += vel * wt;
				wsum += wt;
			}
		}

		if (ntrend < 1)
			return 0;

		return (float) (vsum / wsum);}catch(Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	private static Exception wrapError(Exception e) {
	    return e;
		
	}

	private static final String[] strings;
	// string table decoded at class load
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		outer:
		while (true) {
			int mask = 58;
			pos++;
			if (packedLength == 0) { strings = decoded; break outer; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int key;
					switch (j % 7) {
					case 0:
						key = 106;
						break;
					case 1:
						key = 5;
						break;
					case 2:
						key = 79;
						break;
					case 3:
						key = 4;
						break;
					case 4:
						key = 25;
						break;
					case 5:
						key = 79;
						break;
					default:
						key = 60;
						break;
					}
					chars[j] = (char) (chars[j] ^ (mask ^ key));
				}

				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
				}
				mask = 123;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
}
