/*
 * Builds a grid of square bins whose centers span the X and Y ranges reported by the shot and
 * receiver tables. It collects per-trace records into every bin whose center lies within a radius
 * of a given point, and draws bins that hold records as circles on a map layer. Records first go
 * into each bin's in-memory table through accumulateIntoBins. compactBins then copies them into
 * four parallel arrays, which writeTo, fillEnsemble and painting read. saveToFile and loadFromFile
 * persist the bins to one binary file, and fillEnsemble picks a bin by the pixel position that
 * paint last stored on it.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * CMP grid of square bins built over the shot and receiver extent.
 * Bins collect traces and are used to fill ensembles.
 * The bin grid is persisted to a binary file.
 * @see CmpBinGrid.CmpBin each bin is its own object (has its own table until compacted)
 */
public class CmpBinGrid implements PaintListener
{
	/**
	 * One bin: its center in map units, its last painted pixel position, and its records. Records
	 * live in the table while accumulating and in the four arrays after compaction, where index t
	 * across all four arrays forms one record.
	 */
	protected class CmpBin
	{
		public double centerX;
		public double centerY;
		public int pixelX;
		public int pixelY;
		/**
		 * The field initializer gives the file-loading constructor a table to append columns to;
		 * the grid-building constructor replaces it with another fresh one.
		 */
		protected Table_Abstract table = new Table_Memory();
		/**
		 * Column indices returned by column_append, used with the table's put and get calls; they
		 * only matter while table is not null.
		 */
		protected int colIntA, colIntB, colFloatA, colFloatB;

		/**
		 * Set from the table's row count by compactTable or from the file, and it sizes the four
		 * arrays. While a bin is still accumulating it stays 0, so paint, expandBounds and
		 * fillEnsemble ignore the bin until it is compacted.
		 */
		public int traceCount = 0;
		public int [] intValuesA;
		public int [] intValuesB;
		public float [] floatValuesA;
		public float [] floatValuesB;

		private static final String [] binStrings;

		static
		{
			// the string table is stored XOR-masked in two blocks
			String [] decoded = new String[10];
			int count = decodeBinStrings ( "", 8, 13, decoded, 0 );
			decodeBinStrings ( "", 8, 39, decoded, count );
			binStrings = decoded;
		}

		/**
		 * Splits data into blocks and XORs each character with key ^ binStringMask(n), where n is
		 * its position in the block, storing each interned result at target[index++]. The first
		 * block has the given length, and each later block is preceded by one char holding its
		 * length; for example, with length 8 and data[8] holding 5, blocks are data[0..8) and
		 * data[9..14). Returns the next free index so a second call continues after the first.
		 */
		private static int decodeBinStrings ( String data, int length, int key, String [] target, int index )
		{
			int pos = 0;

			while ( true )
			{
				if (data.length() == 0) return index;
				char [] chars = data.substring ( pos, pos + length ).toCharArray();

				for ( int n = 0; n < chars.length; n++ )
				{
					chars[n] = (char) ( chars[n] ^ ( key ^ binStringMask ( n ) ) );
				}

				target[index++] = new String ( chars ).intern();

				pos += length;
				if ( pos >= data.length() )
				{
					return index;
				}

				// each following block starts with its length
				length = data.charAt ( pos++ );
			}
		}

		/**
		 * Position-dependent part of the mask, repeating every 7 characters, so position 9 uses
		 * the same value as position 2.
		 */
		private static int binStringMask ( int position )
		{
			switch ( position % 7 )
			{
				case 0:
					return 69;
				case 1:
					return 17;
				case 2:
					return 5;
				case 3:
					return 65;
				case 4:
					return 89;
				case 5:
					return 83;
				default:
					return 100;
			}
		}

		/**
		 * Failures are reported to ExceptionMonitor rather than thrown, leaving the bin with
		 * whatever columns were added.
		 */
		public CmpBin ( double binX, double binY )
		{
			try
			{
				// a new bin collects its rows in a fresh table
				table = new Table_Memory();

				centerX = binX;
				centerY = binY;

				colIntA   = table.column_append( binStrings[3]   , DataType.Int  );
				colIntB   = table.column_append( binStrings[9]   , DataType.Int  );
				colFloatA = table.column_append( binStrings[0]  , DataType.Float);
				colFloatB = table.column_append( binStrings[7]   , DataType.Float);
			}
			catch ( Exception ex )
			{
				ExceptionMonitor.add ( ex );
			}
		}

