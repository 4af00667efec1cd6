package com.BrasaLin.Windows.Stack;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public 
class GridLayer implements PaintListener{
	public static class XGridLine{
		public int start;//lower grid bound along the line
		public int end;//upper grid bound along the line
		public int fixed;//grid index the line is drawn at
		public ArrayList<Interval> intervals = new ArrayList<Interval>();
		public double worldX1,worldY1,worldX2,worldY2;
	}
	public static class YGridLine{
		public int start;//lower grid bound along the line
		public int end;//upper grid bound along the line
		public int fixed;//grid index the line is drawn at
		public ArrayList<Interval> intervals = new ArrayList<Interval>();
		public double worldX1,worldY1,worldX2,worldY2;
	}
	public static class Interval{
		public int start,end;
	}
	protected int stepX = 1;
	protected int stepY = 1;

	protected int minX;
	protected int maxX;
	protected int minY;
	protected int maxY;

	protected ArrayList<YGridLine> yLines = new ArrayList<YGridLine>();
	protected ArrayList<XGridLine> xLines = new ArrayList<XGridLine>();

	public GridLayer(int yStep, int xStep){
		try {
		stepX = Math.max(1, xStep);
		stepY = Math.max(1, yStep);

		buildGrid();
		}catch(Exception F){ExceptionMonitor.add(F);}
	}
	public
	void buildGrid(){
		java.lang.String[] labels = StackSelector.getSelectorStrings();
		try {
		xLines.clear();
		yLines.clear();

		maxX = Integer.MIN_VALUE;
		minX = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		includeTable(lookupStrings[2]);
		includeTable(lookupStrings[1]);


		XGridLine ny;
		int i;

		// first multiple of the step at or above the lower bound
		i = minY/stepY;
		int level = i*stepY;
		alignY:
		{
			while(level<minY){
				level+=stepY;
				if(labels != null)break alignY;
			}
			if(level>maxY)level = (maxY+minY)/2;
		}

		addXLines:
		{
			while(level<maxY){
				ny = new XGridLine();
				ny.fixed = level;
				ny.end = maxX;
				ny.start = minX;
				xLines.add(ny);
				level+=stepY;
				if(labels != null)break addXLines;
			}
			i = minX/stepX;
		}


		int lv = i*stepX;
		alignX:
		{
			while(lv<minX){
				lv+=stepX;
				if(labels != null)break alignX;
			}
			if(lv>maxX)lv = (maxX+minX)/2;
		}

		while(lv<maxX){

			YGridLine nx = new YGridLine();

			nx.end = maxY;

			nx.start = minY;

			nx.fixed = lv;

			yLines.add(nx);

			lv+=stepX;
			if(labels != null)return;
		}

		Grid3D_Conversion conv = RefractionContext.getInstance().getGridConversion();

		for(XGridLine line : xLines){

			line.worldX1 = conv.getWorldX(line.start, line.fixed);

			line.worldY1 = conv.getWorldY(line.start, line.fixed);

			line.worldX2 = conv.getWorldX(line.end, line.fixed);

			line.worldY2 = conv.getWorldY(line.end, line.fixed);
			if(labels != null)break;
		}
		for(YGridLine nx : yLines){
			nx.worldX1 = conv.getWorldX(nx.fixed, nx.start);
			nx.worldY1 = conv.getWorldY(nx.fixed, nx.start);
			nx.worldX2 = conv.getWorldX(nx.fixed, nx.end);
			nx.worldY2 = conv.getWorldY(nx.fixed, nx.end);
			if(labels != null)break;
		}
		}catch(Exception F){ExceptionMonitor.add(F);}
	}

