/*
 * Builds per-layer delay-time solutions by sending each trace's corrected pick, minus the expected
 * source and receiver delay times, to DelayTimeContext in scale mode. The pass count comes from
 * the parameters and is clamped to 1..5. Each pass resets every layer, sets the delay and station
 * modes on the station models, and feeds observations from every row that has status 0, a valid
 * layer and a pick in [0.1, 4000). It then solves each layer, optionally scales it and calls
 * finish. A history entry is saved after all passes, and exceptions are reported through the
 * action's error fields.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.History;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeScale
    extends ActionBase {

  public boolean enabled = true;
  public int passes = 1;
  /**
   * When true, each solved layer's values are multiplied by scale.
   */
  public boolean reverse = false;
  public double scale = 2.0;
  public boolean applyFilter = false;
  public double maxTime = 30.0;
  public double timeLimit = 30000.0;
  protected com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel refraction = new com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel();
  
  private static final String[] strings;
    
    // Decodes the masked string table; each block has its own key.
    static
    {
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunkLength = 14;
        int position = -1;
        int key = 97;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            if (length == 0) break;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 110;
                    break;
                default:
                    mask = 13;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length)
            {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            source = "";
            length = source.length();
            chunkLength = 8;
            position = -1;
            key = 46;
        }
        strings = decoded;
    }
  
  public DelayTimeScale()
  {
    requiresData = true;
    actionName = strings[1];
    showProgress = true;
    bufferSize = 512;
    parallel = false;
    updatesDisplay = true;
  }
  
  @Override
  public boolean execute(IProgressMonitor progressMonitor)
  {
    try {
  		RefractionContext refractionContext = RefractionContext.getInstance();
  		TraceTable_Huge traces = this.refraction.traces;
  		DelayTimeContext delayTimes = refractionContext.getDelayTimeContext();
  		// Scale mode is set here, while DelayTimeBinning clears it.
  		delayTimes.setScaleMode(true);

  		// Defaults to 2 and is clamped to 1..5, so 0 becomes 1 and 9 becomes 5.
  		int passes = this.parameters.int_get(strings[0], 2);
  		passes = Math.max(passes, 1);
  		passes = Math.min(passes, 5);
  		
  		double progressCount = 1.0 * passes * traces.rowCount();
  		double progress = 0.0;

  		for (int pass = 1; pass <= passes; pass++) {

  		for (int layer = 1; layer <= this.refraction.layerCount; layer++) {
  		// Resetting at the start of each pass means a layer's solution uses only that pass's
  		// observations.
  		delayTimes.resetLayer(layer);
  		}

  		double averageAbsResidual = 0.0;
  		// Starting just above zero keeps the progress average finite before any row is accepted.
  		double countAverage = 1e-10;

  		DelayModeKind.DelayModeOption mode = refractionContext.getDelayMode();
  		this.refraction.sources.setDelayMode(mode);
  		this.refraction.sources.setStationMode(refractionContext.getDelayKind());
  		this.refraction.receivers.setStationMode(refractionContext.getDelayKind());
  		for (long trace = 0; trace < traces.rowCount(); trace++) {

  		  progress++;
  		float observedTime = traces.getFloat(trace, this.refraction.timeColumn);
  		int layer = traces.getInt(trace, this.refraction.layerColumn);
  		
  		int key = traces.getInt(trace, this.refraction.statusColumn);

  		if (key == 0 && layer >= 1 && layer <= this.refraction.layerCount
  		&& observedTime < 4000.0f && observedTime >= 0.1f) {

  		int stationFIndex = traces.getInt(trace, this.refraction.sourceColumn);
  		int stationGIndex = traces.getInt(trace, this.refraction.receiverColumn);

  		double fStationX = this.refraction.sources.x[stationFIndex];
  		double fStationY = this.refraction.sources.y[stationFIndex];

  		double gStationX = this.refraction.receivers.x[stationGIndex];
  		double gStationY = this.refraction.receivers.y[stationGIndex];

  		// Uses angle 0 with weighting and filtering off, unlike the binning action.
  		float expectedFUpLayerPart = this.refraction.sources.getDelayTime(layer, stationFIndex, 0.0, false,
  		false);
  		expectedFUpLayerPart = Math.max(expectedFUpLayerPart, 0.0F);
  		float expectedGUpLayerPart = this.refraction.receivers.getDelayTime(layer, stationGIndex, 0.0, false,
  		false);
  		expectedGUpLayerPart = Math.max(expectedGUpLayerPart, 0.0F);

  		float fStationUpLayer = this.refraction.sources.upholeTime[stationFIndex][layer];
  		float gStationUpLayer = this.refraction.sources.staticCorrection[stationFIndex][layer];
  		float fLayerUpLayer = this.refraction.receivers.staticCorrection[stationGIndex][layer];
  		// Adds the same three model corrections that DelayTimeBinning adds to its picks.
  		observedTime += (fStationUpLayer + gStationUpLayer + fLayerUpLayer);

  		// The value is signed; it is the pick time left after both expected delays are removed.
  		float absResidual = observedTime - expectedFUpLayerPart - expectedGUpLayerPart;
  		// The returned value is summed and shown as the running average in the progress message.
  		float touchThickness = delayTimes.addObservation(layer, fStationX, fStationY, gStationX,
  		gStationY, absResidual, 0.05F * 1000);

  		countAverage += 1.0;
  		averageAbsResidual += touchThickness;
  		}
  		// Progress is reported at row 0 and every 50000 rows after it.
  		if (trace % 50000 == 0) {
  		String message = String.format(strings[2], new Object[] { Long.valueOf(trace), Long.valueOf(traces.rowCount()), Float.valueOf((float)(averageAbsResidual / countAverage)) });
  		progressMonitor.setMessage_Level2(message);
  		progressMonitor.setPercentDone(100.0 * progress / progressCount);
  		}

  		}
  		
  		for (int layer = 1; layer <= this.refraction.layerCount; layer++) {

  		  // Each layer is solved only after every row of the pass has been added.
  		  delayTimes.solveLayer(layer, 40.0F, 20.0F);
  		  
  	  if (this.reverse)
  	  	delayTimes.getLayerValues(layer, strings[3]).scale(
  		this.scale);

  	    }
  		// finish runs once per pass, after all layers are solved.
  		delayTimes.finish();
  		}
  		
  		History history = refractionContext.getDelayTimeContext().getHistory();
  		history.addWithTime(strings[4]);
  		history.save();
    }
    catch (Exception e) {
  		// Errors are recorded, the message is kept, hasError is set and false is returned.
  		ExceptionMonitor.add(e);
  		this.errorMessage = e.getMessage();
  		this.hasError = true;
  		return false;
    }

    return true;
  }

};
