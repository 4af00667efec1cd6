package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A summary of the project's delay-time solution: the delay mode, kind and value, the correction value, and
 * per refractor layer its start offset and, for the shots and the receivers, how many stations have a delay
 * time and the mean delay time and velocity. It is written anew when picks or columns change.
 */
public class DelayTimeSummaryView extends LinearLayoutWidget implements ApplicationFrame, ActionListener, Messenger.Listener
{
	public DelayTimeSummaryView()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			label.setVerticalAlignment(JLabel.TOP);
			addComponent(new JScrollPane(label), 10);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			buttons.createButton("Refresh", this, 0);
			buttons.addStretch(10);
			refresh();
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the summary anew */
	public void refresh()
	{
		RefractionContext context = RefractionContext.getInstance();
		DelayTimeCalculator calculator = context.getDelayTimeContext().getCalculator();
		LabelTextBuilder text = new LabelTextBuilder();
		text.addPair("Project", context.projectName());
		text.addPair("Delay mode", context.getDelayMode().Description);
		text.addPair("Delay kind", context.getDelayKind().Description);
		text.addPair("Delay value", Double.toString(context.getDelayValue()));
		text.addPair("Correction value", Integer.toString(context.getCorrectionValue()));
		text.addPair("Layers", Integer.toString(calculator.count()));
		for (int layer = 1; layer <= calculator.count(); layer++)
		{
			text.addLine("Layer " + layer + " from offset " + calculator.getStartOffset(layer));
			text.addPair("Shots", describe(context.shotTable(), layer));
			text.addPair("Receivers", describe(context.receiverTable(), layer));
		}
		label.setText(text.build());
	}

	/** The number of the table's stations with a delay time of the layer, and the mean delay time and velocity */
	public static String describe(Table_Abstract table, int layer)
	{
		int dt = table.column_indexOfColumn(Pecos.getColNameDT(layer));
		int velocity = table.column_indexOfColumn(Pecos.getColNameVel(layer));
		if (dt < 0)
			return "no delay times";
		int count = 0;
		double sumTime = 0.0, sumVelocity = 0.0;
		for (int row = 0; row < table.row_count(); row++)
		{
			double time = table.getDouble(row, dt);
			if (Double.isNaN(time))
				continue;
			count++;
			sumTime += time;
			sumVelocity += (velocity < 0) ? 0.0 : table.getDouble(row, velocity);
		}
		if (count == 0)
			return "no stations";
		return String.format("%d stations, mean delay time %.2f ms, mean velocity %.1f", count, sumTime / count, sumVelocity / count);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.PicksChanged || message == Messenger.Message.ProjectVersionChanged)
				refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time summary";
	}

	@Override
	public String getTooltip()
	{
		return "A summary of the project's delay-time solution";
	}

	@Override
	public String getHeading()
	{
		return "Delay-time summary";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}

	protected final JLabel label = new JLabel();
}