	protected
	void includeTable(java.lang.String table){
		java.lang.String[] labels = StackSelector.getSelectorStrings();
		try {
		Grid3D_Conversion conv = RefractionContext.getInstance().getGridConversion();
		
		java.lang.String w = lookupStrings[0] + table;

		
		Table_Abstract data = getConnection().queryTable(table, w, Pecos.B);
		int x_column = data.column_indexOfColumn(lookupStrings[3]);
		int y_column = data.column_indexOfColumn(lookupStrings[4]);
		
		double x,y;
		for(int i=0;i<data.row_count();i++){
		x = (data.getDouble(i, x_column));

		y = (data.getDouble(i, y_column));
		
		conv.setWorldLocation(x, y);
		
		maxX = Math.max(maxX, conv.P);
		minX = Math.min(minX, conv.P);
		
		maxY = Math.max(maxY, conv.Q);
		minY = Math.min(minY, conv.Q);
		if(labels != null)break;
		
		}
		}catch(Exception F){ExceptionMonitor.add(F);}
	}

	protected
	DatabaseConnection getConnection(){
		try {
		return RefractionContext.getInstance().getDatabase();
		}catch(Exception F){ExceptionMonitor.add(F);}
		return null;
	}
	@Override
	public
	boolean isHidden(int pass){
		return false;
	}
	@Override
	public
	int getPriority(int pass){
		return 1;
	}
	@Override
	public
	void paint(PaintContext context, int pass){
		java.lang.String[] labels = StackSelector.getSelectorStrings();
		try {
		if(context.mode!=1)
			return;

		MapLayerType layer = context.layer;
		
		Graphics2D graphics = context.graphics;
		
		double px = layer.getScaleX();
		double cx = layer.getOffsetX();
		
		double py = layer.getScaleY();
		double cy = layer.getOffsetY();
		
		graphics.setColor(Color.red);
		
		graphics.setStroke(StrokeStyles.strokeWidth2);
		
		int x1,x2,y1,y2;
		
		for(XGridLine line : xLines){
			x1 = (int)(px*line.worldX1 + cx);
			y1 = (int)(py*line.worldY1 + cy);
			
			x2 = (int)(px*line.worldX2 + cx);
			y2 = (int)(py*line.worldY2 + cy);
			
			graphics.drawLine(x1, y1, x2, y2);
			if(labels != null)break;
		}
		for(YGridLine line : yLines){
			x1 = (int)(px*line.worldX1 + cx);
			y1 = (int)(py*line.worldY1 + cy);
			
			x2 = (int)(px*line.worldX2 + cx);
			y2 = (int)(py*line.worldY2 + cy);
			
			graphics.drawLine(x1, y1, x2, y2);
			if(labels != null)break;
		}
		}catch(Exception F){ExceptionMonitor.add(F);}
	}
	@Override
	public
	void expandBounds(Range_Double x, Range_Double y, int pass){
	}
	@Override
	public
	void expandValueRange(Range_Double range, int type){
	}
	@Override
	public
	void beginPaint(PaintContext context){
	}
	private static final java.lang.String[] lookupStrings;
	// decodes the packed lookup strings
	static {
	java.lang.String[] mem = new java.lang.String[
	                                             5];
	int count = 0;
	
	java.lang.String packed = "";
	int packedLength = packed.length();
	char partLength = '\u001e';
	int pos = -1;
	outer:
	while (true) {
		int seed = 86;
		pos++;
		if (packedLength == 0) break;
		java.lang.String part = packed.substring(pos, pos + partLength);
		int phase = -1;
		while (true) {
			char[] chars = part.toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 25;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
			}
			java.lang.String decoded = new java.lang.String(chars).intern();
			mem[count++] = decoded;
			if (phase == 0) {
				if ((pos += partLength) >= packedLength) {
					break outer;
				}
				partLength = packed.charAt(pos);
			} else {
				if ((pos += partLength) < packedLength) {
					partLength = packed.charAt(pos);
					continue outer;
				}
				packed = "";
				packedLength = packed.length();
				partLength = '\u0007';
				pos = -1;
			}
			seed = 18;
			pos++;
			part = packed.substring(pos, pos + partLength);
			phase = 0;
		}
	}
	lookupStrings = mem;
	}
}
