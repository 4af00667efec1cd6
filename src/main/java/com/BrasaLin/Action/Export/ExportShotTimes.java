package com.BrasaLin.Action.Export;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ExportShotTimes extends ActionBase
{
    private static final String[] strings;

	public String outputPath;
	public boolean useFilter;
	public FlowCounter filter;
	public boolean applyDelay;
	public double firstDelay;
	public double secondDelay;
	public double thirdDelay;
	public double referenceTime;
	public double windowStart;
	protected DelayTimeModel primaryDelay;
	protected DelayTimeModel secondaryDelay;

	public ExportShotTimes()
	{
		super();
		this.useFilter = false;
		this.filter = null;
		this.applyDelay = false;
		this.firstDelay = 3000.0;
		this.secondDelay = 6000.0;
		this.thirdDelay = 8000.0;
		this.referenceTime = -100.0;
		this.windowStart = -800.0;
		this.primaryDelay = new DelayTimeModel();
		this.secondaryDelay = new DelayTimeModel();
		this.interactive = true;
		this.actionName = ExportShotTimes.strings[10];
		this.undoable = false;
		this.bufferSize = 512;
	}

	@Override
	protected void reset()
	{
	}

	protected void applyDelayCorrection(final Ensemble ens)
	{
		final int[] trace = TraceTableExport.getKeys();
		try
		{
			this.primaryDelay.layerCount = 2;
			this.primaryDelay.velocities[0] = this.firstDelay;
			this.primaryDelay.velocities[1] = this.secondDelay;
			this.primaryDelay.velocities[2] = this.thirdDelay;
			this.secondaryDelay.layerCount = 2;
			this.secondaryDelay.velocities[0] = this.firstDelay;
			this.secondaryDelay.velocities[1] = this.secondDelay;
			this.secondaryDelay.velocities[2] = this.thirdDelay;
			final EnsembleHeaderDictionary dic = ens.dictionary();
			dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[23]);
			final int left_beat_offset_ndx = dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[24]);
			dic.getEntryIndex(ExportShotTimes.strings[2], ExportShotTimes.strings[23]);
			final int right_beat_offset_ndx = dic.getEntryIndex(ExportShotTimes.strings[28], ExportShotTimes.strings[24]);
			final int corrected_time_ndx = dic.getEntryIndex(ExportShotTimes.strings[14], ExportShotTimes.strings[11]);
			final int raw_time_ndx = dic.getEntryIndex(ExportShotTimes.strings[14], ExportShotTimes.strings[16]);
			for (int t = 0; t < ens.traceCount(); ++t)
			{
				final Column_Abstract hdr = ens.trace(t).header();
		        float raw_time = (float) hdr.getDouble(raw_time_ndx);
				this.primaryDelay.thicknesses[0] = hdr.getDouble(right_beat_offset_ndx) - this.referenceTime;
				this.primaryDelay.thicknesses[1] = this.referenceTime - this.windowStart;
				float corr_src = (float) this.primaryDelay.delayTime(1);
				float corr_rec = (float) this.primaryDelay.delayTime(2);
				this.secondaryDelay.thicknesses[0] = hdr.getDouble(left_beat_offset_ndx) - this.referenceTime;
				this.secondaryDelay.thicknesses[1] = this.referenceTime - this.windowStart;
				float corr_src2 = (float) this.secondaryDelay.delayTime(1);
				float corr_rec2 = (float) this.secondaryDelay.delayTime(2);
		        float raw_time_secs = 1000.0f * raw_time;
				float time = raw_time_secs / (float)this.firstDelay;
				time = Math.min(time, raw_time_secs / (float) this.secondDelay + corr_src + corr_src2);
				time = Math.min(time, raw_time_secs / (float) this.thirdDelay + corr_rec + corr_rec2);
				hdr.putFloat(corrected_time_ndx, time);
				if (trace == null) {
					return;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Performs the work of the action
	 */
	@Override
	public boolean execute(final IProgressMonitor monitor)
	{
		final int[] trace = TraceTableExport.getKeys();
		try
		{
			final ParameterTree prm = this.parameters;
			prm.string_get(ExportShotTimes.strings[3], ExportShotTimes.strings[25]);
			final RefractionContext cxt = RefractionContext.getInstance();
			final Table_Abstract sht = cxt.shotTable();
			final int i_station = sht.column_indexOfColumn(ExportShotTimes.strings[18]);
			final int i_skip = sht.column_indexOfColumn(ExportShotTimes.strings[0]);
			final int i_x = sht.column_indexOfColumn(ExportShotTimes.strings[9]);
			final int i_y = sht.column_indexOfColumn(ExportShotTimes.strings[26]);
			final int i_name = sht.column_indexOfColumn(ExportShotTimes.strings[1]);
			int i_air = -9999;
			int i_lat = -9999;
			if (sht.column_exists(ExportShotTimes.strings[4])) {
				i_air = sht.column_indexOfColumn(ExportShotTimes.strings[15]);
			}
			if (sht.column_exists(ExportShotTimes.strings[22])) {
				i_lat = sht.column_indexOfColumn(ExportShotTimes.strings[6]);
			}
			double x0 = 0.0;
			double y0 = 0.0;
			final Ensemble ens = new Ensemble();
			final BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputPath));
			for (int r = 0; r < sht.row_count(); ++r)
			{
				final double x_shot = sht.getDouble(r, i_x);
				final double y_shot = sht.getDouble(r, i_y);
				boolean filter_used = true;
				if (trace == null) {
					return this.useFilter;
				}
				if (this.useFilter && this.filter != null) {
					filter_used = this.filter.contains(x_shot, y_shot);
				}
				if (filter_used && !sht.getBool(r, i_skip)) {
					final int i_shot = sht.getInt(r, i_station);
					ens.clearTraces(false);
					cxt.ensemble_Shot(ens, i_shot, false);
					if (this.applyDelay) {
						this.applyDelayCorrection(ens);
					}
					writer.write(ExportShotTimes.strings[13]);
					writer.write(Integer.toString(i_shot) + " ");
					writer.write(sht.getString(r, i_x) + " ");
					writer.write(sht.getString(r, i_y) + " ");
					writer.write(sht.getString(r, i_name) + " ");
					if (i_air >= 0) {
						writer.write(sht.getString(r, i_air) + " ");
					} else {
						writer.write(ExportShotTimes.strings[27]);
					}
					if (i_lat >= 0) {
						writer.write(sht.getString(r, i_lat) + " ");
					} else {
						writer.write(ExportShotTimes.strings[5]);
					}
					writer.newLine();
					final EnsembleHeaderDictionary dic = ens.dictionary();
					dic.getEntryIndex(ExportShotTimes.strings[8], ExportShotTimes.strings[23]);
					final int i_src = dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[19]);
					final int i_r = dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[7]);
					final int i_rx = dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[20]);
					final int i_ry = dic.getEntryIndex(ExportShotTimes.strings[17], ExportShotTimes.strings[24]);
					final int i_v = dic.getEntryIndex(ExportShotTimes.strings[14], ExportShotTimes.strings[12]);
					for (int t = 0; t < ens.traceCount(); ++t)
					{
						final EnsembleTrace tr = ens.trace(t);
						final float fb_time = tr.header().getFloat(i_v);
						final double x2 = tr.header().getDouble(i_rx);
						final double y2 = tr.header().getFloat(i_ry);
						filter_used = true;
						if (this.useFilter && this.filter != null) {
							filter_used = this.filter.contains(x2, y2);
						}
						if (filter_used && fb_time > 0.0f)
						{
							writer.write(ExportShotTimes.strings[21]);
							final int i_rec = tr.header().getInt(i_src);
							writer.write(Integer.toString(i_rec) + " ");
							writer.write(tr.header().getString(i_r) + " ");
							writer.write(tr.header().getString(i_rx) + " ");
							writer.write(tr.header().getString(i_ry) + " ");
							writer.write(tr.header().getString(i_v) + " ");
							writer.newLine();
						}
					}
				}
				final double n = 100.0 * r / sht.row_count();
				monitor.setPercentDone(n);
				if (this.cancelled) {
					r = 100000000;
				}
			}
			writer.close();
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;
		}
	}

	static
	{
		final String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char segmentLength = '\u0006';
		int pos = -1;
		int key = 51;
		boolean last = false;
		// each segment is preceded by its length; two packed strings are read in turn
		while (true)
		{
			pos++;
			if (length == 0) break;
			final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
				{
					mask = 42;
					break;
				}
				case 1:
				{
					mask = 51;
					break;
				}
				case 2:
				{
					mask = 122;
					break;
				}
				case 3:
				{
					mask = 62;
					break;
				}
				case 4:
				{
					mask = 29;
					break;
				}
				case 5:
				{
					mask = 57;
					break;
				}
				default:
				{
					mask = 115;
					break;
				}
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < length)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (last)
			{
				break;
			}
			packed = "";
			length = packed.length();
			segmentLength = '\u0002';
			pos = -1;
			key = 5;
			last = true;
		}
		strings = decoded;
	}
}
