package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the project's VNS model: its nodes (depth, velocity) and the vertical time from the datum to each node.
 * It refreshes when the model or the project changes.
 */
public class TomographyPanel extends JPanel implements Messenger.Listener
{
	/** Guard state (obfuscation leftover): null on the normal path */
	public static String[] currentState()
	{
		return null;
	}

	public TomographyPanel()
	{
		super(new BorderLayout());
		add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		refresh();
		Messenger.singleton().addListenerWhileDisplayable(this, this);
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		if (message == Messenger.Message.TomoVNSModelChanged || message == Messenger.Message.ProjectVersionChanged)
			refresh();
	}

	/** Fills the table from the project's solver */
	public void refresh()
	{
		try
		{
			tableModel.setRowCount(0);
			TravelTimeSolver solver = RefractionContext.getInstance().getSolver();
			if (solver == null)
				return;
			float[] depths = solver.getTimeTable();
			for (float depth : depths)
			{
				solver.computeTravelTime(0.0, 0.0, solver.datum() - depth, true, true);
				tableModel.addRow(new Object[] { depth, solver.velocityAt(depth, true), solver.travelTime });
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "Depth (m)", "Velocity (m/s)", "Time (ms)" }, 0);
}
