package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Math.CoordinateTransformer;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.util.ArrayList;

/**
 * Checks on table columns. Its pass flags are guards (obfuscation leftovers) that keep the normal path:
 * first pass true, second pass false, enabled true, halted false.
 */
public class ColumnChecks
{
	public static boolean isFirstPass()
	{
		return true;
	}

	public static boolean isSecondPass()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isHalted()
	{
		return false;
	}

	/**
	 * The stations of the project table of that name (the shot or the receiver table) as a map layer: the
	 * rows drawn at their x and y, the columns after the station id; none for another name
	 */
	public static PointPaintable createLayer(String tableName)
	{
		RefractionContext context = RefractionContext.getInstance();
		PointPaintable layer = new PointPaintable();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (tableName == null || !tableName.equals(table.name()) || table.column_count() < 3)
				continue;
			layer.setTable(table);
			layer.setXColumn(table.column_name(1));
			layer.setYColumn(table.column_name(2));
		}
		return layer;
	}

	/** The range of the named column's values over the project's shot table (shots) and receiver table (receivers); empty for no such column */
	public static Range_Double rangeFor(String columnName, boolean shots, boolean receivers)
	{
		RefractionContext context = RefractionContext.getInstance();
		Range_Double range = new Range_Double();
		if (shots)
			context.shotTable().column_range(columnName, range);
		if (receivers)
			context.receiverTable().column_range(columnName, range);
		return range;
	}

	/** The direction (degrees counter-clockwise from the x axis) of the straight line fitted through the stations (x and y after the id) of both tables; 0 without one */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers)
	{
		CoordinateTransformer line = new CoordinateTransformer();
		for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
		{
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
				line.addPoint(table.getDouble(row, 1), table.getDouble(row, 2));
		}
		line.getSolution();
		return line.hasSolution() ? Math.toDegrees(Math.atan(line.slope)) : 0.0;
	}

	/** Gives the grid (its angle and bin sizes set) the origin (0, 0) and the bins that cover the project's stations with the margin (world units) all round */
	public static void configure(Grid3D_Conversion grid, double margin)
	{
		RefractionContext context = RefractionContext.getInstance();
		int[] range = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE };
		grid.setOrigin(0.0, 0.0);
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
			{
				grid.setWorldLocation(table.getDouble(row, 1), table.getDouble(row, 2));
				range[0] = Math.min(range[0], grid.P);
				range[1] = Math.max(range[1], grid.P);
				range[2] = Math.min(range[2], grid.Q);
				range[3] = Math.max(range[3], grid.Q);
			}
		}
		if (range[0] > range[1])
			return;
		int inlines = (int) Math.ceil(margin / grid.inlineBinSize()), crosslines = (int) Math.ceil(margin / grid.crosslineBinSize());
		grid.setRange(range[0] - inlines, range[1] + inlines, range[2] - crosslines, range[3] + crosslines);
	}

	/**
	 * A column name as the database takes it: trimmed, with every character other than a letter, a digit or '_'
	 * made '_' (spaces too unless keepSpaces), and in lower case when lowerCase
	 */
	public static String normalizeName(String name, boolean lowerCase, boolean keepSpaces)
	{
		StringBuilder result = new StringBuilder();
		for (char c : name.trim().toCharArray())
			result.append((Character.isLetterOrDigit(c) || c == '_' || (keepSpaces && c == ' ')) ? c : '_');
		return lowerCase ? result.toString().toLowerCase() : result.toString();
	}

	/** The columns that the project's shot and receiver tables both have */
	public static ArrayList<String> getColumnNames()
	{
		RefractionContext context = RefractionContext.getInstance();
		return getColumnNames(context.shotTable(), context.receiverTable());
	}

	/** The columns of the first table that the second has too, in the first table's order */
	public static ArrayList<String> getColumnNames(Table_Abstract first, Table_Abstract second)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : first.column_listOfNames())
		{
			if (name != null && second.column_exists(name))
				names.add(name);
		}
		return names;
	}

	/** The columns of the delay-time solution (velocity, delay time, elevation by layer) that both project tables have */
	public static ArrayList<String> getDefaultColumnNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int layer = 0; layer < Ensemble.layerCount; layer++)
		{
			for (String name : new String[] { Pecos.getColNameVel(layer), Pecos.getColNameDT(layer), Pecos.getColNameElev(layer) })
			{
				if (columnExists(name, true, true))
					names.add(name);
			}
		}
		return names;
	}

	/** The columns of the project's shot table whose names begin with the prefix (all for a null prefix) */
	public static ArrayList<String> listColumns(String prefix)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : RefractionContext.getInstance().shotTable().column_listOfNames())
		{
			if (name != null && (prefix == null || name.startsWith(prefix)))
				names.add(name);
		}
		return names;
	}

	/** True when the column is in the project's shot table (with shots) and in its receiver table (with receivers) */
	public static boolean columnExists(String name, boolean shots, boolean receivers)
	{
		RefractionContext context = RefractionContext.getInstance();
		return (shots || receivers) && (!shots || context.shotTable().column_exists(name)) && (!receivers || context.receiverTable().column_exists(name));
	}

	/** True when every number of the table lies in the range */
	public static boolean checkRange(Table_Abstract table, double min, double max)
	{
		for (int column = 0; column < table.column_count(); column++)
		{
			for (int row = 0; row < table.row_count(); row++)
			{
				if (table.canConvertToDouble(row, column) && (table.getDouble(row, column) < min || table.getDouble(row, column) > max))
					return false;
			}
		}
		return true;
	}

	/**
	 * Samples the project's delay-time solution along the points of the table (x and y its first two columns):
	 * adds the distance from the first point (in metres when metric, otherwise in feet) and, for each of the
	 * solution's columns (getDefaultColumnNames), the inverse-distance weighted mean of the nearest stations
	 * (shots and receivers, at their x and y after the id), as many as the count
	 */
	public static void applyChecks(Table_Abstract table, double count, boolean metric)
	{
		RefractionContext context = RefractionContext.getInstance();
		double unit = (context.units_feet() == metric) ? (metric ? FOOT : 1.0 / FOOT) : 1.0;
		ArrayList<String> names = getDefaultColumnNames();
		int distance = table.column_append(DISTANCE_COLUMN, DataType.Double);
		int[] columns = new int[names.size()];
		for (int c = 0; c < columns.length; c++)
			columns[c] = table.column_append(names.get(c), DataType.Double);
		Table_Abstract[] stations = { context.shotTable(), context.receiverTable() };
		for (int row = 0; row < table.row_count(); row++)
		{
			double x = table.getDouble(row, 0), y = table.getDouble(row, 1);
			table.putDouble(row, distance, unit * Math.hypot(x - table.getDouble(0, 0), y - table.getDouble(0, 1)));
			ArrayList<double[]> nearest = new ArrayList<double[]>();
			for (int t = 0; t < stations.length; t++)
			{
				for (int r = 0; stations[t].column_count() > 2 && r < stations[t].row_count(); r++)
					nearest.add(new double[] { Math.hypot(stations[t].getDouble(r, 1) - x, stations[t].getDouble(r, 2) - y), t, r });
			}
			nearest.sort((a, b) -> Double.compare(a[0], b[0]));
			for (int c = 0; c < columns.length; c++)
			{
				double sum = 0.0, weights = 0.0;
				for (int k = 0; k < Math.min(Math.max(1, (int) count), nearest.size()); k++)
				{
					double[] station = nearest.get(k);
					double weight = 1.0 / (1.0e-6 + station[0]);
					sum += weight * stations[(int) station[1]].getDouble((int) station[2], stations[(int) station[1]].column_indexOfColumn(names.get(c)));
					weights += weight;
				}
				table.putDouble(row, columns[c], (weights > 0.0) ? sum / weights : 0.0);
			}
		}
	}

	/** The stations of the project table of that name as a map layer (createLayer), labelled by the column's values */
	public static PointPaintable createNamedPoint(String tableName, String column)
	{
		PointPaintable points = createLayer(tableName);
		points.setColumn(column);
		points.showLabels = true;
		return points;
	}

	/** The direction of the project's profile, its grid's inline axis, in radians counter-clockwise from the x axis */
	public static double profileAngle()
	{
		return Math.toRadians(RefractionContext.getInstance().getGridConversion().inlineAngle());
	}

	/** The stations of the named project table (shot or receiver table) as a map layer in one colour, each a square of size cells; none for another name */
	public static com.BrasaLin.Math.Grid createMapLayer(String tableName, int size, java.awt.Color color)
	{
		com.BrasaLin.Math.Grid grid = createScaledLayer(0.0, 0.0, tableName, true);
		if (grid == null)
			return null;
		com.BrasaLin.Math.Grid layer = new com.BrasaLin.Math.Grid(grid.x0, grid.y0, grid.dx, grid.dy, grid.nx, grid.ny);
		for (int j = 0; j < grid.ny; j++)
			for (int i = 0; i < grid.nx; i++)
				for (int k = 0; !Double.isNaN(grid.get(i, j)) && k < size * size; k++)
					layer.add(grid.x0 + (i + k % size - size / 2 + 0.5) * grid.dx, grid.y0 + (j + k / size - size / 2 + 0.5) * grid.dy, 1.0);
		layer.color = color;
		return layer;
	}

	/**
	 * The column's values (the column after x and y, or the station id when the name is a table's) of the shot
	 * table, and of the receiver table when both, on a map of square cells of the larger of dx and dy world units
	 * (at least 1/100 of the extent); null without stations
	 */
	public static com.BrasaLin.Math.Grid createScaledLayer(double dx, double dy, String name, boolean both)
	{
		RefractionContext context = RefractionContext.getInstance();
		ArrayList<double[]> points = new ArrayList<double[]>();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), both ? context.receiverTable() : null })
		{
			boolean whole = name != null && table != null && name.equals(table.name());
			int column = (name == null || table == null) ? -1 : whole ? 0 : table.column_indexOfColumn(name);
			for (int row = 0; column >= 0 && table.column_count() > 2 && row < table.row_count(); row++)
				points.add(new double[] { table.getDouble(row, 1), table.getDouble(row, 2), table.getDouble(row, column) });
			if (whole)
				break;
		}
		double[] xs = new double[points.size()], ys = new double[points.size()];
		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = points.get(i)[0];
			ys[i] = points.get(i)[1];
		}
		com.BrasaLin.Math.Grid grid = com.BrasaLin.Math.Grid.covering(xs, ys, xs.length, Math.max(dx, dy));
		if (grid == null)
			return null;
		for (double[] p : points)
			grid.add(p[0], p[1], p[2]);
		return grid;
	}

	/**
	 * Gives the grid the inline and crossline ranges that take in the midpoints of the project's traces (it keeps its
	 * ranges while there are none). For the project's own grid, its binning grid (the fold map) is then made anew
	 * over it, and it is saved in the project folder.
	 */
	public static void ensureHeaderInfo(Grid3D_Conversion grid)
	{
		RefractionContext context = RefractionContext.getInstance();
		int[] range = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE };
		context.scanMidpoints((row, x, y) -> {
			grid.setWorldLocation(x, y);
			range[0] = Math.min(range[0], grid.P);
			range[1] = Math.max(range[1], grid.P);
			range[2] = Math.min(range[2], grid.Q);
			range[3] = Math.max(range[3], grid.Q);
		});
		if (range[0] <= range[1])
			grid.setRange(range[0], range[1], range[2], range[3]);
		if (grid == context.getGridConversion())
			context.setActiveGrid(grid);
	}

	/** Throws unless the grid has bins: an inline and a crossline at least, and bin sizes above 0 */
	public static void checkConversion(Grid3D_Conversion grid) throws Exception
	{
		if (grid.numInline() < 1 || grid.numCrossline() < 1 || !(grid.inlineBinSize() > 0.0) || !(grid.crosslineBinSize() > 0.0))
			throw new Exception("The project grid has no bins");
	}

	/**
	 * Fills the grid with the named column of the shot and receiver tables: each station's value in the bin of its
	 * x and y (the columns after the station id), averaged there; then every empty bin with the average of those
	 * within the radius (in bins). A column that neither table has gives nothing.
	 */
	public static void loadColumn(BinningGrid grid, String columnName, int radius)
	{
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int column = table.column_indexOfColumn(columnName);
			for (int row = 0; column >= 0 && table.column_count() > 2 && row < table.row_count(); row++)
				grid.addSample(table.getDouble(row, 1), table.getDouble(row, 2), (float) table.getDouble(row, column), 1.0f);
		}
		grid.interpolate(radius);
	}

	/**
	 * Marks the stations of the table (x and y after the id) in its Bool column CHECK_COLUMN: true for a station
	 * whose location is a finite point other than (0, 0)
	 */
	public static void check(Table_Abstract table)
	{
		int column = table.column_append(CHECK_COLUMN, DataType.Bool);
		for (int row = 0; row < table.row_count(); row++)
		{
			double x = (table.column_count() > 2) ? table.getDouble(row, 1) : Double.NaN, y = (table.column_count() > 2) ? table.getDouble(row, 2) : Double.NaN;
			table.putBool(row, column, Double.isFinite(x) && Double.isFinite(y) && (x != 0.0 || y != 0.0));
		}
	}

	/**
	 * Throws unless both project station tables have the column and every station that the polygon selects
	 * (inside or outside it by the usage; all when not used) has a value above 0 in it
	 */
	public static void checkColumn(String name, FlowCounter polygon, PolygonUsage usage) throws Exception
	{
		if (!columnExists(name, true, true))
			throw new Exception("The station tables have no column " + name);
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int column = table.column_indexOfColumn(name);
			for (int row = 0; row < table.row_count(); row++)
			{
				boolean inside = polygon != null && table.column_count() > 2 && polygon.contains(table.getDouble(row, 1), table.getDouble(row, 2));
				if ((usage == PolygonUsage.Inside && !inside) || (usage == PolygonUsage.Outside && inside))
					continue;
				if (!(table.getDouble(row, column) > 0.0))
					throw new Exception("The column " + name + " of " + table.name() + " has no value above 0 in row " + row);
			}
		}
	}

	public static final String CHECK_COLUMN = "LocationValid";
	/** Writes the column of the shot and receiver tables into the project database (updateRows adds it there if missing) */
	public static void exportColumn(String name) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		if (name == null || context.getDatabase() == null)
			return;
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (!table.column_exists(name))
				continue;
			context.getDatabase().updateRows(table, name);
		}
	}

	public static final String DISTANCE_COLUMN = "Distance";
	protected static final double FOOT = 0.3048;
}
