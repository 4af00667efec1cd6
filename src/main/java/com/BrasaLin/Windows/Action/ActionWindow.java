package com.BrasaLin.Windows.Action;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.AVO.SeismicProject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel that runs an action queue and shows it (status table, progress, stop and cancel),
 * made of an ActionProgressPanel; the main window shows it by class name.
 */
public class ActionWindow

	extends JPanel

	implements ActionListener
{
	/** Whose action queue the window runs when open is given none: Refraction, the seismic project's, which it fills before it shows the window */
	public enum Presentation
	{
		Refraction
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public ActionWindow()
	{
		super(new BorderLayout());
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Other core methods
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Runs an action queue and shows its progress
	 *
	 * @param source the ActionRunner to run, or null for the queue that the presentation names
	 */
	public void open(Object source)
	{
		try
		{
			if (worker != null && worker.isAlive())
				return;

			ActionRunner runner = null;
			if (source instanceof ActionRunner)
				runner = (ActionRunner) source;
			else if (presentation == Presentation.Refraction)
				runner = SeismicProject.getInstance().getActions();

			worker = new ActionWorker();
			worker.setRunner(runner);

			removeAll();
			progressPanel = new ActionProgressPanel(worker);
			add(progressPanel, BorderLayout.CENTER);
			revalidate();

			worker.startWork();
			refreshTimer.start();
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
			// ended is read first, so the view after the worker's end is always drawn
			boolean ended = !worker.isAlive();
			progressPanel.updateView();

			if (ended)
				refreshTimer.stop();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public Presentation presentation = Presentation.Refraction;
	protected ActionWorker worker;
	protected ActionProgressPanel progressPanel;
	protected Timer refreshTimer = new Timer(500, this);
}
