/*
 * Fills every trace of an input ensemble with synthetic data: low-level random noise plus one
 * decaying cosine wavelet per band, placed at a moveout time computed from each trace's header
 * values and the band's stored parameters. The band parameters come from a lazily built Swing
 * editor of five rows by five fields, copied into the shared parameter map by storeParameters
 * under numeric keys. That map is the only link between editor and work, and work re-reads the
 * fields first. The filled ensemble is then exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.StatsHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base implements ActionListener {
   /**
    * Text table filled once by the static initializer and read by fixed index for labels, keys and
    * names throughout the class.
    */
   private static final String[] strings;
   protected Ensemble ensemble = null;

   protected LinearLayoutWidget layoutWidget = null;
   /**
    * The five field lists each hold one field per band, in band order, so index n in every list
    * belongs to band n.
    */
   protected ArrayList<JTextField> frequencyFields;
   protected ArrayList<JTextField> bandwidthFields;
   protected ArrayList<JTextField> skewFields;
   protected ArrayList<JTextField> phaseFields;
   protected ArrayList<JTextField> dampingFields;
   protected JTextField lengthField;
   protected static final int BAND_COUNT = 5;

   protected StatsHelper statsHelper = new StatsHelper();

   public SyntheticTraceWorker() {
      try {
         // Any exception here is only logged, so the worker is still constructed even if a label
         // lookup fails.
         this.displayName = strings[8];
         this.category = strings[16];
         this.description = strings[17];
         this.enabled = true;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public String uniqueID() {
      String id = strings[2];
      return id;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         // Fires when Enter is pressed in any editor field: stores all values and, with notify
         // true, broadcasts the change.
         this.storeParameters(true);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void getParametersFromWidget() {
      try {
         // Same store as actionPerformed but without the broadcast.
         this.storeParameters(false);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void storeParameters(boolean notify) {
      RefractionContext[] contexts = ModelRegistry.currentContexts();

      try {
         // Fields exist only after editorWidget has run, so before that the stored parameters are
         // left untouched.
         if (this.layoutWidget == null) {
            return;
         }

         this.parameters.double_put(strings[3], Tools_Widget.extractDouble(this.lengthField, 3000.0, 1000.0, 6000.0));
         // Seeds the chain of frequency bounds: each band's fallback and limits are offsets from
         // the frequency just stored for the band before, so band 0 is passed 600 with 510 and
         // 5500.
         double previousFrequency = 500.0;

         for(int band = 0; band < 5; ++band) {
            double frequency = Tools_Widget.extractDouble((JTextField)this.frequencyFields.get(band), previousFrequency + 100.0, previousFrequency + 10.0, previousFrequency + 5000.0);
            double bandwidth = Tools_Widget.extractDouble((JTextField)this.bandwidthFields.get(band), 400.0, 10.0, 5000.0);
            double skew = Tools_Widget.extractDouble((JTextField)this.skewFields.get(band), 0.0, -2.0, 2.0);
            double phase = Tools_Widget.extractDouble((JTextField)this.phaseFields.get(band), 0.0, -360.0, 360.0);
            double damping = Tools_Widget.extractDouble((JTextField)this.dampingFields.get(band), 0.0, 0.0, 20.0);
            // Keys are plain band numbers grouped by five: frequency at 0 to 4, bandwidth at 5 to
            // 9, skew at 10 to 14, phase at 15 to 19 and damping at 20 to 24.
            this.parameters.double_put("" + Integer.toString(band), frequency);
            this.parameters.double_put("" + Integer.toString(BAND_COUNT + band), bandwidth);
            this.parameters.double_put("" + Integer.toString(2 * BAND_COUNT + band), skew);
            this.parameters.double_put("" + Integer.toString(3 * BAND_COUNT + band), phase);
            this.parameters.double_put("" + Integer.toString(4 * BAND_COUNT + band), damping);
            // Carries this band's value forward so the next band's bounds are derived from it.
            previousFrequency = frequency;
            if (contexts != null) {
               return;
            }

            if (contexts != null) {
               break;
            }
         }

         if (notify) {
            this.broadcast(this, strings[12]);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public boolean hasEditorWidget() {
      boolean result = true;
      return result;
   }

   @Override
   public JComponent editorWidget() throws Exception {
      RefractionContext[] contexts = ModelRegistry.currentContexts();

      try {
         // Built only on the first call; later calls return the cached widget, and its fields keep
         // whatever the user typed.
         if (this.layoutWidget == null) {
            this.layoutWidget = LinearLayoutWidget.vert(3, null);
            double length = this.parameters.double_get(strings[3], 3000.0);
            this.lengthField = new JTextField(Double.toString(length));
            this.lengthField.addActionListener(this);
            this.layoutWidget.addHorzPair(new JLabel(strings[5]), 0, this.lengthField, 10);
            this.frequencyFields = new ArrayList();
            this.bandwidthFields = new ArrayList();
            this.skewFields = new ArrayList();
            this.phaseFields = new ArrayList();
            this.dampingFields = new ArrayList();

            for(int band = 0; band < 5; ++band) {
               // Defaults rise per band when no value is stored: band 2 gets frequency 6000 and
               // bandwidth 1100.
               double frequency = this.parameters.double_get("" + Integer.toString(band), (double)(5000 + 500 * band));
               double bandwidth = this.parameters.double_get("" + Integer.toString(BAND_COUNT + band), (double)(500 + 300 * band));
               this.frequencyFields.add(new JTextField(Double.toString(frequency)));
               this.bandwidthFields.add(new JTextField(Double.toString(bandwidth)));
               this.skewFields.add(new JTextField(Double.toString(this.parameters.double_get("" + Integer.toString(2 * BAND_COUNT + band), 0.0))));
               this.phaseFields.add(new JTextField(Double.toString(this.parameters.double_get("" + Integer.toString(3 * BAND_COUNT + band), 0.0))));
               this.dampingFields.add(new JTextField(Double.toString(this.parameters.double_get("" + Integer.toString(4 * BAND_COUNT + band), 0.0))));
               if (contexts != null) {
                  return this.layoutWidget;
               }

               if (contexts != null) {
                  continue;
               }
            }

            GridLayoutWidget grid = this.layoutWidget.createGridLayoutWidget(0, null, 0);
            byte headerRow = 0;
            // Row 0 holds the column labels, so band n goes in grid row n + 1.
            int row = headerRow + 1;
            grid.addSimple(headerRow, new JLabel(strings[14]), new JLabel(strings[9]), new JLabel(strings[4]), new JLabel(strings[0]), new JLabel(strings[18]));

            gridRows: {
               for(int band = 0; band < 5; ++band) {
                  ((JTextField)this.frequencyFields.get(band)).addActionListener(this);
                  ((JTextField)this.bandwidthFields.get(band)).addActionListener(this);
                  ((JTextField)this.skewFields.get(band)).addActionListener(this);
                  ((JTextField)this.phaseFields.get(band)).addActionListener(this);
                  ((JTextField)this.dampingFields.get(band)).addActionListener(this);
                  grid.addSimple(row++, new JComponent[]{(JComponent)this.frequencyFields.get(band), (JComponent)this.bandwidthFields.get(band), (JComponent)this.skewFields.get(band), (JComponent)this.phaseFields.get(band), (JComponent)this.dampingFields.get(band)});
                  if (contexts != null) {
                     break gridRows;
                  }
               }

               this.layoutWidget.addStretch(10);
               Tools_FontChanger.changeSizeOfFont(this.layoutWidget, -2, null, true);
            }

            // Copies the freshly shown field values back into the parameters, passing each through
            // the same extractDouble bounds without broadcasting.
            this.getParametersFromWidget();
         }

         JComponent widget = this.layoutWidget;
         return widget;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   // Non-hyperbolic moveout time in ms; returns 0 when the squared time is not positive.
   protected double resonanceFrequency(double zeroOffsetTimeMs, double offset, double velocity, double eta) {
      // Scales the millisecond time to seconds before squaring: 1000 ms gives 1 s squared.
      double timeSquared0 = 0.000001 * zeroOffsetTimeMs * zeroOffsetTimeMs;
      double offsetSquared = offset * offset;
      double velocitySquared = velocity * velocity;
      RefractionContext[] contexts = ModelRegistry.currentContexts();
      double quarticNumerator = 2.0 * eta * offsetSquared * offsetSquared;
      // The tiny constant keeps the quotient finite when every other term is zero.
      double quarticDenominator = 1.0E-20 + timeSquared0 * velocitySquared + (1.0 + 2.0 * eta) * offsetSquared;
      // With eta 0 the quartic term vanishes and this is plain hyperbolic moveout: time 1000 ms,
      // offset 1000 and velocity 2000 give 1 + 0.25 = 1.25 s squared, returned as about 1118 ms.
      double timeSquared = timeSquared0 + (offsetSquared - quarticNumerator / quarticDenominator) / velocitySquared;
      RefractionContext[] unusedContexts = contexts;
      if (timeSquared > 0.0) {
         return 1000.0 * Math.sqrt(timeSquared);
      } else {
         if (RefractionContext.getInstance() != null) {
         }

         return 0.0;
      }
   }

   protected void work(Ensemble input) throws Exception {
      RefractionContext[] contexts = ModelRegistry.currentContexts();

      try {
         // Stored before the trace-count check, so an empty ensemble still counts as a valid
         // output.
         this.ensemble = input;
         if (input.traceCount() < 1) {
            return;
         }

         // Refreshes the parameters from the editor fields, if any, so a run uses the values
         // currently shown.
         this.storeParameters(false);
         double traceLength = this.parameters.double_get(strings[15], 3000.0);
         double sampleInterval = 4.0;
         // Rounds to the nearest whole sample count: 3000 ms at 4 ms per sample gives 750 samples.
         int sampleCount = (int)(0.5 + traceLength / sampleInterval);
         // One buffer serves every trace; it is refilled with noise at the start of each trace
         // before the wavelets are added.
         float[] samples = new float[sampleCount];
         Random random = new Random();
         int offsetIndex = input.dictionary().getEntryIndex(strings[1], strings[11]);
         int azimuthIndex = input.dictionary().getEntryIndex(strings[7], strings[6]);

         for(int traceIndex = 0; traceIndex < input.traceCount() && contexts == null; ++traceIndex) {
            for(int sample = 0; sample < sampleCount; ++sample) {
               // Uniform noise between -0.2 and 0.2.
               samples[sample] = 0.4F * (0.5F - (float)random.nextDouble());
               if (contexts != null) {
                  break;
               }
            }

            if (contexts != null) {
               break;
            }

            EnsembleTrace trace = input.trace(traceIndex);
            double offset = trace.header().getDouble(offsetIndex);
            double azimuth = trace.header().getDouble(azimuthIndex);

            for(int band = 0; band < 5; ++band) {
               double skew = this.parameters.double_get("" + Integer.toString(2 * BAND_COUNT + band), 0.0);
               // The value stored from the frequency column serves here as the band's velocity,
               // and the bandwidth column as its zero-offset time in milliseconds.
               double velocity = this.parameters.double_get("" + Integer.toString(band), (double)(5000 + 500 * band));
               double arrivalTime = 0.001 * this.parameters.double_get("" + Integer.toString(BAND_COUNT + band), 1000.0);
               double phase = this.parameters.double_get("" + Integer.toString(3 * BAND_COUNT + band), 0.0);
               double damping = this.parameters.double_get("" + Integer.toString(4 * BAND_COUNT + band), 0.0);
               // Only the stored phase is converted from degrees to radians; the header azimuth
               // goes into the cosine and sine as read.
               phase = phase * Math.PI / 180.0;
               // Damping acts as a percentage spread: 10 with velocity 5000 gives fast 5500 and
               // slow 4500.
               double fastVelocity = velocity * (1.0 + 0.01 * damping);
               double slowVelocity = velocity * (1.0 - 0.01 * damping);
               double cosine = Math.cos(phase - azimuth);
               double sine = Math.sin(phase - azimuth);
               // Velocity along the trace azimuth from the elliptical fast/slow velocities.
               velocity = cosine * cosine / (fastVelocity * fastVelocity) + sine * sine / (slowVelocity * slowVelocity);
               // With damping 0 both velocities equal the band velocity, so this yields it back
               // unchanged.
               velocity = 1.0 / Math.sqrt(velocity);
               // Converts to milliseconds for the moveout call, then back to seconds for the
               // sample loop.
               arrivalTime = 0.001 * this.resonanceFrequency(1000.0 * arrivalTime, offset, velocity, skew);
               int sample = 0;
               if (contexts != null) {
                  return;
               }

               for(; sample < sampleCount; ++sample) {
                  // Distance in seconds from the arrival to this sample, whose time is sample
                  // times 0.004.
                  float distance = (float)Math.abs(arrivalTime - sample * 0.001 * sampleInterval);
                  // Peaks at 1 on the arrival and decays on both sides, being symmetric in
                  // distance; it is scaled by 5 so it stands well above the noise.
                  float wavelet = (float)(Math.cos(distance / 0.007F) * Math.exp(0.0 - distance / 0.012F));

                  samples[sample] += 5.0F * wavelet;
                  if (contexts != null) {
                     break;
                  }
               }

               if (contexts != null) {
                  break;
               }
            }

            trace.data().insertArray(samples, sampleCount);
            trace.data().setSampleInterval((float)sampleInterval);
            // Marks the first sample at time zero, matching the sample times used in the wavelet
            // loop.
            trace.data().setFirstSampleCoord(0.0F);
            if (contexts != null) {
               return;
            }
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         // Failures are recorded for the caller instead of being thrown; traces written before the
         // failure keep their new data.
         this.workSucceeded = false;
         this.errorMessage = e.getMessage();
      }

   }

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int index) throws Exception {
      try {
         boolean valid;
         // Only index 0 exists, and it is valid once work has stored an ensemble.
         if (index != 0) {
            valid = false;
            return valid;
         }

         valid = this.ensemble != null;
         return valid;
      } catch (Exception e) {
         throw wrapException(e);
      }
   }

   public String outputName(int index) throws Exception {
      try {
         if (index == 0) {
            // Any index other than 0 falls through to a second name from the table.
            return strings[13];
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      return strings[10];
   }

   @Override
   public Ensemble output(int index) throws Exception {
      try {
         Ensemble result;
         if (index == 0) {
            // Returns the same ensemble object that work filled in place.
            result = this.ensemble;
            return result;
         }

         result = null;
         return result;
      } catch (Exception e) {
         throw wrapException(e);
      }
   }

   public void reloadEditorWidgetFromParams() {
   }

   private static Exception wrapException(Exception e) {
      // Returns its argument unchanged, so callers rethrow the original exception.
      return e;
   }

   // Each block holds length-prefixed XOR-encoded entries; the first entry of a block is 9 chars long.
   private static int decodeBlock(String data, int key, String[] target, int count) {
      int length = data.length();
      char entryLength = '\t';
      int pos = -1;
      while (true) {
         ++pos;
         if (length == 0) return count;
         char[] chars = data.substring(pos, pos + entryLength).toCharArray();
         for (int k = 0; k < chars.length; ++k) {
            int mask;
            switch (k % 7) {
               case 0:
                  mask = 71;
                  break;
               case 1:
                  mask = 65;
                  break;
               case 2:
                  mask = 31;
                  break;
               case 3:
                  mask = 48;
                  break;
               case 4:
                  mask = 93;
                  break;
               case 5:
                  mask = 24;
                  break;
               default:
                  mask = 84;
                  break;
            }
            chars[k] = (char)(chars[k] ^ (key ^ mask));
         }
         target[count++] = new String(chars).intern();
         pos += entryLength;
         if (pos >= length) {
            return count;
         }
         entryLength = data.charAt(pos);
      }
   }

   static {
      // Sized to the highest index the class reads, 18, plus one.
      String[] decoded = new String[19];
      int count = decodeBlock("", 107, decoded, 0);
      decodeBlock("", 10, decoded, count);
      strings = decoded;
   }
}
