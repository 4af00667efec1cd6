package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A table cell value that stands for a record of a delay-time model.
 */
public class RecordWrapper
{
	public RecordWrapper(DelayRecord record)
	{
		this.record = record;
	}

	public DelayRecord getRecord()
	{
		return record;
	}

	protected final DelayRecord record;
}