		/**
		 * Reads one bin in the layout writeTo produces: identifier 876332, version, center as two
		 * doubles, record count, then the records. Version 1000 reads each record value by value
		 * into the table and then compacts; version 1001 reads one block of 16 bytes per record. A
		 * wrong identifier or unknown version throws, and exceptions are reported and rethrown so
		 * loadFromFile stops.
		 */
		public CmpBin ( RandomAccessFile input ) throws Exception
		{
			try
			{
				// if loading a bin from a file, compact it into primitive arrays (frees up table)
				int identifier, version;

				identifier = input.readInt();
				if ( identifier != 876332 )
				{
					throw new Exception ( binStrings[5] );
				}

				version = input.readInt();

				// Columns are appended before the version branch so the version 1000 path can fill
				// the table.
				colIntA   = table.column_append( binStrings[1]   , DataType.Int  );
				colIntB   = table.column_append( binStrings[6]	, DataType.Int  );
				colFloatA = table.column_append( binStrings[8]	, DataType.Float);
				colFloatB = table.column_append( binStrings[4]	, DataType.Float);

				if ( version == 1000 )
				{
					int r;

					centerX = input.readDouble();
					centerY = input.readDouble();

					traceCount = input.readInt();

					for ( r = 0; r < traceCount; r++ )
					{
						int row = table.row_increment();

						table.putInt( row, colIntA, input.readInt() );
						table.putInt( row, colIntB, input.readInt() );
						table.putFloat( row, colFloatA, input.readFloat() );
						table.putFloat( row, colFloatB, input.readFloat() );
					}

					compactTable();
				}
				else if ( version == 1001 )
				{
					int r;

					table = null;

					centerX = input.readDouble();
					centerY = input.readDouble();

					traceCount = input.readInt();

					intValuesA = new int[traceCount];
					intValuesB = new int[traceCount];
					floatValuesA = new float[traceCount];
					floatValuesB = new float[traceCount];

					// Two 4-byte ints and two 4-byte floats per record; 100 records need 1600
					// bytes.
					int totalBytes = 16*traceCount; //(4+4+4+4)*traceCount;
					ByteBuffer buffer = ByteBuffer_Shared.buffer ( 0, totalBytes );

					input.read ( buffer.array(), 0, totalBytes );

					// Values are taken in the same int, int, float, float order that writeTo puts
					// them.
					for ( r = 0; r < traceCount; r++ )
					{
						intValuesA[r] = buffer.getInt();
						intValuesB[r] = buffer.getInt();
						floatValuesA[r] = buffer.getFloat();
						floatValuesB[r] = buffer.getFloat();
					}
				}
				else
				{
					throw new Exception ( binStrings[2] );
				}
			}
			catch ( Exception ex )
			{
				ExceptionMonitor.add ( ex );
				throw ex;
			}
		}

		/**
		 * Copies every table row into the four arrays, sets traceCount to the row count and drops
		 * the table; a second call returns at once. accumulateIntoBins must run before this, since
		 * it writes into the table.
		 */
		public void compactTable ()
		{
			try
			{
				int t;

				if ( table == null )
				{
					return;
				}

				traceCount = table.row_count();
				if ( traceCount < 0 )
				{
					return;
				}

				intValuesA = new int[traceCount];
				intValuesB = new int[traceCount];
				floatValuesA = new float[traceCount];
				floatValuesB = new float[traceCount];

				for ( t = 0; t < traceCount; t++ )
				{
					intValuesA[t] = table.getInt( t, colIntA );
					intValuesB[t] = table.getInt( t, colIntB );
					floatValuesA[t] = table.getFloat( t, colFloatA );
					floatValuesB[t] = table.getFloat( t, colFloatB );
				}

				// delete the table
				table = null;
			}
			catch ( Exception ex )
			{
				ExceptionMonitor.add ( ex );
			}
		}

