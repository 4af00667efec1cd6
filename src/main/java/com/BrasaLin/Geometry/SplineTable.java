package com.BrasaLin.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Table of splines addressed by integer keys.
 * Each spline has an ordinate, abscissa, height, weight, spacing, margin,
 * flag and key. Per-order coefficient arrays (phases, amplitudes, offsets,
 * scales and two derived arrays) are allocated once the order is set.
 */
public class SplineTable {
	private static final String[] stringTable;
	// Decode the table of messages and column names
	static
	{
		String[] table=new String[31];
		int count=0;
		String blob="";
		int blobLength=blob.length();
		char partLength='\u0006';
		int pos=-1;
		int key=100;
		boolean lastBlob=false;
		while(true)
		{
			pos++;
			if(blobLength==0) break;
			char[] chars=blob.substring(pos,pos+partLength).toCharArray();
			for(int n=0;n<chars.length;n++)
			{
				int mask;
				switch(n%7)
				{
					case 0: mask=115; break;
					case 1: mask=91; break;
					case 2: mask=60; break;
					case 3: mask=44; break;
					case 4: mask=72; break;
					case 5: mask=27; break;
					default: mask=101; break;
				}
				chars[n]=(char)(chars[n]^(key^mask));
			}
			table[count++]=new String(chars).intern();
			pos+=partLength;
			if(pos < blobLength)
			{
				partLength=blob.charAt(pos);
				continue;
			}
			if(lastBlob) break;
			// Continue with the second blob and its own key
			blob="";
			blobLength=blob.length();
			partLength='\u0007';
			pos=-1;
			key=32;
			lastBlob=true;
		}
		stringTable=table;
	}
	int size=0; // The size of all the arrays owned by this object
	double[] ordinates=null; // Y values of all splines
	double[] abscissas=null; // X values of all splines
	double[] heights=null; // Height values of all splines
	float[] weights=null;
	float[] spacings=null;
	float[] margins=null;
	boolean[] flags=null; // Marked (true) or unmarked (false)
	int[] keys=null; // keys used for indexing
	float[][] phases=null; // Phase parameter for each coefficient in each spline
	float[][] amplitudes=null;
	float[][] offsets=null;
	float[][] scales=null;
	public float[][]derivedPrimary=null;
	public float[][]derivedSecondary=null;
	int order=0; // Highest coefficient order: the coefficient arrays hold order+1 entries
	transient int[] sortIndex=null; // Maps the values in keys to the corresponding indices
	public SplineTable()
	{
		this.size=0; // No data yet
		this.ordinates=null;
		this.abscissas=null;
		this.heights=null;
		this.weights=null;
		this.keys=null;
		this.flags=null;
		this.sortIndex=null;
	}
	public SplineTable(int size)
	{
		this.allocate(size); // Per-spline arrays allocated in one go
	} // End of second constructor
	public int getOrder() {return this.order;}
	public float[][] getPhases() { return this.phases; }
	public float[][] getAmplitudes() { return this.amplitudes; }
	public float[] getWeights() { return this.weights; }
	public float[] getSpacings() { return this.spacings; }
	public float[] getMargins() { return this.margins; }
	public double[] getOrdinates() { return this.ordinates; }
	public double[] getAbscissas() { return this.abscissas; }
	public boolean[] getFlags() { return this.flags; }
	public int[] getKeys() { return this.keys; }
	final void allocate(int size)
	{
		// Allocate fields maintained by the spline table
		this.size=size;
		this.ordinates=new double[size];
		this.abscissas=new double[size];
		this.heights=new double[size];
		this.weights=new float[size];
		this.keys=new int[size];
		this.flags=new boolean[this.size];
		this.sortIndex=null;
		this.spacings=new float[size];
		this.margins=new float[size];
		// The coefficient arrays are allocated in loadPhaseTables
	} // End of method allocate
	public SplineTable(Table_Abstract amplitudeTable) throws Exception
	{
		try
		{
			int icolKey, icolOrd, icolAbs, icolHgt, icolFlg, icolWt;
			icolFlg=-1; // Stays -1 if the column is absent
			String scKey=amplitudeTable.name()+stringTable[5];
			icolKey=amplitudeTable.column_indexOfColumn(scKey);
			icolAbs=amplitudeTable.column_indexOfColumn(stringTable[26]);
			icolOrd=amplitudeTable.column_indexOfColumn(stringTable[29]);
			icolHgt=amplitudeTable.column_indexOfColumn(stringTable[28]);
			try
			{
				if(amplitudeTable.column_exists(stringTable[0]))
				{
					icolFlg=amplitudeTable.column_indexOfColumn(stringTable[8]);
				}
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			icolWt=-1; // Stays -1 if the column is absent
			if(amplitudeTable.column_exists(stringTable[19]))
			{
				icolWt=amplitudeTable.column_indexOfColumn(stringTable[12]);
			}
			int icolGap=-1; // Stays -1 if the column is absent
			if(amplitudeTable.column_exists(stringTable[15]))
			{
				icolGap=amplitudeTable.column_indexOfColumn(stringTable[23]);
			}
			int icolMar=-1; // Stays -1 if the column is absent
			if(amplitudeTable.column_exists(stringTable[22]))
			{
				icolMar=amplitudeTable.column_indexOfColumn(stringTable[11]);
			}
			int nsp=amplitudeTable.row_count(); // Rows=splines
			this.allocate(nsp);
			// Transfer data from the amplitude table into the previously allocated fields
			int isp=0; // (Loop counter over the spline index known also as row index of the amplitude table)
			while(isp < nsp)
			{
				// Extract the next spline data from the table
				int key=amplitudeTable.getInt(isp,icolKey); // Unique key of spline for sorting
				double y,x,h;
				y=amplitudeTable.getDouble(isp,icolOrd);
				x=amplitudeTable.getDouble(isp,icolAbs);
				h=amplitudeTable.getDouble(isp,icolHgt);
				float wt=0.0f; // Weights of splines
				if(icolWt>=0) wt=amplitudeTable.getFloat(isp,icolWt);
				float w=0.0f;
				if(icolGap>=0) w=amplitudeTable.getFloat(isp,icolGap);
				float m=0.0f;
				if(icolMar>=0) m=amplitudeTable.getFloat(isp,icolMar);
				boolean flag=false;
				if(icolFlg >= 0) flag = amplitudeTable.getBool(isp,icolFlg);
				this.ordinates[isp]=y;
				this.abscissas[isp]=x;
				this.heights[isp]=h;
				this.weights[isp]=wt;
				this.spacings[isp]=w;
				this.margins[isp]=m;
				this.flags[isp]=flag;
				this.keys[isp]=key;
				isp++;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of public open table constructor
	/**
	 * Return the index for accessing this table
	 * corresponding to a unique key value.
	 * Create the internal mapping if needed.
	 *
	 * @param key The key to be used
	 * @return The corresponding index
	 * or -1 if the key is negative or there is no matching index
	 */
	public int indexOfKey(int key)
	{
		if(this.sortIndex == null)
		{
			// Get the maximum key which also defines the size of the
			// mapping array because keys must be non-negative integers.
			int maxKey=0;
			int i=0;
			while(i < this.size)
			{
				int iky=this.keys[i];
				if(iky >= maxKey) maxKey=iky;
				i++;
			}
			maxKey++; // Add 1 to convert maximum to size
			this.sortIndex=new int[maxKey];
			i=0;
			while(i < maxKey)
			{
				this.sortIndex[i]=-1; // Value for unused keys
				i++;
			}
			i=0;
			while(i < this.size)
			{
				int key1=this.keys[i];
				this.sortIndex[key1]=i; // Record index value
				i++;
			}
		}
		if((key < 0)||(key >= this.sortIndex.length)) return(-1);
		return(this.sortIndex[key]); // Get index for this key
	} // End of indexOfKey method
	public double getOrdinate(int i) { return this.ordinates[i]; }
	public void setOrdinate(int i,double v) { this.ordinates[i]=v; }
	public double getAbscissa(int i) { return this.abscissas[i]; }
	public void setAbscissa(int i,double v) { this.abscissas[i]=v; }
	public double getHeight(int i) { return this.heights[i]; }
	public void setHeight(int i,double v) { this.heights[i]=v; }
	public float getWeight(int i) { return this.weights[i]; }
	public void setWeight(int i,float v) { this.weights[i]=v; }
	public float getMargin(int i) { return this.margins[i]; }
	public void setMargin(int i,float v) { this.margins[i]=v; }
	public float getSpacing(int i) { return this.spacings[i]; }
	public void setSpacing(int i,float v) { this.spacings[i]=v; }
	public int getKey(int i) { return this.keys[i]; }
	public void setKey(int i,int v) { this.keys[i]=v; this.sortIndex=null; }
	public boolean getFlag(int i) { return this.flags[i]; }
	public void setFlag(int i,boolean v) { this.flags[i]=v; }
	public int getCount() {return this.size;}
	public float getPhase(int l,int i){return this.phases[l][i];}
	public void setPhase(int l,int i,float v){this.phases[l][i]=v;}
	public float getAmplitude(int l,int i){return this.amplitudes[l][i];}
	public void setAmplitude(int l,int i,float v){this.amplitudes[l][i]=v;}
	public float evaluate(int l,int i,double x,boolean c,boolean v)
	{
		if(c == false) return(this.amplitudes[l][i]);
		float am,of,sc;
		am=this.amplitudes[l][i];
		of=this.offsets[l][i];
		sc=this.scales[l][i];
		double ph=2.0*(x-of);
		double co=sc*Math.cos(ph);
		float a=am+(float)co;
		return(a);
	} // End of method evaluate
	// Replace all coefficient arrays for the splines with the given keys
	public void loadPhaseTables(int order,int[] keys,float[][] phases,float[][] amplitudes,float[][] offsets,float[][] scales,float[][] derivedPrimary,float[][] derivedSecondary)throws Exception
	{
		try
		{
			if(keys==null) throw new Exception(stringTable[21]);
			if(phases==null) throw new Exception(stringTable[7]);
			if(amplitudes==null) throw new Exception(stringTable[30]);
			if(offsets==null) throw new Exception(stringTable[18]);
			if(scales==null) throw new Exception(stringTable[25]);
			if(derivedPrimary==null) throw new Exception(stringTable[17]);
			if(derivedSecondary==null) throw new Exception(stringTable[6]);
			int nsp=keys.length;
			if(nsp != this.size)
			{
				String ss=Integer.toString(this.size);
				String ds=Integer.toString(nsp);
				throw new Exception(stringTable[10]+ss+stringTable[13]+ds);
			}
			if(this.order != order || this.phases == null)
			{
				this.order=order;
				this.phases=new float[this.size][this.order+1];
				this.amplitudes=new float[this.size][this.order+1];
				this.offsets=new float[this.size][this.order+1];
				this.scales=new float[this.size][this.order+1];
				this.derivedPrimary=new float[this.size][this.order+1];
				this.derivedSecondary=new float[this.size][this.order+1];
			}
			int isp=0;
			while(isp < nsp)
			{
				int key=keys[isp];
				int idx=this.indexOfKey(key);
				if(idx < 0)
				{
					String ds=Integer.toString(key);
					throw new Exception(stringTable[27]+ds);
				}
				int kor=0;
				while(kor <= order)
				{
					float ph=phases[isp][kor];
					float am=amplitudes[isp][kor];
					float of=offsets[isp][kor];
					float sc=scales[isp][kor];
					float dp=derivedPrimary[isp][kor];
					float ds=derivedSecondary[isp][kor];
					this.phases[idx][kor]=ph;
					this.amplitudes[idx][kor]=am;
					this.offsets[idx][kor]=of;
					this.scales[idx][kor]=sc;
					this.derivedPrimary[idx][kor]=dp;
					this.derivedSecondary[idx][kor]=ds;
					kor++;
				}
				isp++;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of method loadPhaseTables()
	/**
	 * Copy the amplitudes of the splines with the given keys into the
	 * given array, after checking that their coordinates match this table.
	 *
	 * @param order The order expected for this table
	 * @param keys The keys for the splines of interest
	 * @param amplitudes The amplitudes returned
	 * @param ordinates  The ordinates of the splines
	 * @param abscissas  The abscissas of the splines
	 * @throws Exception if the sizes, the order or the coordinates do not match or a key is unknown
	 */
	public void sampleAmplitudes(int order,int[] keys,float[][] amplitudes,double[] ordinates,double[] abscissas)throws Exception
	{
		int nsp=keys.length;
		if(nsp != this.size)
		{
			String ns=Integer.toString(nsp);
			String ss=Integer.toString(this.size);
			throw new Exception(stringTable[4]+ns+stringTable[24]+ss);
		}
		if(this.order != order) throw new Exception(stringTable[3]);
		int isp=0;
		while(isp < nsp)
		{
			int key=keys[isp];
			int idx=this.indexOfKey(key);
			if(idx < 0)
			{
				String ds=Integer.toString(key);
				throw new Exception(stringTable[1]+ds);
			}
			double y1=ordinates[isp];
			double x1=abscissas[isp];
			double y2=this.ordinates[idx];
			double x2=this.abscissas[idx];
			if((y1 != y2)||(x1 != x2)) throw new Exception(stringTable[14]);
			int kor=0;
			while(kor <= order)
			{
				float am=this.amplitudes[idx][kor];
				amplitudes[isp][kor]=am;
				kor++;
			}
			isp++;
		}
	} // End of method sampleAmplitudes
	// Copy the phases of the splines with the given keys into the given array,
	// after checking that their coordinates match this table.
	public void sampleKeyedPhases(int order,int[] keys,float[][] phases,double[] ordinates,double[] abscissas)throws Exception
	{
		int nsp=keys.length;
		if(nsp != this.size)
		{
			String ns=Integer.toString(nsp);
			String ss=Integer.toString(this.size);
			throw new Exception(stringTable[9]+ns+stringTable[16]+ss);
		}
		if(this.order != order) throw new Exception(stringTable[2]);
		int isp=0;
		while(isp < nsp)
		{
			int key=keys[isp];
			int idx=this.indexOfKey(key);
			if(idx < 0)
			{
				String ds=Integer.toString(key);
				throw new Exception(stringTable[27]+ds);
			}
			double y1=ordinates[isp];
			double x1=abscissas[isp];
			double y2=this.ordinates[idx];
			double x2=this.abscissas[idx];
			if((y1 != y2)||(x1 != x2)) throw new Exception(stringTable[20]);
			int kor=0;
			while(kor <= order)
			{
				float ph=this.phases[idx][kor];
				phases[isp][kor]=ph;
				kor++;
			}
			isp++;
		}
	} // End of method sampleKeyedPhases
	// Add a constant to the amplitude of the given order in every spline
	public void shiftAmplitudes(int kor,double sta)throws Exception
	{
		try
		{
			int isp=0;
			while(isp < this.size)
			{
				this.amplitudes[isp][kor]+=(float)sta;
				isp++;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of method shiftAmplitudes
	public boolean enforceMonotone() throws Exception
	{
		try
		{
			boolean b=false;		// will return true if any amplitude was raised
			float mon_eps = 1.0f;
			// Raise each amplitude from order 2 up to at least one above its lower-order neighbour
			int isp=0;
			while(isp < this.size)
			{
				int kor=2;
				while(kor <= this.order)
				{
					double lower=this.amplitudes[isp][kor-1];
					double upper=this.amplitudes[isp][kor];
					if(upper < lower+mon_eps)
					{
						this.amplitudes[isp][kor]=this.amplitudes[isp][kor-1]+mon_eps;
						b=true;
					}
					kor++;
				}
				isp++;
			}
			return(b);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of method enforceMonotone()
	// Set all coefficients of the derivedSecondary phase arrays to zero
	public void clearSecondaryDerivs()throws Exception
	{
		try
		{
			int kor=0;
			while(kor <= this.order)
			{
				int isp=0;
				while(isp < this.size)
				{
					this.derivedSecondary[isp][kor]=0.0f;
					isp++;
				}
				kor++;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of method clearPrimaryDerivs()
	// Set all coefficients of the derivedPrimary phase arrays to zero
	public void clearPrimaryDerivs()throws Exception
	{
		try
		{
			int kor=0;
			while(kor <= this.order)
			{
				int isp=0;
				while(isp < this.size)
				{
					this.derivedPrimary[isp][kor]=0.0f;
					isp++;
				}
				kor++;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	} // End of method clearSecondaryDerivs()
	private static Exception wrapException(Exception e)
	{
		return e;
	}
} // End of SplineTable class data
