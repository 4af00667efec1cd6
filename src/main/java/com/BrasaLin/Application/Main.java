package com.BrasaLin.Application;

import com.BrasaLin.Job.JobManager;
import com.PecosCore.Application.Environment;
import com.PecosCore.Shared.AppType;
import com.PecosCore.Shared.ChangeLog_Flatirons;

import javax.swing.SwingUtilities;

/**
 * The program's start: the licence check first, then the main window.
 */
public class Main
{
	/** The licensed feature of this program */
	public static final String FEATURE = "refraction";

	public static void main(String[] args)
	{
		if (!checkLicense(args))
			System.exit(1);
		if (JobManager.getInstance().hasOptionPair(args))
			JobManager.getInstance().runFromArguments(args);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new MainWindow().setVisible(true);
			}
		});
	}

	/** Fills the environment from the arguments and runs the licence check */
	public static boolean checkLicense(String[] args)
	{
		Environment.fill(args);
		AppType.setCurrent(AppType.Refraction);
		Boolean licensed = LicenseChecker.getInstance().checkLicense(FEATURE, ChangeLog_Flatirons.singleton());
		return licensed != null && licensed.booleanValue();
	}
}
