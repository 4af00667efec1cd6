package com.BrasaLin.Action.QC;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;

import javax.swing.SwingUtilities;

/**
 * Semblance QC of a line stack: each point's traces, run through the worker sequence, are stacked; for each
 * point and each of parameters.sampleCount velocities from the velocity range, the stacks of the points whose
 * distance along the line lies in the offset range (and the point's own) are shifted by distance / velocity and
 * their semblance is summed over the time window (every step ms). Semblance below the threshold (%) counts as 0.
 * The result goes to profile.velocityGrid: one row a point (semblance 0..1 a velocity) and a last row of the
 * velocities; then ProfileSemblanceRecomputed is broadcast.
 */
public class QualityControlAction extends ActionBase
{
	public SeismicLine profile;
	public StackParameters parameters = new StackParameters();
	public EnsembleWorker_Sequence worker;

	public QualityControlAction()
	{
		actionName = "Line stack semblance QC";
		requiresProject = true;
		cancelable = true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			int points = profile.getPointCount();
			float[][] stacks = new float[points][];
			double[] position = new double[points];
			float interval = 1.0f;
			for (int i = 0; i < points; i++)
			{
				Ensemble ensemble = new Ensemble();
				profile.readTrace(i, ensemble);
				if (worker != null)
					ensemble = worker.work(ensemble);
				stacks[i] = stack(ensemble);
				if (ensemble.traceCount() > 0)
					interval = ensemble.trace(0).data().getSampleInterval();
				position[i] = Math.hypot(profile.getPointX(i) - profile.getPointX(0), profile.getPointY(i) - profile.getPointY(0));
				monitor.setPercentDone(50.0 * (i + 1) / points);
				if (cancelled)
					return false;
			}
			int count = Math.max(2, parameters.sampleCount);
			float[][] grid = new float[points + 1][count];
			for (int k = 0; k < count; k++)
				grid[points][k] = (float) (parameters.velocityMin + k * (parameters.velocityMax - parameters.velocityMin) / (count - 1));
			for (int i = 0; i < points; i++)
			{
				for (int k = 0; k < count; k++)
				{
					double numerator = 0.0, denominator = 0.0;
					for (double t = parameters.timeMin; t <= parameters.timeMax; t += Math.max(parameters.step, interval))
					{
						double sum = 0.0, squares = 0.0;
						int n = 0;
						for (int j = 0; j < points; j++)
						{
							double distance = Math.abs(position[j] - position[i]);
							if (j != i && (distance < parameters.offsetMin || distance > parameters.offsetMax))
								continue;
							double a = Tools_Ensemble.sample(stacks[j], (t + 1000.0 * distance / grid[points][k]) / interval);
							sum += a;
							squares += a * a;
							n++;
						}
						numerator += sum * sum;
						denominator += n * squares;
					}
					double semblance = (denominator > 0.0) ? numerator / denominator : 0.0;
					grid[i][k] = (100.0 * semblance < parameters.threshold) ? 0.0f : (float) semblance;
				}
				monitor.setPercentDone(50.0 + 50.0 * (i + 1) / points);
				if (cancelled)
					return false;
			}
			profile.velocityGrid = grid;
			SwingUtilities.invokeLater(() -> Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, this, profile));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/** The mean of the ensemble's traces */
	protected float[] stack(Ensemble ensemble)
	{
		int length = 0;
		for (int i = 0; i < ensemble.traceCount(); i++)
			length = Math.max(length, ensemble.trace(i).data().length());
		float[] sum = new float[length];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float[] samples = ensemble.trace(i).data().cloneData();
			for (int s = 0; s < samples.length; s++)
				sum[s] += samples[s] / ensemble.traceCount();
		}
		return sum;
	}
}
