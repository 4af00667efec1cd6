/*
 * Shows the DelayRecord list of a DelayTimeModel as a seven-column Swing table and passes the
 * model's change notices on to table listeners. Rows map one to one onto the owner's elements. The
 * columns are name, model type, two flags, a Refracting indicator, validity, and the record
 * itself. Which cells can be edited, and which flag values are accepted, depend on each record's
 * ModelType and on whether the previous record is also Refracting. The constructor registers this
 * object with the owner, which then triggers onOwnerChanged.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RefractionTableModel implements TableModel,ModelWizardListener {
	/**
	 * Source of every row: each row index goes straight to owner.getElementAt.
	 */
	DelayTimeModel owner;
	/**
	 * Table listeners, notified in registration order by onOwnerChanged.
	 */
	ArrayList<TableModelListener> listeners= new ArrayList<TableModelListener>();
	/**
	 * Seven entries filled by the static block; getColumnName maps columns 0–5 onto indices 4, 2,
	 * 6, 0, 5, 1.
	 */
	private final static String[] columnNames;
	/**
	 * Public and mutable; the static block sets it to columnNames[3], and it serves as the header
	 * of column 6.
	 */
	public static String lastColumnName;
	
	public RefractionTableModel(DelayTimeModel owner) {
		this.owner= owner;
		this.owner.addModelListener(this);
	}
	public int getRowCount() {
		int size= owner.getSize();
		return size;
	}
	public int getColumnCount() {
		// Fixed at seven to match getColumnName, getColumnClass and getValueAt, which return "",
		// null and null for any higher index.
		return 7;
	}
	public String getColumnName(int columnIndex) {
		if (columnIndex== 0)
			return columnNames[4];
		if (columnIndex== 1)
			return columnNames[2];
		if (columnIndex== 2)
			return columnNames[6];
		if (columnIndex== 3)
			return columnNames[0];
		if (columnIndex== 4)
			return columnNames[5];
		if (columnIndex== 5)
			return columnNames[1];
		if (columnIndex== 6)
			return lastColumnName;
		return "";
	}
	/**
	 * JTable picks default renderers and editors by this class, so the Boolean columns show as
	 * check boxes.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex== 0)
			return String.class;
		if (columnIndex== 1)
			return ModelType.class;
		if (columnIndex== 2)
			return Boolean.class;
		if (columnIndex== 3)
			return Boolean.class;
		if (columnIndex== 4)
			return Boolean.class;
		if (columnIndex== 5)
			return Boolean.class;
		if (columnIndex== 6)
			return DelayRecord.class;
		return null;
	}
	/**
	 * The type column and the record column are always editable; the two flag columns are editable
	 * only for Refracting records, so other types show the fixed values from getValueAt.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex== 1)
			return true;
		if (columnIndex== 6)
			return true;
		if (columnIndex== 2 || columnIndex== 3)
		{
			DelayRecord record= owner.getElementAt(rowIndex);
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
				return true;
			return false;
		}
		return false;
	}
	/**
	 * For types other than Refracting, the flag columns return constants. Column 2 is false for
	 * Base and true for Free and UpholeSurvey, and column 3 is true for all three. Any other type
	 * yields null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
	String[]markers= DelayTimeModel.getMarkers();
		DelayRecord record= owner.getElementAt(rowIndex);
		if (columnIndex== 0)
			return record.getName();
		if (columnIndex== 1)
			return record.getType();
		if (columnIndex== 2)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
				return record.getValue();
			if (type== ModelType.Base)
				return false;
			if (type== ModelType.Free)
				return true;
			if (type== ModelType.UpholeSurvey)
				return true;
			if (markers== null)
				return null;
		}
		if (columnIndex== 3)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
				return record.getAuxValue();
			if (type== ModelType.Base)
				return true;
			if (type== ModelType.Free)
				return true;
			if (type== ModelType.UpholeSurvey)
				return true;
			if (markers== null)
				return null;
		}
		if (columnIndex== 4)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
				return true;
			return false;
		}
		if (columnIndex== 5)
			return record.isValid();

		if (columnIndex== 6)
			return record;
		return null;
	}
	/**
	 * Column 0 is read-only and column 6 has no branch, so an edit from the button column changes
	 * nothing. Each handled column returns after its work when markers are null.
	 */
	public void setValueAt(Object any, int rowIndex, int columnIndex) {
	String[]markers= DelayTimeModel.getMarkers();
		DelayRecord record= owner.getElementAt(rowIndex);
		if (columnIndex== 0)
			return;
		if (columnIndex== 1)
		{
			ModelType type= (ModelType)any;
			// Only row 0 may become UpholeSurvey; choosing it for row 1 or higher is ignored and
			// the old type stays.
			if (rowIndex> 0 && type== ModelType.UpholeSurvey)
				return;
			record.setType(type);
			if (markers== null)
				return;
		}
		if (columnIndex== 2)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
			{
				// The previous row is found through record.getRecordIndex, not rowIndex. After a
				// Refracting predecessor the flag can only be cleared. For example, at index 3
				// with row 2 Refracting, true is dropped and false is stored. At index 0, or
				// without a Refracting predecessor, any value is stored.
				boolean prevIsRefractingVelocity= false;
				int index= record.getRecordIndex();
				int prevIndex= index-1;
				DelayRecord prevRecord= null;
				if (prevIndex>= 0)
				{
					prevRecord= record.getOwner().getElementAt(prevIndex);
					if (prevRecord.getType()== ModelType.Refracting)
						prevIsRefractingVelocity= true;
				}
				// The value must be a non-null Boolean, since it is unboxed in the test below.
				Boolean newValue= (Boolean)any;
				if (prevIsRefractingVelocity)
				{
					if (!newValue)
					{
						record.setRefractionFlag(newValue);
						if (markers!= null)
							record.setRefractionFlag(newValue);
					}
				}
				else
					record.setRefractionFlag(newValue);
			}
			if (markers== null)
				return;
		}
		if (columnIndex== 3)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
			{
				// Same lookup as column 2 but inverted: after a Refracting predecessor the aux
				// value can only be set to true, never cleared.
				boolean prevIsRefractingVelocity= false;
				int index= record.getRecordIndex();
				int prevIndex= index-1;
				DelayRecord prevRecord= null;
				if (prevIndex>= 0)
				{
					prevRecord= record.getOwner().getElementAt(prevIndex);
					if (prevRecord.getType()== ModelType.Refracting)
						prevIsRefractingVelocity= true;
				}
				Boolean newValue= (Boolean)any;
				if (prevIsRefractingVelocity)
				{
					if (newValue)
					{
						record.setAuxValue(newValue);
						if (markers!= null)
							record.setAuxValue(newValue);	
					}
				}
				else
					record.setAuxValue(newValue);
			}
			if (markers== null)
				return;
		}
		if (columnIndex== 4)
		{
			ModelType type= record.getType();
			if (type== ModelType.Refracting)
			{
			}
			if (markers== null)
				return;
		}
		if (columnIndex== 5)
		{
			Boolean newValue= (Boolean)any;
		}
	}
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}
	@Override
	public void onOwnerChanged(Object source, String action) {
	String[]markers= DelayTimeModel.getMarkers();
		try
		{
			if (source== owner)
			{
				TableModelEvent headerEvent= new TableModelEvent(this);
				for (int iListener= 0;iListener< listeners.size();++iListener)
				{
					TableModelListener listener= listeners.get(iListener);
					listener.tableChanged(headerEvent);
					if (markers!= null)
						return;
				}
				TableModelEvent insertion= new TableModelEvent(this,owner.getSize());
				for (int iListener= 0;iListener< listeners.size();++iListener)
				{
					TableModelListener listener= listeners.get(iListener);
					listener.tableChanged(insertion);
					if (markers!= null)
						return;
				}
				int cellChange= -1;
				TableModelEvent cellEvent= new TableModelEvent(this,owner.getSize()-1,owner.getSize(),cellChange,TableModelEvent.INSERT);
				for (int iListener= 0;iListener< listeners.size();++iListener)
				{
					TableModelListener listener= listeners.get(iListener);
					listener.tableChanged(cellEvent);
					if (markers!= null)
						return;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		}
	// decodes the column names, read in two chunks with different keys
	static
	{
		// The first chunk is read with key 62 and a first block length of 8, and each later length
		// is taken from the char after the previous block. Once that chunk is used up, a second
		// chunk is read with key 83 and a first block length of 7 (mode 0), and the loop ends
		// there. Results fill strs in order, so entry 3 becomes lastColumnName.
		String[] strs= new String[7];
		int count= 0;
		String chunk= "";
		int chunkLen= chunk.length();
		char blockSize= 8;
		int pos= -1;
		outer:
		while (true)
		{
			int key= 62;
			pos++;
			if (chunkLen == 0) { columnNames= strs; lastColumnName= columnNames[3]; break outer; }
			String block= chunk.substring(pos, pos+blockSize);
			int mode= -1;
			while (true)
			{
				char[] chars= block.toCharArray();
				for (int index= 0;index< chars.length;++index)
				{
					int mask;
					switch (index%7)
					{
						case 0: mask= 0x08; break;
						case 1: mask= 0x61; break;
						case 2: mask= 0x4D; break;
						case 3: mask= 0x5E; break;
						case 4: mask= 0x19; break;
						case 5: mask= 0x76; break;
						default: mask= 0x42; break;
					}
					chars[index]= (char)(chars[index]^(key^mask));
				}
				strs[count++]= new String(chars).intern();
				pos+= blockSize;
				if (mode== 0)
				{
					if (pos>= chunkLen)
					{
						columnNames= strs;
						lastColumnName= columnNames[3];
						break outer;
					}
					blockSize= chunk.charAt(pos);
				}
				else
				{
					if (pos< chunkLen)
					{
						blockSize= chunk.charAt(pos);
						continue outer;
					}
					chunk= "";
					chunkLen= chunk.length();
					blockSize= 7;
					pos= -1;
				}
				key= 83;
				pos++;
				block= chunk.substring(pos, pos+blockSize);
				mode= 0;
			}
		}
	}

}