		/**
		 * Writes the version 1001 layout that the file constructor reads, taking records from the
		 * arrays, which compactTable or loading must already have filled. Bins with no records
		 * write nothing.
		 */
		public void writeTo ( RandomAccessFile output )
		{
			try
			{
				if ( traceCount < 1 )
				{
					// don't write for empty bins
					return;
				}

				int version = 1001;

				output.writeInt ( 876332 );
				output.writeInt ( version );

				if ( version == 1001 )
				{
					output.writeDouble ( centerX );
					output.writeDouble ( centerY );

					int totalBytes = 16*traceCount; //(4+4+4+4)*traceCount;
					ByteBuffer buffer = ByteBuffer_Shared.buffer ( 0, totalBytes );

					output.writeInt ( traceCount );

					for ( int t = 0; t < traceCount; t++ )
					{
						buffer.putInt ( intValuesA[t] );
						buffer.putInt ( intValuesB[t] );
						buffer.putFloat ( floatValuesA[t] );
						buffer.putFloat ( floatValuesB[t] );
					}

					output.write ( buffer.array(), 0, totalBytes );
				}
			}
			catch ( Exception ex )
			{
				ExceptionMonitor.add ( ex );
			}
		}
	}
		
	/**
	 * Bins in the order buildGrid made them (X outer, Y inner) or the order the file listed them.
	 */
	protected ArrayList<CmpBin> bins = new ArrayList<>();
	protected String fileName;

	/**
	 * Center and pixel position of the bin last chosen by fillEnsemble.
	 */
	public double selectedX, selectedY;
	public int selectedBinX, selectedBinY;

	/**
	 * Set by buildGrid; radiusSquared lets accumulateIntoBins compare squared distances without a
	 * square root.
	 */
	protected double binSize;
	protected double radius;
	protected double radiusSquared;

	public boolean enabled = false;

	private static final String [] strings;

	static
	{
		// the string table is stored XOR-masked in two blocks
		String [] decoded = new String[14];
		int count = decodeStrings ( "", 6, 108, decoded, 0 );
		decodeStrings ( "", 8, 114, decoded, count );
		strings = decoded;
	}

	/**
	 * Same block scheme as CmpBin.decodeBinStrings, with stringMask as the position-dependent
	 * mask.
	 */
	private static int decodeStrings ( String data, int length, int key, String [] target, int index )
	{
		int pos = 0;

		while ( true )
		{
			if (data.length() == 0) return index;
			char [] chars = data.substring ( pos, pos + length ).toCharArray();

			for ( int n = 0; n < chars.length; n++ )
			{
				chars[n] = (char) ( chars[n] ^ ( key ^ stringMask ( n ) ) );
			}

			target[index++] = new String ( chars ).intern();

			pos += length;
			if ( pos >= data.length() )
			{
				return index;
			}

			// each following block starts with its length
			length = data.charAt ( pos++ );
		}
	}

	private static int stringMask ( int position )
	{
		switch ( position % 7 )
		{
			case 0:
				return 76;
			case 1:
				return 43;
			case 2:
				return 26;
			case 3:
				return 23;
			case 4:
				return 55;
			case 5:
				return 121;
			default:
				return 49;
		}
	}

