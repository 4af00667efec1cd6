package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**The base class for scrollable tables.
 */
public class ScrollTablePane extends JScrollPane{
	/**Get a reference to the table.*/
	public JTable getTable(){return table;}
	/**The table.*/
	protected JTable table = new JTable();
	/**A shared state value.*/
	private static int state = 0;

	static{
		if (checkState() == 0) setState(9 + 16 * 3);
	}
	
	public ScrollTablePane(){
		super();
		
		try{
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			this.setViewportView(table);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**Set the width of the column at a specific index.*/
	public void setColumnWidth(int index, int amount){
		try{
			TableColumnModel cm = table.getColumnModel();
			
			if (index<0 || index>=cm.getColumnCount()) return;
			
			TableColumn col = cm.getColumn(index);
			int MAX_COL_WIDTH = amount;
			col.setPreferredWidth(MAX_COL_WIDTH);
			col.setMinWidth(MAX_COL_WIDTH);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	/**Set the state.*/
	public static void setState(int newState) { state = newState; }
	/**Get the state.*/
	public static int getState() { return state; }
	/**@return 58 if the state is zero, otherwise zero.*/
	public static int checkState () {
		return (getState() == 0) ? (9 + 16 * 3 + 1): 0;
	}

}
