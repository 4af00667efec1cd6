/*
 * Builds a sequence of wizard pages that all share one SurveyState, shows them in a WizardDialog,
 * and after the user finishes imports echoes into the shot and rec tables supplied by a
 * TableProvider. A constructor fills the shared state and the step list, and run() must be called
 * afterwards to show the dialog. On completion the shot import runs first, and the rec import runs
 * only when the shot import succeeded. A summary of counts or an error message is then shown.
 * Exceptions are passed to ExceptionMonitor rather than thrown to callers.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.Step;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoWizard {
   WizardDialog wizard;
   TablePage shotStep;
   TablePage recStep;
   ConfigPage summaryStep;
   ParamsStep paramsStep;
   DeviceStep deviceStep;
   ArrayList<Step> steps;
   /**
    * One instance is handed to every page, so values entered on one page are visible to the others
    * and to run() after the dialog closes.
    */
   SurveyState settings;
   TableProvider tables;
   String label;
   /**
    * Filled once by the static initializer at the end of the class; the fixed indexes used below
    * select page titles, descriptions and message fragments.
    */
   private static final String[] strings;

   /**
    * Starts the wizard with the device page and an empty answer.
    */
   public EchoWizard(String title, String grid, String lineKey, int index, TableProvider provider) {
      try {
         this.label = title;
         this.initialize(true, "", grid, lineKey, index, provider);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Omits the device page and uses the caller's answer instead.
    */
   public EchoWizard(String title, String answer, String grid, String lineKey, int index, TableProvider provider) {
      try {
         this.label = title;
         this.initialize(false, answer, grid, lineKey, index, provider);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * A failure part-way is only recorded, so any fields after the failing step stay unset.
    */
   void initialize(boolean firstStep, String answer, String grid, String lineKey, int index, TableProvider provider) {
      try {
         this.tables = provider;
         this.settings = new SurveyState();
         this.settings.answer = answer;
         this.settings.description = grid;
         this.settings.name = lineKey;
         this.settings.answerIndex = index;
         this.settings.primaryQuestion = EchoSettings.getPrimaryQuestion();
         this.settings.secondaryQuestion = EchoSettings.getSecondaryQuestion();
         this.summaryStep = new ConfigPage(this.settings);
         this.paramsStep = new ParamsStep(this.settings);
         this.shotStep = new TablePage(false, strings[14], strings[3], this.settings, provider, false);
         this.recStep = new TablePage(false, strings[11], strings[26], this.settings, provider, false);
         this.deviceStep = new DeviceStep(this.settings, provider);
         this.steps = new ArrayList<>();
         // The order of these adds is the page order: device (only when firstStep), then summary,
         // params, shot and rec.
         if (firstStep) {
            this.steps.add(new Step(this.deviceStep, strings[13], strings[21]));
         }

         this.steps.add(new Step(this.summaryStep, strings[15], strings[19]));
         this.steps.add(new Step(this.paramsStep, strings[27], strings[6]));
         this.steps.add(new Step(this.shotStep, strings[12], strings[5]));
         this.steps.add(new Step(this.recStep, strings[4], strings[22]));
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Returns false when the dialog was not finished or an exception escapes the import setup. Once
    * finished, every remaining path returns true, whether or not an import failed.
    */
   public boolean run() {
      String[] stringsShared = SurveyState.getSharedStrings();

      try {
         this.wizard = new WizardDialog(this.steps, strings[0], 800, 700);
         this.wizard.start();
         if (this.wizard.finished) {
            EchoResult shotResult = null;
            EchoResult recResult = null;
            // The table parameters are read only after the dialog closes, so they hold what the
            // user entered on the two table pages.
            EchoSettings shotSettings = this.shotStep.getTableParams();
            EchoSettings recSettings = this.recStep.getTableParams();
            boolean shotError = false;
            boolean recError = false;
            Exception shotAdd = null;
            Exception recAdd = null;
            Table_Abstract shotTable = this.tables.getShotTable();
            Table_Abstract recTable = this.tables.getRecTable();
            int snpIndex = this.tables.findIndex(this.settings.answer);
            Table_Abstract shotCheckTable = this.tables.getTable(snpIndex);
            Table_Abstract recCheckTable = this.tables.getOtherTable(snpIndex);
            // A page must set survey during the wizard. If it is still null, the thrown exception
            // is reported by the outer catch, and run returns false.
            if (this.settings.survey == null) {
               throw new Exception(strings[9]);
            }

            // One reference value, looked up from the chosen answer index, is passed to both
            // imports.
            String reference = EchosLoader.findLineValue(this.settings.answerIndex, this.settings.survey);

            try {
               shotResult = EchoImporter.importEchoes(shotTable, shotCheckTable, shotSettings, this.settings.description, reference, this.settings.name);
            } catch (Exception ex) {
               shotError = true;
               shotAdd = ex;
               ExceptionMonitor.add(ex);
            }

            try {
               // When the shot import fails, the rec import is skipped, so recError stays false
               // and at most one error message is shown.
               if (!shotError) {
                  recResult = EchoImporter.importEchoes(recTable, recCheckTable, recSettings, this.settings.description, reference, this.settings.name);
               }
            } catch (Exception ex) {
               recError = true;
               recAdd = ex;
               ExceptionMonitor.add(ex);
            }

            // Both results are non-null here, because each import either returned a value or set
            // its error flag.
            if (!shotError && !recError) {
               String output = strings[2];
               output = output + strings[8] + shotResult.rowCount + "\n";
               output = output + strings[28] + this.label + strings[17] + shotResult.labelCount + "\n";
               output = output + strings[18] + shotResult.updateCount + "\n";
               output = output + strings[1] + shotResult.skipCount + "\n";
               output = output + strings[10] + recResult.rowCount + "\n";
               output = output + strings[20] + this.label + strings[16] + recResult.labelCount + "\n";
               output = output + strings[25] + recResult.updateCount + "\n";
               output = output + strings[23] + recResult.skipCount + "\n";
               JOptionPane.showMessageDialog(null, output);
               if (stringsShared != null) {
                  return true;
               }
            }

            // shotAdd is always set when shotError is true, so getMessage() has a target.
            if (shotError) {
               JOptionPane.showMessageDialog(null, strings[24] + shotAdd.getMessage());
               if (stringsShared != null) {
                  return true;
               }
            }

            if (recError) {
               JOptionPane.showMessageDialog(null, strings[7] + recAdd.getMessage());
            }

            return true;
         }

         return false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   // Decodes the string table from two encoded parts, each with its own seed.
   static {
      // Holds 29 entries, one for each index used above.
      String[] stringTable = new String[29];
      int stringCount = 0;
      String encoded = "";
      int len = encoded.length();
      char chunkLength = 26;
      int index = -1;
      int seed = 73;
      boolean lastPart = false;

      while (true) {
         ++index;
         if (len == 0) break;
         // Each chunk starts just past the length character that preceded it, because index was
         // advanced by one.
         char[] chars = encoded.substring(index, index + chunkLength).toCharArray();

         for (int charIndex = 0; charIndex < chars.length; ++charIndex) {
            int mask;
            // The mask cycles through seven values by position within the chunk, so the same
            // character decodes differently at different offsets.
            switch (charIndex % 7) {
            case 0:
               mask = 66;
               break;
            case 1:
               mask = 66;
               break;
            case 2:
               mask = 58;
               break;
            case 3:
               mask = 38;
               break;
            case 4:
               mask = 9;
               break;
            case 5:
               mask = 36;
               break;
            default:
               mask = 32;
            }

            // Each character is XORed with the part's seed combined with the position mask.
            chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
         }

         stringTable[stringCount++] = new String(chars).intern();
         index += chunkLength;
         if (index < len) {
            // The character right after a chunk gives the length of the next chunk.
            chunkLength = encoded.charAt(index);
            continue;
         }

         if (lastPart) {
            break;
         }

         // After the first part is used up, decoding switches once to the second part with a new
         // seed and starting chunk length. The next exhaustion ends the loop.
         lastPart = true;
         encoded = "";
         len = encoded.length();
         chunkLength = '\n';
         index = -1;
         seed = 49;
      }

      strings = stringTable;
   }
}
