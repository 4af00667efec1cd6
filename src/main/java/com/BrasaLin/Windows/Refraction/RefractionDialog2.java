package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePane;
import com.BrasaLin.Windows.Refraction.Picking.TracePickingWidget;
import com.BrasaLin.Windows.Refraction.Picking.TracePickingWidget2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The picking dialog: traces gathered by offset for picking, beside the gather. One tab takes the traces
 * of a shot (row) or a receiver (column) in overlapping offset windows (TracePickingWidget, the shot and
 * receiver given above it), the other the traces of the whole project in offset bins (TracePickingWidget2);
 * the window or bin chosen is shown and becomes the project's active ensemble. Modal when asked.
 */
public class RefractionDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected TracePickingWidget windows = new TracePickingWidget();
	protected TracePickingWidget2 bins = new TracePickingWidget2(true, false);
	protected EnsemblePane gather = new EnsemblePane();
	protected JTextField shotField = new JTextField("0", 8), receiverField = new JTextField("0", 8);
	protected JButton goButton = new JButton("Go");
	protected Ensemble ensemble = new Ensemble();

	public RefractionDialog2(boolean modal)
	{
		try
		{
			LinearLayoutWidget stationRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			stationRow.addComponent(new JLabel("Shot"), 0);
			stationRow.addComponent(shotField, 0);
			stationRow.addComponent(new JLabel("Receiver"), 0);
			stationRow.addComponent(receiverField, 0);
			stationRow.addComponent(goButton, 0);
			stationRow.addStretch(10);
			goButton.addActionListener(this);
			LinearLayoutWidget windowPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			windowPage.addComponent(stationRow, 0);
			windowPage.addComponent(windows, 10);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Offset windows", windowPage);
			tabs.addTab("Offset bins", bins);
			windows.getListener().addListener(this);
			bins.getListener().addListener(this);
			getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, gather), BorderLayout.CENTER);
			setTitle("Picking");
			setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(1100, 700);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the traces that a picking widget chose */
	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			if (sender == windows)
				windows.updateTraces(ensemble, false);
			else if (sender == bins)
				bins.getEnsemble().copyToOtherEnsemble(ensemble);
			else
				return;
			gather.setEnsemble(ensemble);
			RefractionContext.getInstance().setActiveEnsemble(ensemble);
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
			windows.setIndices(Tools_Widget.extractInteger(shotField, 0, Integer.MIN_VALUE, Integer.MAX_VALUE), Tools_Widget.extractInteger(receiverField, 0, Integer.MIN_VALUE, Integer.MAX_VALUE), true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
