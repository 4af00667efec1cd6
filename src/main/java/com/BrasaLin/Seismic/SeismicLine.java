package com.BrasaLin.Seismic;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.BrasaLin.Refraction.EnsembleHeaderUpdater;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.AxisIndex;
import com.BrasaLin.Stack.EnsembleIo;
import com.BrasaLin.Stack.SeriesCache;
import com.BrasaLin.Stack.TraceInterpolator;
import com.BrasaLin.Windows.Java2D.Paintables.SemblancePaintable;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

@SuppressWarnings({"ClassEscapesDefinedScope", "unused", "FieldCanBeLocal", "SameParameterValue"})
public class SeismicLine
{

	// velocity grid
	public float[][] velocityGrid;
	public double boundsMinX;
	public double boundsMinY;

	// helper to process traces
	protected TraceInterpolator callback;

	// set callback processor
	public void setCallback(TraceInterpolator callback)
	{
		this.callback = callback;
	}

	// file format version
	protected int formatVersion = -9999;

	// get format version
	public int getFormatVersion()
	{
		return formatVersion;
	}


	// is stored data for this line different than
	// the specified bin width?
	public boolean needsRefresh(double binSec)
	{
		try
		{
			if (!storage.isLoaded())
			{
				return true;
			}
			double difference = Math.abs(binSec - storage.getBinSize());
			if (difference > 0.01)
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return true;
	}


	// file storage for stacks
	protected String tempDirectory;

	// the index
	protected SeismicTableModel storage;

	// get the table model storage
	public SeismicTableModel getStorage()
	{
		return storage;
	}

	// file format consts
	protected int headerSize = 40;
	protected int recordSize = 24;
	protected int fileHeaderSize;

	// list of grid points along the line
	protected ArrayList<LinePoint> points;


	// local objects

	public static final String SUFFIX;
	protected String path;// path to the line object itself
	protected String indexPath;// path to the index file
	protected String name;// name of this linestack
	protected String directory;// data objects directory
	protected EnsembleIo ensembleIo = new EnsembleIo();

	protected float sampleInterval = -9999;// the sample interval
	protected double angle;// the line's angle in radians
	protected double searchRadius;// the distance to select traces from either side
	protected double spacing;// the default space between grid points
	protected double length;// the total length of the line
	protected double startX;// the line's starting coordinates
	protected double startY;// the line's starting coordinates
	protected double endX;// the line's ending coordinates
	protected double endY;
	protected float[] sampleBuffer;// array to store sample data from files

	// settings

	public boolean projectOntoLine = false;// are input traces projected?
	public boolean clampToLine = false;// are input traces projected?
	protected int sampleCount = 0;// number of samples in each trace
	protected AxisIndex index;// min and max values for both in and crossline numbers
	protected String baseDirectory = "";// basic root directory
	protected String dataDirectory = "";// directory housing data files


	// cache

	protected SeriesCache traceStore;// trace series cache

	// accepted offset range of input traces
	public double minOffset;
	public double maxOffset;


	public SeriesCache getTraceStore()
	{
		return traceStore;
	}

	// export the traces of all points into the table model
	public void exportTraces(double binSize, JProgressBar progressBar)
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// get some file space for the export file
			Tools_FileSystem.deletePathIfExists(tempDirectory);
			tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(path, lookupStrings[20]);

			// now setup from the index
			storage.configure(binSize, headerSize, recordSize, sampleInterval, sampleCount);

			// collect table
			Ensemble retarded = new Ensemble();
			progressBar.setMinimum(0);
			progressBar.setMaximum(getPointCount());
			for (int pointCount = 0; pointCount < getPointCount(); pointCount++)
			{
				try
				{
					progressBar.setValue(pointCount);
					progressBar.paintImmediately(0, 0, 555, 25);

					// read in trace
					int number = pointCount;
					readTraceWithHeaders(number, retarded, true);

					// may force a kill
					RefractionContext.getInstance().process(retarded, false, false);

					// add to export file
					storage.indexTraces(retarded);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				if ((refractionContexts != null))
				{
					return;
				}
			}

			// save
			progressBar.setValue(0);
			storage.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// get the number of points on the line
	public int getPointCount()
	{
		return points.size();
	}

	// get LinePoint
	public LinePoint getPoint(int index)
	{
		return points.get(index);
	}

	// get a points x coordinate
	public double getPointX(int index)
	{
		return points.get(index).x;
	}

	// get a points y coordinate
	public double getPointY(int index)
	{
		return points.get(index).y;
	}

	// get this lines path
	public String getPath()
	{
		return path;
	}

	// get just this lines name, without the file extension
	public String getName()
	{
		return name;
	}

	// get this lines local directory
	public String getDirectory()
	{
		return directory;
	}

	// get the path to an item in the line directory
	public String resolveInDirectory(String item)
	{
		return directory + "" + item;
	}

	// list all files in the directory
	public ArrayList<String> listDirectoryFiles()
	{
		try
		{
			return Tools_FileSystem.files(directory, false, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	// list only data files in the directory
	public ArrayList<String> listDataFiles()
	{
		try
		{
			return Tools_FileSystem.files(dataDirectory, false, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	// write a data ensemble to file
	public void writeDataFile(String name, Ensemble ensemble, float minX, float maxX, int order) throws Exception
	{
		try
		{
			String filePath = dataDirectory + "" + name;
			ensembleIo.write(filePath, ensemble, minX, maxX, order);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get a data ensemble
	public Ensemble loadDataEnsemble(String name) throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// load from file and set ensemble number
			String filePath = dataDirectory + "" + name;
			if (!Tools_FileSystem.exists_file(filePath))
			{
				return null;
			}
			Ensemble ensemble = ensembleIo.read(filePath);
			int hNum = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[28], DataType.Int);
			int hX = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[22], DataType.Double);
			int hY = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[36], DataType.Double);
			for (int traceIdx = 0; traceIdx < ensemble.traceCount(); traceIdx++)
			{
				if ((refractionContexts != null))
				{
					break;
				}

				// get trace and coords
				EnsembleTrace trace = ensemble.trace(traceIdx);
				Column_Abstract h = trace.header();
				double x = getPointX(traceIdx);
				double y = getPointY(traceIdx);

				// set headers
				h.putInt(hNum, traceIdx);
				h.putDouble(hX, x);
				h.putDouble(hY, y);
			}
			return ensemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// write a data ensemble to file
	public void writeDirectoryFile(String name, Ensemble ensemble, float minX, float maxX, int order) throws Exception
	{
		try
		{
			String filePath = resolveInDirectory(name);
			ensembleIo.write(filePath, ensemble, minX, maxX, order);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get a data ensemble
	public Ensemble loadDirectoryEnsemble(String name) throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// load from file and set ensemble number
			String filePath = resolveInDirectory(name);
			if (!Tools_FileSystem.exists_file(filePath))
			{
				return null;
			}
			Ensemble ensemble = ensembleIo.read(filePath);
			int hNum = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[37], DataType.Int);
			int hX = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[11], DataType.Double);
			int hY = ensemble.dictionary().addEntry(lookupStrings[33], lookupStrings[17], DataType.Double);
			for (int traceIdx = 0; traceIdx < ensemble.traceCount(); traceIdx++)
			{
				if ((refractionContexts != null))
				{
					break;
				}

				// get trace and coords
				EnsembleTrace trace = ensemble.trace(traceIdx);
				Column_Abstract h = trace.header();
				double x = getPointX(traceIdx);
				double y = getPointY(traceIdx);

				// set headers
				h.putInt(hNum, traceIdx);
				h.putDouble(hX, x);
				h.putDouble(hY, y);
			}
			return ensemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get sample interval
	public float getSampleInterval2()
	{
		return sampleInterval;
	}

	// get start x coordinate
	public double getStartX()
	{
		return startX;
	}

	// get end x coordinate
	public double getEndX()
	{
		return endX;
	}

	// get start y coordinate
	public double getStartY()
	{
		return startY;
	}

	// get end y coordinate
	public double getEndY()
	{
		return endY;
	}

	// get number of samples
	public int getSampleCount()
	{
		return sampleCount;
	}

	// get trace index
	public AxisIndex getIndex()
	{
		return index;
	}

	// get directory storing internal table model
	public String getBaseDirectory()
	{
		return baseDirectory;
	}

	// get data directory
	public String getDataDirectory()
	{
		return dataDirectory;
	}

	// is the name free for a new data object
	public boolean isNameAvailable(String name)
	{
		try
		{
			// check null and length
			if (name == null)
			{
				return false;
			}
			name = Tools_Strings.removeCrap(name, true);
			if (name.length() < 2)
			{
				return false;
			}

			// create
			String filePath = dataDirectory + "" + name;

			// exists
			return !Tools_FileSystem.exists_path(filePath);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	// initialize or reintialize directories
	protected void initDirectories()
	{
		try
		{
			// create model
			baseDirectory = Tools_FileSystem.confirmSubDirectoryExists(path, lookupStrings[32]);

			// create data dir
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, lookupStrings[38]);

			// create axis index
			String filePath = baseDirectory + lookupStrings[13];
			index = new AxisIndex(filePath);

			// create trace store
			filePath = baseDirectory + lookupStrings[14];
			traceStore = new SeriesCache(filePath, getPointCount(), this);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// build the seismic image backed by this line stack
	public SemblancePaintable buildSectionImage()
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// setup region of interest based on the seismic index
			int intY = index.getCount();
			float startY = (float) index.getMin();
			float endY = (float) index.getMax();
			float stepY = (endY - startY) / (intY - 1);
			traceStore.configure(startY, stepY, intY);

			// create image
			SemblancePaintable image = new SemblancePaintable(points.size(), intY);

			// loop points
			for (int idxX = 0; idxX < points.size(); idxX++)
			{
				// interpolate his sample
				float[] in = traceStore.interpolate(idxX);
				if ((refractionContexts != null))
				{
					return image;
				}

				// fill in line
				for (int idxY = 0; idxY < intY; idxY++)
				{
					image.setValue(idxX, idxY, in[idxY]);
				}
			}

			// scale image and return
			image.setScale(startY, stepY);
			return image;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}


	/**
	 * Create a new linestack
	 */
	public SeismicLine(String path, double startX, double startY, double endX, double endY, double interval, double radius) throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		this.fileHeaderSize = 100;// the bytes reserved at the start of each point file
		points = new ArrayList<LinePoint>();// list of grid points along the line
		this.ensembleIo = new EnsembleIo();
		this.sampleInterval = -9999;// the sample interval
		this.projectOntoLine = false;// are input traces projected?
		this.clampToLine = false;// are input traces projected?
		this.sampleCount = 0;// number of samples in each trace
		baseDirectory = "";// basic root directory
		dataDirectory = "";// directory housing data files
		this.minOffset = 0;
		this.maxOffset = 100000;
		try
		{
			// create binary trace store for
			// holding temporary data
			this.path = path;
			this.name = Tools_FileSystem.getObjectName(this.path);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.path, lookupStrings[38]);
			this.indexPath = this.path + lookupStrings[4];
			this.tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.path, lookupStrings[20]);
			this.storage = new SeismicTableModel(tempDirectory);

			// get sample count from the refraction context
			this.sampleCount = RefractionContext.getInstance().getSampleCount();

			// calculate line length and angle
			double deltaX = endX - startX;
			double deltaY = endY - startY;
			double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			this.angle = Math.atan2(deltaY, deltaX);// radians

			// number of indexes
			int intPointCount = (int) (0.9 + length / interval);

			// set all parms
			this.searchRadius = radius;
			this.spacing = interval;
			this.length = interval * (intPointCount - 1);
			this.startX = startX;
			this.startY = startY;
			this.endX = this.startX + this.length * Math.cos(angle);
			this.endY = this.startY + this.length * Math.sin(angle);

			// loop along line from start position at specified interval
			// and create a file for each point
			ByteBuffer fileHeader = ByteBuffer_Shared.buffer(0, fileHeaderSize);
			for (int pointCount = 0; pointCount < intPointCount; pointCount++)
			{
				// get the distance along the line
				double dist = interval * pointCount;

				// else create
				LinePoint point = new LinePoint();
				point.lineIndex = pointCount;
				point.traceCount = 0;
				point.x = this.startX + dist * Math.cos(angle);
				point.y = this.startY + dist * Math.sin(angle);
				point.filePath = path + "" + String.format(lookupStrings[15], point.lineIndex);

				// create file and write header

				fileHeader.putDouble(0, point.x);
				fileHeader.putDouble(8, point.y);
				fileHeader.putInt(16, point.lineIndex);
				fileHeader.putInt(20, point.traceCount);
				RandomAccessFile m = new RandomAccessFile(point.filePath, lookupStrings[34]);
				m.write(fileHeader.array(), 0, fileHeaderSize);
				m.close();

				// add to arraylist
				this.points.add(point);
				if ((refractionContexts != null))
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		this.recordSize = headerSize + 2 * sampleCount;
		this.initDirectories();
		if (RefractionContext.getState() != null)
		{
			setSharedHandlers(new RefractionContext[3]);
		}
	}

	// read all available traces in a given file into an ensemble
	public void readTrace(int index, Ensemble ensemble) throws Exception
	{
		try
		{
			readTraceWithHeaders(index, ensemble, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// read all available traces in a given file into an ensemble
	public void readTraceWithHeaders(int index, Ensemble returnValue, boolean saveHeaders) throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// clear return value
			returnValue.clearTraces(false);

			// get path from model
			LinePoint row = points.get(index);

			// open file
			RandomAccessFile m = new RandomAccessFile(row.filePath, lookupStrings[34]);
			int fileLength = (int) m.length();

			// get cached header length
			if (row.traceCount >= 0)
			{
				fileLength = fileHeaderSize + row.traceCount * recordSize;
			}

			// exists but isnt OK
			try
			{
				if (m.length() != fileLength)
				{
					m.close();
					throw new Exception(lookupStrings[6]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// allocate a buffer
			ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, fileLength);

			// read file into buffer
			try
			{
				m.read(headerBuffer.array(), 0, fileLength);
				m.close();

				// get file header info
				if (row.traceCount < 0)
				{
					row.lineIndex = headerBuffer.getInt(16);
					row.traceCount = headerBuffer.getInt(20);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// setup headers
			int hInlineIndex = returnValue.dictionary().addEntry(lookupStrings[16], lookupStrings[8], DataType.Int);
			int hCrosslineIndex = returnValue.dictionary().addEntry(lookupStrings[33], lookupStrings[21], DataType.Int);
			int hSeqIndex = -9999;
			if (formatVersion >= 1001)
			{
				hSeqIndex = returnValue.dictionary().addEntry(lookupStrings[33], lookupStrings[2], DataType.Long);
			}

			// setup sample space
			try
			{
				if (sampleBuffer == null)
				{
					sampleBuffer = new float[sampleCount];
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				if (sampleBuffer.length != sampleCount)
				{
					sampleBuffer = new float[sampleCount];
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// for each trace
			for (int traceCount = 0; traceCount < row.traceCount; traceCount++)
			{
				// get file record header offset
				int posTrc = fileHeaderSize + traceCount * recordSize;

				// read details from header
				int magic = headerBuffer.getInt(posTrc + 0);
				int inline = headerBuffer.getInt(posTrc + 8);
				int crossline = headerBuffer.getInt(posTrc + 4);
				float fX = headerBuffer.getFloat(posTrc + 12);
				if ((refractionContexts != null))
				{
					return;
				}
				try
				{
					// make sure trace has the correct identifier
					if (magic != 8254829)
					{
						throw new Exception(lookupStrings[39]);
					}

					// add empty trace to return value
					EnsembleTrace resultTrace = returnValue.addTrace();
					Column_Abstract h = resultTrace.header();
					h.putInt(hInlineIndex, inline);
					h.putInt(hCrosslineIndex, crossline);
					if (hSeqIndex >= 0)
					{
						int seq = headerBuffer.getInt(posTrc + 16);
						h.putLong(hSeqIndex, seq);
					}

					// add trace binary
					int posSmp = posTrc + headerSize;
					for (int s = 0; s < sampleCount; s++)
					{
						// read 2 byte shorts
						short inputTmp = headerBuffer.getShort(posSmp + 2 * s);

						// then divide by the stored scalar
						sampleBuffer[s] = inputTmp / fX;
					}
					// insert from data buffer
					resultTrace.data().insertArray(sampleBuffer, sampleBuffer.length);
					resultTrace.data().setSampleInterval(sampleInterval);

					// put the header back in as well

					if (saveHeaders)
					{
						// create a new space to hold the raw headers
						if (resultTrace.z == null)
						{
							resultTrace.z = ByteBuffer.allocate(recordSize);
						}
						try
						{
							if (resultTrace.z.capacity() != recordSize)
							{
								resultTrace.z = ByteBuffer.allocate(recordSize);
							}
						}
						catch (Exception e)
						{
							throw e;
						}

						// copy the data contents
						byte[] z = resultTrace.z.array();
						byte[] t = headerBuffer.array();
						System.arraycopy(t, posTrc, z, 0, recordSize);
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// lastly, kill ensemble traces
			// that dont have a segment
			Tools_Ensemble.killTraces(returnValue);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// build the line stack with image
	public SemblancePaintable buildAmplitudeSection()
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// create image, set size, create paintable
			SemblancePaintable image = new SemblancePaintable(points.size(), sampleCount);
			if (callback.getCount() < 1)
			{
				return image;
			}
			// loop points
			for (int idxY = 0; idxY < points.size(); idxY++)
			{
				// sample from the callback
				LinePoint point = points.get(idxY);
				if ((refractionContexts != null))
				{
					return image;
				}
				for (int idxX = 0; idxX < sampleCount; idxX++)
				{
					double aX = point.x;
					double aY = point.y;
					double dSource = idxX * sampleInterval;

					float inputTmp = (float) callback.sample(aX, aY, dSource);

					// insert
					try
					{
						image.setValue(idxY, idxX, inputTmp);
					}
					catch (Exception e)
					{
						throw e;
					}
				}
			}

			// scale image and return
			image.setScale(0.0, sampleInterval);

			return image;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	// distance in meters to the nearest point within this line stack
	public double distanceToNearestPoint(double inputPointX, double inputPointY)
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// get distance to nearest position
			// create a large number and go from there
			double minDistanceSquared = 1e50;
			for (LinePoint point : points)
			{
				double deltaX = inputPointX - point.x;
				double deltaY = inputPointY - point.y;
				double distanceSquared = deltaX * deltaX + deltaY * deltaY;
				if ((refractionContexts != null))
				{
					return Math.sqrt(distanceSquared + minDistanceSquared);
				}
				if (distanceSquared < minDistanceSquared)
				{
					minDistanceSquared = distanceSquared;
				}
			}

			// done
			return Math.sqrt(minDistanceSquared + 1e-40);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 1e50;
	}

	// fill traces into the line near the originating xy
	public void fillTraces(Ensemble ensemble) throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// make sure necessary headers are available
			EnsembleHeaderUpdater.computeHeaders(ensemble);

			// header idx
			int hXi = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[10]);
			int hYi = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[23]);
			int hInline = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[31]);
			int hCrossline = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[5]);
			int hIndex = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[29]);
			int hOffset = ensemble.dictionary().getEntryIndex(lookupStrings[33], lookupStrings[27]);

			// distance squared
			double distMax = (searchRadius * searchRadius);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);

			float[] in = new float[10];
			for (int idxTrace = 0; idxTrace < ensemble.traceCount(); idxTrace++)
			{
				// get trace
				EnsembleTrace trace = ensemble.trace(idxTrace);

				// qualify by offset
				double off = trace.header().getDouble(hOffset);
				boolean hasData = trace.hasData();
				if ((refractionContexts != null))
				{
					return;
				}
				if (!(hasData && off >= minOffset && off <= maxOffset))
				{
					continue;
				}

				// get sample interval to use if left at default
				if (sampleInterval < 0.01F)
				{
					sampleInterval = trace.data().getSampleInterval();
				}

				// get location
				double x = trace.header().getDouble(hXi);
				double y = trace.header().getDouble(hYi);

				// if projected onto the line, get location on the line
				// relative to start
				if (projectOntoLine || clampToLine)
				{
					double dx = x - startX;
					double dy = y - startY;

					// distance along the line
					double k = dx * cos + dy * sin;

					// get real spot on line
					x = startX + k * cos;
					y = startY + k * sin;
				}

				// qualify against all grid points
				for (LinePoint point : points)
				{
					// get dist to this point
					double dX1 = point.x - x;
					double dY1 = point.y - y;
					double distSqr = (dX1 * dX1 + dY1 * dY1);

					// must be inside radius
					if (distSqr < distMax)
					{

						// insert
						if (trace.data().length() != in.length)
						{
							in = new float[trace.data().length()];
						}
						trace.data().copyToArray(in);

						// scale
						float maxAmp = trace.data().absoluteMax();

						maxAmp = Math.max(maxAmp, 1E-20f);

						// insert
						CompressedTrace compressedTrace = new CompressedTrace();
						compressedTrace.samples = new short[sampleCount];

						// scale data
						// from float to short
						compressedTrace.scalar = (30000.0f / maxAmp);

						int min = Math.min(in.length, sampleCount);
						for (int idxTime = 0; idxTime < min; idxTime++)
						{
							try
							{
								compressedTrace.samples[idxTime] = (short) (in[idxTime] * compressedTrace.scalar);
							}
							catch (Exception e)
							{
								throw e;
							}
						}
						for (int idxTime = min; idxTime < sampleCount; idxTime++)
						{
							try
							{
								compressedTrace.samples[idxTime] = 0;
							}
							catch (Exception e)
							{
								throw e;
							}
						}

						// line index
						compressedTrace.inline = trace.header().getInt(hInline);
						compressedTrace.crossline = trace.header().getInt(hCrossline);
						compressedTrace.sequence = trace.header().getInt(hIndex);

						// add trace to 'pending'
						point.pendingTraces.add(compressedTrace);
						point.traceCount += 1;
					}
				}
			}

			// check if pending traces length is resonable
			int totalTracesInMemory = 0;
			for (LinePoint point : points)
			{
				totalTracesInMemory += recordSize * point.pendingTraces.size();
				if ((refractionContexts != null))
				{
					return;
				}
			}

			// if greater than 20meg write to file
			if (totalTracesInMemory > 20000000)
			{
				// write pending data to file
				flushPendingData();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// save the line stack header
	public void saveIndex() throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// flush pending traces to appropriate files
			flushPendingData();

			// now update record counts in the file headers
			ByteBuffer fileHeader = ByteBuffer_Shared.buffer(0, fileHeaderSize);
			for (LinePoint row : points)
			{
				// open file
				RandomAccessFile m = new RandomAccessFile(row.filePath, lookupStrings[34]);

				// read in cached header
				m.read(fileHeader.array(), 0, fileHeaderSize);

				// get point index recorded in file
				int savedTraces = fileHeader.getInt(16);

				// write real number of traces in file
				fileHeader.putInt(20, row.traceCount);

				// rewind to 0
				m.seek(0);

				m.write(fileHeader.array(), 0, fileHeaderSize);

				// open header and check
				m.seek(0);

				// read in cached header
				m.read(fileHeader.array(), 0, fileHeaderSize);

				// get trace count recorded in file
				savedTraces = fileHeader.getInt(20);

				// close file
				try
				{
					m.close();
				}
				catch (Exception e)
				{
					throw e;
				}

				if ((refractionContexts != null))
				{
					return;
				}
			}

			// now just write header details
			RandomAccessFile m = new RandomAccessFile(indexPath, lookupStrings[34]);
			formatVersion = 1001;
			try
			{
				m.writeInt(5777222);
				m.writeInt(formatVersion);


				// ---------------------------------------------------------------------------

				if (formatVersion == 1000 || formatVersion == 1001)
				{
					// write settings
					m.writeFloat(sampleInterval);
					m.writeInt(sampleCount);
					m.writeInt(points.size());
					m.writeDouble(angle);
					m.writeDouble(searchRadius);
					m.writeDouble(spacing);
					m.writeDouble(length);
					m.writeDouble(startX);
					m.writeDouble(startY);
					m.writeDouble(endX);
					m.writeDouble(endY);
				}

				// ---------------------------------------------------------------------------
			}
			catch (Exception e)
			{
				throw e;
			}

			// close index file
			m.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// flush pending traces to file
	protected void flushPendingData() throws Exception
	{
		RefractionContext[] refractionContexts = getSharedHandlers();
		try
		{
			// now write pending traces
			int magic = 8254829;
			for (LinePoint point : points)
			{
				if ((refractionContexts != null))
				{
					break;
				}
				if (point.pendingTraces.size() <= 0)
				{
					continue;
				}

				// get byte buffer in memory for storing data in record format
				int size = recordSize * point.pendingTraces.size();
				ByteBuffer record = ByteBuffer_Shared.buffer(0, size);

				// go through all packed traces
				for (int idxTrace = 0; idxTrace < point.pendingTraces.size(); idxTrace++)
				{
					// get from list of traces
					CompressedTrace compressedTrace = point.pendingTraces.get(idxTrace);

					// write headers
					int posTrc = idxTrace * recordSize;
					record.putInt(posTrc + 0, magic);
					record.putInt(posTrc + 4, compressedTrace.crossline);
					record.putInt(posTrc + 8, compressedTrace.inline);
					record.putFloat(posTrc + 12, compressedTrace.scalar);
					record.putInt(posTrc + 16, compressedTrace.sequence);

					// write sample data

					int posSmp = posTrc + headerSize;
					for (int idxSmp = 0; idxSmp < compressedTrace.samples.length; idxSmp++)
					{
						try
						{
							record.putShort(posSmp + 2 * idxSmp, compressedTrace.samples[idxSmp]);
						}
						catch (Exception e)
						{
							throw e;
						}
					}
				}

				// reopen file
				RandomAccessFile m = new RandomAccessFile(point.filePath, lookupStrings[12]);

				// write to end of file
				long endFile = m.length();
				m.seek(endFile);

				// write all
				m.write(record.array(), 0, size);

				// close
				m.close();

				// reset pending traces
				point.pendingTraces.clear();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// open an existing seismic linestack
	public SeismicLine(String path) throws Exception
	{
		this.fileHeaderSize = 100;// the bytes reserved at the start of each point file
		points = new ArrayList<LinePoint>();// holds LinePoint objects
		RefractionContext[] refractionContexts = getSharedHandlers();
		this.ensembleIo = new EnsembleIo();
		this.sampleInterval = -9999;// the sample interval
		this.projectOntoLine = false;// are input traces projected?
		this.clampToLine = false;// are input traces projected?
		this.sampleCount = 0;// number of samples in each trace
		baseDirectory = "";// basic root directory
		dataDirectory = "";// directory housing data files
		this.minOffset = 0;
		this.maxOffset = 100000;
		try
		{
			this.path = path;
			this.name = Tools_FileSystem.getObjectName(this.path);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.path, lookupStrings[0]);

			// path of the index file
			this.indexPath = this.path + lookupStrings[30];

			// temporary directory
			this.tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.path, lookupStrings[18]);
			this.storage = new SeismicTableModel(tempDirectory);

			// open index file for reading
			RandomAccessFile m = new RandomAccessFile(indexPath, lookupStrings[34]);

			// check magic number and throw up invalid if necessary
			int magic = m.readInt();
			try
			{
				if (magic != 5777222)
				{
					m.close();
					throw new Exception(lookupStrings[19]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// get version number
			this.formatVersion = m.readInt();

			@SuppressWarnings("unused")
			ByteBuffer dum = ByteBuffer_Shared.buffer(0, fileHeaderSize);


			// ---------------------------------------------------------------------------

			if (formatVersion == 1000 || formatVersion == 1001)
			{
				// get settings
				this.sampleInterval = m.readFloat();
				this.sampleCount = m.readInt();
				this.recordSize = headerSize + 2 * sampleCount;
				int intPointCount = m.readInt();
				this.angle = m.readDouble();
				this.searchRadius = m.readDouble();
				this.spacing = m.readDouble();
				this.length = m.readDouble();
				this.startX = m.readDouble();
				this.startY = m.readDouble();
				this.endX = m.readDouble();
				this.endY = m.readDouble();

				// get interval vector
				double deltaX = (endX - startX) / (intPointCount - 1);
				double deltaY = (endY - startY) / (intPointCount - 1);

				// loop along line from start position at specified interval
				for (int pointCount = 0; pointCount < intPointCount; pointCount++)
				{
					// create point
					LinePoint point = new LinePoint();
					point.filePath = path + "" + String.format(lookupStrings[25], pointCount);
					point.x = this.startX + pointCount * deltaX;
					point.y = this.startY + pointCount * deltaY;
					point.traceCount = -9999;
					point.lineIndex = -9999;

					// add to arraylist
					points.add(point);
					if ((refractionContexts != null))
					{
						return;
					}
				}
				if ((refractionContexts != null))
				{
					m.close();
					throw new Exception(lookupStrings[1]);
				}
			} else
			{
				m.close();
				throw new Exception(lookupStrings[1]);
			}

			// ---------------------------------------------------------------------------
			// close index file
			m.close();

			// setup region of interest
			this.initDirectories();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// validate a name for a new data object
	public boolean validateName(String name)
	{
		try
		{
			if (name == null)
			{
				javax.swing.JOptionPane.showMessageDialog(null, lookupStrings[35], "", javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (name.length() < 3)
			{
				javax.swing.JOptionPane.showMessageDialog(null, lookupStrings[7], "", javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				javax.swing.JOptionPane.showMessageDialog(null, lookupStrings[9], "", javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (Tools_Strings.startsWithNumber(name))
			{
				javax.swing.JOptionPane.showMessageDialog(null, lookupStrings[3], "", javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String filePath = resolveInDirectory(name);
			if (!Tools_FileSystem.exists_path(filePath))
			{
				return true;
			}
			javax.swing.JOptionPane.showMessageDialog(null, lookupStrings[26], "", javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	// clean up
	public void dispose()
	{
	}


	// a grid point along the line and its trace file
	public static class LinePoint
	{
		public double x;// point x coordinate
		public double y;// point y coordinate
		public int lineIndex = 0;// the count of this point from line start
		public int traceCount = 0;// the total number of traces in file
		public String filePath;// path to this trace file
		public ArrayList<CompressedTrace> pendingTraces = new ArrayList<CompressedTrace>();
	}


	private static RefractionContext[] sharedHandlers;

	private static final String[] lookupStrings;

	static
	{
		String[] s = new String[40];
		int s_i = 0;
		String s_s = "";
		int s_l = "".length();
		setSharedHandlers(null);
		int s_m = 6;
		int s_z = -1;
		int s_c = 94;
		boolean secondPart = false;
		while (true)
		{
			if (s_l == 0) break;
			String part = s_s.substring(++s_z, s_z + s_m);
			s[s_i++] = (new String(s_decode(part.toCharArray(), s_c))).intern();
			if ((s_z += s_m) < s_l)
			{
				s_m = s_s.charAt(s_z);
				continue;
			}
			if (secondPart)
			{
				break;
			}

			// switch to the second encoded block, decoded with another key
			s_s = "";
			s_l = "".length();
			s_m = 6;
			s_z = -1;
			s_c = 126;
			secondPart = true;
		}
		lookupStrings = s;
		SUFFIX = lookupStrings[24];
	}

	public static void setSharedHandlers(RefractionContext[] handlers)
	{
		sharedHandlers = handlers;
	}

	public static RefractionContext[] getSharedHandlers()
	{
		return sharedHandlers;
	}

	private static Exception wrapException(Exception e)
	{
		return e;
	}

	// xor each char with the key and a repeating 7 value mask
	private static char[] s_decode(char[] c, int s)
	{
		for (int idx = 0; idx < c.length; idx++)
		{
			int mask;
			switch (idx % 7)
			{
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 80;
					break;
			}
			c[idx] = (char) (c[idx] ^ (s ^ mask));
		}
		return c;
	}

}
