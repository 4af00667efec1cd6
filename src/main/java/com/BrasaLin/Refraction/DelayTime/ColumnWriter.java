package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.HeaderKeys;
import com.BrasaLin.Refraction.RefractionContext;

public class ColumnWriter
  {
  // fields
  protected static ColumnWriter instance;
  protected double[] weightedSums;
  protected double[] weights;
  protected float robustScale;
  protected HeaderKeys headerKeys;
  //
  private static final String[] lookupStrings;
  
  // static initializer: decode lookup strings
  static
    {
    String[] stringBuffer = new String[14];
    int count = 0;
    String constantBuffer = "";
    int bufferLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;

    outer:
    while (true)
      {
      int salt = 19;
      position++;
      if (bufferLength == 0) { lookupStrings = stringBuffer; instance = null; break outer; }
      String chunk = constantBuffer.substring(position, position + chunkLength);
      int stage = -1;

      while (true)
        {
        char[] chars = chunk.toCharArray();

        for (int k = 0; k < chars.length; k++)
          {
          int key;

          switch (k % 7)
            {
            case 0:
              key = 27;
              break;
            case 1:
              key = 68;
              break;
            case 2:
              key = 41;
              break;
            case 3:
              key = 5;
              break;
            case 4:
              key = 101;
              break;
            case 5:
              key = 53;
              break;
            default:
              key = 122;
              break;
            }

          chars[k] = (char) (chars[k] ^ (salt ^ key));
          }

        String decoded = new String(chars).intern();

        switch (stage)
          {
          case 0:
            stringBuffer[count++] = decoded;

            if ((position += chunkLength) < bufferLength)
              {
              chunkLength = constantBuffer.charAt(position);
              break;
              }

            lookupStrings = stringBuffer;
            instance = null;
            break outer;
          default:
            stringBuffer[count++] = decoded;

            if ((position += chunkLength) < bufferLength)
              {
              chunkLength = constantBuffer.charAt(position);
              continue outer;
              }

            // switch to the second segment
            constantBuffer = "";
            bufferLength = "".length();
            chunkLength = '\b';
            position = -1;
            break;
          }

        salt = 1;
        position++;
        chunk = constantBuffer.substring(position, position + chunkLength);
        stage = 0;
        }
      }
    }
  
  // constructor: singleton
  protected ColumnWriter()
    {
    weightedSums = new double[10];
    weights = new double[10];
    robustScale = 50.0F;
    headerKeys = new HeaderKeys();
    }

  // method
  public static ColumnWriter getInstance()
    {
    ColumnWriter returnCode = null;

    // singleton pattern
    try
      {
      if (instance == null)
        // member
        instance = new ColumnWriter();
      
      returnCode = instance;
      }
    catch (Exception x)
      {
      ExceptionMonitor.add(x);
      }

    return returnCode;
    }

  protected void applyReceiverDelays(boolean optimize, Ensemble ensemble)
    {
    try
      {
      // get context
      RefractionContext refractionContext = RefractionContext.getInstance();
      DelayTimeContext delayTimeContext = refractionContext.getDelayTimeContext();

      // constants: modeling parameters
      int maximumIterations = 6;

      boolean notConverged = true;
      int iteration = 0;

      // reset predicted coordinates
      Ensemble.PredictedCoordinates predictedCoordinates = ensemble.predictedCoordinates();
      predictedCoordinates.valid = false;
      predictedCoordinates.station = Tools_Ensemble.isReceiverEnsemble(ensemble);

      // repeat until the nudge converges or terminate when maximum iteration reached
      while (notConverged && iteration < maximumIterations)
        {
        // prepare columns on the first pass, or on every pass if requested
        if (iteration == 0 || refractionContext.alwaysPrepare)
          delayTimeContext.getColumns().prepare(ensemble);

        // compute weighted receiver statics
        computeWeightedStatics(ensemble, false, true);

        // compute geometry errors
        boolean storeWeighted = iteration == 0;
        computeGeometryErrors(ensemble, storeWeighted);

        // compute optimal receiver station nudge vector from computed errors
        double sumX = 0.0D;
        double sumY = 0.0D;
        double count = 1.0E-20D;
        for (int i = 0; i < ensemble.traceCount(); i++)
          {
          EnsembleTrace trace = ensemble.trace(i);
          EnsembleTrace.GeometryError geometryError = trace.geometryErrorData();

          // skip error calculation for trace that does not represent a valid fold
          boolean traceOkay = trace.traceOkay();

          if (traceOkay == false || geometryError.layer < 1)
            continue;

          // update receiver
          count += 1.0D;
          sumX += geometryError.receiverErrorX;
          sumY += geometryError.receiverErrorY;
          }
        predictedCoordinates.valid = count > 0.5D;
        //
        // compute the average nudge
        double nudgeX = sumX / count;
        double nudgeY = sumY / count;
        //
        // check convergence
        double nudgeLength = Math.sqrt(nudgeX * nudgeX + nudgeY * nudgeY);
        notConverged = nudgeLength > 0.5D;
        //
        // extend *all* geometry errors by a single constant value 
        for (int i = 0; i < ensemble.traceCount(); i++)
          {
          EnsembleTrace.GeometryError geometryError = ensemble.trace(i).geometryErrorData();

          geometryError.receiverX += nudgeX;
          geometryError.receiverY += nudgeY;
          }

        // next iteration
        iteration++;
        }

      // get/set root of nudge vector
      EnsembleTrace.GeometryError geometryError = ensemble.trace(0).geometryErrorData();

      // get/set node positions
      predictedCoordinates.x = ensemble.trace(0).header().getDouble(headerKeys.receiverX);
      predictedCoordinates.y = ensemble.trace(0).header().getDouble(headerKeys.receiverY);

      // calculate error from predicted location to current location in terms of nudge vector
      predictedCoordinates.deltaX = geometryError.receiverX - predictedCoordinates.x;
      predictedCoordinates.deltaY = geometryError.receiverY - predictedCoordinates.y;

      // write receiver nudge vector if requested
      if (optimize && predictedCoordinates.valid)
        {
        // get correction parameters
        Table_Abstract receiverTable = refractionContext.receiverTable();

        // nudge receiver
        double nudgDistance = Math.sqrt(predictedCoordinates.deltaX * predictedCoordinates.deltaX + predictedCoordinates.deltaY * predictedCoordinates.deltaY + 0.01D);
        //
        // compute azimuth
        double nudgAzimuth = Math.atan2(predictedCoordinates.deltaY, predictedCoordinates.deltaX);

        // add new values
        refractionContext.getDatabase().setDoubleValue(lookupStrings[10], lookupStrings[13], 0.0D);
        refractionContext.getDatabase().setDoubleValue(lookupStrings[12], lookupStrings[3], 0.0D);
        refractionContext.getDatabase().setDoubleWhere(lookupStrings[12], lookupStrings[8], predictedCoordinates.station, nudgDistance);
        refractionContext.getDatabase().setDoubleWhere(lookupStrings[12], lookupStrings[9], predictedCoordinates.station, nudgAzimuth);

        // append columns
        if (receiverTable.column_exists(lookupStrings[8]) == false)
          receiverTable.column_append(lookupStrings[8], DataType.Double);

        if (receiverTable.column_exists(lookupStrings[9]) == false)
          receiverTable.column_append(lookupStrings[9], DataType.Double);

        // write
        int offsetColumn = receiverTable.column_indexOfColumn(lookupStrings[8]);
        //
        int azimuthColumn = receiverTable.column_indexOfColumn(lookupStrings[9]);
        //
        int row = refractionContext.getReceiverMap().get(predictedCoordinates.station);
        //
        receiverTable.putDouble(row, azimuthColumn, nudgAzimuth);
        receiverTable.putDouble(row, offsetColumn, nudgDistance);
        }
      }
    catch (Exception x)
      {
      // log exception to event monitor
      ExceptionMonitor.add(x);
      }
    
    return;
    }

  protected void applyShotDelays(boolean optimize, Ensemble ensemble)
    {
    try
      {
      // get context
      RefractionContext refractionContext = RefractionContext.getInstance();
      DelayTimeContext delayTimeContext = refractionContext.getDelayTimeContext();

      // constants: modeling parameters
      int maximumIterations = 6;

      boolean notConverged = true;
      int iteration = 0;

      // reset predicted coordinates
      Ensemble.PredictedCoordinates predictedCoordinates = ensemble.predictedCoordinates();
      predictedCoordinates.valid = false;
      predictedCoordinates.station = Tools_Ensemble.isShotEnsemble(ensemble);

      // repeat until the nudge converges or terminate when maximum iteration reached
      while (notConverged && iteration < maximumIterations)
        {
        // prepare columns on the first pass, or on every pass if requested
        if (iteration == 0 || refractionContext.alwaysPrepare)
          delayTimeContext.getColumns().prepare(ensemble);

        // compute weighted shot statics
        computeWeightedStatics(ensemble, true, false);

        // compute geometry errors
        boolean storeWeighted = iteration == 0;
        computeGeometryErrors(ensemble, storeWeighted);

        // compute optimal shot station nudge vector from computed errors
        double sumX = 0.0D;
        double sumY = 0.0D;
        double count = 1.0E-20D;
        for (int i = 0; i < ensemble.traceCount(); i++)
          {
          EnsembleTrace trace = ensemble.trace(i);
          EnsembleTrace.GeometryError geometryError = trace.geometryErrorData();

          // skip error calculation for trace that does not represent a valid fold
          boolean traceOkay = trace.traceOkay();

          if (traceOkay == false || geometryError.layer < 1)
            continue;

          // update shot
          count += 1.0D;
          sumX += geometryError.shotErrorX;
          sumY += geometryError.shotErrorY;
          }
        predictedCoordinates.valid = count > 0.5D;
        //
        // compute the average nudge
        double nudgeX = sumX / count;
        double nudgeY = sumY / count;
        //
        // check convergence
        double nudgeLength = Math.sqrt(nudgeX * nudgeX + nudgeY * nudgeY);
        notConverged = nudgeLength > 0.5D;
        //
        // extend *all* geometry errors by a single constant value 
        for (int i = 0; i < ensemble.traceCount(); i++)
          {
          EnsembleTrace.GeometryError geometryError = ensemble.trace(i).geometryErrorData();

          geometryError.shotX += nudgeX;
          geometryError.shotY += nudgeY;
          }

        // next iteration
        iteration++;
        }

      // get/set root of nudge vector
      EnsembleTrace.GeometryError geometryError = ensemble.trace(0).geometryErrorData();

      // get/set node positions
      predictedCoordinates.x = ensemble.trace(0).header().getDouble(headerKeys.shotX);
      predictedCoordinates.y = ensemble.trace(0).header().getDouble(headerKeys.shotY);

      // calculate error from predicted location to current location in terms of nudge vector
      predictedCoordinates.deltaX = geometryError.shotX - predictedCoordinates.x;
      predictedCoordinates.deltaY = geometryError.shotY - predictedCoordinates.y;

      // write shot nudge vector if requested
      if (optimize && predictedCoordinates.valid)
        {
        // get correction parameters
        Table_Abstract shotTable = refractionContext.shotTable();

        // nudge shot
        double nudgDistance = Math.sqrt(predictedCoordinates.deltaX * predictedCoordinates.deltaX + predictedCoordinates.deltaY * predictedCoordinates.deltaY + 0.01D);
        //
        // compute azimuth
        double nudgAzimuth = Math.atan2(predictedCoordinates.deltaY, predictedCoordinates.deltaX);

        // add new values
        refractionContext.getDatabase().setDoubleValue(lookupStrings[2], lookupStrings[8], 0.0D);
        refractionContext.getDatabase().setDoubleValue(lookupStrings[2], lookupStrings[9], 0.0D);
        refractionContext.getDatabase().setDoubleWhere(lookupStrings[2], lookupStrings[8], predictedCoordinates.station, nudgDistance);
        refractionContext.getDatabase().setDoubleWhere(lookupStrings[2], lookupStrings[9], predictedCoordinates.station, nudgAzimuth);

        // append columns
        if (shotTable.column_exists(lookupStrings[8]) == false)
          shotTable.column_append(lookupStrings[8], DataType.Double);

        if (shotTable.column_exists(lookupStrings[9]) == false)
          shotTable.column_append(lookupStrings[9], DataType.Double);

        // write
        int offsetColumn = shotTable.column_indexOfColumn(lookupStrings[8]);
        //
        int azimuthColumn = shotTable.column_indexOfColumn(lookupStrings[9]);
        //
        int row = refractionContext.getShotMap().get(predictedCoordinates.station);
        //
        shotTable.putDouble(row, azimuthColumn, nudgAzimuth);
        shotTable.putDouble(row, offsetColumn, nudgDistance);
        }
      }
    catch (Exception x)
      {
      // log exception to event monitor
      ExceptionMonitor.add(x);
      }
    
    return;
    }

  public void calculateDelayTimes(boolean isWriting, Ensemble ensemble, String fileIdentifier)
    {
    try
      {
      // initialize
      long startTime = System.currentTimeMillis();

      // prepare indices
      headerKeys.update(ensemble);

      // validate entry
      if (ensemble.dictionary().containsEntry(lookupStrings[1], fileIdentifier) == false)
        return;
      
      // assume it's there...we just checked
      headerKeys.pickTime = ensemble.dictionary().getEntryIndex(lookupStrings[1], fileIdentifier);

      // load errors
      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        // get references
        EnsembleTrace trace = ensemble.trace(i);
        Column_Abstract header = trace.header();
        EnsembleTrace.GeometryError geometryErrorBuffer = trace.geometryErrorData();
        
        // initialize
        geometryErrorBuffer.clear();

        // populate geometry instance for error computation
        geometryErrorBuffer.shotX = header.getDouble(headerKeys.shotX);
        geometryErrorBuffer.shotY = header.getDouble(headerKeys.shotY);
        geometryErrorBuffer.receiverX = header.getDouble(headerKeys.receiverX);
        geometryErrorBuffer.receiverY = header.getDouble(headerKeys.receiverY);
        geometryErrorBuffer.pickTime = header.getFloat(headerKeys.pickTime);

        // load shot and receiver station static terms
        for (int layer = 0; layer < 10; layer++)
          {
          // store
          if (headerKeys.receiverStatics[layer] >= 0)
            geometryErrorBuffer.receiverStatics[layer] = header.getFloat(headerKeys.receiverStatics[layer]);
          else
            geometryErrorBuffer.receiverStatics[layer] = 0.0F;

          if (headerKeys.shotStatics[layer] >= 0)
            geometryErrorBuffer.shotStatics[layer] = header.getFloat(headerKeys.shotStatics[layer]);
          else
            geometryErrorBuffer.shotStatics[layer] = 0.0F;
          }

        geometryErrorBuffer.prepOffAz();
        }

      // validate boolean control instances
      if (Tools_Ensemble.isShotEnsemble(ensemble) >= 1)
        {
        // shift statics
        applyShotDelays(isWriting, ensemble);
        }

      // validate boolean control instances
      if (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
        {
        // shift statics
        applyReceiverDelays(isWriting, ensemble);
        }

      // profile
      long elapsedTime = System.currentTimeMillis() - startTime;
      }
    catch (Exception x)
      {
      // log exception to event monitor
      ExceptionMonitor.add(x);
      }
    
    return;
    }

  protected int computeGeometryErrors(Ensemble ensemble, boolean replaceWeightedStatics)
    {
    try
      {
      // get context
      RefractionContext refractionContext = RefractionContext.getInstance();
      DelayTimeContext delayTimeContext = refractionContext.getDelayTimeContext();

      int result = 0;
      
      // check input
      if (ensemble == null)
        // operation aborted
        return result;
      
      // validate columns
      if (delayTimeContext.getColumns().size() < 1)
        // operation aborted
        return result;

      // initialize
      DelayModeKind.getInstance().apply(ensemble);
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int traceScaleKey = dictionary.getEntryIndex(lookupStrings[2], lookupStrings[4]);
      
      // initialize
      DelayKindSetting.getInstance().apply(ensemble);
      int anchorKey = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[6]);

      // initialize indices
      ensemble.prepDelayTimeAnalysisIndices();

      // model each trace in the ensemble
      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        EnsembleTrace trace = ensemble.trace(i);
        Column_Abstract header = trace.header();
        EnsembleTrace.GeometryError geometryError = trace.geometryErrorData();

        // initialize
        geometryError.clear();

        if (replaceWeightedStatics)
          {
          // initialize
          geometryError.firstShotErrorX = 0.0D;
          geometryError.firstShotErrorY = 0.0D;
          geometryError.firstReceiverErrorX = 0.0D;
          geometryError.firstReceiverErrorY = 0.0D;
          }

        // validate optimization control flag
        int shotStationIndex = geometryError.layer;
        float byteCode = geometryError.pickTime;

        if (shotStationIndex < 1 || !(byteCode > 0.1F))
          // skip traces that are not on valid folds or picks are too small
          continue;

        // calculate source-to-receiver offset
        double offsetX = geometryError.shotX;
        double offsetY = geometryError.shotY;
        double xOffset = geometryError.receiverX - offsetX;
        double yOffset = geometryError.receiverY - offsetY;
        float delayTimeLocal = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset + 1.0E-40D);

        // validate trace header key
        //   ! assert key defined otherwise error
        float baseVelocity = header.getFloat(ensemble.receiverVelocityKeys[shotStationIndex]);

        // validate trace header key
        //   ! assert key defined otherwise error
        float downVelocity = header.getFloat(ensemble.shotVelocityKeys[shotStationIndex]);

        // calculate reference model times
        float averageVelocity = 0.5F * (baseVelocity + downVelocity);
        float headerTime = 1000.0F * delayTimeLocal / averageVelocity;

        // model
        float modelStaticSrc = geometryError.shotStatics[shotStationIndex];
        float modelStaticRcv = geometryError.receiverStatics[shotStationIndex];
        
        float scaleAtTrace = ensemble.trace(i).header().getFloat(traceScaleKey);
        float scaleAtAnchor = ensemble.trace(i).header().getFloat(anchorKey);

        // add header terms
        byteCode = byteCode + scaleAtTrace + scaleAtAnchor;

        // model pick
        float residualError = byteCode - (headerTime + modelStaticSrc + modelStaticRcv);

        // convert model error to nudge components
        float azimuthLocal = header.getFloat(headerKeys.azimuth);

        double shotScale = 0.001D * residualError * downVelocity;
        geometryError.shotErrorX = 0.0D - shotScale * Math.cos(azimuthLocal);
        geometryError.shotErrorY = 0.0D - shotScale * Math.sin(azimuthLocal);

        double receiverScale = 0.001D * residualError * baseVelocity;
        geometryError.receiverErrorX = receiverScale * Math.cos(azimuthLocal);
        geometryError.receiverErrorY = receiverScale * Math.sin(azimuthLocal);

        // capture paired terms
        if (replaceWeightedStatics)
          {
          // store
          geometryError.firstShotErrorX = geometryError.shotErrorX;
          geometryError.firstShotErrorY = geometryError.shotErrorY;
          geometryError.firstReceiverErrorX = geometryError.receiverErrorX;
          geometryError.firstReceiverErrorY = geometryError.receiverErrorY;
          }

        // operation successful
        result++;
        }

      return result;
      }
    catch (Exception x)
      {
      // log exception to event monitor
      ExceptionMonitor.add(x);
      return 0;
      }
    }

  protected int computeWeightedStatics(Ensemble ensemble, boolean prepShot, boolean writeStatics)
    {
    try
      {
      if (prepShot)
        writeStatics = false;

      // get context
      RefractionContext refractionContext = RefractionContext.getInstance();
      DelayTimeContext delayTimeContext = refractionContext.getDelayTimeContext();

      int result = 0;
      
      // check input
      if (ensemble == null)
        // operation aborted
        return result;
      
      // validate columns
      if (delayTimeContext.getColumns().size() < 1)
        // operation aborted
        return result;

      // initialize
      for (int i = 0; i < weightedSums.length; i++)
        {
        // local variables: reset
        weightedSums[i] = 0.0D;
        weights[i] = 1.0E-40D;
        }
      
      // initialize
      DelayModeKind.getInstance().apply(ensemble);
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int recvElevationKey = dictionary.getEntryIndex(lookupStrings[0], lookupStrings[7]);
      
      // initialize
      DelayKindSetting.getInstance().apply(ensemble);
      int shotFoldsKey = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[5]);

      // initialize indices
      ensemble.prepDelayTimeAnalysisIndices();

      // model each trace in the ensemble
      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        // get references
        EnsembleTrace.GeometryError geometryError = ensemble.trace(i).geometryErrorData();
        Column_Abstract header = ensemble.trace(i).header();
        
        // validate optimization control flag
        int shotIndex = geometryError.layer;
        float shotElevation = geometryError.pickTime;

        if (shotIndex < 1 || !(shotElevation > 0.1F))
          // skip traces that are not on valid folds or picks are too small
          continue;

        // calculate source-to-receiver offset
        double offsetX = geometryError.shotX;
        double offsetY = geometryError.shotY;
        double xOffset = geometryError.receiverX - offsetX;
        double yOffset = geometryError.receiverY - offsetY;
        float delayTimeLocal = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset + 1.0E-40D);

        // validate trace header key
        //   ! assert key defined otherwise error
        float baseVelocity = header.getFloat(ensemble.receiverVelocityKeys[shotIndex]);

        // validate trace header key
        //   ! assert key defined otherwise error
        float downVelocity = header.getFloat(ensemble.shotVelocityKeys[shotIndex]);

        // compute mean traveltime
        float refractionVelocity = 0.5F * (baseVelocity + downVelocity);
        float meanSlowness = 1000.0F * delayTimeLocal / refractionVelocity;

        float pseudoStaticSrc = geometryError.shotStatics[shotIndex];
        float pseudoStaticRcv = geometryError.receiverStatics[shotIndex];

        float shotFolds = ensemble.trace(i).header().getFloat(shotFoldsKey);
        //
        float recvElevation = ensemble.trace(i).header().getFloat(recvElevationKey);

        // add header terms
        shotElevation = shotElevation + recvElevation + shotFolds;

        // model
        float residualError = shotElevation - (meanSlowness + pseudoStaticSrc + pseudoStaticRcv);

        // robust weight from normalized residual
        float residualNorm = Math.abs(residualError) / robustScale;
        double robustWeight = 1.0D / (1.0D + residualNorm * residualNorm);

        float residualNoise = 0.0F;

        if (prepShot)
          // shot: remove receiver term
          residualNoise = shotElevation - meanSlowness - pseudoStaticRcv;
        else
          // receiver: remove shot term
          residualNoise = shotElevation - meanSlowness - pseudoStaticSrc;
        
        residualNoise = Math.max(residualNoise, 0.0F);
        
        weightedSums[shotIndex] = weightedSums[shotIndex] + residualNoise * robustWeight;
        weights[shotIndex] = weights[shotIndex] + robustWeight;
        }

      // normalize weighted sum to get final weighted static value
      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        // retrieve geometry buffer
        EnsembleTrace.GeometryError geometryError = ensemble.trace(i).geometryErrorData();

        if (prepShot)
          for (int layer = 0; layer < weightedSums.length; layer++)
            {
            // store
            geometryError.shotStatics[layer] = (float) (weightedSums[layer] / weights[layer]);

            // watch for spurious values
            geometryError.shotStatics[layer] = Math.max(geometryError.shotStatics[layer], 0.0F);
            }
        else
          for (int layer = 0; layer < weightedSums.length; layer++)
            {
            // store
            geometryError.receiverStatics[layer] = (float) (weightedSums[layer] / weights[layer]);

            // watch for spurious values
            geometryError.receiverStatics[layer] = Math.max(geometryError.receiverStatics[layer], 0.0F);
            }
        }

      return result;
      }
    catch (Exception x)
      {
      // log exception to event monitor
      ExceptionMonitor.add(x);
      return 0;
      }
    }
  }
