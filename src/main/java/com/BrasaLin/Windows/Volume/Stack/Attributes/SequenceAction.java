package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The page of the attributes pane that runs the pane's sequence on every ensemble of a volume: each
 * line of a volume, the whole table of a 2D one. The workers of the sequence (attributes, header
 * writers) keep what they compute.
 */
public class SequenceAction extends LinearLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected VolumeData volume;
	protected EnsembleWorker_Sequence worker;
	protected JButton runButton;
	protected JLabel statusLabel = new JLabel(" ");

	public SequenceAction(VolumeData volume, EnsembleWorker_Sequence worker)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.volume = volume;
			this.worker = worker;
			runButton = createButton("Run the sequence on the volume", this, 0);
			addComponent(statusLabel, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Runs the sequence on each ensemble of the volume and gives the count of traces it gave */
	public int run()
	{
		int traces = 0;
		try
		{
			Ensemble ensemble = new Ensemble();
			worker.getParametersFromWidgets();
			if (!volume.isVolumeType())
			{
				volume.populateEnsembleAll(ensemble, true);
				traces += worker.work(ensemble).traceCount();
			}
			else
			{
				for (int line = volume.getGeometry().getMinLine(); line <= volume.getGeometry().getMaxLine(); line++)
				{
					volume.populateEnsembleByLine(ensemble, line, true);
					traces += worker.work(ensemble).traceCount();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		statusLabel.setText(traces + " traces processed");
		return traces;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == runButton)
			run();
	}
}
