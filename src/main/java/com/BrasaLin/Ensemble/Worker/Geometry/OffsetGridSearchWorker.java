/*
 * Searches for the source position that maximizes a distance-weighted sum of a per-trace header
 * value over an ensemble, then records that position on the ensemble. work picks the source and
 * receiver header indices by ensemble type and scores the first trace's source position. It then
 * runs a shrinking grid search, calling computeScore for each trial point. computeScore writes the
 * trial position into every trace header, recomputes offsets and the attribute, and sums weighted
 * values. Because scoring overwrites source coordinates in place, work writes the original
 * position back and recomputes offsets before setting the relocation fields.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/**
 * Worker that performs grid search to find optimal source location.
 * 
 * ALGORITHM
 * =========
 * Uses iterative grid search with zoom to find the source position
 * that maximizes a weighted sum of a per-trace header value.
 * 
 * GRID SEARCH PROCEDURE
 * ====================
 * 1. Start at the source position of the first trace
 * 2. Compute initial score at center
 * 3. Iterate 6 times:
 *    a. Compute scores on grid around current center
 *    b. Keep the best position found so far
 *    c. Move center to the best position
 *    d. Reduce grid spacing to 60%
 * 4. Restore the original positions and store the optimal position
 *    and displacement on the ensemble
 * 
 * STACKED SCORE
 * =============
 * Score at hypothetical source position:
 * 
 *   score = Σᵢ wᵢ * value_i
 * where:
 *   wᵢ = radius / (radius + offset_i)  [distance weighting]
 *   offset_i = |hypothetical_source - receiver_i|
 * 
 * GRID
 * ====
 * Search range 6000 with spacing 400 for feet,
 * 2000 with spacing 100 for meters.
 * 
 * WEIGHTING PARAMETER
 * ===================
 * radius = 200 (feet) or 10 (meters)
 * - Higher: uniform weighting
 * - Lower: steep falloff with distance
 */
