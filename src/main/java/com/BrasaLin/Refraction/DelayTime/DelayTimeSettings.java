package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;

/**
 * The settings that the delay-time statics wizard pages (Windows/Refraction/DelayTime/Wizard) show and keep:
 * the datum (DatumSettingsPage), the delay-time mode (DelayTimeModePanel), how the refractor surface is found
 * (DelayTimeSettingsPage), the refractor choice (RefractorChoicePage) and the output name (DelayTimeNamePage),
 * with the tables the pages show.
 */
public class DelayTimeSettings
{
	/** How the datum is given */
	public enum DatumMode
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth below the surface"),
		DatabaseColumn("Database column");

		public final String Description;

		DatumMode(String description)
		{
			Description = description;
		}
	}

	/** What is done to the delay times: nothing, shifted to a zero mean, or tied to another column */
	public enum DelayTimeMode
	{
		None, ZeroMean, TieToAnother
	}

	/** How the refractor surface is given */
	public enum DelayTimeMode2
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth below the surface"),
		RefractorSurface("Refractor surface"),
		Surface("Surface velocity and elevation"),
		DatabaseColumn("Database column");

		public final String Description;

		DelayTimeMode2(String description)
		{
			Description = description;
		}
	}

	public enum ElevationStyle
	{
		Normal
	}

	public enum RefractorChoice
	{
		AlwaysUseDeepestRefractor, JustUseIntermediateDatum
	}

	/** The tables the pages show: the elevation and depth datums, the layers, and the values range-checked */
	public Table_Abstract elevationDatumTable = new Table_Memory();
	public Table_Abstract depthDatumTable = new Table_Memory();
	public Table_Abstract tableData = new Table_Memory();
	public Table_Abstract data = new Table_Memory();

	public DatumMode datumMode = DatumMode.FixedElevation;
	public String datumColumn;
	public double replacementVelocity = 200.0;
	public double datumElevation = 200.0;
	public double datumDepth = 0.0;
	public double elevationCorrection = 0.0;

	public DelayTimeMode mode = DelayTimeMode.None;
	/** The column the delay times are tied to (TieToAnother) */
	public String tieTarget;
	public ElevationStyle elevationStyle = ElevationStyle.Normal;
	/** The name of the output, empty while the name page holds no valid name */
	public String outputName = "";

	public DelayTimeMode2 refractorMode = DelayTimeMode2.FixedElevation;
	public int layerCount = 1;
	public int layerIndex = 1;
	public String databaseColumn;
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public boolean overrideEnabled = false;
	public double overrideVelocity = 100.0;
	public double overrideDepth = 0.0;
	public double surfaceVelocity = 100.0;
	public double surfaceElevation = 0.0;
	public RefractorChoice refractorChoice = RefractorChoice.AlwaysUseDeepestRefractor;
}
