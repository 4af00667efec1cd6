package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractTraceScanner {
  protected RefractionContext context;
  protected HashMap_Integer shotMap;
  protected Table_Abstract shotTable;
  protected HashMap_Integer receiverMap;
  protected Table_Abstract receiverTable;
  protected DelayTimeCalculator delayCalculator;
  protected int delayLayerCount;
  protected ITraceTableScannerMonitor progressMonitor;
  protected ITraceTable rawTable;
  protected long rowIndex;
  protected int colAmp;
  protected int colTime;
  protected int colQuality;
  protected int colAux;
  protected int colShotId;
  protected int colReceiverId;
  protected int colShotNumber;
  protected int colShotStatus;
  protected int colShotX;
  protected int colShotY;
  protected int colShotZ;
  protected int colShotAltitude;
  protected int colShotFlag;
  protected int colReceiverNumber;
  protected int colReceiverStatus;
  protected int colReceiverX;
  protected int colReceiverY;
  protected int colReceiverZ;
  protected int colReceiverFlag;
  protected ArrayList<ColumnFilter> filters;
  protected ArrayList<ColumnFilter> selectedFilters;
  protected FlowCounter polygon;
  protected boolean usePolygonFilter;
  public boolean polygonShotTest;
  public boolean polygonShotMode;
  public boolean polygonReceiverTest;
  public boolean polygonReceiverMode;
  public boolean polygonCmpTest;
  public boolean polygonCmpMode;
  protected boolean inPolygonShot;
  protected boolean inPolygonReceiver;
  protected boolean inPolygonRawData;
  protected int rawQualityFlag;
  protected long rawTimeF;
  protected int shotId;
  protected int rowShot;
  protected double shotX;
  protected double shotY;
  protected double shotZ;
  protected double shotAltitude;
  protected boolean shotActive;
  protected int shotNumber;
  protected int shotStatus;
  protected int receiverId;
  protected int rowReceiver;
  protected double receiverX;
  protected double receiverY;
  protected double receiverZ;
  protected boolean receiverActive;
  protected int receiverNumber;
  protected int receiverStatus;
  protected double cmp_x;
  protected double cmp_y;
  protected double offset;
  protected double azimuth;
  protected float amplitude;
  protected int layer;
  protected int auxData;
  protected int colModelShotId;
  protected int colModelRecId;
  protected int modelShotId;
  protected int modelRecId;
  // a non-null array cuts the search and scan loops short
  private static int[] sharedInts;
  private static final String[] stringTable;
  

  public void addFilter(String header, String columnName, double min, double max) {
    try {
      if (header == null || columnName == null) {
        return;
      }
      ColumnFilter filter = new ColumnFilter();
      filter.source = header;
      filter.columnName = columnName;
      filter.minValue = min;
      filter.maxValue = max;
      this.filters.add(filter);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public static class ColumnFilter {
    public String source;
    public String columnName;
    public double minValue;
    public double maxValue;
    public int columnIndex;
    public Table_Abstract table;
    public boolean present;
    public boolean isOffset;
    public double value;
    public boolean inRange;

    public ColumnFilter() {
      this.present = false;
      this.isOffset = false;
    }
  }

  public int selectedCount() {
    return this.selectedFilters.size();
  }

  public ColumnFilter getSelected(int index) {
    try {
      return (ColumnFilter)this.selectedFilters.get(index);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  public ColumnFilter findSelected(String header, String columnName) {
    int[] ints = getSharedInts();
    try {
      if (header == null || columnName == null)
        return null;
      Iterator iterator = this.selectedFilters.iterator();
      ColumnFilter filter;
      do {
        if (!iterator.hasNext())
          return null;
        filter = (ColumnFilter)iterator.next();
        if (header.equalsIgnoreCase(filter.source) && columnName.equalsIgnoreCase(filter.columnName))
          return filter;
      } while (ints == null);

      return null;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  public AbstractTraceScanner()
  {
    colTime = -9999;
    colQuality = -9999;

    colAux = -9999;

    filters = new ArrayList();
    selectedFilters = new ArrayList();
    usePolygonFilter = false;
    polygonShotTest = false;
    polygonShotMode = false;
    polygonReceiverTest = false;
    polygonReceiverMode = false;
    polygonCmpTest = false;
    polygonCmpMode = false;

    inPolygonShot = false;
    inPolygonReceiver = false;
    inPolygonRawData = false;
    rawQualityFlag = -99999;
    rawTimeF = -99999L;
    layer = 0;
    auxData = 0;
    colModelShotId = -9999;
    colModelRecId = -9999;
    modelShotId = -9999999;
    modelRecId = -9999999;

    if (RefractionContext.getState() != null) {
      setSharedInts(new int[3]);
    }
  }

  public abstract void processRow()
    throws Exception;

  public abstract void finish() throws Exception;

  public void scan(ITraceTable aTraceTable, ITraceTableScannerMonitor aMonitor)
    throws Exception
  {
    try {
      scanRows(aTraceTable, aMonitor, false);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  public void scanRows(ITraceTable aTraceTable, ITraceTableScannerMonitor aMonitor, boolean count) throws Exception
  {
    int[] ints = getSharedInts();
    long progressStep = 50000L;
    try {
      try {
        this.rawTable = aTraceTable;

        this.context = RefractionContext.getInstance();
        this.polygon = this.context.getFlowCounter();
        this.usePolygonFilter = this.polygon.isValid();

        if (!this.usePolygonFilter)
        {
          this.polygonShotTest = false;
          this.polygonShotMode = false;

          this.polygonReceiverTest = false;
          this.polygonReceiverMode = false;

          this.polygonCmpTest = false;
          this.polygonCmpMode = false;
        }
      }
      catch (Exception ex) {
        throw wrapException(ex);
      }
      try
      {
        this.delayCalculator = this.context.getDelayTimeContext().getCalculator();
        this.delayLayerCount = this.delayCalculator.count();

        this.shotMap = this.context.getShotMap();

        this.shotTable = this.context.shotTable();
        this.colShotX = this.shotTable.column_indexOfColumn(stringTable[24]);
        this.colShotY = this.shotTable.column_indexOfColumn(stringTable[0]);
        this.colShotZ = this.shotTable.column_indexOfColumn(stringTable[22]);
        this.colShotFlag = this.shotTable.column_indexOfColumn(stringTable[13]);
        this.colShotNumber = this.shotTable.column_indexOfColumn(stringTable[6]);
        this.colShotStatus = this.shotTable.column_indexOfColumn(stringTable[23]);
        this.colShotAltitude = -9999;
        if (this.shotTable.column_exists(stringTable[21])) {
          this.colShotAltitude = this.shotTable.column_indexOfColumn(stringTable[3]);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      try {
        this.receiverMap = this.context.getReceiverMap();

        this.receiverTable = this.context.receiverTable();
        this.colReceiverX = this.receiverTable.column_indexOfColumn(stringTable[16]);
        this.colReceiverY = this.receiverTable.column_indexOfColumn(stringTable[7]);
        this.colReceiverZ = this.receiverTable.column_indexOfColumn(stringTable[11]);
        this.colReceiverFlag = this.receiverTable.column_indexOfColumn(stringTable[20]);
        this.colReceiverNumber = this.receiverTable.column_indexOfColumn(stringTable[10]);
        this.colReceiverStatus = this.receiverTable.column_indexOfColumn(stringTable[27]);
        if (this.rawTable.column_exists(stringTable[5])) {
          this.colModelShotId = this.rawTable.column_indexOfColumn(stringTable[8]);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      try
      {
        if (this.rawTable.column_exists(stringTable[9])) {
          this.colModelRecId = this.rawTable.column_indexOfColumn(stringTable[29]);
        }
      }
      catch (Exception ex) {
        throw wrapException(ex);
      }
      try
      {
        this.colShotId = this.rawTable.column_indexOfColumn(stringTable[12]);
        this.colReceiverId = this.rawTable.column_indexOfColumn(stringTable[17]);

        this.colAmp = this.rawTable.column_indexOfColumn(stringTable[1]);

        if (this.rawTable.column_exists(stringTable[2])) {
          this.colAux = this.rawTable.column_indexOfColumn(stringTable[25]);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      try
      {
        if (this.rawTable.column_exists(stringTable[14])) {
          this.colQuality = this.rawTable.column_indexOfColumn(stringTable[15]);
        }
      }
      catch (Exception ex) {
        throw wrapException(ex);
      }
      try
      {
        if (this.rawTable.column_exists(stringTable[26])) {
          this.colTime = this.rawTable.column_indexOfColumn(stringTable[19]);
        }
      }
      catch (Exception ex) {
        throw wrapException(ex);
      }

      int discontinuities = 0;
      this.selectedFilters.clear();
      Iterator it = this.filters.iterator();
      ColumnFilter filter;
      while (it.hasNext()) {
        filter = (ColumnFilter)it.next();
        filter.table = null;
        filter.present = false;
        filter.isOffset = false;
        boolean rawSource = filter.source.equalsIgnoreCase(stringTable[28]);
        if (ints != null) {
          // the shortened scan seeds the discontinuity count with this test
          discontinuities = rawSource ? 1 : 0;
          break;
        }
        if (rawSource) {
          if (this.rawTable.column_exists(filter.columnName)) {
            filter.columnIndex = this.rawTable.column_indexOfColumn(filter.columnName);
            filter.present = true;
            this.selectedFilters.add(filter);
          }
          if (filter.columnName.equalsIgnoreCase(stringTable[4])) {
            filter.isOffset = true;
            this.selectedFilters.add(filter);
          }
        }
        if (filter.source.equalsIgnoreCase(stringTable[30])) {
          if (this.shotTable.column_exists(filter.columnName)) {
            filter.table = this.shotTable;
            filter.columnIndex = this.shotTable.column_indexOfColumn(filter.columnName);
            this.selectedFilters.add(filter);
          }
        }
        if (filter.source.equalsIgnoreCase(stringTable[31])) {
          if (this.receiverTable.column_exists(filter.columnName)) {
            filter.table = this.receiverTable;
            filter.columnIndex = this.receiverTable.column_indexOfColumn(filter.columnName);
            this.selectedFilters.add(filter);
          }
        }
      }
      try {
        if ((count) && (this.colTime >= 0)) {
          int printTest;
          this.rowIndex = 0L;
          while (true) {
            if (this.rowIndex >= this.rawTable.rowCount()) {
              printTest = discontinuities;
              break;
            }
            long thisVal = this.rawTable.getLong(this.rowIndex, this.colTime);
            int discontinuity = thisVal < this.rowIndex ? -1 : thisVal == this.rowIndex ? 0 : 1;
            if (ints != null) {
              printTest = discontinuity;
              break;
            }
            if (discontinuity != 0)
            {
              discontinuities++;
            }
            this.rowIndex += 1L;
          }
          if (printTest >= 1) {
            System.out.println(stringTable[18] + discontinuities);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      for (this.rowIndex = 0L; this.rowIndex < this.rawTable.rowCount(); this.rowIndex += 1L) {
        this.auxData = -9999;
        if (ints != null) {
          finish();
          return;
        }
        if (this.colAux >= 0) {
          this.auxData = this.rawTable.getInt(this.rowIndex, this.colAux);
        }
        this.rawQualityFlag = -99999;
        if (this.colQuality >= 0) {
          this.rawQualityFlag = this.rawTable.getInt(this.rowIndex, this.colQuality);
        }
        this.rawTimeF = -9999L;
        if (this.colTime >= 0) {
          this.rawTimeF = this.rawTable.getLong(this.rowIndex, this.colTime);
        }
        if (this.colModelRecId >= 0) {
          this.modelRecId = this.rawTable.getInt(this.rowIndex, this.colModelRecId);
        }
        if (this.colModelShotId >= 0) {
          this.modelShotId = this.rawTable.getInt(this.rowIndex, this.colModelShotId);
        }
        this.amplitude = this.rawTable.getFloat(this.rowIndex, this.colAmp);
        this.shotId = this.rawTable.getInt(this.rowIndex, this.colShotId);
        this.receiverId = this.rawTable.getInt(this.rowIndex, this.colReceiverId);
        if (this.receiverMap.containsKey(this.receiverId)) {
          if (this.shotMap.containsKey(this.shotId)) {
            this.rowReceiver = this.receiverMap.get(this.receiverId);
            this.rowShot = this.shotMap.get(this.shotId);

            this.receiverNumber = this.receiverTable.getInt(this.rowReceiver, this.colReceiverNumber);
            this.receiverStatus = this.receiverTable.getInt(this.rowReceiver, this.colReceiverStatus);

            this.receiverX = this.receiverTable.getDouble(this.rowReceiver, this.colReceiverX); this.receiverY = this.receiverTable.getDouble(this.rowReceiver, this.colReceiverY); this.receiverZ = this.receiverTable.getDouble(this.rowReceiver, this.colReceiverZ); this.receiverActive = this.receiverTable.getBool(this.rowReceiver, this.colReceiverFlag);

            this.shotNumber = this.shotTable.getInt(this.rowShot, this.colShotNumber);
            this.shotStatus = this.shotTable.getInt(this.rowShot, this.colShotStatus);

            this.shotX = this.shotTable.getDouble(this.rowShot, this.colShotX); this.shotY = this.shotTable.getDouble(this.rowShot, this.colShotY); this.shotZ = this.shotTable.getDouble(this.rowShot, this.colShotZ); this.shotActive = this.shotTable.getBool(this.rowShot, this.colShotFlag);
            if (this.colShotAltitude >= 0)
              this.shotAltitude = this.shotTable.getDouble(this.rowShot, this.colShotAltitude);
            else {
              this.shotAltitude = 0.0;
            }
            if (ints != null) {
              this.shotAltitude = 0.0;
            }
            this.cmp_x = (0.5D * (this.receiverX + this.shotX));
            this.cmp_y = (0.5D * (this.receiverY + this.shotY));

            double dx = this.receiverX - this.shotX;
            double dy = this.receiverY - this.shotY;

            this.offset = Math.sqrt(dx * dx + dy * dy);
            this.azimuth = 0.0D;
            if (this.offset > 0.1D) {
              this.azimuth = Math.atan2(dy, dx);
            }

            if (this.delayLayerCount >= 1) {
              this.layer = this.delayCalculator.getLayer(this.cmp_x, this.cmp_y, this.offset);
            }

            filterTest:
            {
              it = this.selectedFilters.iterator();
              while (it.hasNext()) {
                filter = (ColumnFilter)it.next();
                if (ints != null) {
                  break filterTest;
                }
                if (filter.table == this.shotTable)
                {
                  filter.value = this.shotTable.getDouble(this.rowShot, filter.columnIndex);
                }
                if (filter.table == this.receiverTable)
                {
                  filter.value = this.receiverTable.getDouble(this.rowReceiver, filter.columnIndex);
                }
                if (filter.present)
                {
                  filter.value = aTraceTable.getFloat(this.rowIndex, filter.columnIndex);
                }
                if (filter.isOffset)
                {
                  filter.value = this.offset;
                }
                double mintest = filter.minValue - 1.0E-10D;
                double maxtest = filter.maxValue + 1.0E-10D;
                filter.inRange = ((mintest <= filter.value) && (filter.value <= maxtest));
              }

              if (this.usePolygonFilter) {
                if (this.polygonShotTest) {
                  this.inPolygonShot = this.polygon.contains(this.shotX, this.shotY);
                }
                if (this.polygonReceiverTest) {
                  this.inPolygonReceiver = this.polygon.contains(this.receiverX, this.receiverY);
                }
                if (this.polygonCmpTest) {
                  this.inPolygonRawData = this.polygon.contains(this.cmp_x, this.cmp_y);
                }

              }

              processRow();
            }

            // progress is only reported on rows whose shot and receiver were found
            if (this.rowIndex % progressStep == 0L)
            {
              long totalLoop1 = this.rawTable.rowCount();
              double loop1Percent = 100.0D * this.rowIndex / totalLoop1;
              if (aMonitor != null) {
                aMonitor.setPercentDone(loop1Percent);
              }
            }
          }
        }
      }

      this.rawTable.saveCurrentSection();

      finish();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  public static void setSharedInts(int[] theInts) {
    sharedInts = theInts;
  }

  public static int[] getSharedInts() {
    return sharedInts;
  }

  private static Exception wrapException(Exception ex) {
    return ex;
  }

  static
  {
    String[] table = new String[32];
    int index = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\b';
    int pos = -1;
    setSharedInts(null);
    outer:
    while (true) {
      int key = 1;
      pos++;
      if (packedLength == 0) { stringTable = table; break outer; }
      String chunk = packed.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();

        for (int idx = 0; idx < chars.length; idx++) {
          int mask;
          switch (idx % 7) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 99;
            break;
          case 2:
            mask = 115;
            break;
          case 3:
            mask = 9;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 60;
            break;
          default:
            mask = 110;
            break;
          }
          chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }

        String res = new String(chars).intern();
        switch (mode) {
        case 0:
          table[index++] = res;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            break;
          }
          stringTable = table;
          break outer;
        default:
          table[index++] = res;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue outer;
          }
          packed = "";
          packedLength = "".length();
          chunkLength = '\u0004';
          pos = -1;
          break;
        }
        key = 90;
        pos++;
        chunk = packed.substring(pos, pos + chunkLength);
        mode = 0;
      }
    }
  }
}
