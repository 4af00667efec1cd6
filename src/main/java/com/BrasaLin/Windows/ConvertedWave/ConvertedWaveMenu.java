package com.BrasaLin.Windows.ConvertedWave;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Windows.Refraction.DelayTime.PicksDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ConvertedWaveMenu implements ActionListener
  {

  protected JMenu menu;
  protected JMenuItem settingsItem;
  protected JMenuItem picksItem;
  protected JMenuItem runItem;
  protected JMenuItem calcItem;
  protected JMenuItem calcAllItem;
  protected JMenuItem openWindowItem;

  public ConvertedWaveMenu(JMenuBar menuBar)
    {
    menu = new JMenu(labels[7]);
    try
      {
      menuBar.add(menu);

      settingsItem = createMenuItem(menu, labels[17]);
      picksItem = createMenuItem(menu, labels[15]);
      runItem = createMenuItem(menu, labels[2]);
      calcItem = createMenuItem(menu, labels[16]);
      calcAllItem = createMenuItem(menu, labels[8]);
      menu.addSeparator();
      openWindowItem = createMenuItem(menu, labels[0]);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  protected JMenuItem createMenuItem(JMenu menu, String name)
    {
    try
      {
      JMenuItem menuItem = new JMenuItem(name);
      menu.add(menuItem);
      menuItem.addActionListener(this);
      return menuItem;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return null;
    }

  protected void runAction()
    {
    try
      {
      JOptionPane.showMessageDialog(null, labels[12], "",
              JOptionPane.INFORMATION_MESSAGE);
      RefractionContext refraction = RefractionContext.getInstance();
      DelayTimeCalculator compute = RefractionContext.getInstance().
              calculator();
      compute.count();
      ActionRunner actionRunner = refraction.getActionRunner();
      actionRunner.reset();
      DelayTimeParams aParams = new DelayTimeParams();
      aParams.enabled = true;
      aParams.useMaxOffset = false;
      aParams.maxOffset = 200.0;
      aParams.options.string_put(labels[3], labels[5]);
      aParams.options.int_put(labels[6], 12);
      aParams.options.bool_put(labels[14], false);
      aParams.options.bool_put(labels[10], false);
      aParams.autoAccept = false;
      aParams.useThreshold = false;
      aParams.threshold = 100.0;
      aParams.displayResults = true;
      aParams.overwrite = false;
      aParams.options.bool_put(labels[4], false);
      actionRunner.run(aParams);
      refraction.refresh();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  private static int[] sharedColumns;

  public static void setSharedColumns(int[] values)
    {
    sharedColumns = values;
    }

  public static int[] getSharedColumns()
    {
    return sharedColumns;
    }

  protected double[] elevations = new double[20];
  protected double[] travelTimes = new double[20];
  protected double[] layerDiffs = new double[20];
  protected double[] velocities = new double[20];
  protected double[] rayParams = new double[20];
  protected int[] elevColumns = new int[20];
  protected int[] timeColumns = new int[20];
  protected int[] velColumns = new int[20];
  protected int[] outColumns = new int[20];

  protected void processReceiverTable(Table_Abstract table)
    {
    try
      {
      RefractionContext refraction = RefractionContext.getInstance();
      DelayTimeCalculator compute = RefractionContext.getInstance().
              calculator();

      int numLayers = compute.count();
      velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
      elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
      for (int i = 1; i <= numLayers; i++)
        {
        velColumns[i] = table.column_indexOfColumn(Pecos.getColNameVel(i));
        elevColumns[i] = table.
                column_indexOfColumn(Pecos.getColNameElev(i));
        timeColumns[i] = table.
                column_indexOfColumn(Pecos.getConvWave_DT(i));
        }
      for (int i = 0; i < numLayers; i++)
        {
        outColumns[i] = table.column_append(Pecos.
                getConvWave_Vel(i), DataType.Double);
        refraction.getDatabase().addColumn(table.name(),
                Pecos.getConvWave_Vel(i), DataType.Double);
        }
      int boolCol = table.column_indexOfColumn(labels[13]);
      int xCol = table.column_indexOfColumn(labels[11]);
      int yCol = table.column_indexOfColumn(labels[19]);

      for (int row = 0; row < table.row_count(); row++)
        {
        if (!table.getBool(row, boolCol))
          {
          elevations[0] = table.getDouble(row, elevColumns[0]);
          velocities[0] = table.getDouble(row, velColumns[0]);
          for (int i = 1; i <= numLayers; i++)
            {
            elevations[i] = table.getDouble(row, elevColumns[i]);
            travelTimes[i] = 0.001 * table.getDouble(row,
                    timeColumns[i]);
            velocities[i] = table.getDouble(row, velColumns[i]);
            layerDiffs[i - 1] = elevations[i - 1] - elevations[i];
            }
          for (int i = 0; i < numLayers; i++)
            {
            double velHigh = velocities[i + 1];
            double totalOffLow = 0.0;
            for (int k = 0; k <= i - 1; k++)
              {
              double offsetChg = layerDiffs[k] * Math.sqrt(velHigh * velHigh
                      - rayParams[k] * rayParams[k]) / (velHigh * rayParams[k]);
              totalOffLow += offsetChg;
              }
            double timeLow = Math.max(0.001, travelTimes[i + 1] -
                    totalOffLow);
            rayParams[i] = layerDiffs[i] * velHigh / Math.sqrt((layerDiffs[i] *
                    layerDiffs[i]) + (velHigh * velHigh) * timeLow * timeLow);
            }
          for (int i = 0; i < numLayers; i++)
            {
            table.putDouble(row, outColumns[i], rayParams[i]);
            }
          }
        }
      // Flagged rows get values interpolated from the unflagged rows by inverse distance
      for (int row = 0; row < table.row_count(); row++)
        {
        if (table.getBool(row, boolCol))
          {
          double curXVal = table.getDouble(row, xCol);
          double curYVal = table.getDouble(row, yCol);
          for (int i = 0; i < numLayers; i++)
            {
            double sumTop = 0.0;
            double sumBottom = .00000000000000000001;  //to avoid
            //dividing by 0
            for (int row2 = 0; row2 < table.row_count(); row2++)
              {
              if (!table.getBool(row2, boolCol))
                {
                double xval2 = table.getDouble(row2, xCol);
                double yval2 = table.getDouble(row2, yCol);
                double xDiff = (curXVal - xval2);
                double yDiff = (curYVal - yval2);
                double velRR = table.getDouble(row2, outColumns[i]);
                double weight = 100.0 / (100.0 +
                        xDiff * xDiff + yDiff * yDiff);
                sumTop += velRR * weight;
                sumBottom += weight;
                }
              }
            double velRRVal = sumTop / sumBottom;
            table.putDouble(row, outColumns[i], velRRVal);
            }
          }
        }
      for (int i = 0; i < numLayers; i++)
        {
        refraction.getDatabase().updateRows(table,
                Pecos.getConvWave_Vel(i));
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  protected void computeDelayTimes()
    {

    try
      {
      JOptionPane.showMessageDialog(null, labels[1], "",
              JOptionPane.INFORMATION_MESSAGE);
      RefractionContext refraction = RefractionContext.getInstance();
      DelayTimeCalculator compute = RefractionContext.getInstance().
              calculator();
      compute.count();
      processReceiverTable(refraction.receiverTable());
      processReceiverTable(refraction.shotTable());
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  protected void reset()
    {
    }
  protected NameEntryDialog params;

  protected void processShotTable(Table_Abstract table)
    {
    try
      {
      RefractionContext refraction = RefractionContext.getInstance();
      String newCol = params.getEnteredName();
      double offset = params.getOffsetValue();
      double rate = params.getRateValue();
      DelayTimeCalculator compute = RefractionContext.getInstance().
              calculator();
      int numLayers = compute.count();
      velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
      elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
      for (int i = 1; i <= numLayers; i++)
        {
        velColumns[i] = table.column_indexOfColumn(Pecos.getColNameVel(i));
        elevColumns[i] = table.
                column_indexOfColumn(Pecos.getColNameElev(i));
        timeColumns[i] = table.
                column_indexOfColumn(Pecos.getConvWave_DT(i));
        }
      for (int i = 0; i < numLayers; i++)
        {
        outColumns[i] = table.column_indexOfColumn(Pecos.getConvWave_Vel(i));
        }
      int resultColumn = table.column_append(newCol, DataType.Double);
      for (int row = 0; row < table.row_count(); row++)
        {
        double totalDelay = 0.0;
        for (int i = 0; i < numLayers; i++)
          {
          double curElev = table.getDouble(row, elevColumns[i]);
          double nextElev = table.getDouble(row, elevColumns[i + 1]);
          double vel = table.getDouble(row, outColumns[i]);
          double deltaDepth = curElev - nextElev;
          double time = 1000.0 * deltaDepth / vel;
          totalDelay += time;
          }
        double elevVal = table.getDouble(row, elevColumns[numLayers]);
        double derivedDelay = 1000.0 *
                (offset - elevVal) / rate;
        double datumDelay = derivedDelay - totalDelay;
        table.putDouble(row, resultColumn, datumDelay);
        }
      refraction.getDatabase().addColumn(table.name(), newCol,
              DataType.Double);
      refraction.getDatabase().updateRows(table, newCol);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  protected void runAllDelayTimes()
    {
    try
      {
      params = new NameEntryDialog();
      if (params.cancelled)
        {
        return;
        }

      RefractionContext refraction = RefractionContext.getInstance();
      processShotTable(refraction.receiverTable());
      processShotTable(refraction.shotTable());
      refraction.notifyDataChanged();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }

    }
  protected DelayTimeDialog settingsDialog = null;

  @Override
  public void actionPerformed(ActionEvent actionEvent)
    {
    try
      {
      IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
      if (actionEvent.getSource() == openWindowItem)
        {
        mgr.showComponent(com.BrasaLin.Windows.Shear.ShearPanel.class.getName(),
                labels[9], labels[18], true);
        }
      else if (actionEvent.getSource() == calcAllItem)
        {
        runAllDelayTimes();
        }
      else if (actionEvent.getSource() == calcItem)
        {
        computeDelayTimes();
        }
      else if (actionEvent.getSource() == runItem)
        {
        runAction();
        }
      else if (actionEvent.getSource() == this.picksItem)
        {
        new PicksDialog(DelayTimeOptions.PickKind.Picks,
                true);
        }
      else if (actionEvent.getSource() == settingsItem)
        {
        if (settingsDialog == null)
          {
          settingsDialog = new DelayTimeDialog(false);
          }
        settingsDialog.showDialog();
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  private static final String[] labels;

  // The labels are kept encoded and decoded once when the class loads
  static
    {
    String[] decoded = new String[20];
    setSharedColumns(new int[5]);
    int count = decodeLabels(decoded, 0, "", '\u0016', 42);
    decodeLabels(decoded, count, "", '\u0006', 20);
    labels = decoded;
    }

  // Each chunk after the first is preceded by a character holding its length
  private static int decodeLabels(String[] target, int count, String data,
          int firstLength, int key)
    {
    int length = firstLength;
    int pos = -1;
    while (true)
      {
      pos++;
      if (data.length() == 0) return count;
      target[count++] = decodeLabel(data.substring(pos, pos + length), key);
      pos += length;
      if (pos >= data.length())
        {
        return count;
        }
      length = data.charAt(pos);
      }
    }

  private static String decodeLabel(String chunk, int key)
    {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++)
      {
      int mask;
      switch (i % 7)
        {
        case 0:
          mask = 92;
          break;
        case 1:
          mask = 62;
          break;
        case 2:
          mask = 80;
          break;
        case 3:
          mask = 64;
          break;
        case 4:
          mask = 25;
          break;
        case 5:
          mask = 8;
          break;
        default:
          mask = 107;
          break;
        }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
    return new String(chars).intern();
    }

  }
