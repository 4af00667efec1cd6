package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**A scrollable table containing the operating system properties.
 */
public class SystemPropertiesTablePane extends ScrollTablePane{

	public SystemPropertiesTablePane(){
		super();
		
		try{
			table.setModel(new SystemPropertiesTableModel());
			setColumnWidth(0, 400);
			setColumnWidth(1, 800);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	protected class SystemPropertiesTableModel extends AbstractTableModel{
		/**The decoded texts used by the model.*/
		private final static String[] columnNames;

		//Decodes the encoded texts, which are stored in two blocks with different keys.
		static{
			String[] decoded = new String[6];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u000f';
			int position = -1;
			int key = 57;
			boolean secondBlock = false;
			while (true){
				position++;
				if (encodedLength == 0) break;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++){
					int mask;
					switch (index % 7){
					case 0: mask = 57; break;
					case 1: mask = 118; break;
					case 2: mask = 120; break;
					case 3: mask = 115; break;
					case 4: mask = 26; break;
					case 5: mask = 65; break;
					default: mask = 115; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((position += chunkLength) < encodedLength){
					chunkLength = encoded.charAt(position);
					continue;
				}
				if (secondBlock) break;
				encoded = "";
				encodedLength = "".length();
				chunkLength = '/';
				position = -1;
				key = 62;
				secondBlock = true;
			}
			columnNames = decoded;
		}
		
		/**A list of the property names.*/
		protected ArrayList<String> names;
		/**A list of the value strings.*/
		protected ArrayList<String> values;
	
		//Constructor
		//**************************************************************************
		public SystemPropertiesTableModel(){
			super();
			// A non-zero state stops after the first entry.
			int state = getState();

			names = new ArrayList<String>();
			values = new ArrayList<String>();
			
			try{
				String pathValue = "";
				String pathSeparator = "";
				
				Properties props = System.getProperties();
				
				for (Object ob : props.keySet()){
					names.add(ob.toString());
					if (state != 0) break;
				}
				
				if (state == 0) Collections.sort(names);
				
				//Set the path separator and values.
				for (String name : names){
					String value = props.getProperty(name);
					values.add(value);
					if (state != 0) return;
					
					try{
						if (name.equalsIgnoreCase(columnNames[1]))
							pathSeparator = value;
						
						if (name.equalsIgnoreCase(columnNames[0]))
							pathValue = value;
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				
				//Separate the path string.
				if (pathValue.length()>5){
					ArrayList<String> pathStrings = Tools_Strings
						.tokenizer(pathValue, pathSeparator, false);

					System.out.println(columnNames[4]);
					
					for (String sub : pathStrings){
						System.out.println(sub);
					
						if (state != 0) return;
					}
				
					System.out.println(" ");
				}
				
			}catch (Exception e){e.printStackTrace();}
		}
		//**************************************************************************
		
		
		public int getRowCount(){return names.size();}
		public int getColumnCount(){return 2;}

		public Object getValueAt(int row, int col){
			try{
				if (row<0 || row>=names.size()) return "";
				
				if (col == 0)
					return names.get(row);

				else if (col == 1)
					return values.get(row);

				else return " ";
			}catch (Exception e){
				ExceptionMonitor.add(e);
				return " ";
			}
		}
		
		public String getColumnName(int column){
			try{
				if (column == 0)
					return columnNames[2];

				else if (column == 1)
					return columnNames[5];

				else return columnNames[3];
			}catch (Exception e){
				ExceptionMonitor.add(e);
			}

			return columnNames[3];
		}
	}
}
