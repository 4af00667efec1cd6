package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker
		extends EnsembleWorker_Base
{
  protected Ensemble inputEnsemble = null;
  protected ArrayList<SyntheticPoint> primaryPoints = new ArrayList<>();
  protected ArrayList<SyntheticPoint> secondaryPoints = new ArrayList<>();
  protected int ensembleIndex = 0;
  protected Ensemble outputEnsemble = new Ensemble();

  // Editor widgets
  protected LinearLayoutWidget editorLayout = null;
  protected JTextField rangeField, depthStepField, minVelocityField, velocityField,
                       thresholdField, offsetField, sampleCountField, maxOffsetField;
  protected JTextField[] frequencyFields = new JTextField[5], spacingFields;

  private static final String[] STRINGS;

  // Decodes the encoded string table
  static
  {
    String[] table = new String[58];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char segmentLength = '\u0004';
    int position = -1;
    int key = 46;
    boolean lastPart = false;
    while(true)
    {
      ++position;
      if(length==0) break;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
      for(int k = 0; k < chars.length; ++k)
      {
        int mask;
        switch(k % 7)
        {
        case 0:
          mask = 79;
          break;
        case 1:
          mask = 94;
          break;
        case 2:
          mask = 51;
          break;
        case 3:
          mask = 16;
          break;
        case 4:
          mask = 101;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 100;
          break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      position += segmentLength;
      if(position < length)
      {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if(lastPart)
        break;
      encoded = "";
      length = "".length();
      segmentLength = '\u0004';
      position = -1;
      key = 42;
      lastPart = true;
    }
    STRINGS = table;
  }

  public SyntheticEnsembleWorker()
  {
    try
    {
      displayName = STRINGS[28];
      category = STRINGS[16];
      description = STRINGS[31];
      isSource = true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID()
  {
    return STRINGS[18];
  }

  protected class SyntheticPoint
  {
    public int index;
    public double distance;
    public double velocity;
    public double travelTime;
    public double spread;
  }

  // Interpolate a velocity (distance, V0, V1, offset)
  public double interpolateVelocity(double distance, double v0, double v1, double offset)
  {
    try
    {
      double z1 = 5000.;
      double z2 = 6000.0;
      double z3 = z2 + offset;
      double z4 = z3 + 1000.;

      if(distance >= z1 && distance <= z2)
        return v0 + (v1 - v0) * (distance - z1) / (z2 - z1);

      if(distance >= z3 && distance <= z4)
        return v1 + (v0 - v1) * (distance - z3) / (z4 - z3);

      if(distance >= z2 && distance <= z3)
        return v1;

      return v0;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 1000.;
    }
  }

  // Travel-time given velocity and distance
  public double computeTravelTime(double vel, double distance)
  {
    return 1000. * distance / vel;
  }

  @Override
  public boolean prepareSource()
  {
    SyntheticPoint point;
    double maxDistance, distMultiplier, v1, v0, x, angle;
    int index;
    double stop;

    try
    {
      getParametersFromWidget();
      primaryPoints.clear();
      secondaryPoints.clear();
      ensembleIndex = 0;

      maxDistance = parameters.double_get(STRINGS[27], 20000.0);
      distMultiplier = parameters.double_get(STRINGS[22], 50.);
      v1 = parameters.double_get(STRINGS[20], 1300.);
      v0 = parameters.double_get(STRINGS[54], 1000.);
      angle = parameters.double_get(STRINGS[42], 8000.);
      stop = parameters.double_get(STRINGS[5], 2000.);
      stop = Math.max(stop, v1 + 200.0);
      parameters.double_put(STRINGS[5], stop);

      x = 0;
      index = 1000;
      while(x <= maxDistance)
      {
        point = new SyntheticPoint();
        point.index = index;
        point.distance = x;
        point.velocity = interpolateVelocity(x, v0, v1, angle);
        point.travelTime = computeTravelTime(point.velocity, distMultiplier);
        point.spread = distMultiplier * (double) Math.sqrt((stop * stop) - (point.velocity * point.velocity))
            / (stop * point.velocity);
        primaryPoints.add(point);
        x += 50.0;
        ++index;
      }

      x = 25.0;
      index = 1000;
      while(x <= maxDistance)
      {
        point = new SyntheticPoint();
        point.index = index;
        point.distance = x;
        point.velocity = interpolateVelocity(x, v0, v1, angle);
        point.travelTime = computeTravelTime(point.velocity, distMultiplier);
        point.spread = distMultiplier * (double) Math.sqrt((stop * stop) - (point.velocity * point.velocity))
            / (stop * point.velocity);
        secondaryPoints.add(point);
        x += 50.0;
        ++index;
      }

      return true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return true;
  }

  @Override
  public boolean hasMoreEnsembles()
  {
    SyntheticPoint point1;
    EnsembleTrace trace;
    float dt = 4.0f;
    float[] data;
    int count;
    double ddist, dt2, dt3, d0, d1, dep, ta, tq, t, range;
    float ofs, ADT, ADL;

    try
    {
      if(ensembleIndex >= secondaryPoints.size())
        return false;

      if(ensembleIndex == (secondaryPoints.size() / 2))
        System.out.println(STRINGS[35]);

      d1 = parameters.double_get(STRINGS[14], 3000.);
      dep = parameters.double_get(STRINGS[45], 3000.);

      point1 = secondaryPoints.get(ensembleIndex);
      outputEnsemble.clearTraces(false);
      int ensembleEntry = outputEnsemble.dictionary().addEntry(STRINGS[25], STRINGS[17], DataType.Int);
      int originIndexEntry = outputEnsemble.dictionary().addEntry(STRINGS[11], STRINGS[57], DataType.Int);
      int originDistanceEntry = outputEnsemble.dictionary().addEntry(STRINGS[12], STRINGS[40], DataType.Double);
      int originElevationEntry = outputEnsemble.dictionary().addEntry(STRINGS[12], STRINGS[8], DataType.Double);
      int originVelocityEntry = outputEnsemble.dictionary().addEntry(STRINGS[12], STRINGS[6], DataType.Double);
      int raypointIndexEntry = outputEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[15], DataType.Int);
      int raypointDistanceEntry = outputEnsemble.dictionary().addEntry(STRINGS[48], STRINGS[46], DataType.Double);
      int raypointElevationEntry = outputEnsemble.dictionary().addEntry(STRINGS[48], STRINGS[26], DataType.Double);
      int raypointVelocityEntry = outputEnsemble.dictionary().addEntry(STRINGS[48], STRINGS[44], DataType.Double);

      double dzValues[] = new double[frequencyFields.length];
      double freqValues[] = new double[frequencyFields.length];
      for(int j = 0; j < frequencyFields.length; j++)
      {
        dzValues[j] = parameters.double_get(STRINGS[45] + Integer.toString(j), 500 + (j * 200));
        freqValues[j] = parameters.double_get(STRINGS[38] + Integer.toString(j), 2000 + (j * 200));
      }

      count = (int) (dep / dt);
      data = new float[count];
      range = parameters.double_get(STRINGS[5], 2000.0);

      for(SyntheticPoint point2 : primaryPoints)
      {
        double rx = point2.distance;
        d0 = Math.abs(rx - point1.distance);
        if(d0 > d1)
          continue;

        trace = outputEnsemble.addTrace();
        trace.header().putInt(ensembleEntry, 1);

        trace.header().putInt(originIndexEntry, point1.index);
        trace.header().putDouble(originDistanceEntry, point1.distance);
        trace.header().putDouble(originElevationEntry, 0.);
        trace.header().putDouble(originVelocityEntry, 1000.);

        trace.header().putInt(raypointIndexEntry, point2.index);
        trace.header().putDouble(raypointDistanceEntry, point2.distance);
        trace.header().putDouble(raypointElevationEntry, 0.);
        trace.header().putDouble(raypointVelocityEntry, 1000.);

        for(int k = 0; k < count; ++k)
          data[k] = 0.f;

        for(int k = 0; k < frequencyFields.length; ++k)
        {
          double dz = 0.001f * dzValues[k];  // layer thickness in km
          double vAni =  freqValues[k];  // anisotropic velocity

          dt2 = dz * dz;
          dt3 = d0 / vAni;
          ddist = Math.sqrt(dt2 + dt3 * dt3);

          t = ddist + 0.001 * (point1.travelTime + point2.travelTime);

          for(int l = 0; l < count; ++l)
          {
            ofs = (float) Math.abs(t - (0.001 * l * dt));

            // Damped cosine pulse with random noise
            ADT = (float) (Math.cos(ofs / 0.007f) * Math.exp(-ofs / 0.012f));
            ADL = 3.0f * ADT + 0.5f * (0.5f - (float) Math.random());
            data[l] += ADL;
          }
        }

        ta = point1.spread + point2.spread + d0 / range;
        tq = 0.5 * (point2.velocity + point1.velocity); // average velocity of both points

        // Take the earlier of the two arrival times
        t = Math.min(d0 / tq, ta);

        for(int k = 0; k < count; ++k)
        {
          ofs = (float) Math.abs(t - (0.001 * k * dt));

          ADT = (float) (Math.cos(ofs / 0.007f) * Math.exp(-ofs / 0.012f));
          ADL = 3.0f * ADT;
          data[k] += ADL;
        }

        trace.data().insertArray(data, count);
        trace.data().setSampleInterval(dt);
        trace.data().setFirstSampleCoord(0);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }

    ++ensembleIndex;
    return true;
  }

  @Override
  public double percentDone()
  {
    return 100.0 * ensembleIndex / (0.01 + secondaryPoints.size());
  }

  @Override
  public Ensemble nextEnsemble()
  {
    return outputEnsemble;
  }

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if(editorLayout == null) return;
      for(int i = 0; i < frequencyFields.length; ++i)
      {
        parameters.double_put(STRINGS[53]+ Integer.toString(i),  Tools_Widget.extractDouble(frequencyFields[i], 500, 100, 3000));
        parameters.double_put(STRINGS[3]+ Integer.toString(i),  Tools_Widget.extractDouble(spacingFields[i], 2000, 500, 100000));
      }
      parameters.double_put(STRINGS[52], Tools_Widget.extractDouble(depthStepField, 50, 10, 200));
      parameters.double_put(STRINGS[43], Tools_Widget.extractDouble(minVelocityField, 1000, 800, 3000));
      parameters.double_put(STRINGS[4], Tools_Widget.extractDouble(velocityField, 1500, 1000, 4000));
      parameters.double_put(STRINGS[55], Tools_Widget.extractDouble(thresholdField, 8000, 2000, 20000));
      parameters.double_put(STRINGS[41], Tools_Widget.extractDouble(offsetField, 2000, 4000, 5000));
      parameters.double_put(STRINGS[34], Tools_Widget.extractDouble(rangeField, 40000, 10000, 100000));
      parameters.double_put(STRINGS[13], Tools_Widget.extractDouble(sampleCountField, 3000, 500, 6000));
      parameters.double_put(STRINGS[45], Tools_Widget.extractDouble(maxOffsetField, 3000, 1000, 10000));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      if(editorLayout == null)
      {
        editorLayout = LinearLayoutWidget.vert(3, null);

        depthStepField = new JTextField(STRINGS[24]);
        minVelocityField = new JTextField(STRINGS[56]);
        velocityField = new JTextField(STRINGS[47]);
        thresholdField = new JTextField(STRINGS[7]);
        offsetField = new JTextField(STRINGS[30]);
        rangeField = new JTextField(STRINGS[39]);
        sampleCountField = new JTextField(STRINGS[37]);
        maxOffsetField = new JTextField(STRINGS[0]);
        frequencyFields = new JTextField[5];
        spacingFields = new JTextField[5];

        int ix = 0;
        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, STRINGS[2], 0);
        grid.addSimple(ix++, new JLabel(STRINGS[50]), rangeField);
        grid.addSimple(ix++, new JLabel(STRINGS[36]), depthStepField);
        grid.addSimple(ix++, new JLabel(STRINGS[21]), minVelocityField);
        grid.addSimple(ix++, new JLabel(STRINGS[32]), velocityField);
        grid.addSimple(ix++, new JLabel(STRINGS[1]), thresholdField);
        grid.addSimple(ix++, new JLabel(STRINGS[19]), offsetField);
        grid.addSimple(ix++, new JLabel(STRINGS[49]), sampleCountField);
        grid.addSimple(ix++, new JLabel(STRINGS[29]), maxOffsetField);

        grid = editorLayout.createGridLayoutWidget(3, STRINGS[23], 0);
        for(int i = 0; i < frequencyFields.length; ++i)
        {
          frequencyFields[i] = new JTextField( Integer.toString( 500 + (i * 500)) );
          spacingFields[i] = new JTextField( Integer.toString(2000 + (i * 200)) );
          grid.addSimple(i, new JLabel(STRINGS[10]), frequencyFields[i], spacingFields[i]);
        }

        editorLayout.addStretch(10);
        getParametersFromWidget();
      }

      return editorLayout;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  protected void work(Ensemble ens) throws Exception
  {
    try
    {
      inputEnsemble = ens;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }

  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int index) throws Exception
  {
    switch(index)
    {
    case 0:
      return(inputEnsemble != null);
    default:
      break;
    }
    return false;
  }

  public String outputName(int index) throws Exception
  {
    switch(index)
    {
    case 0:
      return STRINGS[33];
    default:
      break;
    }
    return STRINGS[51];
  }

  @Override
  public Ensemble output(int index) throws Exception
  {
    switch(index)
    {
    case 0:
      return inputEnsemble;
    default:
      break;
    }
    return null;
  }
}
