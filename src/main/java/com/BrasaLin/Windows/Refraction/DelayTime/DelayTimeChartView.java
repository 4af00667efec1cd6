package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

/**
 * The delay-time solution along the stations of the shot or the receiver table: one strip a column of the
 * solution that the table has (DelayTimeDataView.delayTimeColumns), plotted against the station's row. It
 * plots them anew when columns change or the other table is chosen.
 */
public class DelayTimeChartView extends LinearLayoutWidget implements ApplicationFrame, GenericObjectListener.Listener, Messenger.Listener
{
	public DelayTimeChartView()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			tableWidget = new RadioButtonWidget(Direction.Horizontal, null, "Shots", "Receivers");
			tableWidget.getListeners().addListener(this);
			addComponent(tableWidget, 0);
			addComponent(plot, 10);
			refresh();
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Plots the chosen table anew */
	public void refresh()
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Memory table = DelayTimeDataView.delayTimeColumns((tableWidget.getSelectedIndex() == 0) ? context.shotTable() : context.receiverTable());
		plot.setTable(table);
		plot.setColumnCount(table.column_count() - 1);
		for (int column = 1; column < table.column_count(); column++)
			plot.setColumnName(column - 1, table.column_name(column));
		plot.repaint();
	}

	/** The table chosen (0 shots, 1 receivers) */
	public void setTable(int index)
	{
		tableWidget.select(index);
		refresh();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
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
		return "Delay-time chart";
	}

	@Override
	public String getTooltip()
	{
		return "The delay-time columns along the stations";
	}

	@Override
	public String getHeading()
	{
		return "Delay-time chart";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}

	protected RadioButtonWidget tableWidget;
	protected final TablePlotPanel plot = new TablePlotPanel();
}