	/**
	 * Only records the path; bins stay empty until buildGrid or loadFromFile.
	 */
	public CmpBinGrid ( String binFileName )
	{
		try
		{
			fileName = binFileName;
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Must run after accumulation and before saveToFile, fillEnsemble or painting, which read only
	 * the arrays and traceCount.
	 */
	public void compactBins ()
	{
		try
		{
			for ( CmpBin bin : bins )
			{
				bin.compactTable();
			}
			System.gc();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Writes file identifier 34553, version 1000 and the bin count, then each bin through writeTo.
	 */
	public void saveToFile ()
	{
		try
		{
			RandomAccessFile output = new RandomAccessFile ( fileName, strings[4] );

			int f, fileID = 34553;
			int version = 1000;
			int binCount;

			CmpBin bin;

			// remove empty bins
			for ( f = bins.size() - 1; f >= 0; f-- )
			{
				bin = bins.get(f);
				if ( bin.traceCount < 1 )
				{
					bins.remove(f);
				}
			}

			output.writeInt ( fileID );
			output.writeInt ( version );

			if ( version == 1000 )
			{
				binCount = getBinCount();

				output.writeInt ( binCount );

				for ( f = 0; f < bins.size(); f++ )
				{
					bins.get(f).writeTo ( output );
				}
			}

			output.close();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Replaces the bins with those in the file; with no file the grid is left empty. A wrong file
	 * identifier or a failing bin stops loading, and bins read before the failure stay in the
	 * list. Versions other than 1000 add no bins.
	 */
	public void loadFromFile ()
	{
		try
		{
			clearBins();

			if ( !Tools_FileSystem.exists_file ( fileName ) )
			{
				return;
			}

			RandomAccessFile input = new RandomAccessFile ( fileName, strings[1] );

			int f, fileID;
			int version, binCount;

			fileID = input.readInt();
			if ( fileID != 34553 )
			{
				throw new Exception ( strings[5] );
			}

			version = input.readInt();

			if ( version == 1000 )
			{
				binCount = input.readInt();

				for ( f = 0; f < binCount; f++ )
				{
					bins.add ( new CmpBin ( input ) );
				}
			}

			input.close();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	public boolean hasBins ()
	{
		return ( bins.size() > 0 );
	}

	public int getBinCount ()
	{
		return bins.size();
	}

	/**
	 * Writes a file holding zero bins, so a later loadFromFile yields an empty grid.
	 */
	public void resetAndSave ()
	{
		try
		{
			clearBins();
			saveToFile();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	public void clearBins ()
	{
		try
		{
			System.out.println ( strings[3]   );

			bins.clear();
			System.gc();
			System.gc();
			System.gc();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Picks the bin with more than one record whose stored pixel position is closest to (pixelX,
	 * pixelY) by Manhattan distance. It records that bin as the selection, adds one trace per
	 * record with its four values in header fields, then runs refraction processing on the
	 * ensemble. Returns false when no bin qualifies or an exception occurs. Example: a click at
	 * (100, 50) against bins at (104, 52) and (97, 40) gives distances 6 and 13, so the first is
	 * chosen.
	 */
	public boolean fillEnsemble ( Ensemble ens, int pixelX, int pixelY )
	{
		try
		{
			int t;
			CmpBin coord;
			int colTCNT = -1, colSCNT, colGOFF, colSOFF;

			ens.clearTraces ( false );

			coord = null;
			int distanceTest = 0;
			// A bin wins only when strictly closer, so bins at distance 1000000 or more are never
			// chosen and among ties the earliest bin in the list is kept.
			int distanceCheck = 1000000;

			for ( CmpBin b : bins )
			{
				if ( b.traceCount > 1 )
				{
					distanceTest = Math.abs ( pixelX - b.pixelX ) +
							Math.abs ( pixelY - b.pixelY );

					if ( distanceTest < distanceCheck )
					{
						distanceCheck = distanceTest;
						coord = b;
					}
				}
			}

			if ( coord == null )
			{
				return false;
			}

			selectedX = coord.centerX;
			selectedY = coord.centerY;
			selectedBinX = coord.pixelX;
			selectedBinY = coord.pixelY;

			// addEntry returns the header column index used for every trace added below.
			colTCNT = ens.dictionary().addEntry ( strings[9]   , strings[2]   , DataType.Int );
			colSCNT = ens.dictionary().addEntry ( strings[13]   , strings[8], DataType.Int );
			colGOFF = ens.dictionary().addEntry ( strings[13]   , strings[10]      , DataType.Float );
			colSOFF = ens.dictionary().addEntry ( strings[13]   , strings[0]      , DataType.Float );

			for ( t = 0; t < coord.traceCount; t++ )
			{
				EnsembleTrace trace = ens.addTrace();

				trace.header().putInt ( colTCNT, coord.intValuesA[t] );
				trace.header().putInt ( colSCNT, coord.intValuesB[t] );
				trace.header().putFloat ( colGOFF, coord.floatValuesA[t] );
				trace.header().putFloat ( colSOFF, coord.floatValuesB[t] );
			}

			RefractionContext.getInstance().process ( ens, true, true );

			return true;
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
		return false;
	}

	/**
	 * Replaces the bins with a regular grid of spacing size. Both tables report their X columns
	 * into sx and their Y columns into sy. Centers start half a bin above the minimum and continue
	 * while below the maximum: X from 0 to 100 with size 25 gives 12.5, 37.5, 62.5 and 87.5. New
	 * bins hold tables, ready for accumulateIntoBins.
	 */
	public void buildGrid ( double size, double maxRadius )
	{
		try
		{
			double cx, cy;

			binSize = size;
			radius = maxRadius;
			radiusSquared = maxRadius * maxRadius;

			bins.clear();

			Range_Double sx = new Range_Double();
			Range_Double sy = new Range_Double();

			RefractionContext.getInstance().shotTable().column_range ( strings[6]  , sx  );
			RefractionContext.getInstance().shotTable().column_range ( strings[12]  , sy );

			RefractionContext.getInstance().receiverTable().column_range ( strings[11], sx );
			RefractionContext.getInstance().receiverTable().column_range ( strings[7], sy );

			for ( cx = sx.rangeMin() + 0.5*binSize; cx < sx.rangeMax(); cx += binSize )
			{
				for ( cy = sy.rangeMin() + 0.5*binSize; cy < sy.rangeMax(); cy += binSize )
				{
					bins.add ( new CmpBin ( cx, cy ) );
				}
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Appends one record to every bin whose center lies strictly within radius of the point, so a
	 * point can land in several bins when radius exceeds half the bin size. Example: radius 30 and
	 * a point 20 east and 20 north of a center gives 800 < 900, so that bin gets the record.
	 */
	public void accumulateIntoBins ( double refractionX, double refractionY,
									 int tcnt, int scnt, float offset, float age )
	{
		try
		{
			double tempXDist, tempYDist;
			int row;

			for ( CmpBin b : bins )
			{
				tempXDist = refractionX - b.centerX;
				tempYDist = refractionY - b.centerY;

				if ( tempXDist*tempXDist + tempYDist*tempYDist < radiusSquared )
				{
					row = b.table.row_increment();
					b.table.putInt ( row, b.colIntA, tcnt );
					b.table.putInt ( row, b.colIntB, scnt );
					b.table.putFloat ( row, b.colFloatA, offset );
					b.table.putFloat ( row, b.colFloatB, age );
				}
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	/**
	 * Every layer is visible at priority 0.
	 */
	@Override
	public boolean isHidden ( int layer )
	{
		return false;
	}

	@Override
	public int getPriority ( int layer )
	{
		return 0;
	}

	/**
	 * Draws only in mode 0, mapping each bin's center through the layer's linear scale and offset:
	 * scale 2, offset 10 and center 45.5 give pixel 101. The pixel positions are stored on the
	 * bins, and fillEnsemble picks by them, so a bin must be painted before it can be picked.
	 */
	@Override
	public void paint ( PaintContext context, int priority )
	{
		try
		{
			if ( context.mode != 0 )
			{
				return;
			}

			PlotArea area = context.plotArea;
			MapLayerType layerInfo = context.layer;
			Graphics2D g = context.graphics;

			double linearScaleX = layerInfo.getScaleX ();
			double linearOffsetX = layerInfo.getOffsetX ();

			double linearScaleY = layerInfo.getScaleY ();
			double linearOffsetY = layerInfo.getOffsetY ();

			int d = 13;
			// Integer half of 13 is 6, so each circle's box runs from 6 pixels before the point to
			// 7 after it.
			int offset = d/2;

			g.setColor ( Color.magenta );

			for ( CmpBin b : bins )
			{
				if ( b.traceCount > 0 )
				{
					b.pixelX = (int) ( linearScaleX * b.centerX + linearOffsetX );
					b.pixelY = (int) ( linearScaleY * b.centerY + linearOffsetY );

					g.drawOval ( b.pixelX - offset, b.pixelY - offset, d, d );
				}
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	@Override
	public void beginPaint ( PaintContext context )
	{
	}

	/**
	 * Grows the ranges to include the center of every bin holding records, whatever layerID is.
	 * Bins still accumulating have traceCount 0 and are left out.
	 */
	@Override
	public void expandBounds ( Range_Double valuesX, Range_Double valuesY, int layerID )
	{
		try
		{
			for ( CmpBin b : bins )
			{
				if ( b.traceCount > 0 )
				{
					valuesX.expandRange ( b.centerX );
					valuesY.expandRange ( b.centerY );
				}
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add ( ex );
		}
	}

	@Override
	public void expandValueRange ( Range_Double bounds, int layerID )
	{
	}
}
