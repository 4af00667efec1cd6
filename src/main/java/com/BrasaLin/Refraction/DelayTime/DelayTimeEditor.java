/*
 * Edits a set of rectangular delay points on a map, each with a center, half-extents, a delay
 * value and its last screen position, and keeps them in an XML file. Setting a file name loads the
 * points and selects the first one. Adding or selecting a point rebuilds a 200-row table sampled
 * along the selected rectangle's diagonal and runs ColumnChecks on it. interpolateDelay blends all
 * point delays by inverse squared-distance weights, and computeAllColumns writes that blend into
 * the shot and receiver tables. Nearest-point selection and removal compare against screen
 * positions recorded by drawPoints, so they rely on at least one paint having happened.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_XML;

import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotArea;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DelayTimeEditor extends GenericObjectListener implements PaintListener
{
	protected Color pointColor =     new Color(0,0,255,100);
	protected Color highlightColor = new Color(0,0,255,100);
	/**
	 * Holds all points in insertion order. selectedPoint, when set, is one of these objects, and
	 * reference equality against it is used on removal.
	 */
	protected ArrayList<DelayPoint> points = new ArrayList<DelayPoint>();
	protected DelayPoint selectedPoint;
	protected String fileName;
	/**
	 * Sample table for the selected point. It is null when nothing is selected or while a
	 * selection is being rebuilt.
	 */
	protected Table_Abstract table = null;
	/**
	 * Returned by interpolateDelay when there are no points, and so becomes the delay of the first
	 * point added. The constructor resets it according to the unit system.
	 */
	public double defaultVelocity = 3000;
	/**
	 * Passed as the radius to ColumnChecks.applyChecks when the sample table is rebuilt.
	 */
	public double searchRadius = 100;

	public DelayPoint getSelectedPoint()
	{
		return selectedPoint;
	}

	public void setFileName(String fileName)
	{
		try
		{
			this.fileName = fileName;
			loadFromFile();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public String getFileName()
	{
		return fileName;
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public static String formatIndexLabel(int index)
	{
		return String.format(strings[6], index);
	}

	public static String formatCountLabel(int count)
	{
		return String.format(strings[0], count);
	}

	public static String getTitle()
	{
		return strings[15];
	}

	//----------------------------------------------------------------------------------------------
	public DelayTimeEditor()
	{
		try
		{
			// Feet units get 3000 and 100, and other units get 1000 and 30.
			if(RefractionContext.getInstance().units_feet())
			{
				defaultVelocity = 3000;
				searchRadius = 100;
			}
			else
			{
				defaultVelocity = 1000;
				searchRadius = 30;
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public int getPointCount()
	{
		return points.size();
	}

	//----------------------------------------------------------------------------------------------
	public void rebuildTable()
	{
		try
		{
			if(SharedApplicationData.singleton().appFrame() != null)
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		try
		{
			// The old table is dropped first, so with no selection the editor is left without a
			// table.
			table = null;
			if(selectedPoint == null)
				return;

			table = new Table_Memory();
			table.setName(strings[16]);
			int rows = 200;
			double x1 = selectedPoint.centerX - selectedPoint.halfWidth;
			double y1 = selectedPoint.centerY - selectedPoint.halfHeight;
			// Steps are spread over rows-1 intervals, so row 0 sits at the lower-left corner and
			// row 199 at the upper-right corner. For example, halfWidth 99.5 gives dx = 1.
			double dx = 2 * selectedPoint.halfWidth / (rows - 1);
			double dy = 2 * selectedPoint.halfHeight / (rows - 1);

			int colX = table.column_append(strings[12], DataType.Double);
			int colY = table.column_append(strings[2], DataType.Double);

			for(int row=0; row<rows; row++)
			{
				int i = table.row_increment();
				try
				{
					table.putDouble(i, colX, x1 + row*dx);
					table.putDouble(i, colY, y1 + row*dy);
				}
				catch(Exception ex) { throw ex; }
			}

			// Checks run on the freshly filled table using searchRadius, with the flag set to
			// true.
			ColumnChecks.applyChecks(table, searchRadius, true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		try
		{
			if(SharedApplicationData.singleton().appFrame() != null)
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void addPoint(double centerX, double centerY, double halfWidth, double halfHeight)
	{
		try
		{
			selectedPoint = new DelayPoint();
			selectedPoint.centerX = centerX;
			selectedPoint.centerY = centerY;
			selectedPoint.halfWidth = halfWidth;
			selectedPoint.halfHeight = halfHeight;

			// The new point's delay is interpolated from the existing points before it is added,
			// so it continues the current field. With no points, it takes defaultVelocity.
			selectedPoint.delay = interpolateDelay(centerX, centerY);
			points.add(selectedPoint);

			rebuildTable();
			// saveToFile rethrows its failures, and the catch here reports them to
			// ExceptionMonitor.
			saveToFile();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void removeNearestPoint(int x, int y)
	{
		try
		{
			if(points.size() < 1)
				return;

			//Find the nearest point in screen coordinates.
			int minDist = 100000000;
			DelayPoint nearestPoint = null;
			for(DelayPoint p : points)
			{
				// Distance is Manhattan distance in pixels against the positions stored by the
				// last drawPoints call. Points never drawn sit at screen position (0,0).
				int d = Math.abs(x - p.screenX) + Math.abs(y - p.screenY);
				// The strict comparison keeps the earliest point in the list on a tie. If every
				// distance reaches the 1e8 sentinel, nearestPoint stays null and nothing is
				// removed.
				if(d < minDist)
				{
					minDist = d;
					nearestPoint = p;
				}
			}

			points.remove(nearestPoint);

			try
			{
				saveToFile();

				// Only when the removed point was the selected one is the selection cleared and
				// the table rebuilt, which leaves the table null.
				if(nearestPoint == selectedPoint)
				{
					selectedPoint = null;
					rebuildTable();
				}
			}
			catch(Exception ex) { throw ex; }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void selectNearestPoint(int x, int y)
	{
		try
		{
			// Selection and table are cleared before the empty check, so clicking with no points
			// deselects.
			selectedPoint = null;
			table = null;
			if(points.size() < 1)
				return;

			//Find the nearest point in screen coordinates.
			int minDist = 100000000;
			for(DelayPoint p : points)
			{
				int d = Math.abs(x - p.screenX) + Math.abs(y - p.screenY);
				try
				{
					// Ties keep the earliest point, as in removeNearestPoint.
					if(d < minDist)
					{
						minDist = d;
						selectedPoint = p;
					}
				}
				catch(Exception ex) { throw ex; }
			}

			rebuildTable();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void computeAllColumns()
	{
		try
		{
			RefractionContext c = RefractionContext.getInstance();
			computeDelayColumn(c.shotTable(), Pecos.getColNameVel(0));
			// Each table is filled in memory before its column is written to the database. Shot
			// rows are written before receiver rows.
			c.getDatabase().updateRows(c.shotTable(), Pecos.getColNameVel(0));

			computeDelayColumn(c.receiverTable(), Pecos.getColNameVel(0));
			c.getDatabase().updateRows(c.receiverTable(), Pecos.getColNameVel(0));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void computeDelayColumn(Table_Abstract table, String colName)
	{
		try
		{
			// Each row's delay is interpolated at the position read from the two coordinate
			// columns named by entries 8 and 3.
			int i = table.column_append(colName, DataType.Double);
			int colX = table.column_indexOfColumn(strings[8]);
			int colY = table.column_indexOfColumn(strings[3]);

			for(int row = 0; row < table.row_count(); row++)
			{
				double x = table.getDouble(row, colX);
				double y = table.getDouble(row, colY);
				double delay = interpolateDelay(x, y);

				try
				{
					table.putDouble(row, i, delay);
				}
				catch(Exception ex) { throw ex; }
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public double interpolateDelay(double x, double y)
	{
		try
		{
			if(points.size() < 1)
				return defaultVelocity;

			// The tiny starting sum keeps the division defined if every weight underflows to zero,
			// in which case the result is 0.
			double sumWeights = 1e-40;
			double sumValues = 0;

			for(DelayPoint p : points)
			{
				//Inverse-distance weight.
				double diffX = x - p.centerX;
				double diffY = y - p.centerY;
				// Weight is (10/(10+d²))², with d² in squared map units and no scaling by
				// rectangle size. A point at the query location gets weight 1, and one at d²=90
				// gets 0.01. Delays of 1000 and 2000 at those two points blend to (1000+20)/1.01 ≈
				// 1009.9.
				double weight = 10.0 / (10.0 + diffX*diffX + diffY*diffY);
				weight *= weight;

				sumWeights += weight;
				sumValues += weight * p.delay;
			}

			return sumValues / sumWeights;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return defaultVelocity;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean isHidden(int pointIndex)
	{
		return false;
	}

	@Override
	public int getPriority(int pointIndex)
	{
		return 1;
	}

	//----------------------------------------------------------------------------------------------
	protected void drawPoints(PaintContext context, Object userData)
	{
		try
		{
			// Drawing happens only in context mode 1; every other mode draws nothing.
			if(context.mode != 1)
				return;

			PlotArea plotArea = context.plotArea;
			MapLayerType l = context.layer;
			Graphics2D g = context.graphics;
			g.setStroke(StrokeStyles.strokeWidth2);
			g.setColor(Color.green);
			int w = 15;
			int d2 = w / 2;

			double xOne = l.getScaleX();
			double xZero = l.getOffsetX();
			double yOne = l.getScaleY();
			double yZero = l.getOffsetY();

			g.setColor(pointColor);
			for(DelayPoint p : points)
			{
				try
				{
					l.drawRectangle(g, p.centerX - p.halfWidth, p.centerY - p.halfHeight, p.centerX + p.halfWidth, p.centerY + p.halfHeight);
					// Screen position is a linear map of the center using the layer's scale and
					// offset. It is stored on the point for later nearest-point searches.
					p.screenX = (int)(xOne * p.centerX + xZero);
					p.screenY = (int)(yOne * p.centerY + yZero);
					// A 15-pixel disc is centered on the point, offset by half its width (7
					// pixels).
					g.fillOval(p.screenX - d2, p.screenY - d2, w, w);
				}
				catch(Exception ex) { throw ex; }
			}

			// The selected point is drawn again in red over the normal marker, using the screen
			// position computed in the loop above.
			if(selectedPoint != null)
			{
				g.setColor(Color.red);
				DelayPoint p = selectedPoint;
				l.drawRectangle(g, p.centerX - p.halfWidth, p.centerY - p.halfHeight, p.centerX + p.halfWidth, p.centerY + p.halfHeight);
				g.fillOval(p.screenX - d2, p.screenY - d2, w, w);
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void beginPaint(PaintContext context)
	{
	}

	@Override
	public void paint(PaintContext context, int pointIndex)
	{
		try
		{
			// Each call draws every point whatever the index, which is passed through only as user
			// data.
			drawPoints(context, pointIndex);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int pointIndex)
	{
	}

	@Override
	public void expandValueRange(Range_Double rangeZ, int pointIndex)
	{
	}

	//----------------------------------------------------------------------------------------------
	public void saveToFile() throws Exception
	{
		try
		{
			// With no file name set, saving does nothing. Failures are reported and then rethrown
			// so callers can react.
			if(fileName == null)
				return;

			Document document = Tools_XML.createDocument();
			Element root = document.createElement(strings[1]);
			document.appendChild(root);

			writePoints(root);

			Tools_XML.writeDocumentToFile(document, fileName);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	//----------------------------------------------------------------------------------------------
	public void loadFromFile()
	{
		try
		{
			if(fileName == null)
				return;
			// A missing file is skipped silently, leaving the current points untouched.
			if(!Tools_FileSystem.exists_file(fileName))
				return;

			Document document = Tools_XML.readDocument(fileName);
			// The document's first child is taken as the root element and passed to loadPoints.
			Element root = (Element)document.getFirstChild();
			loadPoints(root);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//----------------------------------------------------------------------------------------------
	public void loadPoints(Element parent) throws Exception
	{
		try
		{
			// Loading replaces the current list rather than merging into it.
			points.clear();
			ArrayList<Element> nList = Tools_XML.getChildListWithTagName(parent, strings[7]);
			for(Element e : nList)
			{
				DelayPoint p = new DelayPoint();
				try
				{
					points.add(p);
					p.centerX = Tools_XML.getDouble(e, "", -9999);
					p.centerY = Tools_XML.getDouble(e, "", -9999);
					p.halfWidth = Tools_XML.getDouble(e, strings[11], 0);
					p.halfHeight = Tools_XML.getDouble(e, strings[9], 0);
					// Attributes that are absent fall back to defaults: -9999 for the center, 0
					// for the half-extents and 2000 for the delay.
					p.delay = Tools_XML.getDouble(e, strings[5], 2000);
				}
				catch(Exception ex) { throw ex; }
			}

			// After a load with at least one point, the first point is selected and its sample
			// table is built.
			if(points.size() >= 1)
			{
				selectedPoint = points.get(0);
				rebuildTable();
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	//----------------------------------------------------------------------------------------------
	public void writePoints(Element parent) throws Exception
	{
		try
		{
			for(DelayPoint p : points)
			{
				// One child element per point is created under the given parent, with its
				// attributes set before it is appended.
				Element e = parent.getOwnerDocument().createElement(strings[13]);
				try
				{
					e.setAttribute("", Tools_Strings.getString(p.centerX, 1));
					e.setAttribute("", Tools_Strings.getString(p.centerY, 1));
					e.setAttribute(strings[14], Tools_Strings.getString(p.halfWidth, 1));
					e.setAttribute(strings[4], Tools_Strings.getString(p.halfHeight, 1));
					e.setAttribute(strings[10], Tools_Strings.getString(p.delay, 1));
					parent.appendChild(e);
				}
				catch(Exception ex) { throw ex; }
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	// --- Inner Classes ---------------------------------------------------------------------------
	public class DelayPoint
	{
		public double centerX;
		public double centerY;
		public double halfWidth;
		public double halfHeight;
		/**
		 * Initialized by interpolation when the point is added, or read from the file on load.
		 */
		public double delay;
		/**
		 * Set only by drawPoints and used for nearest-point hit testing. It stays 0 until the
		 * point has been drawn.
		 */
		public int screenX;
		public int screenY;
	}

private static final String[] strings;
// Decodes the string table.
static
{
	String[] strs = new String[17];
	int strsI = 0;

	String strsEncoded = "";
	int enchSize = strsEncoded.length();
	char rotNumber = 21;
	int strChKey = 56;
	boolean lastBlock = false;

	int strIdxEnc = -1;
	while(true)
	{
		strIdxEnc++;
		if(enchSize==0) break;
		// Each chunk's length comes from the character after the previous chunk. Characters are
		// XORed with the key combined with one of seven position-dependent values, and the second
		// block switches key and starting length.
		char[] strChars = strsEncoded.substring(strIdxEnc, strIdxEnc + rotNumber).toCharArray();
		for(int strIdx = 0; strIdx < strChars.length; strIdx++)
		{
			int strChEnc;
			switch(strIdx % 7)
			{
			case 0: strChEnc = 117; break;
			case 1: strChEnc = 86; break;
			case 2: strChEnc = 32; break;
			case 3: strChEnc = 79; break;
			case 4: strChEnc = 108; break;
			case 5: strChEnc = 53; break;
			default: strChEnc = 48; break;
			}
			strChars[strIdx] = (char)(strChars[strIdx] ^ (strChKey ^ strChEnc));
		}
		strs[strsI++] = new String(strChars).intern();

		strIdxEnc += rotNumber;
		if(strIdxEnc < enchSize)
		{
			rotNumber = strsEncoded.charAt(strIdxEnc);
			continue;
		}
		if(lastBlock)
			break;

		// The second block uses another key.
		strsEncoded = "";
		enchSize = strsEncoded.length();
		rotNumber = 16;
		strIdxEnc = -1;
		strChKey = 8;
		lastBlock = true;
	}
	strings = strs;
}
}
