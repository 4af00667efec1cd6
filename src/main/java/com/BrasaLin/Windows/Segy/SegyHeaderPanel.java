package com.BrasaLin.Windows.Segy;

import javax.swing.JTabbedPane;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

/**
 * The headers of a SEG-Y file: the file (and dictionary) chosen above, the trace header bytes and
 * the textual header in tabs below.
 */
@SuppressWarnings("serial")
public class SegyHeaderPanel extends LinearLayoutWidget
{
	protected SegyFileSelectionPanel selectionPanel;
	protected SegyHeaderWidget headerWidget;
	protected EbcdicHeaderPanel textPanel;

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			selectionPanel = new SegyFileSelectionPanel(segy, dictionary, true);
			addComponent(selectionPanel, 0);
			headerWidget = new SegyHeaderWidget(segy);
			textPanel = new EbcdicHeaderPanel(segy);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Trace headers", headerWidget);
			tabs.addTab("Textual header", textPanel);
			addComponent(tabs, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
