package com.PecosCore.Shared;

/**
 * Constants shared by the whole program and the names of the per-layer columns
 * of the shot and receiver tables.
 */
public class Pecos
{
	/** Row limit of a table query: read every row */
	public static final int B = 10000000;
	/** Tag of a two-file geometry table project */
	public static final String E = "GeometryTable";
	/** Tag of a three-file geometry project */
	public static final String F = "Geometry";
	/** The program version */
	public static final String versionInfo = "1.0";

	public static String getColNameVel(int layer)
	{
		return "Vel_" + layer;
	}

	public static String getColNameElev(int layer)
	{
		return "Elev_" + layer;
	}

	public static String getColNameDT(int layer)
	{
		return "DT_" + layer;
	}

	public static String getColNameDtAnisMag(int layer)
	{
		return "DtAnisMag_" + layer;
	}

	public static String getColNameDtAnisAz(int layer)
	{
		return "DtAnisAz_" + layer;
	}

	public static String getColNameHorizon(int layer)
	{
		return "Horizon_" + layer;
	}

	public static String getColNameError(int layer)
	{
		return "Error_" + layer;
	}

	public static String getColNameCount(int layer)
	{
		return "Count_" + layer;
	}

	public static String getConvWave_DT(int layer)
	{
		return "ConvWave_DT_" + layer;
	}

	public static String getConvWave_Vel(int layer)
	{
		return "ConvWave_Vel_" + layer;
	}

	/** The bin size that a grid-size setting names, in metres; 25 when the setting is no number */
	public static double gridSize(String setting)
	{
		try
		{
			return Double.parseDouble(setting.trim());
		}
		catch (Exception e)
		{
			return 25.0;
		}
	}
}
