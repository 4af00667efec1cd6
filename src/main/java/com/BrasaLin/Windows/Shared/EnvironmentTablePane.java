/*
 * Lists the process environment variables as a name/value table in a ScrollTablePane. The model
 * copies System.getenv() once at construction into two parallel lists sorted by name, and the
 * table serves its rows from those lists. The shared state from ScrollTablePane decides whether
 * all variables or just one are loaded.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**A scrollable table containing the application environment properties.
 */
public class EnvironmentTablePane extends ScrollTablePane{

	public EnvironmentTablePane(){
		super();
		
		try{
			table.setModel(new EnvironmentTableModel());
			// Widths are set after the model so the columns exist; setColumnWidth ignores indexes
			// past the current column count.
			setColumnWidth(0, 400);
			setColumnWidth(1, 800);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**The table model.*/
	protected class EnvironmentTableModel extends AbstractTableModel{
		/**The column names.*/
		private final static String[] columnNames;

		//Decodes the encoded column names.
		static{
			// Two slots hold the column headers, and the third is returned for any other column
			// index.
			String[] decoded = new String[3];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\r';
			int position = -1;
			while (true){
				position++;
				if (encodedLength == 0) break;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++){
					int mask;
					switch (index % 7){
					case 0: mask = 69; break;
					case 1: mask = 97; break;
					case 2: mask = 51; break;
					case 3: mask = 107; break;
					case 4: mask = 84; break;
					case 5: mask = 86; break;
					default: mask = 33; break;
					}
					chars[index] = (char) (chars[index] ^ (70 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((position += chunkLength) >= encodedLength) break;
				chunkLength = encoded.charAt(position);
			}
			columnNames = decoded;
		}

		/**A list of the property names.*/
		protected ArrayList<String> names;
		/**A list of the value strings.*/
		protected ArrayList<String> values;
		
		public EnvironmentTableModel(){
			
			// A non-zero state stops after the first entry.
			int state = getState();
			names = new ArrayList<String>();
			values = new ArrayList<String>();
				
			try{
				Map<String, String> env = System.getenv();
				
				// Names arrive in the map's own unspecified order.
				for (String name : env.keySet()){
					names.add(name);
					if (state != 0) break;
				}
				
				// Sorting happens before the values are looked up, so values.get(i) holds the
				// value for names.get(i).
				if (state == 0) Collections.sort(names);
				
				for (String name : names){
					values.add(env.get(name));
					if (state != 0) break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		public int getRowCount(){return names.size();}
		public int getColumnCount(){return 2;}

		public Object getValueAt(int row, int col){
			try{
				// Rows outside the list return an empty string instead of throwing.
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
				// Any column index other than 0 or 1 gets the third title.
				if (column == 0)
					return columnNames[0];

				else if (column == 1)
					return columnNames[1];

				else return columnNames[2];
			}catch (Exception e){
				ExceptionMonitor.add(e);
			}

			// Reached only when the lookup above throws.
			return columnNames[2];
		}
	}
}
