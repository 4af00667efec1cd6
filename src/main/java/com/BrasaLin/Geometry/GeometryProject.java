/*
 * Loads a geometry project's parameter file from its own subdirectory, then turns tables into
 * in-memory shapes and records. loadShapes starts a new shape on each row with a positive layer
 * and attaches the segments of following rows with layer below 1 to that shape. loadRecords reads
 * each row into a record, tracks the smallest and largest key, then rebuilds the records list in
 * ascending key order. Both load methods clear their lists first and pass failures to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class GeometryProject extends ProjectBase {

	/**
	 * Filled by loadShapes, one entry per shape-starting row, in table order.
	 */
	public ArrayList<Shape> shapes = new ArrayList<>();
	/**
	 * Records under their key column value; loadRecords fills it, then reads it back to order the
	 * list.
	 */
	public HashMap_Integers<Record> recordsByIndex = new HashMap_Integers<>();
	/**
	 * Records in ascending key order with absent keys skipped, as rebuilt by loadRecords.
	 */
	public ArrayList<Record> records = new ArrayList<>();
	/**
	 * Smallest and largest key seen by the last loadRecords; clear does not reset them.
	 */
	public int minIndex, maxIndex;
	
	/**
	 * Indexed entries of this table supply the parameter file name and the column names the load
	 * methods look up.
	 */
	private static final String[] constants2;
    // decodes the packed string table: the first block with key 44, the second with key 118
    static {
        // The character at the current offset gives the next segment's length, and each segment is
        // decoded with the block's key and interned.
        String[] t = new String[20];
        String data = "";
        int i = 0, s = -1, l = "".length(), m = 5, k = -1, p = 44;
        for (;;) {
            k++;
            if (l == 0) break;
            String v = data.substring(k, k + m);
            t[i++] = new String(stringDecrypt(v.toCharArray(), p)).intern();
            if ((k += m) < l) {
                m = data.charAt(k);
                continue;
            }
            if (s == 0) {
                break;
            }
            data = "";
            l = "".length();
            m = 4;
            k = -1;
            s = 0;
            p = 118;
        }
        constants2 = t;
    }
	
	public class Shape {
		public int id = -9999;
		public int groupId = -9999;
		public int layer = -9999;
		public double originX = 0.0;
		public double originY = 0.0;
		public double scale = 0.0;
		public double rotation = 0.0;
		public double heightOffset = 0.0;
		public double widthOffset = 0.0;
				
		public ArrayList<Segment> segments = new ArrayList<>();

		/**
		 * Takes coordinates in x1, x2, y1, y2 order, rejects any negative one, and keeps only
		 * segments the Segment constructor marks valid.
		 */
		public boolean addSegment(int x1, int x2, int y1, int y2) {
			if (x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0) {
				return false;
			}
			
			Segment segment = new Segment(x1, x2, y1, y2);
			if (segment.valid) {
				segments.add(segment);
				return true;
			}
			
			return false;
		}
	}
	
	public class Segment {
		public Segment(int x1, int x2, int y1, int y2) {
			this.x1 = x1;
			this.x2 = x2;
			this.y1 = y1;
			this.y2 = y2;
			// For example, (2, 5, 10, 13) spans 3 in both and is valid, while (2, 5, 10, 12) is
			// not; equal x values are never valid.
			this.valid = this.x1 < this.x2 && ((this.x2 - this.x1) == (this.y2 - this.y1));
		}
		
		public boolean valid = false;
		public int x1;
		public int x2;
		public int y1;
		public int y2;
	}
	
	public class Record {
		public int index = -9999;
		public int key = -9999;
		public double valueA = 0.0;
		public double valueB = 0.0;
		public double valueC = 0.0;
		public double valueD = 0.0;
		public double valueE = 0.0;
	}
	
	
	/**
	 * Creates the project directory under the shared geometry path if needed and reads the
	 * parameters from the file inside it.
	 */
	public GeometryProject(String name) throws Exception {
		try {
			this.name = name;
			String parentDirectory = SharedApplicationData.geometryProjectPath();
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, this.name);
			this.filePath = this.directory + constants2[6];
			
			this.parameters.read(this.filePath);
			// Reached only when reading succeeds, so a failed read leaves isLoaded false instead
			// of throwing.
			this.loaded = true;
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	/**
	 * Treats magnitudes of 99999 or more as missing: -50.5 is kept, while 123456.0 or -99999.0
	 * become the default.
	 */
	protected double valueOrDefault(double value, double DefaultValue) {
		double result;
		
		if (Math.abs(value) < 99999.0) {
			result = value;
		} else {
			result = DefaultValue;
		}
		
		return result;
	}

	public boolean loadShapes(Table_Abstract table) {
		// When a string array has been set through ProjectBase.setStrings, the first row ends the
		// method, returning whether its layer is odd.
		String[] Kamikaze = ProjectBase.getStrings();
		try {
			Shape shape;
			
			this.shapes.clear();
			
			// some col inds
			int indexColumn = table.column_indexOfColumn(constants2[13]);
            int layerColumn = table.column_indexOfColumn(constants2[16]);
            int originXColumn = table.column_indexOfColumn(constants2[1]);
            int originYColumn = table.column_indexOfColumn(constants2[12]);
            int scaleColumn = table.column_indexOfColumn(constants2[0]);
            int seg1X1Column = table.column_indexOfColumn(constants2[5]);
            int seg1X2Column = table.column_indexOfColumn(constants2[8]);
            int seg2X1Column = table.column_indexOfColumn(constants2[4]);
            int seg2X2Column = table.column_indexOfColumn(constants2[7]);
            int seg1Y1Column = table.column_indexOfColumn(constants2[3]);
            int seg1Y2Column = table.column_indexOfColumn(constants2[17]);
            int seg2Y1Column = table.column_indexOfColumn(constants2[18]);
            int seg2Y2Column = table.column_indexOfColumn(constants2[11]);
            
			// Placeholder with layer -9999, so continuation rows before the first positive-layer
			// row are dropped.
			shape = new Shape();
			for (int rowInd = 0; rowInd < table.row_count(); rowInd++) {
				int layer = table.getInt(rowInd, layerColumn);
				int y11 = table.getInt(rowInd, seg1Y1Column);
				int y12 = table.getInt(rowInd, seg1Y2Column);
				int y21 = table.getInt(rowInd, seg2Y1Column);
				int y22 = table.getInt(rowInd, seg2Y2Column);
				int x11 = table.getInt(rowInd, seg1X1Column);
				int x12 = table.getInt(rowInd, seg1X2Column);
				int x21 = table.getInt(rowInd, seg2X1Column);
				int x22 = table.getInt(rowInd, seg2X2Column);
				
				if (Kamikaze != null) {
					return (layer & 1) != 0;
				}
				
				// Continuation rows add both segment pairs to the latest shape; addSegment drops
				// invalid pairs silently.
				if (layer < 1) {
					// continuation row: extra segments for the current shape
					if (shape.layer > 0) {
						shape.addSegment(x11, x12, y11, y12);
						shape.addSegment(x21, x22, y21, y22);
					}
				} else {
					shape = new Shape();
					
					// layer
					shape.layer = layer;
					
					// seg1 (x1, x2, y1, y2)
					shape.addSegment(x11, x12, y11, y12);
					
					// seg2 (x1, x2, y1, y2)
					shape.addSegment(x21, x22, y21, y22);
					
					shape.scale = valueOrDefault(table.getDouble(rowInd, scaleColumn), 0.0);
					
					shape.originX = valueOrDefault(table.getDouble(rowInd, originXColumn), 0.0);
					shape.originY = valueOrDefault(table.getDouble(rowInd, originYColumn), 0.0);
					
					// The group id comes from the index column, not from the shape's position in
					// the list.
					shape.groupId = table.getInt(rowInd, indexColumn);
					
					// add it
					this.shapes.add(shape);
				}
				
				if (Kamikaze != null){
					break;
				}
			}
			
			// Returns true even when segments were rejected; on an exception, false, and shapes
			// keeps those built so far.
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return false;
	}
	
	public boolean loadRecords(Table_Abstract table) {
		String[] rethrowSetKamikaze = ProjectBase.getStrings();
		try {
			this.records.clear();
			this.recordsByIndex.clear();
			// Starting from the extremes lets the first key set both bounds; for an empty table
			// they stay inverted, so the ordering loop runs zero times.
			this.minIndex = Integer.MAX_VALUE;
			this.maxIndex = Integer.MIN_VALUE;
			
			int record_index = table.column_indexOfColumn(constants2[2]);
            int ia_index = table.column_indexOfColumn(constants2[15]);
            int ib_index = table.column_indexOfColumn(constants2[9]);
            int i_index = table.column_indexOfColumn(constants2[14]);
            int r_index = table.column_indexOfColumn(constants2[10]);
            int angle_index = table.column_indexOfColumn(constants2[19]);
            
			int rowInd = 0;
			while (true) {
				if (rowInd >= table.row_count()) {
					rowInd = this.minIndex;
					break;
				}
				
				Record record = new Record();
				
		        // index keeps the row position, while key holds the table's key value.
		        record.index = rowInd;
		        record.key = table.getInt(rowInd, record_index);
		        record.valueA = table.getDouble(rowInd, ia_index);
		        record.valueB = table.getDouble(rowInd, ib_index);
		        record.valueC = table.getDouble(rowInd, i_index);
		        record.valueD = table.getDouble(rowInd, r_index);
		        record.valueE = table.getDouble(rowInd, angle_index);
		        
		        this.recordsByIndex.put(record, record.key);
		        
		        this.minIndex = Math.min(this.minIndex, record.key);
		        this.maxIndex = Math.max(this.maxIndex, record.key);
		        
		        rowInd++;
		        if (rethrowSetKamikaze != null){
					break;
				}
			}
			
			// Walks each integer from the smallest to the largest key, appending those present:
			// keys 7, 3, 5 give bounds 3..7 and the order 3, 5, 7.
			for (int recordInd = rowInd; recordInd <= this.maxIndex; recordInd++) {
                boolean hasRecord = this.recordsByIndex.containsKey(recordInd);
                // With a string array set, only the first row was read and the result is whether
                // the smallest key is present.
                if (rethrowSetKamikaze != null){
                	return hasRecord;
                }
                if (hasRecord) {
                    this.records.add(this.recordsByIndex.get(recordInd));
                }
                if (rethrowSetKamikaze != null){
                	break;
				}
            }            
            
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return false;
	}

	public void clear() {
		try {
			this.records.clear();
			this.recordsByIndex.clear();
			this.shapes.clear();
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	/**
	 * XORs each character in place with the key and with one of seven values chosen by position
	 * modulo 7; applying it twice with the same key restores the input.
	 */
	private static char[] stringDecrypt(char[] chars, int xorKey) {
		int n, i, i2;
		for(n = chars.length, i = 0; n > i; i++) {
			for (i2 = i; i2 < i + 1; i2++) {
				chars[i2] ^= xorKey;
				switch(i % 7) {
				case 0: chars[i2] ^= 49; break;
				case 1: chars[i2] ^= 26; break;
				case 2: chars[i2] ^= 56; break;
				case 3: chars[i2] ^= 64; break;
				case 4: chars[i2] ^= 123; break;
				case 5: chars[i2] ^= 52; break;
				default: chars[i2] ^= 62; break;
				}
			}
		}
		
		return chars;
	}
}
