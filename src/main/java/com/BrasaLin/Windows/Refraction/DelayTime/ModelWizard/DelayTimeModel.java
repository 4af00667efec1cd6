package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A named delay-time model of the project: its records (layers) in order from the surface down, each with
 * values of its kinds at every shot and receiver of the project. A model is kept in the project folder, in
 * MODELS_FOLDER/name: the shot and the receiver table (the station id, then a column of values for each
 * record and kind) and the list of the records.
 */
public class DelayTimeModel implements ListModel<DelayRecord>
{
	/** Guard (obfuscation leftover): null on the normal path */
	public static String[] getMarkers()
	{
		return null;
	}

	/** The names of the project's models */
	public static ArrayList<String> getModelNames()
	{
		String folder = modelsFolder();
		return (folder == null) ? new ArrayList<String>() : Tools_FileSystem.subdirectories(folder, false);
	}

	public static boolean exists(String name)
	{
		return name != null && getModelNames().contains(name);
	}

	/** A new model without a name or records, over the project's shots and receivers */
	public DelayTimeModel()
	{
		RefractionContext context = RefractionContext.getInstance();
		shotTable = stations(context.shotTable(), SHOT_TABLE);
		receiverTable = stations(context.receiverTable(), RECEIVER_TABLE);
	}

	/** The project's model of that name (empty when there is none) */
	public DelayTimeModel(String name)
	{
		this();
		try
		{
			String folder = folder(name);
			ParameterTree tree = new ParameterTree();
			if (folder == null || !tree.read(folder + RECORDS_FILE))
				return;
			this.name = name;
			Table_Memory shots = Table_Memory.readTable(folder, SHOT_TABLE);
			Table_Memory receivers = Table_Memory.readTable(folder, RECEIVER_TABLE);
			if (shots != null && receivers != null)
			{
				shotTable = shots;
				receiverTable = receivers;
			}
			int count = tree.int_get(COUNT_KEY, 0);
			for (int i = 0; i < count; i++)
			{
				String prefix = RECORD_KEY + i + ".";
				String key = tree.string_get(prefix + "key", Integer.toString(i));
				for (ModelKind kind : ModelKind.values())
					columnNames.put(key + kind, tree.string_get(prefix + kind, kind + "_" + key));
				keys.add(key);
			}
			for (int i = 0; i < count; i++)
			{
				String prefix = RECORD_KEY + i + ".";
				DelayRecord record = new DelayRecord(ModelType.valueOf(tree.string_get(prefix + "type", ModelType.Free.toString())), this, keys.get(i), i);
				record.setName(tree.string_get(prefix + "name", record.getName()));
				record.setRefractionFlag(tree.bool_get(prefix + "elevation", true));
				record.setAuxValue(tree.bool_get(prefix + "velocity", true));
				for (ModelKind kind : ModelKind.values())
					record.getModel(kind).setFlag(tree.bool_get(prefix + "valid" + kind, false));
				records.add(record);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Records
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getSize()
	{
		return records.size();
	}

	@Override
	public DelayRecord getElementAt(int index)
	{
		return records.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener listener)
	{
		listListeners.add(listener);
	}

	@Override
	public void removeListDataListener(ListDataListener listener)
	{
		listListeners.remove(listener);
	}

	public void addRecord(DelayRecord record)
	{
		records.add(record);
		refresh();
	}

	public void addModelListener(ModelWizardListener listener)
	{
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/** Lets go of the listeners, when the model is no longer shown */
	public void release()
	{
		listeners.clear();
		listListeners.clear();
	}

	/** Tells the listeners that the model changed */
	public void refresh()
	{
		for (ModelWizardListener listener : new ArrayList<ModelWizardListener>(listeners))
			listener.onOwnerChanged(this, null);
		for (ListDataListener listener : new ArrayList<ListDataListener>(listListeners))
			listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(0, records.size() - 1)));
	}

	/** Shows the first shot's values in the labels again */
	public void reset()
	{
		position.shot = true;
		position.index = 0;
		refresh();
	}

	/** Marks the values of every kind of the record at the index as valid, or not */
	public void setFlagAt(int index, Boolean flag)
	{
		if (index < 0 || index >= records.size())
			return;
		for (ModelKind kind : ModelKind.values())
			records.get(index).getModel(kind).setFlag(flag);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Names
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return (name == null) ? "" : name;
	}

	/** The column that holds the values of the kind of the record at the index (track) */
	public String columnNameFor(int track, ModelKind kind)
	{
		String key = (track >= 0 && track < keys.size()) ? keys.get(track) : Integer.toString(track);
		return describe(key, kind);
	}

	/** The column that holds the values of the kind of the record with the key */
	public String describe(String key, ModelKind kind)
	{
		String name = columnNames.get(key + kind);
		return (name == null) ? kind + "_" + key : name;
	}

	/** The other columns of the model (of its shot table), besides the station id and the records' values */
	public ArrayList<String> getLabels()
	{
		ArrayList<String> labels = new ArrayList<String>();
		for (int column = 1; column < shotTable.column_count(); column++)
		{
			String label = shotTable.column_name(column);
			if (label != null && !isRecordColumn(label) && !columnNames.containsValue(label))
				labels.add(label);
		}
		return labels;
	}

	/** True when the column holds the values of a record */
	protected boolean isRecordColumn(String column)
	{
		for (DelayRecord record : records)
		{
			for (ModelKind kind : ModelKind.values())
			{
				if (describe(record.getKey(), kind).equals(column))
					return true;
			}
		}
		return false;
	}

	/**
	 * Renames the model (when the old name is its name) or one of its columns (a record's values or a label),
	 * and keeps the model under its name; renamed to its own name the model is kept as it is; a name in use
	 * or a blank one renames nothing
	 */
	public void rename(String oldName, String newName)
	{
		try
		{
			if (oldName != null && oldName.equals(name) && oldName.equals(newName))
				save(name, true);
			if (oldName == null || newName == null || newName.trim().isEmpty() || oldName.equals(newName))
				return;
			if (oldName.equals(name))
			{
				if (exists(newName) || !save(newName, false))
					return;
				Tools_FileSystem.deletePathIfExists(folder(oldName));
				name = newName;
			}
			else
			{
				if (isRecordColumn(newName) || shotTable.column_exists(newName))
					return;
				for (DelayRecord record : records)
				{
					for (ModelKind kind : ModelKind.values())
					{
						if (oldName.equals(describe(record.getKey(), kind)))
							columnNames.put(record.getKey() + kind, newName);
					}
				}
				shotTable = renamed(shotTable, oldName, newName);
				receiverTable = renamed(receiverTable, oldName, newName);
				if (name != null)
					save(name, true);
			}
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Values
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** The station tables of the model: the shots (first) and the receivers (second) */
	public Table_Abstract getFirstTable()
	{
		return shotTable;
	}

	public Table_Abstract getSecondTable()
	{
		return receiverTable;
	}

	public int getShotCount()
	{
		return shotTable.row_count();
	}

	public int getReceiverCount()
	{
		return receiverTable.row_count();
	}

	/** The station whose values the labels show */
	public RowPosition getPosition()
	{
		return position;
	}

	/**
	 * Gives the refracting records the delay times of the layers above them, where they are not valid yet:
	 * at each station the sum over those layers of 1000 * h * sqrt(1/v^2 - 1/vr^2), h the layer's thickness
	 * (its top minus the next top), v its velocity and vr the refractor's; where a value is missing, the
	 * default delay
	 */
	public void applyDelay(double defaultDelay) throws Exception
	{
		for (int k = 0; k < records.size(); k++)
		{
			DelayModel2 delays = records.get(k).getModel(ModelKind.DelayTime);
			if (records.get(k).getType() != ModelType.Refracting || delays.getFlag())
				continue;
			for (int i = 0; i < getShotCount(); i++)
				delays.setShotDepth(i, delayAt(k, i, true, defaultDelay));
			for (int i = 0; i < getReceiverCount(); i++)
				delays.setReceiverDepth(i, delayAt(k, i, false, defaultDelay));
			delays.setFlag(true);
		}
		refresh();
	}

	protected double delayAt(int refractor, int station, boolean shot, double defaultDelay) throws Exception
	{
		DelayRecord record = records.get(refractor);
		if (!record.hasVelocity())
			return defaultDelay;
		double slowness = 1.0 / Math.pow(value(record, ModelKind.Velocity, station, shot), 2.0);
		double sum = 0.0;
		for (int j = 0; j < refractor; j++)
		{
			DelayRecord layer = records.get(j), below = records.get(j + 1);
			if (!layer.hasVelocity() || !layer.isElevationEnabled() || !below.isElevationEnabled())
				return defaultDelay;
			double thickness = value(layer, ModelKind.Elevation, station, shot) - value(below, ModelKind.Elevation, station, shot);
			double layerSlowness = 1.0 / Math.pow(value(layer, ModelKind.Velocity, station, shot), 2.0);
			sum += 1000.0 * Math.max(0.0, thickness) * Math.sqrt(Math.max(0.0, layerSlowness - slowness));
		}
		return Double.isFinite(sum) ? sum : defaultDelay;
	}

	protected static double value(DelayRecord record, ModelKind kind, int station, boolean shot) throws Exception
	{
		return shot ? record.getModel(kind).getShotDepth(station) : record.getModel(kind).getReceiverDepth(station);
	}

	/**
	 * Sets the values of the node (a kind of the record) as the shown card of the settings says: the layer value,
	 * the two values (shots, receivers), the velocity or a receiver column, the polarity (false negates), a shot
	 * column or the times; each value where its polygon usage lets it (inside or outside the project polygon),
	 * then adds the delay
	 */
	public void setDelay(DelayTimeModel2 settings, DelayRecord record, DelayModel2 node, double delay) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		for (int pass = 0; pass < 2; pass++)
		{
			boolean shot = pass == 0;
			Table_Abstract table = shot ? context.shotTable() : context.receiverTable();
			double[] values = shot ? node.getShotValues() : node.getReceiverValues();
			for (int i = 0; values != null && i < values.length; i++)
			{
				double value = shot ? node.getShotDepth(i) : node.getReceiverDepth(i);
				String card = settings.selectedCard;
				if (card == null)
					continue;
				if (card.equals(settings.cardLayers) && uses(settings.layerUsage, table, i))
					value = settings.layerValue;
				if (card.equals(settings.cardPoints) && uses(settings.valueUsage, table, i))
					value = shot ? settings.valueA : settings.valueB;
				if (card.equals(settings.cardVelocity) && uses(settings.velocityUsage, table, i))
					value = settings.flagA ? columnValue(table, settings.receiverName, i, value) : settings.velocity;
				if (card.equals(settings.cardPolarity) && !settings.polarityFlag)
					value = -value;
				if (card.equals(settings.cardShots))
					value = columnValue(table, settings.shotName, i, value);
				if (card.equals(settings.cardColumns))
					value = shot ? settings.timeA : settings.timeB;
				value += delay;
				if (shot)
					node.setShotDepth(i, value);
				else
					node.setReceiverDepth(i, value);
			}
		}
		node.setFlag(true);
		refresh();
	}

	/** True when the polygon usage takes the station at the row of the project table (its x and y after the id) */
	protected static boolean uses(PolygonUsage usage, Table_Abstract table, int row)
	{
		if (usage == null || usage == PolygonUsage.NotUsed)
			return true;
		FlowCounter polygon = RefractionContext.getInstance().getFlowCounter();
		boolean inside = table.column_count() > 2 && polygon.contains(table.getDouble(row, 1), table.getDouble(row, 2));
		return inside == (usage == PolygonUsage.Inside);
	}

	protected static double columnValue(Table_Abstract table, String column, int row, double otherwise)
	{
		int index = table.column_indexOfColumn(column);
		return (index < 0 || row >= table.row_count()) ? otherwise : table.getDouble(row, index);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Keeping
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Keeps the model in the project under the name (a model of that name is replaced only with overwrite)
	 *
	 * @return true when it is kept
	 */
	public boolean save(String name, boolean overwrite)
	{
		try
		{
			String models = modelsFolder();
			if (models == null || name == null || (exists(name) && !overwrite))
				return false;
			String folder = Tools_FileSystem.confirmSubDirectoryExists(models, name);
			if (folder == null)
				return false;
			if (!folder.endsWith(File.separator))
				folder += File.separator;
			ParameterTree tree = new ParameterTree();
			tree.int_put(COUNT_KEY, records.size());
			Table_Memory shots = stations(shotTable, SHOT_TABLE);
			Table_Memory receivers = stations(receiverTable, RECEIVER_TABLE);
			copyLabels(shotTable, shots);
			copyLabels(receiverTable, receivers);
			for (int i = 0; i < records.size(); i++)
			{
				DelayRecord record = records.get(i);
				String prefix = RECORD_KEY + i + ".";
				tree.string_put(prefix + "key", record.getKey());
				tree.string_put(prefix + "name", record.getName());
				tree.string_put(prefix + "type", record.getType().toString());
				tree.bool_put(prefix + "elevation", record.getValue());
				tree.bool_put(prefix + "velocity", record.getAuxValue());
				for (ModelKind kind : ModelKind.values())
				{
					String column = describe(record.getKey(), kind);
					DelayModel2 values = record.getModel(kind);
					tree.string_put(prefix + kind, column);
					tree.bool_put(prefix + "valid" + kind, values.getFlag());
					int shotColumn = shots.column_append(column, DataType.Double);
					for (int row = 0; row < shots.row_count(); row++)
						shots.putDouble(row, shotColumn, values.getShotDepth(row));
					int receiverColumn = receivers.column_append(column, DataType.Double);
					for (int row = 0; row < receivers.row_count(); row++)
						receivers.putDouble(row, receiverColumn, values.getReceiverDepth(row));
				}
			}
			shots.saveToPath(folder);
			receivers.saveToPath(folder);
			if (!tree.save(folder + RECORDS_FILE))
				return false;
			this.name = name;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** The folder of the project's models (with a trailing separator), or null without a project */
	protected static String modelsFolder()
	{
		String project = RefractionContext.getInstance().projectPath();
		return (project == null) ? null : project + MODELS_FOLDER + File.separator;
	}

	protected static String folder(String name)
	{
		String models = modelsFolder();
		return (models == null || name == null) ? null : models + name + File.separator;
	}

	/** A table of the name with the first column (the station id) of the table, row for row */
	protected static Table_Memory stations(Table_Abstract table, String name)
	{
		Table_Memory result = new Table_Memory();
		result.setName(name);
		if (table.column_count() < 1)
			return result;
		result.column_append(table.column_name(0), table.column_type(0));
		for (int row = 0; row < table.row_count(); row++)
			result.putString(result.row_increment(), 0, table.getString(row, 0));
		return result;
	}

	/** A copy of the table with the column renamed */
	protected static Table_Memory renamed(Table_Abstract table, String oldName, String newName)
	{
		Table_Memory copy = new Table_Memory();
		copy.setName(table.name());
		for (int c = 0; c < table.column_count(); c++)
			copy.column_append(oldName.equals(table.column_name(c)) ? newName : table.column_name(c), table.column_type(c));
		for (int row = 0; row < table.row_count(); row++)
		{
			copy.row_increment();
			for (int c = 0; c < table.column_count(); c++)
				copy.putString(row, c, table.getString(row, c));
		}
		return copy;
	}

	/** Copies the label columns of the source into the target, row for row */
	protected void copyLabels(Table_Abstract source, Table_Memory target)
	{
		for (String label : getLabels())
		{
			int from = source.column_indexOfColumn(label);
			if (from < 0)
				continue;
			int to = target.column_append(label, source.column_type(from));
			for (int row = 0; row < Math.min(source.row_count(), target.row_count()); row++)
				target.putString(row, to, source.getString(row, from));
		}
	}

	public static final String MODELS_FOLDER = "delaytime_models";
	protected static final String SHOT_TABLE = "shots";
	protected static final String RECEIVER_TABLE = "receivers";
	protected static final String RECORDS_FILE = "records.xml";
	protected static final String COUNT_KEY = "records";
	protected static final String RECORD_KEY = "record";

	protected String name;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected final ArrayList<DelayRecord> records = new ArrayList<DelayRecord>();
	protected final ArrayList<String> keys = new ArrayList<String>();
	protected final HashMap<String, String> columnNames = new HashMap<String, String>();
	protected final RowPosition position = new RowPosition();
	protected final ArrayList<ModelWizardListener> listeners = new ArrayList<ModelWizardListener>();
	protected final ArrayList<ListDataListener> listListeners = new ArrayList<ListDataListener>();
}
