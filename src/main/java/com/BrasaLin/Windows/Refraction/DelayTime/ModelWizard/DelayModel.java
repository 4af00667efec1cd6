package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

/**
 * The settings of the delay-model wizard of a delay-time model (DelayTimePanel): the model's name, the delay-time
 * mode and the refractor choice of DelayTimeSettings (DelayTimeModePanel, RefractorChoicePage), how the base of the chosen layer (the
 * top of the record below it) is found (ModelWizardPageB) and the top of the next record (ModelWizardPageA).
 * apply gives the model's records these elevations, below the surface (the first record's elevation), and shifts
 * the delay times as the mode says.
 */
public class DelayModel extends DelayTimeSettings
{
	/** How the top of the record after the chosen layer's base is found */
	public enum DepthMode
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth below the surface");

		public final String Description;

		DepthMode(String description)
		{
			Description = description;
		}
	}

	/** How the base of the chosen layer is found */
	public enum LayerMode
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth below the surface"),
		LayerSurface("The layer's own base"),
		Surface("Depths below the surface");

		public final String Description;

		LayerMode(String description)
		{
			Description = description;
		}
	}

	public DelayModel(DelayTimeModel model)
	{
		this.model = model;
		reset();
		prepare();
	}

	/** Gives every setting its default */
	public void reset()
	{
		modelName = (model == null) ? null : model.getName();
		mode = DelayTimeMode.None;
		tieTarget = null;
		depthMode = DepthMode.FixedElevation;
		thickness = 200.0;
		depth = 200.0;
		depthOffset = 0.0;
		elevation = 0.0;
		layerMode = LayerMode.FixedElevation;
		layerDepth = 200.0;
		layerElevation = 0.0;
		material = 1;
		overrideFlag = false;
		overrideTop = 100.0;
		overrideBottom = 0.0;
		primaryValue = 100.0;
		secondaryValue = 0.0;
	}

	/** Fills the tables the pages show: one row a record (name, type, mean elevation, velocity and delay time) */
	public void prepare()
	{
		try
		{
			Table_Memory layers = new Table_Memory();
			layers.setName("layers");
			for (String name : new String[] { "Name", "Type" })
				layers.column_append(name, DataType.Text);
			for (ModelKind kind : ModelKind.values())
				layers.column_append(kind.toString(), DataType.Double);
			for (int k = 0; model != null && k < model.getSize(); k++)
			{
				DelayRecord record = model.getElementAt(k);
				int row = layers.row_increment();
				layers.putString(row, 0, record.getName());
				layers.putString(row, 1, record.getType().toString());
				for (ModelKind kind : ModelKind.values())
					layers.putDouble(row, 2 + kind.ordinal(), mean(record.getModel(kind), true, true));
			}
			Table_Memory surface = new Table_Memory();
			surface.setName("surface");
			surface.column_append("Stations", DataType.Text);
			surface.column_append("Count", DataType.Int);
			surface.column_append("Mean elevation", DataType.Double);
			for (int pass = 0; model != null && model.getSize() > 0 && pass < 2; pass++)
			{
				int row = surface.row_increment();
				surface.putString(row, 0, (pass == 0) ? "Shots" : "Receivers");
				surface.putInt(row, 1, (pass == 0) ? model.getShotCount() : model.getReceiverCount());
				surface.putDouble(row, 2, mean(model.getElementAt(0).getModel(ModelKind.Elevation), pass == 0, pass == 1));
			}
			layerValues = layers;
			surfaceValues = surface;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Gives the record below the chosen layer (material, 1 for the first record) the elevations of layerMode
	 * and the record after it those of depthMode; then shifts the refracting records' delay times to a zero mean (ZeroMean) or to the
	 * mean of the project column tieTarget (TieToAnother)
	 */
	public void apply()
	{
		try
		{
			if (model == null || model.getSize() < 2)
				return;
			DelayRecord first = model.getElementAt(0);
			int chosen = Math.max(1, Math.min(material, model.getSize() - 1));
			for (int pass = 0; pass < 2; pass++)
			{
				boolean shots = pass == 0;
				int count = shots ? model.getShotCount() : model.getReceiverCount();
				for (int i = 0; i < count; i++)
				{
					double surface = DelayTimeModel.value(first, ModelKind.Elevation, i, shots);
					DelayModel2 top = model.getElementAt(chosen).getModel(ModelKind.Elevation);
					double layerTop = layerTop(surface, shots ? top.getShotDepth(i) : top.getReceiverDepth(i));
					set(top, i, shots, layerTop);
					if (chosen + 1 < model.getSize())
						set(model.getElementAt(chosen + 1).getModel(ModelKind.Elevation), i, shots,
							(depthMode == DepthMode.FixedElevation) ? elevation : surface - depth - depthOffset);
				}
			}
			model.getElementAt(chosen).getModel(ModelKind.Elevation).setFlag(true);
			if (chosen + 1 < model.getSize())
				model.getElementAt(chosen + 1).getModel(ModelKind.Elevation).setFlag(true);
			if (mode != DelayTimeMode.None)
				shiftDelays((mode == DelayTimeMode.TieToAnother) ? tieMean() : 0.0);
			prepare();
			model.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The base of the chosen layer at a station with the surface elevation, from its current base */
	protected double layerTop(double surface, double current)
	{
		if (layerMode == LayerMode.FixedElevation)
			return layerElevation;
		if (layerMode == LayerMode.FixedDepth)
			return surface - layerDepth;
		if (layerMode == LayerMode.Surface)
			return surface - primaryValue - secondaryValue;
		double depthBelow = surface - current;
		return overrideFlag ? surface - Math.max(overrideBottom, Math.min(overrideTop, depthBelow)) : current;
	}

	protected static void set(DelayModel2 values, int station, boolean shot, double value) throws Exception
	{
		if (shot)
			values.setShotDepth(station, value);
		else
			values.setReceiverDepth(station, value);
	}

	/** Shifts the delay times of every refracting record so that their mean is the target */
	protected void shiftDelays(double target) throws Exception
	{
		for (int k = 0; k < model.getSize(); k++)
		{
			if (model.getElementAt(k).getType() != ModelType.Refracting)
				continue;
			DelayModel2 delays = model.getElementAt(k).getModel(ModelKind.DelayTime);
			double shift = target - mean(delays, true, true);
			for (int i = 0; i < model.getShotCount(); i++)
				delays.setShotDepth(i, delays.getShotDepth(i) + shift);
			for (int i = 0; i < model.getReceiverCount(); i++)
				delays.setReceiverDepth(i, delays.getReceiverDepth(i) + shift);
		}
	}

	/** The mean of the project's shot and receiver column tieTarget (0 without it) */
	protected double tieMean()
	{
		RefractionContext context = RefractionContext.getInstance();
		double sum = 0.0;
		int count = 0;
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int column = table.column_indexOfColumn(tieTarget);
			for (int row = 0; column >= 0 && row < table.row_count(); row++, count++)
				sum += table.getDouble(row, column);
		}
		return (count > 0) ? sum / count : 0.0;
	}

	/** The mean of the values at the shots and (or) the receivers */
	protected double mean(DelayModel2 values, boolean shots, boolean receivers) throws Exception
	{
		double sum = 0.0;
		int count = 0;
		for (int i = 0; shots && i < model.getShotCount(); i++, count++)
			sum += values.getShotDepth(i);
		for (int i = 0; receivers && i < model.getReceiverCount(); i++, count++)
			sum += values.getReceiverDepth(i);
		return (count > 0) ? sum / count : 0.0;
	}

	public DelayTimeModel getModel()
	{
		return model;
	}

	/** The history line of the shots: the mean top of the record below the chosen layer */
	public String getShotLine()
	{
		return line("Shots", true);
	}

	/** The history line of the settings of the two tops */
	public String getDepthLine()
	{
		return "Layer base: " + layerMode.Description + "; next top: " + depthMode.Description + " (elevation " + elevation + ", depth " + depth
			+ ", offset " + depthOffset + ", thickness " + thickness + ")";
	}

	/** The history line of the receivers: the mean top of the record below the chosen layer */
	public String getReceiverLine()
	{
		return line("Receivers", false);
	}

	protected String line(String stations, boolean shots)
	{
		try
		{
			if (model == null || model.getSize() < 2)
				return stations + ": no layers";
			DelayRecord record = model.getElementAt(Math.max(1, Math.min(material, model.getSize() - 1)));
			return stations + ": mean top of " + record.getName() + " " + mean(record.getModel(ModelKind.Elevation), shots, !shots);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return stations;
		}
	}

	/** The name of the model the wizard applies to */
	public String modelName;
	/** The tables the pages show: the records (also the values checked) and the surface */
	public Table_Abstract layerValues = new Table_Memory();
	public Table_Abstract surfaceValues = new Table_Memory();

	public DepthMode depthMode;
	public double thickness, depth, depthOffset, elevation;
	public LayerMode layerMode;
	public double layerDepth, layerElevation;
	/** The chosen layer, 1 for the first record */
	public int material;
	public boolean overrideFlag;
	/** With overrideFlag the depths of the layer's own base are kept between these */
	public double overrideTop, overrideBottom;
	public double primaryValue, secondaryValue;

	protected final DelayTimeModel model;
}
