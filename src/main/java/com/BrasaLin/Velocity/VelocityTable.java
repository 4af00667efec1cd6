package com.BrasaLin.Velocity;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class VelocityTable extends AbstractTableModel
{
	
	//-----------------------------------------------------------------------------------------------------------------
	public class Point2
	{
		public double position;
		public double reading;
		public double velocity;
		
		public boolean marked = false;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	protected ArrayList<Point2> points = new ArrayList<Point2>();
	
	public boolean ready = false;
	public String message = "";

	public float step;
	public float positions[];
	public float values[];
	public float derivatives[];
	public float weights[];
	
	//=================================================================================================================
	public VelocityTable()
	{
		
	}
	
	//=================================================================================================================
	// assemble a table of interpolated readings and velocities over the specified range at the given step
	//-----------------------------------------------------------------------------------------------------------------
	public void fillGrid(float startPos, float stepSize, int count)
	{
		boolean halted = Config.isHalted();
		try
		{
			computeVelocities();
			
			step = Math.max(stepSize, 0.5f);
			
			// the arrays are reallocated when missing or of another size
			boolean abort = true;
			try { if(positions != null) abort = (positions.length != count); }
				catch(Exception ex) { throw ex; }
			try { if(abort)
				{
					positions = new float[count];
					values = new float[count];
					derivatives = new float[count];
					weights = new float[count];
				}
			}
			catch(Exception ex) { throw ex; }
			
			for(int t = 0; t < count; t++)
			{
				try
				{
					positions[t] = startPos + t * step;
					values[t] = (float) this.interpolateB(positions[t]);
					derivatives[t] = (float) this.interpolateC(positions[t]);
					if(halted) return;
				}
				catch(Exception ex) { throw ex; }
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//=================================================================================================================
	// assemble a table of importance weights from the grid values and velocities
	//-----------------------------------------------------------------------------------------------------------------
	public void computeWeights(double region)
	{
		boolean halted = Config.isHalted();
		try
		{
			for(int t = 0; t < positions.length; t++)
			{
				weights[t] = 0;
				double dist = 0.001 * positions[t];
				double var = values[t] * values[t];
				double div = dist * dist + (region * region) / var;
				try
				{
					if(halted) return;
					if(div > 0.0000000001)
					{
						weights[t] = (float)(region * derivatives[t] / (var * Math.sqrt(div)));
					}
				}
				catch(Exception ex) { throw ex; }
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	//=================================================================================================================
	// look up the computed velocity at any position
	// returns the velocity of the first point at or above the position
	//-----------------------------------------------------------------------------------------------------------------
	public double interpolateC(double pos)
	{
		boolean halted = Config.isHalted();
		try
		{
			int size = points.size();
			
			if(size < 1) return -9999;
			if(points.get(0).position >= pos) return points.get(0).velocity;
			if(points.get(size - 1).position <= pos) return points.get(size - 1).velocity;
			
			for(int t = 1; t < size; t++)
			{
				try
				{
					Point2 a = points.get(t - 1);
					Point2 b = points.get(t);
					
					if(halted) return pos;
					if(pos >= a.position && pos <= b.position)
					{
						return b.velocity;
					}
				}
				catch(Exception ex) { throw ex; }
			}
				
			return points.get(size - 1).velocity;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return -9999;
	}
	
	//=================================================================================================================
	// use the table of points to interpolate the reading at any position
	// uses linear interpolation
	//-----------------------------------------------------------------------------------------------------------------
	public double interpolateB(double pos)
	{
		boolean halted = Config.isHalted();
		try
		{
			int size = points.size();
			
			if(size < 1) return -9999;
			if(points.get(0).position >= pos) return points.get(0).reading;
			if(points.get(size - 1).position <= pos) return points.get(size - 1).reading;
			
			for(int t = 1; t < size; t++)
			{
				try
				{
					Point2 a = points.get(t - 1);
					Point2 b = points.get(t);
					
					if(halted) return pos;
					if(pos >= a.position && pos <= b.position)
					{
						// reading = m * position + c
						double m = (b.reading - a.reading) / (b.position - a.position);
						double c = a.reading - m * a.position;
						
						return (m * pos + c);
					}
				}
				catch(Exception ex) { throw ex; }
			}
				
			return points.get(size - 1).reading;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return -9999;
	}
	
	//=================================================================================================================
	// use position and reading info to find the actual velocity
	//-----------------------------------------------------------------------------------------------------------------
	public void computeVelocities()
	{
		boolean enabled = Config.isEnabled();
		try
		{
			// without the flag only the first point is reset and ready keeps its value
			boolean interrupted = false;
			for(Point2 p : points)
			{
				try
				{ p.velocity = -9999;
				if(!enabled) { interrupted = true; break; }
				}
				catch(Exception ex) { throw ex; }
			}
			if(!interrupted) ready = false;
			
			if(points.size() < 1)
			{
				message = stringTable[10];
				return;
			}
			
			Point2 start = points.get(0);
			start.velocity = start.reading;
			
			for(int t = 1; t < points.size(); t++)
			{
				try
				{
					Point2 before = points.get(t - 1);
					Point2 after = points.get(t);
					
					if(!enabled) return;
					
					if(after.position <= before.position)
					{
						message = stringTable[4];
						return;
					}
					
					double a = 0.001 * before.position;
					double b = 0.001 * after.position;
					
					double c = before.reading * before.reading * a;
					double d = after.reading * after.reading * b;
					
					double div = d - c;
					
					if(div <= 0)
					{
						message = stringTable[8];
						return;
					}
					
					after.velocity = Math.sqrt(div / (b - a));
				}
				catch(Exception ex) { throw ex; }
			}
			ready = true;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); message = ex.getMessage(); }
	}
	
	//=================================================================================================================
	public void saveToFile(String filename)
	{
		boolean enabled = Config.isEnabled();
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
			for(Point2 p : points)
			{
				try
				{
					writer.write(Double.toString(p.position));
					writer.write(stringTable[11]);
					writer.write(Double.toString(p.reading));
					writer.newLine();
					if(!enabled) return;
				}
				catch(Exception ex) { throw ex; }
			}
			writer.close();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//=================================================================================================================
	public void loadFromFile(String filename)
	{
		boolean halted = Config.isHalted();
		try
		{
			ready = false;
			
			points.clear();
			
			if(!Tools_FileSystem.exists_file(filename))
			{
				message = stringTable[1];
				return;
			}
			
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String line = reader.readLine();
			
			double lastPos = -99999;
			while(line != null)
			{
				try
				{
					if(halted) return;
					
					// keyed line: position and reading follow fixed markers
					if(line.contains(stringTable[5]))
					{
						int start = line.indexOf(stringTable[3]);
						int end = line.indexOf(stringTable[12]);
						String sPos = line.substring(start + 5, end);
						String sSpd = line.substring(end + 4);
						
						double pos = Double.parseDouble(sPos);
						double spd = Double.parseDouble(sSpd);
						
						if(pos > lastPos)
						{
							Point2 p = new Point2();
							p.position = pos;
							p.reading = spd;
							points.add(p);
							
							lastPos = pos;
						}
					}
					else
					{
						// whitespace separated position and reading
						ArrayList<String> strings = Tools_Strings.tokenizer_space(line, false);
						if(strings.size() >= 2)
						{
							double pos = Double.parseDouble(strings.get(0));
							double spd = Double.parseDouble(strings.get(1));
							
							if(pos > lastPos)
							{
								Point2 p = new Point2();
								p.position = pos;
								p.reading = spd;
								points.add(p);
								
								lastPos = pos;
							}
						}
					}
				}
				catch(Exception ex) { throw ex; }
				
				line = reader.readLine();
			}
			reader.close();
			
			computeVelocities();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//=================================================================================================================
	public boolean accepts(String filename)
	{
		return false;
	}

	//=================================================================================================================
	// for JTable
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) { }
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

	@Override
	public String getColumnName(int col)
	{
		try
		{ if(col == 0) return stringTable[13];
		if(col == 1) return stringTable[2];
		if(col == 2) return stringTable[6];
		return stringTable[0]; }
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		return stringTable[9];
	}

	@Override
	public int getRowCount() { return points.size(); }
	
	@Override
	public int getColumnCount() { return 3; }
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			Point2 d = points.get(rowIndex);

			if(columnIndex == 0) return Double.toString(d.position);
			if(columnIndex == 1) return Integer.toString((int)(0.5 + d.reading));
			if(columnIndex == 2) if(d.velocity > 1.0) return Integer.toString((int)(0.5 + d.velocity)); else return stringTable[7];
			
			return stringTable[9];
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		return stringTable[9];
	}
	
	//=================================================================================================================
	private static final String[] stringTable;
	static
	{
		String[] table = new String[14];
		int outIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer:
		while(true)
		{
			int key = 63;
			pos++;
			if(encodedLength==0) { stringTable = table; break outer; }
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int count = chars.length;
				int index = 0;
				while(true)
				{
					if(count <= index)
					{
						String decoded = new String(chars).intern();
						switch(stage)
						{
							case 0:
								table[outIndex++] = decoded;
								if((pos += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(pos);
									break;
								}
								stringTable = table;
								break outer;
							default:
								table[outIndex++] = decoded;
								if((pos += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0004';
								pos = -1;
								break;
						}
						key = 107;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 106;
							break;
						case 1:
							mask = 66;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 26;
							break;
						case 5:
							mask = 78;
							break;
						default:
							mask = 94;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
