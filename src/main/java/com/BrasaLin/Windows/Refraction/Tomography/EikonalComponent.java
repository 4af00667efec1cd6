package com.BrasaLin.Windows.Refraction.Tomography;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VelocityModel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Shows the project's velocity model (the eikonal result) as a vertical section through the middle of the grid,
 * slow cells dark and fast cells light. It repaints when the model or the project changes.
 */
public class EikonalComponent extends JPanel implements Messenger.Listener
{
	/** Guard flags (obfuscation leftover): non-null on the normal path */
	public static String[] flags()
	{
		return FLAGS;
	}

	public EikonalComponent()
	{
		setBackground(Color.white);
		Messenger.singleton().addListenerWhileDisplayable(this, this);
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		if (message == Messenger.Message.EikonalModelChanged || message == Messenger.Message.ProjectVersionChanged)
			repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			VelocityModel model = RefractionContext.getInstance().getVelocityModel();
			if (model == null)
				return;
			float[][][] velocity = model.getVelocity();
			int j = velocity[0].length / 2;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (float[][] plane : velocity)
				for (float v : plane[j])
				{
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			int nx = velocity.length, nz = velocity[0][0].length;
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++)
				{
					int grey = (max > min) ? (int) (255 * (velocity[i][j][k] - min) / (max - min)) : 128;
					g.setColor(new Color(grey, grey, grey));
					int x0 = i * getWidth() / nx, z0 = (nz - 1 - k) * getHeight() / nz;
					g.fillRect(x0, z0, (i + 1) * getWidth() / nx - x0 + 1, (nz - k) * getHeight() / nz - z0 + 1);
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static final String[] FLAGS = new String[0];
}
