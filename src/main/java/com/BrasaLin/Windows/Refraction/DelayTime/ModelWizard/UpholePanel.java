package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Gives the values of one kind of a record from the uphole survey of the shots (the shot table's depth and
 * uphole time): the velocity 1000 * depth / time, the elevation of the hole's bottom (the surface elevation
 * Pecos.getColNameElev(0) less the depth), or the uphole time. A receiver takes the value of the nearest shot
 * with an uphole time (by the x and y after the station id).
 */
public class UpholePanel extends JPanel implements ActionListener
{
	public UpholePanel(DelayRecord record, ModelKind kind)
	{
		this.record = record;
		this.kind = kind;
		try
		{
			setLayout(new BorderLayout());
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addComponent(new JLabel("From the uphole survey: " + kind), 1);
			runButton = row.createButton("Run", this, 0);
			add(row, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
				run();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Gives the record's values of the kind the uphole values */
	public void run() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract shots = context.shotTable(), receivers = context.receiverTable();
		int depth = shots.column_indexOfColumn(DelayKindSetting.DEPTH_COLUMN);
		int time = shots.column_indexOfColumn(DelayModeKind.UPHOLE_COLUMN);
		int elevation = shots.column_indexOfColumn(Pecos.getColNameElev(0));
		double[] shotValues = new double[shots.row_count()];
		boolean[] valid = new boolean[shotValues.length];
		for (int row = 0; depth >= 0 && time >= 0 && row < shotValues.length; row++)
		{
			double d = shots.getDouble(row, depth), t = shots.getDouble(row, time);
			valid[row] = t > 0.0;
			if (kind == ModelKind.Velocity)
				shotValues[row] = valid[row] ? 1000.0 * d / t : 0.0;
			else if (kind == ModelKind.Elevation)
				shotValues[row] = ((elevation < 0) ? 0.0 : shots.getDouble(row, elevation)) - d;
			else
				shotValues[row] = t;
		}
		double[] receiverValues = new double[receivers.row_count()];
		for (int row = 0; row < receiverValues.length; row++)
			receiverValues[row] = nearest(shots, receivers, row, shotValues, valid);
		ModelSettings settings = new ModelSettings();
		settings.sourceType = ModelSourceType.UpholeSurvey;
		DelayModelPanel.store(record, kind, (depth >= 0 && time >= 0) ? shotValues : null, receiverValues, settings);
	}

	/** The value of the valid shot nearest to the receiver at the row */
	protected static double nearest(Table_Abstract shots, Table_Abstract receivers, int row, double[] values, boolean[] valid)
	{
		boolean located = shots.column_count() > 2 && receivers.column_count() > 2;
		double best = Double.MAX_VALUE, value = 0.0;
		for (int shot = 0; shot < values.length; shot++)
		{
			if (!valid[shot])
				continue;
			double dx = located ? shots.getDouble(shot, 1) - receivers.getDouble(row, 1) : 0.0;
			double dy = located ? shots.getDouble(shot, 2) - receivers.getDouble(row, 2) : 0.0;
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				value = values[shot];
			}
		}
		return value;
	}

	protected final DelayRecord record;
	protected final ModelKind kind;
	protected JButton runButton;
}
