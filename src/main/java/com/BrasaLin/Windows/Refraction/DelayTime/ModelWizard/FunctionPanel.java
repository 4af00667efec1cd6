/*
 * Builds a panel with three text fields for the terms of a + b * x + c * y and a Run button.
 * Pressing Run evaluates the function once for every row of the shot table and once for every row
 * of the receiver table. It passes both arrays to DelayModelPanel.store for the record and kind
 * given at construction, together with a ModelSettings that records the Function source and the
 * three field texts.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Gives the values of one kind of a record by a function of the station coordinates (the project tables'
 * x and y, after the station id): a + b * x + c * y (linear is always so and not kept).
 */
public class FunctionPanel extends JPanel implements ActionListener
{
	/**
	 * The linear flag is accepted but never read.
	 */
	public FunctionPanel(DelayRecord record, ModelKind kind, boolean linear)
	{
		this.record = record;
		this.kind = kind;
		try
		{
			setLayout(new BorderLayout());
			// Each label sits at weight 0 next to its field at weight 1, so only the fields
			// stretch.
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addHorzPair(new JLabel("a"), 0, constantField, 1);
			row.addHorzPair(new JLabel("+ x *"), 0, xField, 1);
			row.addHorzPair(new JLabel("+ y *"), 0, yField, 1);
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
			// If construction failed before createButton, runButton stays null and no event source
			// matches it.
			if (e.getSource() == runButton)
				run();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Gives the record's values of the kind the function's values */
	public void run() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ModelSettings settings = new ModelSettings();
		settings.sourceType = ModelSourceType.Function;
		// The raw field texts are stored as typed, even though the computation parses them
		// separately in values.
		settings.first = constantField.getText();
		settings.second = xField.getText();
		settings.third = yField.getText();
		// values is called once per table, so the fields are parsed again for each call.
		DelayModelPanel.store(record, kind, values(context.shotTable()), values(context.receiverTable()), settings);
	}

	protected double[] values(Table_Abstract table)
	{
		double a = Tools_Widget.extractDouble(constantField, 0.0, -1.0e20, 1.0e20);
		double b = Tools_Widget.extractDouble(xField, 0.0, -1.0e20, 1.0e20);
		double c = Tools_Widget.extractDouble(yField, 0.0, -1.0e20, 1.0e20);
		// Coordinates are taken from columns 1 and 2 only when the table has more than two
		// columns. Otherwise every row gets the constant a alone.
		boolean located = table.column_count() > 2;
		double[] values = new double[table.row_count()];
		for (int row = 0; row < values.length; row++)
			values[row] = a + (located ? b * table.getDouble(row, 1) + c * table.getDouble(row, 2) : 0.0);
		return values;
	}

	protected final DelayRecord record;
	protected final ModelKind kind;
	protected final JTextField constantField = new JTextField("0");
	protected final JTextField xField = new JTextField("0");
	protected final JTextField yField = new JTextField("0");
	protected JButton runButton;
}
