package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.UUID;

/**
 * A record (layer) of a delay-time model: its name, type and key, and for each kind the values at the shots
 * and receivers (a DelayModel2). Which kinds it holds follows its type: a free layer its elevation and
 * velocity, a base its velocity, an uphole-survey layer its elevation and velocity, a refracting layer its
 * delay time and, as its flags say, its elevation (getValue) and velocity (getAuxValue).
 */
public class DelayRecord
{
	/** A new record of the model, with empty values of every kind */
	public DelayRecord(ModelType type, DelayTimeModel owner)
	{
		this(type, owner, UUID.randomUUID().toString(), -1);
	}

	/** A record of the model whose values are the model's columns for the track (a new one with track -1) */
	public DelayRecord(ModelType type, DelayTimeModel owner, String key, int track)
	{
		this.type = type;
		this.owner = owner;
		this.key = key;
		this.name = type.toString();
		for (ModelKind kind : ModelKind.values())
			models.put(kind, (track < 0) ? new DelayModel2(kind, owner, this) : new DelayModel2(kind, owner, this, track));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The key that names the record in its model */
	public String getKey()
	{
		return key;
	}

	public DelayTimeModel getOwner()
	{
		return owner;
	}

	public ModelType getType()
	{
		return type;
	}

	public void setType(ModelType type)
	{
		this.type = type;
		owner.refresh();
	}

	/** The record's row in its model, -1 when it is not in it */
	public int getRecordIndex()
	{
		for (int i = 0; i < owner.getSize(); i++)
		{
			if (owner.getElementAt(i) == this)
				return i;
		}
		return -1;
	}

	/** The kinds the record holds, by its type and flags */
	public ModelKind[] getKinds()
	{
		ArrayList<ModelKind> kinds = new ArrayList<ModelKind>();
		if (isElevationEnabled())
			kinds.add(ModelKind.Elevation);
		if (hasVelocity())
			kinds.add(ModelKind.Velocity);
		if (type == ModelType.Refracting)
			kinds.add(ModelKind.DelayTime);
		return kinds.toArray(new ModelKind[0]);
	}

	/** The values of the kind */
	public DelayModel2 getModel(ModelKind kind)
	{
		return models.get(kind);
	}

	public ColumnSelection getLayerRecord()
	{
		return columns;
	}

	public boolean isElevationEnabled()
	{
		return (type == ModelType.Refracting) ? refractionFlag : type != ModelType.Base;
	}

	public boolean hasVelocity()
	{
		return (type == ModelType.Refracting) ? auxValue : true;
	}

	/** True when the values of every kind the record holds, but its delay time (see DelayTimeModel.applyDelay), are valid */
	public boolean isValid()
	{
		for (ModelKind kind : getKinds())
		{
			if (kind != ModelKind.DelayTime && !models.get(kind).getFlag())
				return false;
		}
		return true;
	}

	/** The refracting record's elevation flag */
	public Boolean getValue()
	{
		return refractionFlag;
	}

	public void setRefractionFlag(Boolean flag)
	{
		refractionFlag = flag;
	}

	/** The refracting record's velocity flag */
	public Boolean getAuxValue()
	{
		return auxValue;
	}

	public void setAuxValue(Boolean value)
	{
		auxValue = value;
	}

	@Override
	public String toString()
	{
		return name;
	}

	protected ModelType type;
	protected final DelayTimeModel owner;
	protected final String key;
	protected String name;
	protected Boolean refractionFlag = true;
	protected Boolean auxValue = true;
	protected final ColumnSelection columns = new ColumnSelection();
	protected final EnumMap<ModelKind, DelayModel2> models = new EnumMap<ModelKind, DelayModel2>(ModelKind.class);
}