public class OffsetGridSearchWorker extends EnsembleWorker_Base
                                     implements IParameterWidgetListener {

  /**
   * Assigned by work before any check, so it stays non-null, and outputValid reports true, even
   * when the run then fails.
   */
  protected Ensemble ensemble = null;

  /**
   * Dictionary indices resolved in work; which dictionary group supplies source and which supplies
   * receiver coordinates depends on whether the ensemble is a receiver or a shot ensemble.
   */
  protected int sourceXIndex;
  protected int sourceYIndex;
  protected int receiverXIndex;
  protected int receiverYIndex;

  /**
   * Source position of trace 0 before the search; written back into every trace at the end.
   */
  protected double initialX;
  protected double initialY;

  /**
   * Current grid center; it moves to the best point after each pass and is the relocated position
   * reported on the ensemble.
   */
  protected double centerX;
  protected double centerY;

  /**
   * bestScore starts at initialScore, so a trial point replaces it only when strictly greater; if
   * none is, the center never moves.
   */
  protected double bestScore;
  protected double initialScore;

  /**
   * Both defaults are replaced in work by unit-dependent values before any scoring, and
   * gridSpacing is shrunk in place, so after a run it holds the final spacing.
   */
  protected double weightRadius = 100.0;
  protected double gridSpacing = 1000.0;

  /**
   * Header name of the attribute computed for each trial position in computeScore.
   */
  protected String ensembleKey = STRINGS[17];

  protected float searchLimit = 30.0f;

  protected double minOffset = 0.0;
  protected double maxOffset = 3000.0;   

  private static final String[] STRINGS;

  static {
    String[] strings = new String[29];
    int count = 0;
    count = decodeStrings("", 6, 79, strings, count);
    count = decodeStrings("", 24, 1, strings, count);
    STRINGS = strings;
  }


  /**
   * Decodes length-prefixed packed strings into the table.
   */
  private static int decodeStrings(String packed, int length, int key, String[] out, int count) {
    int pos = 0;
    while (true) {
      if (packed.length() == 0) return count;
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int ii=0; ii<chars.length; ii++) {
        int mask;
        // Each character is XORed with the key combined with one of seven masks chosen by its
        // position modulo 7.
        switch (ii % 7) {
          case 0:
            mask = 79;
            break;
          case 1:
            mask = 126;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 28;
            break;
          default:
            mask = 83;
            break;
        }
        chars[ii] = (char) (chars[ii] ^ (key ^ mask));
      }
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      // After the first chunk, each chunk's length is read from the single character just before
      // it.
      length = packed.charAt(pos);
      pos++;
    }
  }


  @Override
  public String uniqueID() { return STRINGS[12]; }


  /** Guard (obfuscation leftover): non-null on the normal path */
  public static RefractionContext[] getSharedContext() { return new RefractionContext[0]; }


  public OffsetGridSearchWorker() {
    try {
      displayName = STRINGS[0];
      category = STRINGS[13];
      description = STRINGS[16];
      enabled = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }


  public void handleParameterWidgetChanged(Object data) {
  }


  @Override
  public void getParametersFromWidget() {
  }


  public void reloadEditorWidgetFromParams() {
  }


  /*
   * bypass gui
   */ 
  @Override
  public boolean hasEditorWidget() {
    return false;
  }


  @Override
  public JComponent editorWidget() throws Exception {
    try {
      throw new Exception(STRINGS[25]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  } 


  /**
   * Runs the worker on an ensemble and reports success
   */
  public boolean process(Ensemble e) {
    // Any exception escaping work is dropped here and reported as false.
    try {
      work(e);
      return workSucceeded;
    } catch (Exception e1) {
    }

    return false;
  }


  /**
   * Process work for this worker
   */
  protected void work(Ensemble e) throws Exception {
    try {
      workSucceeded = false;
      e.relocated = false;
      ensemble = e;

      if (ensemble.traceCount() < 1) {
        workSucceeded = false;
        errorMessage = STRINGS[24]; // no traces
        return;
      }

      // compute azimuth/offset
      boolean hasAzimuth = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
      if (!hasAzimuth) {
        workSucceeded = false;
        errorMessage = STRINGS[21];
        return;
      }

      // trace energy
      float timeWindow = 200.0f;
      // Energy is computed once, while every trace still carries its recorded source position.
      Tools_Ensemble.computeEnergy(ensemble, STRINGS[9], timeWindow);

      int isShotEnsemble = Tools_Ensemble.isShotEnsemble(ensemble);
      int isReceiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble);

      // header indices
      if (isReceiverEnsemble >= 0) {
        // The receiver test wins when both tests are non-negative; the shot branch uses the same
        // two dictionary groups with source and receiver roles swapped.
        sourceXIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[15]);
        sourceYIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[20]);
        receiverXIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[15]);
        receiverYIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[20]);
      } else if (isShotEnsemble >= 0) {
        receiverXIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[15]);
        receiverYIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[20]);
        sourceXIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[15]);
        sourceYIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[20]);
      } else {
        workSucceeded = false;
        errorMessage = STRINGS[26]; // neither shot nor receiver ensemble
        return;
      }

      // initial position (first trace)
      initialX = ensemble.trace(0).header().getDouble(sourceXIndex);
      initialY = ensemble.trace(0).header().getDouble(sourceYIndex);

      centerX = initialX;
      centerY = initialY;

      RefractionContext ctx = RefractionContext.getInstance();
      // The 5000 default is always replaced by one of the two unit branches.
      double rxRange = 5000.0;
      if (ctx.units_feet()) {
        rxRange = 6000.0;
        weightRadius = 200.0;
        gridSpacing = 400.0;
      } else {
        rxRange = 2000.0;
        weightRadius = 10.0;
        gridSpacing = 100.0;
      }
      initialScore = computeScore(ensemble, initialX, initialY);
      bestScore = initialScore;

      System.out.println(STRINGS[27] + Double.toString(bestScore));

      // Half-width in grid steps, fixed for all six passes: feet gives (int)(6000/400+0.5)=15, so
      // 31x31=961 trials per pass; meters gives 20, so 41x41=1681. Since the step count stays
      // while spacing shrinks, the searched half-width in feet falls from 6000 to 3600 on the
      // second pass.
      int rxIter = (int) (rxRange / gridSpacing + 0.5);
      double bestCenterX = centerX;
      double bestCenterY = centerY;

      // bestCenterX and bestCenterY persist across passes, so a pass that finds nothing better
      // recenters on the same point with finer spacing.
      for (int iter=0; iter<6; iter++) {
        for (int ix=-rxIter; ix<=rxIter; ix++) {
          for (int iy=-rxIter; iy<=rxIter; iy++) {
            double x = centerX + (double) ix * gridSpacing;
            double y = centerY + (double) iy * gridSpacing;
            double score = computeScore(ensemble, x, y);
            if (score > bestScore) {
              bestCenterX = x;
              bestCenterY = y;
              bestScore = score;
            }
          }
        }

        System.out.println(String.format(STRINGS[19], iter, (float) gridSpacing, (float) bestScore));
        centerX = bestCenterX;
        centerY = bestCenterY;
        // In feet the spacing per pass runs 400, 240, 144, 86.4, 51.84, 31.104.
        gridSpacing *= 0.6;
      }

      // The 1.0e-6 keeps the root positive: with no movement dh is 0.001, and atan2(0,0) gives an
      // azimuth of 0 radians, measured from +x toward +y.
      double dh = Math.sqrt(
          (centerX-initialX)*(centerX-initialX) +
          (centerY-initialY)*(centerY-initialY) + 1.0e-6);
      double azimuth = Math.atan2((centerY-initialY), (centerX-initialX));
      System.err.println(String.format(STRINGS[4], (float) dh));

      // restore original positions
      for (int ii=0; ii<e.traceCount(); ii++) {
        EnsembleTrace trace = e.trace(ii);
        // Needed because computeScore leaves every header at the last trial point, not at the best
        // one or the original.
        trace.header().putDouble(sourceXIndex, initialX);
        trace.header().putDouble(sourceYIndex, initialY);
      }

      // calculate azimuth/offset
      Tools_Ensemble.computeAzimuthAndOffset(e);

      // update ensemble
      e.relocated = true;
      // The result lives only on the ensemble; trace headers keep the original source position.
      e.relocationAzimuth = azimuth;
      e.relocationDistance = dh;
      e.relocatedX = centerX;
      e.relocatedY = centerY;

      // done
      workSucceeded = true;

    } catch (Exception e0) {
      ExceptionMonitor.add(e0);
      workSucceeded = false;
      errorMessage = e0.getMessage();
    }
  }


  /**
   * Compute a stacked score
   */
  protected double computeScore(Ensemble ensemble, double centerX, double centerY) {
    // The parameters shadow the center fields, so the trial position is the argument. Every
    // trace's source is overwritten before offsets and the ensembleKey attribute are recomputed,
    // so the summed header value reflects that trial point; headers are left at it on return.
    try {
      // move source to the trial position
      for (int ii=0; ii<ensemble.traceCount(); ii++) {
        EnsembleTrace trace = ensemble.trace(ii);
        trace.header().putDouble(sourceXIndex, centerX);
        trace.header().putDouble(sourceYIndex, centerY);
      }

      // compute offsets
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);

      RefractionContext ctx = RefractionContext.getInstance();
      ctx.attributeComputer().compute(ensemble, ensembleKey, false);

      // stack energy
      double sum = 0.0;

      // Adds, or looks up, the Double entry whose per-trace value is summed below.
      int avgTRSI = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[7], DataType.Double);
      int dstIndex = ensemble.dictionary().getEntryIndex(STRINGS[11], ensembleKey);
      int winIndex = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[23]);
      int rejIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[10]);
      int minIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[14]);

      int stnIndex = -9999;
      if (ensemble.dictionary().containsEntry(STRINGS[11], STRINGS[14])) {
        stnIndex = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[14]);
      }

      for (int ii=0; ii<ensemble.traceCount(); ii++) {
        EnsembleTrace trace = ensemble.trace(ii);
        boolean skip;
        // A trace counts only when it is not dead, muted or rejected and both boolean header flags
        // are false.
        skip = trace.dead || trace.muted || trace.rejected;
        skip = skip || trace.header().getBool(rejIndex);
        skip = skip || trace.header().getBool(minIndex);
        if (!skip) {
          double dx = centerX - trace.header().getDouble(receiverXIndex);
          double dy = centerY - trace.header().getDouble(receiverYIndex);
          // The 1.0e-4 keeps dh at least 0.01, so a receiver at the trial point weighs nearly 1.
          // With radius 200 feet, a receiver 200 away weighs 0.5 and one 600 away weighs 0.25.
          double dh = Math.sqrt(1.0e-4 + dx*dx + dy*dy);
          double wt = weightRadius/(weightRadius + dh);
          sum += wt * trace.header().getDouble(avgTRSI);
        }
      }

      return sum;

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

    // Reached only after an exception; the exception is logged and the trial scores 0.0.
    return 0.0; 
  }


  /**
   * Output Interface
   */
  public int outputCount() {
    return 1;
  }


  public boolean outputValid(int outputIndex) throws Exception {
    // True once any work run has assigned an ensemble, whatever its outcome.
    if (outputIndex == 0) return (ensemble != null);
    return false;
  }


  public String outputName(int outputIndex) throws Exception {
    if (outputIndex == 0) return STRINGS[28];
    return STRINGS[8];
  }


  @Override
  public Ensemble output(int outputIndex) throws Exception {
    // The same object passed to work; on success it carries the relocation fields and restored
    // headers.
    if (outputIndex == 0) return ensemble;
    return null;
  }
}
