/*
 * The constructor stacks a SEG-Y file selector, an optional dictionary selector and an info label,
 * and it subscribes to the Segy. Each selector is given this panel as its listener. A path chosen
 * in the file selector goes to the Segy as its file name. A path chosen in the dictionary selector
 * goes to the dictionary as the file to open. When the Segy reports a change, the label is
 * rewritten from its state.
 */
package com.BrasaLin.Windows.Segy;

import javax.swing.JLabel;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

/**
 * Picks the file of a Segy (and, when asked, the file its header dictionary is read from) and shows
 * what the Segy found in it.
 */
@SuppressWarnings("serial")
public class SegyFileSelectionPanel extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected FileSelectorWidget fileWidget;
	/**
	 * This stays null unless showDictionary was true, so with no dictionary selector that branch
	 * is never taken.
	 */
	protected FileSelectorWidget dictionaryWidget = null;
	/**
	 * The label holds a single space until the Segy first reports a change.
	 */
	protected JLabel infoLabel = new JLabel(" ");

	public SegyFileSelectionPanel(Segy segy, Segy_Dictionary dictionary, boolean showDictionary)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.segy = segy;
			this.dictionary = dictionary;
			fileWidget = new FileSelectorWidget(false, 3, "SEG-Y file", this);
			addComponent(fileWidget, 0);
			if (showDictionary)
			{
				dictionaryWidget = new FileSelectorWidget(false, 3, "Header dictionary", this);
				addComponent(dictionaryWidget, 0);
			}
			addComponent(infoLabel, 0);
			addStretch(10);
			// The label is updated only from the Segy's own change events, never directly after a
			// path is set.
			segy.getListenerController().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			if (sender == fileWidget)
				segy.setFileName(fileWidget.getPath());
			else if (sender == dictionaryWidget)
				dictionary.setOpenFileName(dictionaryWidget.getPath());
			else if (sender == segy && segy.isFileOK())
				infoLabel.setText(String.format("%d traces of %d samples at %.3f ms, format %d, %s", segy.traceCount(), segy.samplesPerTrace(),
						segy.sampleInterval(), segy.binaryHeader().formatCode, segy.binaryHeader().byteOrder));
			else if (sender == segy)
				infoLabel.setText("Not a SEG-Y file that can be read");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
