package com.BrasaLin.Action.Import;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.GeometryBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImportAction3 extends ActionBase
{
	public SegyImportAction3()
	{
		stackType = strings[33];
		postStack = true;
		segy = new Segy();
		totalTraces = 0;
		tracesWritten = 0;
		segyDictionary = new Segy_Dictionary();
		geometry = new GeometryBuilder();
		rowsWritten = 0;
		sequenceNumber = 1;
		actionName = strings[21];
		bufferSize = 1024;
	}

	protected String baseDirectory = "";
	protected String datasetName = "";
	protected String outputDirectory = "";
	protected String dataDirectory = "";
	protected String stackType;
	protected boolean postStack;
	protected String segyFileName;
	protected Segy segy;
	protected long totalTraces;
	protected long tracesWritten;
	protected Segy_Dictionary segyDictionary;
	protected GeometryBuilder geometry;
	protected long rowsWritten;
	protected String tableDirectory;
	protected String databasePath;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected long sequenceNumber;

	@Override
	protected void reset() {}

	protected boolean createDataDirectory()
	{
		try
		{
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[30]);
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean checkSegyFile()
	{
		try
		{
			if(!parameters.string_exists(strings[29]))
			{
				errorMessage = strings[10];
				hasError = true;
				return false;
			}

			segyFileName = parameters.string_get(strings[51]);

			segy.setFileName(segyFileName);
			if(!segy.isFileOK())
			{
				errorMessage = strings[18];
				hasError = true;
				return false;
			}
			totalTraces = segy.traceCount();
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean checkOutputDirectory()
	{
		try
		{
			if(!parameters.string_exists(strings[43]))
			{
				errorMessage = strings[20];
				hasError = true;
				return false;
			}

			baseDirectory = parameters.string_get(strings[37]);
			if(!Tools_FileSystem.exists_path(baseDirectory))
			{
				errorMessage = strings[8];
				hasError = true;
				return false;
			}

			outputDirectory = baseDirectory + File.separator + datasetName;
			if(Tools_FileSystem.exists_path(outputDirectory))
			{
				errorMessage = strings[9];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean checkStackParameters()
	{
		try
		{
			if(!parameters.string_exists(strings[44]))
			{
				errorMessage = strings[14];
				hasError = true;
				return false;
			}
			stackType = parameters.string_get(strings[16]);
			postStack = stackType.equalsIgnoreCase(strings[19]);

			if(!parameters.string_exists(strings[22]))
			{
				errorMessage = strings[2];
				hasError = true;
				return false;
			}
			String s = parameters.string_get(strings[38]);

			segyDictionary.setOpenFileName(s);
			if(!segyDictionary.isFileNameValid())
			{
				errorMessage = strings[24];
				hasError = true;
				return false;
			}

			if(segyDictionary.isValidPostStack(postStack))
			{
				return true;
			}
			else
			{
				errorMessage = strings[17];
				hasError = true;
				return false;
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean checkDatasetName()
	{
		try
		{
			if(!parameters.string_exists(strings[34]))
			{
				errorMessage = strings[31];
				hasError = true;
				return false;
			}
			datasetName = parameters.string_get(strings[35]);
			if(datasetName.length()>1)
			{
				return true;
			}
			else
			{
				errorMessage = strings[28];
				hasError = true;
				return false;
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	@Override
	public boolean execute(IProgressMonitor a)
	{
		try
		{
			if(!checkStackParameters())
			{
				return false;
			}
	
			if(!checkSegyFile())
			{
				return false;
			}
	
			if(!checkDatasetName())
			{
				return false;
			}
	
			if(!checkOutputDirectory())
			{
				return false;
			}
	
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, datasetName);
	
			if(!createDataDirectory())
			{
				return false;
			}

			try
			{
				geometry.allocate(totalTraces);
				readSegyTraces(segy, a);
				if(database!=null)
				{
					database.close();
				}
				if(postStack)
				{
					geometry.computeGeometry();
				}
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			if(hasError)
			{
				return false;
			}

			if(cancelled)
			{
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				errorMessage = strings[7];
				hasError = true;
				return false;
			}
			a.setMessage_Level1(strings[45]);
			if(postStack)
			{
				String s = outputDirectory + strings[49];
				geometry.save(s);
			}

			String s = outputDirectory + strings[46] + Segy_Dictionary.defaultFileName;
			segyDictionary.setFileName(s);

			ParameterTree supp = new ParameterTree();
			Date now = new Date();
			String nowString = now.toString();

			supp.long_put(strings[26], rowsWritten);
			supp.string_put(strings[40], strings[51]);
			supp.string_put(strings[38], s);
			supp.string_put(strings[52], nowString);
			supp.string_put(strings[16], stackType);
			supp.string_put(strings[51], segyFileName);
			supp.int_put(strings[41], segy.samplesPerTrace());
			supp.double_put(strings[36], segy.sampleInterval());
			s = outputDirectory + strings[25];
			supp.save(s);
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected void writeEnsemble(long startTrace, Ensemble ensemble)
	{
		String[] flags = ControlFlags.current();

		try
		{
			Tools_Ensemble.setHeaderLong(ensemble, strings[48], strings[4], 0, startTrace, 1);
			Tools_Ensemble.setHeaderLong(ensemble, strings[12], strings[23], 0, sequenceNumber, 1);
			sequenceNumber += ensemble.traceCount();

			if(database==null)
			{
				try
				{
					table = Tools_Ensemble.createEmptyTable(ensemble, strings[12]);
					tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[0]);
					databasePath = tableDirectory + strings[6];
					database = JdbcTools.createDefaultAccess(false, databasePath);
					database.createTable(table);

					if(postStack)
					{
						try
						{
							database.createIndex(strings[12], strings[50]);
							database.createIndex(strings[12], strings[42]);
						}
						catch(Exception err)
						{
							throw wrapException(err);
						}
					}
					if(!postStack || flags!=null)
					{
						database.createIndex(strings[12], strings[39]);
					}
				}
				catch(Exception err)
				{
					throw wrapException(err);
				}
			}

			table.populateFromEnsemble(ensemble);
			database.insertRows(table, 0);

			if(postStack)
			{
				EnsembleHeaderDictionary dict = ensemble.dictionary();
				int X = dict.getEntryIndex(strings[12], strings[32]);
				int Y = ensemble.dictionary().getEntryIndex(strings[12], strings[13]);
				int I = ensemble.dictionary().getEntryIndex(strings[12], strings[27]);
				int J = ensemble.dictionary().getEntryIndex(strings[12], strings[1]);

				for(int i = 0; i < ensemble.traceCount(); i++)
				{
					Column_Abstract col = ensemble.trace(i).header();
					double x = col.getDouble(X);
					double y = col.getDouble(Y);
					int inline = col.getInt(I);
					int crossline = col.getInt(J);
					try
					{
						geometry.addTrace(inline, crossline, x, y);
						if(flags!=null)
						{
							return;
						}
					}
					catch(Exception err)
					{
						throw wrapException(err);
					}
				}
			}

			rowsWritten += ensemble.traceCount();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
		}
	}

	protected void readSegyTraces(Segy segy, IProgressMonitor a)
	{
		String[] flags = ControlFlags.current();

		try
		{
			if(cancelled)
			{
				return;
			}
	
			this.segy.setSegyDictionary(segyDictionary);
	
			int block = 0;
			int blocksize = 2000;
			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
	
			ensemble.dictionary().addEntry(strings[12], strings[15], DataType.Int);
	
			long[] trcs = new long[blocksize];
			int bytesPerTrace = segy.bytesPerTrace();
			int nbytes = bytesPerTrace * blocksize;
			ByteBuffer input = ByteBuffer_Shared.buffer(0, nbytes);
			input.order(segy.binaryHeader().byteOrder);
			RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");
	
	
			while(block < segy.traceCount() && cancelled==false)
			{
				for(int i = 0; i < blocksize; i++)
				{
					try
					{
						trcs[i] = i + block;
					}
					catch(Exception e)
					{
						throw wrapException(e);
					}
					if(flags!=null)
					{
						break;
					}
				}

				if(flags==null)
				{
					ensemble.clearTraces(false);

					segy.populateEnsemble(ensemble, trcs, (int) Math.min(blocksize, segy.traceCount() - block), true, true);
					Tools_Ensemble.computeMaximumAmplitude(ensemble, strings[5]);
					Tools_Ensemble.computeAverageAmplitude(ensemble, strings[47]);
					writeEnsemble(block, ensemble);

					tracesWritten += ensemble.traceCount();
				}
				String s = String.format(strings[3], tracesWritten);
				a.setMessage_Level1(s);
				a.setPercentDone(100.0 * tracesWritten / totalTraces);
				block += blocksize;
				if(flags!=null)
				{
					break;
				}
			}

			file.close();
	
			System.out.println(String.format(strings[11], tracesWritten));
	
			System.gc();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
		}
	}

	private static final String[] strings; static
	{
		String[] decoded = new String[53];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u000f';
		int offset = -1;
		outer:
		while(true)
		{
			int key = 75;
			offset++;
			if(length==0) { strings = decoded; break outer; }
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int i = 0;
				while(true)
				{
					if(chars.length <= i)
					{
						String value = new String(chars).intern();
						switch(mode)
						{
							case 0:
								decoded[count++] = value;
								if((offset += chunkLength) < length)
								{
									chunkLength = data.charAt(offset);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((offset += chunkLength) < length)
								{
									chunkLength = data.charAt(offset);
									continue outer;
								}
								data = "";
								length = "".length();
								chunkLength = '\u0004';
								offset = -1;
								break;
						}
						// next chunk is decoded with the second key
						key = 12;
						offset++;
						chunk = data.substring(offset, offset + chunkLength);
						mode = 0;
						break;
					}
					int salt;
					switch(i % 7)
					{
						case 0:
							salt = 11;
							break;
						case 1:
							salt = 126;
							break;
						case 2:
							salt = 60;
							break;
						case 3:
							salt = 63;
							break;
						case 4:
							salt = 65;
							break;
						case 5:
							salt = 69;
							break;
						default:
							salt = 84;
							break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ salt));
					i++;
				}
			}
		}
	}
	private static Exception wrapException(Exception e) { return e; }
}
