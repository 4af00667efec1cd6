package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Takes the values of one kind of a record from a column: of the project's shot and receiver tables (database),
 * or of another delay-time model of the project (a model, then one of its columns). Run copies the column,
 * station by station (row by row), and marks the values valid.
 */
public class DelayModelPanel extends JPanel implements ActionListener
{
	public DelayModelPanel(DelayRecord record, ModelKind kind, boolean database)
	{
		this.record = record;
		this.kind = kind;
		this.database = database;
		try
		{
			setLayout(new BorderLayout());
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			if (!database)
			{
				row.addComponent(new JLabel("Model"), 0);
				row.addComponent(modelList, 1);
				modelList.setStringArray(DelayTimeModel.getModelNames());
				modelList.addActionListener(this);
			}
			row.addComponent(new JLabel("Column"), 0);
			row.addComponent(columnList, 1);
			runButton = row.createButton("Run", this, 0);
			row.addComponent(statusLabel, 1);
			add(row, BorderLayout.NORTH);
			loadColumns();
			showStatus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the columns of the source */
	protected void loadColumns()
	{
		if (database)
		{
			columnList.setStringArray(ColumnChecks.getColumnNames());
			return;
		}
		source = new DelayTimeModel(modelList.getSelectedString());
		columnList.setStringArray(ColumnChecks.getColumnNames(source.getFirstTable(), source.getSecondTable()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == modelList)
				loadColumns();
			if (e.getSource() == runButton)
				run();
			showStatus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Copies the chosen column into the record's values */
	public void run() throws Exception
	{
		String column = columnList.getSelectedString();
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract shots = database ? context.shotTable() : source.getFirstTable();
		Table_Abstract receivers = database ? context.receiverTable() : source.getSecondTable();
		ModelSettings settings = new ModelSettings();
		settings.sourceType = database ? ModelSourceType.Database : ModelSourceType.DelayTimeModel;
		settings.sourceName = database ? "" : modelList.getSelectedString();
		settings.first = column;
		store(record, kind, values(shots, column), values(receivers, column), settings);
	}

	/** The column's values, row by row (null without the column) */
	protected static double[] values(Table_Abstract table, String column)
	{
		int index = table.column_indexOfColumn(column);
		if (index < 0)
			return null;
		double[] values = new double[table.row_count()];
		for (int row = 0; row < values.length; row++)
			values[row] = table.getDouble(row, index);
		return values;
	}

	/**
	 * Gives the record's values of the kind the shot and receiver values (as far as both reach) and the source,
	 * valid when both are given
	 */
	public static void store(DelayRecord record, ModelKind kind, double[] shots, double[] receivers, ModelSettings settings) throws Exception
	{
		DelayModel2 model = record.getModel(kind);
		boolean valid = shots != null && receivers != null;
		for (int i = 0; valid && i < Math.min(shots.length, record.getOwner().getShotCount()); i++)
			model.setShotDepth(i, shots[i]);
		for (int i = 0; valid && i < Math.min(receivers.length, record.getOwner().getReceiverCount()); i++)
			model.setReceiverDepth(i, receivers[i]);
		settings.valid = valid;
		model.setFlag(valid);
		model.setDataSource(settings);
		record.getOwner().refresh();
	}

	protected void showStatus()
	{
		boolean valid = record.getModel(kind).getFlag();
		statusLabel.setText(valid ? "Valid" : "Not set");
		statusLabel.setForeground(valid ? Color.blue : Color.red);
	}

	protected final DelayRecord record;
	protected final ModelKind kind;
	protected final boolean database;
	protected DelayTimeModel source;
	protected final ComboStringListWrapper modelList = new ComboStringListWrapper();
	protected final ComboStringListWrapper columnList = new ComboStringListWrapper();
	protected JButton runButton;
	protected final JLabel statusLabel = new JLabel();
}
