package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings.FieldMapping;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportOptionsPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
   protected WizardSegySettings settings;
   protected JCheckBox enableCheckBox;
   protected JTextField speedField;
   protected JTextField gainField;
   protected JCheckBox limitCheckBox;
   protected JTextField minLimitField;
   protected JTextField maxLimitField;
   protected JCheckBox overrideCheckBox;
   protected JTextField startOffsetField;
   protected JTextField endOffsetField;
   protected JCheckBox rangeCheckBox;
   protected JCheckBox rangeOptionCheckBox;
   protected JTextField windowSizeField;
   protected JCheckBox secondaryCheckBox;
   protected JTextField firstFrequencyField;
   protected JTextField secondFrequencyField;
   protected JCheckBox filterCheckBox;
   protected JTextField lowCutField;
   protected JTextField highCutField;
   protected JCheckBox[] rowCheckBoxes;
   protected JComboBox[] rowFormatBoxes;
   protected JTextField[] rowFirstFields;
   protected JTextField[] rowSecondFields;
   protected JTextField[] rowThirdFields;
   protected GridLayoutWidget rowGrid;
   protected int rowCount;

   public ImportOptionsPanel(WizardSegySettings settings) {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      this.enableCheckBox = new JCheckBox(labels[26]);
      this.speedField = new JTextField(labels[10]);
      this.gainField = new JTextField("");
      this.limitCheckBox = new JCheckBox(labels[36]);
      this.minLimitField = new JTextField("");
      this.maxLimitField = new JTextField(labels[23]);
      this.overrideCheckBox = new JCheckBox(labels[8]);
      this.startOffsetField = new JTextField("");
      this.endOffsetField = new JTextField("");
      this.rangeCheckBox = new JCheckBox(labels[25]);
      this.rangeOptionCheckBox = new JCheckBox(labels[37]);
      this.windowSizeField = new JTextField("");
      this.secondaryCheckBox = new JCheckBox(labels[0]);
      this.firstFrequencyField = new JTextField(labels[19]);
      this.secondFrequencyField = new JTextField(labels[4]);
      this.filterCheckBox = new JCheckBox(labels[1]);
      this.lowCutField = new JTextField(labels[21]);
      this.highCutField = new JTextField(labels[11]);
      this.rowCount = 3;

      try {
         this.settings = settings;
         this.addComponent(this.createMainPanel(), 0);
         this.addComponent(this.createSecondaryPanel(), 0);
         this.addComponent(this.createFilterPanel(), 0);
         this.addStretch(10);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void handleGenericObjectListener(Object source, Object value) {
      try {
         this.refreshEnabledStates();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void refreshEnabledStates() {
      // the settings' page flag decides how much of the refresh runs
      int flag = WizardSegySettings.getCheckCode();

      try {
         boolean descriptionMatches = this.settings.description.equalsIgnoreCase(labels[38]);
         boolean enabled = this.enableCheckBox.isSelected();

         int row = 0;
         while (true) {
            if (row < this.rowCount) {
               try {
                  this.rowCheckBoxes[row].setEnabled(this.enableCheckBox.isSelected());
                  this.rowFormatBoxes[row].setEnabled(this.enableCheckBox.isSelected());
                  this.rowFirstFields[row].setEnabled(this.enableCheckBox.isSelected());
                  this.rowSecondFields[row].setEnabled(this.enableCheckBox.isSelected());
                  this.rowThirdFields[row].setEnabled(this.enableCheckBox.isSelected());
                  ++row;
                  if (flag == 0) {
                     break;
                  }

                  continue;
               } catch (Exception e) {
                  throw unwrap(e);
               }
            }

            this.speedField.setEnabled(this.enableCheckBox.isSelected());
            this.gainField.setEnabled(this.enableCheckBox.isSelected());
            this.windowSizeField.setEnabled(this.rangeCheckBox.isSelected());
            this.rangeOptionCheckBox.setEnabled(this.rangeCheckBox.isSelected());
            break;
         }

         this.startOffsetField.setEnabled(this.overrideCheckBox.isSelected() && this.enableCheckBox.isSelected());
         this.endOffsetField.setEnabled(this.overrideCheckBox.isSelected() && this.enableCheckBox.isSelected());
         this.minLimitField.setEnabled(this.limitCheckBox.isSelected() && this.enableCheckBox.isSelected());
         this.maxLimitField.setEnabled(this.limitCheckBox.isSelected() && this.enableCheckBox.isSelected());

         if (descriptionMatches && enabled) {
            this.secondaryCheckBox.setEnabled(true);
         } else {
            this.secondaryCheckBox.setSelected(false);
            this.secondaryCheckBox.setEnabled(false);
            if (flag == 0) {
               this.secondaryCheckBox.setEnabled(true);
            }
         }

         this.firstFrequencyField.setEnabled(descriptionMatches && this.secondaryCheckBox.isSelected());
         this.secondFrequencyField.setEnabled(descriptionMatches && this.secondaryCheckBox.isSelected());
         this.filterCheckBox.setEnabled(enabled);
         if (!enabled) {
            this.filterCheckBox.setSelected(false);
         }

         this.highCutField.setEnabled(this.filterCheckBox.isSelected());
         this.lowCutField.setEnabled(this.filterCheckBox.isSelected());
         ArrayList<float[]> pending = new ArrayList<>();
         int index = 0;

         while (index < pending.size()) {
            float[] values = pending.get(index);
            ++index;
            if (flag == 0) {
               return;
            }
         }

         return;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         this.handleGenericObjectListener(null, null);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected JComponent createFilterPanel() {
      try {
         JLabel warningLabel = new JLabel(labels[2]);
         warningLabel.setForeground(Color.red);
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[15]);
         panel.addComponent(warningLabel, 0);
         panel.addComponent(this.filterCheckBox, 0);
         panel.addHorzPair(new JLabel(labels[32]), 0, this.lowCutField, 10);
         panel.addHorzPair(new JLabel(labels[27]), 0, this.highCutField, 10);
         this.lowCutField.setEnabled(false);
         this.highCutField.setEnabled(false);
         this.filterCheckBox.addActionListener(this);
         this.filterCheckBox.setEnabled(false);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   protected JComponent createSecondaryPanel() {
      try {
         JLabel warningLabel = new JLabel(labels[30]);
         warningLabel.setForeground(Color.red);
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[20]);
         String hint = labels[5];
         panel.addComponent(warningLabel, 0);
         panel.addComponent(new JLabel(hint), 0);
         panel.addComponent(this.secondaryCheckBox, 0);
         panel.addHorzPair(new JLabel(labels[16]), 0, this.firstFrequencyField, 10);
         panel.addHorzPair(new JLabel(labels[17]), 0, this.secondFrequencyField, 10);
         this.firstFrequencyField.setEnabled(false);
         this.secondFrequencyField.setEnabled(false);
         this.secondaryCheckBox.addActionListener(this);
         this.secondaryCheckBox.setEnabled(false);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   protected JComponent createMainPanel() {
      // the settings' build flag decides how many rows are built and initialised
      int flag = WizardSegySettings.getFlag();

      try {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[31]);
         panel.addComponent(new JLabel(labels[18]), 0);
         panel.addComponent(this.enableCheckBox, 0);
         GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
         int gridRow = 0;
         grid.addSimple(gridRow++, new JLabel(labels[24]), this.speedField);
         grid.addSimple(gridRow++, new JLabel(labels[35]), this.gainField);
         grid.addSimple(gridRow++, new JLabel(" "), this.limitCheckBox);
         grid.addSimple(gridRow++, new JLabel(labels[39]), this.minLimitField);
         grid.addSimple(gridRow++, new JLabel(labels[28]), this.maxLimitField);
         grid.addSimple(gridRow++, new JLabel(" "), this.overrideCheckBox);
         grid.addSimple(gridRow++, new JLabel(labels[6]), this.startOffsetField);
         grid.addSimple(gridRow++, new JLabel(labels[7]), this.endOffsetField);
         grid.addSimple(gridRow++, new JLabel(" "), this.rangeCheckBox);
         grid.addSimple(gridRow++, new JLabel(labels[12]), this.windowSizeField);
         grid.addSimple(gridRow++, new JLabel(" "), this.rangeOptionCheckBox);
         this.rangeOptionCheckBox.setSelected(true);
         this.windowSizeField.setEnabled(this.rangeCheckBox.isSelected());
         this.rangeOptionCheckBox.setEnabled(this.rangeCheckBox.isSelected());
         this.speedField.setEnabled(false);
         this.gainField.setEnabled(false);
         this.minLimitField.setEnabled(false);
         this.maxLimitField.setEnabled(false);
         this.rangeCheckBox.addActionListener(this);
         this.enableCheckBox.addActionListener(this);
         this.limitCheckBox.addActionListener(this);
         this.overrideCheckBox.addActionListener(this);
         this.rowCheckBoxes = new JCheckBox[this.rowCount];
         this.rowFormatBoxes = new JComboBox[this.rowCount];
         this.rowFirstFields = new JTextField[this.rowCount];
         this.rowSecondFields = new JTextField[this.rowCount];
         this.rowThirdFields = new JTextField[this.rowCount];
         this.rowGrid = panel.createGridLayoutWidget(0, labels[22], 0);
         gridRow = 0;
         this.rowGrid.addSimple(gridRow++, new JLabel(""), new JLabel(labels[33]), new JLabel(labels[13]), new JLabel(labels[34]), new JLabel(labels[3]), 0, 1, 2, 2, 2);
         int row = 0;

         while (true) {
            if (row < this.rowCount) {
               try {
                  this.rowCheckBoxes[row] = new JCheckBox(labels[9]);
                  this.rowFormatBoxes[row] = new JComboBox<>();
                  this.rowFormatBoxes[row].addItem(labels[14]);
                  this.rowFormatBoxes[row].addItem(labels[29]);
                  this.rowFirstFields[row] = new JTextField("");
                  this.rowSecondFields[row] = new JTextField("");
                  this.rowThirdFields[row] = new JTextField("");
                  this.rowGrid.addSimple(gridRow++, this.rowCheckBoxes[row], this.rowFirstFields[row], this.rowFormatBoxes[row], this.rowSecondFields[row], this.rowThirdFields[row], 0, 1, 2, 2, 2);
                  ++row;
                  if (flag != 0) {
                     break;
                  }

                  continue;
               } catch (Exception e) {
                  throw unwrap(e);
               }
            }

            row = 0;
            break;
         }

         try {
            while (true) {
               if (row >= this.rowCount) {
                  return panel;
               }

               this.rowCheckBoxes[row].setEnabled(this.enableCheckBox.isSelected());
               this.rowFormatBoxes[row].setEnabled(this.enableCheckBox.isSelected());
               this.rowFirstFields[row].setEnabled(this.enableCheckBox.isSelected());
               this.rowSecondFields[row].setEnabled(this.enableCheckBox.isSelected());
               if (flag != 0) {
                  return this;
               }

               this.rowThirdFields[row].setEnabled(this.enableCheckBox.isSelected());
               ++row;
               if (flag != 0) {
                  return panel;
               }
            }
         } catch (Exception e) {
            throw unwrap(e);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   @Override
   public void enterPage() {
   }

   @Override
   public GenericObjectListener getObjectListener() {
      return null;
   }

   @Override
   public boolean canProceed() {
      return true;
   }

   @Override
   public void leavePage() {
      int flag = WizardSegySettings.getCheckCode();

      try {
         saving: {
            try {
               this.settings.layers.clear();
               if (this.enableCheckBox.isSelected()) {
                  int row = 0;

                  do {
                     if (row >= this.rowCount) {
                        break;
                     }

                     if (flag == 0) {
                        break saving;
                     }

                     if (this.rowCheckBoxes[row].isSelected()) {
                        FieldMapping mapping = new FieldMapping();
                        mapping.scale = this.rowFormatBoxes[row].getSelectedIndex();
                        mapping.sourceIndex = Tools_Widget.extractInteger(this.rowFirstFields[row], 1, 1, 237);
                        mapping.targetIndex = Tools_Widget.extractInteger(this.rowSecondFields[row], 1, -999999999, 999999999);
                        mapping.width = Tools_Widget.extractInteger(this.rowThirdFields[row], 1, -999999999, 999999999);
                        this.settings.layers.add(mapping);
                     }

                     ++row;
                  } while (flag != 0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.settings.dirty = this.rangeCheckBox.isSelected();
            this.settings.validated = this.rangeOptionCheckBox.isSelected();
            this.settings.stackCount = Tools_Widget.extractInteger(this.windowSizeField, 2, 2, 50);
            this.settings.autoDetect = this.enableCheckBox.isSelected();
            this.settings.minOffset = (float)Tools_Widget.extractDouble(this.speedField, 2000.0D, 200.0D, 10000.0D);
            this.settings.interval = (float)Tools_Widget.extractDouble(this.gainField, 4.0D, 2.0D, 8.0D);
            this.settings.sorted = this.overrideCheckBox.isSelected();
            this.settings.traceOffset = Tools_Widget.extractInteger(this.startOffsetField, 0, 0, 50000);
            this.settings.traceLimit = Tools_Widget.extractInteger(this.endOffsetField, 0, 0, 510000);
            this.settings.useHeaders = this.limitCheckBox.isSelected();
            this.settings.startTime = (float)Tools_Widget.extractDouble(this.minLimitField, 0.0D, 0.0D, 50000.0D);
            this.settings.endTime = (float)Tools_Widget.extractDouble(this.maxLimitField, 20000.0D, 0.0D, 510000.0D);
            this.settings.preStack = this.secondaryCheckBox.isSelected();
            this.settings.velocityLow = 0.5F * (float)Tools_Widget.extractDouble(this.secondFrequencyField, 200.0D, 40.0D, 1000.0D);
            this.settings.maxOffset = (float)Tools_Widget.extractDouble(this.firstFrequencyField, 5000.0D, 800.0D, 10000.0D);
            this.settings.preview = this.filterCheckBox.isSelected();
            this.settings.stepSize = (float)Tools_Widget.extractDouble(this.lowCutField, 100.0D, 40.0D, 1000.0D);
         }

         this.settings.spacing = (float)Tools_Widget.extractDouble(this.highCutField, 10.0D, 1.0D, 99.0D);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void resetPage() {
      try {
         this.refreshEnabledStates();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   private static Exception unwrap(Exception e) {
      return e;
   }

   private static final String[] labels;

   // decodes the label table
   static {
      String[] decoded = new String[40];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0012';
      int position = -1;

      outer:
      while (true) {
         int key = 124;
         ++position;
         if (packedLength == 0) { labels = decoded; break outer; }
         String chunk = packed.substring(position, position + chunkLength);
         int pass = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;

            while (true) {
               if (charCount <= index) {
                  String value = new String(chars).intern();
                  switch (pass) {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           break;
                        }

                        labels = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                  }

                  key = 110;
                  ++position;
                  chunk = packed.substring(position, position + chunkLength);
                  pass = 0;
                  break;
               }

               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 21;
                     break;
                  case 1:
                     mask = 76;
                     break;
                  case 2:
                     mask = 62;
                     break;
                  case 3:
                     mask = 41;
                     break;
                  case 4:
                     mask = 32;
                     break;
                  case 5:
                     mask = 121;
                     break;
                  default:
                     mask = 94;
                     break;
               }

               chars[index] = (char)(chars[index] ^ (key ^ mask));
               ++index;
            }
         }
      }
   }
}
