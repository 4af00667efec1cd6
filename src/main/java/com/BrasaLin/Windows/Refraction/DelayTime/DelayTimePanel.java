package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.History;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ASCII.TableColumnPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel2;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelLabel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPickerDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSummaryDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardPageA;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardPageB;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceGridPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeModePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimePanel extends JSplitPane implements ApplicationFrame, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelWizardListener {
   DelayModel wizard;
   WizardDialog wizardDialog;
   protected PlotPanel topView;
   protected PlotPanel bottomView;
   protected JTree tree;
   protected ModelPanel modelPanel;
   protected ModelPanel velocityPanel;
   protected AngleHandler eventHandler;
   protected TraceGridPanel layerSet;
   DelayTimeModel currentModel;
   DelayTreeModel treeModel;
   protected JButton refreshButton;
   protected ComboStringListWrapper modelList;
   protected boolean updating;
   JScrollPane treeScroll;
   JButton asciiButton;
   JButton wizardButton;
   JButton renameButton;
   JButton resetButton;
   protected JButton computeButton;
   protected ButtonGroup radioGroup;
   protected JRadioButton radioFirst;
   protected JRadioButton radioSecond;
   protected JRadioButton radioThird;
   protected JLabel statusLabel;
   protected JTextField nameField;
   protected JTextField secondValueField;
   protected JTextField thirdValueField;
   protected JTextField firstValueField;
   protected JTextField startField;
   protected JTextField endField;
   protected JCheckBox flagCheck;
   protected JCheckBox enabledCheck;
   protected JTextField sampleField;
   protected JCheckBox secondEnabledCheck;
   protected JTextField secondSampleField;
   protected JRadioButton modeFirstRadio;
   protected JRadioButton modeSecondRadio;
   protected ButtonGroup modeGroup;
   protected JTextField scaleField;
   protected int maxLayers;
   protected int currentIndex;
   protected JComboBox<String> layerCombo;
   protected JCheckBox autoCheck;
   private static final String[] strings;

   @Override
   public String getTitle() {
      return strings[5];
   }

   @Override
   public String getTooltip() {
      return strings[34];
   }

   @Override
   public String getHeading() {
      return strings[7];
   }

   @Override
   public boolean isClosable() {
      return false;
   }

   protected void showAsciiComponent() throws Exception {
      try {
         IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
         String componentName = TableColumnPanel.class.getName();
         componentManager.showComponent(componentName, strings[3], strings[16], false);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void loadSelectedModel() {
      try {
         String selected = this.modelList.getSelectedString();
         if (selected == null) {
            return;
         }

         if (selected.length() < 1) {
            return;
         }

         DelayTimeModel model = new DelayTimeModel(selected);
         this.loadModel(model);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void applyModelToLayers() {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         int layerCount = this.layerSet.items.size();
         double scale = Tools_Widget.extractDouble(this.scaleField, 100.0D, 1.0D, 10000.0D);

         for(int index = 0; index < layerCount; ++index) {
            LayerRecord layer = this.layerSet.items.get(index);
            layer.apply(this.currentModel, layer.firstValue, layer.startValue, layer.endValue, layer.stepValue, this.modeSecondRadio.isSelected(), scale);
            this.layerSet.panels.get(index).getCanvas().refresh();
            if (contexts == null) {
               break;
            }

            if (contexts == null) {
               break;
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void runNextLayer() {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         while(true) {
            if (this.currentIndex < 0) {
               ++this.currentIndex;
               if (contexts == null) {
                  break;
               }

               if (contexts != null) {
                  continue;
               }
            }

            if (this.currentIndex > this.layerCombo.getSelectedIndex()) {
               this.currentIndex = 0;
            }

            break;
         }

         LayerRecord layer = this.layerSet.items.get(this.currentIndex);
         double scale = Tools_Widget.extractDouble(this.scaleField, 100.0D, 1.0D, 10000.0D);
         layer.apply(this.currentModel, this.eventHandler.startX, this.eventHandler.endX, this.eventHandler.startY, this.eventHandler.velocity, this.modeSecondRadio.isSelected(), scale);
         this.layerSet.panels.get(this.currentIndex).getCanvas().refresh();
         this.updateLayerSelection();
         ++this.currentIndex;
         this.modelPanel.plot.getCanvas().repaint();
         this.velocityPanel.plot.getCanvas().repaint();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void handleGenericObjectListener(Object source, Object value) {
      try {
         if (source == this.modelList) {
            if (this.updating) {
               return;
            }

            this.loadSelectedModel();
         }

         if (source != this.eventHandler) {
            return;
         }

         if (this.eventHandler.locked) {
            return;
         }

         if (this.eventHandler.dragInProgress) {
            return;
         }

         this.runNextLayer();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public DelayTimePanel() {
      super(1);
      this.topView = null;
      this.bottomView = null;
      this.tree = null;
      this.modelPanel = new ModelPanel(true, false);
      this.velocityPanel = new ModelPanel(false, true);
      this.eventHandler = new AngleHandler();
      this.layerSet = new TraceGridPanel(3);
      this.refreshButton = null;
      this.modelList = new ComboStringListWrapper();
      this.updating = true;
      this.computeButton = null;
      this.radioGroup = new ButtonGroup();
      this.radioFirst = new JRadioButton(strings[47]);
      this.radioSecond = new JRadioButton(strings[4]);
      this.radioThird = new JRadioButton(strings[21]);
      this.statusLabel = new JLabel(" ");
      this.nameField = new JTextField(strings[51]);
      this.secondValueField = new JTextField(strings[48]);
      this.thirdValueField = new JTextField(strings[57]);
      this.firstValueField = new JTextField(strings[42]);
      this.startField = new JTextField(strings[8]);
      this.endField = new JTextField(strings[15]);
      this.flagCheck = new JCheckBox(strings[10]);
      this.enabledCheck = new JCheckBox(strings[41]);
      this.sampleField = new JTextField("");
      this.secondEnabledCheck = new JCheckBox(strings[39]);
      this.secondSampleField = new JTextField(strings[17]);
      this.modeFirstRadio = new JRadioButton(strings[31]);
      this.modeSecondRadio = new JRadioButton(strings[32]);
      this.modeGroup = new ButtonGroup();
      this.scaleField = new JTextField(strings[6]);
      this.maxLayers = 4;
      this.currentIndex = 0;
      this.layerCombo = new JComboBox<>();
      this.autoCheck = new JCheckBox(strings[23]);

      try {
         this.setRightComponent(this.createRightTabs());
         this.setLeftComponent(this.createLeftTabs());
         Messenger.singleton().addListenerWhileDisplayable(this, this);
         this.refreshModelList();
         this.loadSelectedModel();
         this.layerSet.setColumns(this.layerCombo.getSelectedIndex() + 1);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   // Shows the chooser, then loads the model named in the shared application data if it exists.
   void promptForModel() {
      try {
         new ModelChooserDialog(null, strings[50]);
         String modelName = SharedApplicationData.singleton().v;
         if (DelayTimeModel.exists(modelName)) {
            DelayTimeModel model = new DelayTimeModel(modelName);
            this.modelList.setPreferredSelected(modelName);
            this.loadModel(model);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void loadModel(DelayTimeModel model) {
      try {
         if (model != this.currentModel) {
            try {
               if (this.currentModel != null) {
                  this.currentModel.release();
               }
            } catch (Exception ex) {
               throw ex;
            }

            this.wizardDialog = null;
            this.wizard = null;
            this.currentModel = model;
            this.treeModel = new DelayTreeModel(this.currentModel);
            this.currentModel.setFlagAt(0, Boolean.valueOf(true));
            this.currentModel.addModelListener(this);
            this.tree.setModel(this.treeModel);
            this.modelPanel.setModel(model);
            this.velocityPanel.setModel(model);
            return;
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void importModelFromDialog() {
      try {
         NewModelDialog dialog = new NewModelDialog();
         dialog.showDialog();
         if (dialog.isConfirmed()) {
            DelayTimeModel model = new DelayTimeModel(dialog.getModelName());
            this.refreshModelList();
            this.updating = true;
            this.modelList.setPreferredSelected(model.getName());
            this.updating = false;
            this.loadModel(model);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void stateChanged(ChangeEvent event) {
   }

   protected void updateLayerSelection() {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         ArrayList<LayerRecord> layers = new ArrayList<>();
         int index = 0;

         while(index <= this.layerCombo.getSelectedIndex()) {
            LayerRecord layer = this.layerSet.items.get(index);
            layers.add(layer);
            ++index;
            if (contexts == null) {
               return;
            }

            if (contexts != null) {
               continue;
            }

            break;
         }

         this.modelPanel.setLayers(layers);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      try {
         if (event.getSource() != this.layerCombo) {
            return;
         }

         this.currentIndex = 0;
         this.layerSet.setColumns(this.layerCombo.getSelectedIndex() + 1);
         this.updateLayerSelection();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected DatabaseConnection getDataSource() {
      try {
         return RefractionContext.getInstance().getDatabase();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   public void handleMessenger(Messenger.Message message, Object sender, Object data) {
      try {
         if (message == Messenger.Message.ProjectPolygonModified) {
            this.modelPanel.refresh();
            this.velocityPanel.refresh();
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         if (this.refreshButton != event.getSource()) {
            try {
               if (event.getSource() == this.asciiButton) {
                  this.showAsciiComponent();
               }
            } catch (Exception ex) {
               throw ex;
            }

            try {
               if (event.getSource() == this.wizardButton) {
                  this.runWizard();
               }
            } catch (Exception ex) {
               throw ex;
            }

            try {
               if (event.getSource() == this.resetButton) {
                  RefractionContext.getInstance().getFlowCounter().clear();
                  RefractionContext.getInstance().polygonModified();
                  RefractionContext.getInstance().refresh();
                  Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, (Object)null);
               }
            } catch (Exception ex) {
               throw ex;
            }

            try {
               if (event.getSource() == this.autoCheck) {
                  this.layerSet.setAllHighlighted(this.autoCheck.isSelected());
               }
            } catch (Exception ex) {
               throw ex;
            }

            if (event.getSource() == this.renameButton) {
               ModelPickerDialog dialog = new ModelPickerDialog(this.currentModel);
               dialog.showDialog();
               if (dialog.isConfirmed()) {
                  String selectedValue = dialog.getSelectedValue();
                  String text = dialog.getText();
                  this.currentModel.rename(selectedValue, text);
               }
            }

            return;
         }

         this.importModelFromDialog();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected JComponent createLeftTabs() {
      try {
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(strings[28], this.createTreePanel());
         tabs.addTab(strings[46], this.createLayerPanel());
         return tabs;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createRightTabs() {
      try {
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(strings[24], this.velocityPanel);
         this.velocityPanel.plot.getCanvas().clear();
         this.layerSet = new TraceGridPanel(4);
         tabs.addTab(strings[56], this.layerSet);
         return tabs;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createOptionsPanel() {
      try {
         LinearLayoutWidget column = LinearLayoutWidget.vert(0, (String)null);
         this.radioGroup.add(this.radioFirst);
         this.radioGroup.add(this.radioSecond);
         this.radioGroup.add(this.radioThird);
         this.radioFirst.setSelected(true);
         this.radioFirst.addActionListener(this);
         this.radioSecond.addActionListener(this);
         this.radioThird.addActionListener(this);
         GridLayoutWidget grid = column.createGridLayoutWidget(3, strings[12], 0);
         int row = 0;
         grid.addSimple(row++, this.radioFirst, this.firstValueField);
         grid.addSimple(row++, this.radioSecond, this.secondValueField);
         grid.addSimple(row++, this.radioThird, this.thirdValueField);
         this.firstValueField.setEnabled(this.radioFirst.isSelected());
         this.secondValueField.setEnabled(this.radioSecond.isSelected());
         this.thirdValueField.setEnabled(this.radioThird.isSelected());
         grid = column.createGridLayoutWidget(0, strings[20], 0);
         row = 0;
         grid.addSimple(row++, new JLabel(strings[27]), this.startField);
         grid.addSimple(row++, new JLabel(strings[55]), this.endField);
         String description = strings[40];
         LinearLayoutWidget firstGroup = column.createVertical(0, strings[38], 0);
         firstGroup.addComponent(new JLabel(description, 0), 0);
         firstGroup.addComponent(this.enabledCheck, 0);
         this.enabledCheck.setSelected(true);
         firstGroup.addHorzPair(new JLabel(strings[13]), 0, this.sampleField, 10);
         description = strings[19];
         LinearLayoutWidget secondGroup = column.createVertical(0, strings[35], 0);
         secondGroup.addComponent(new JLabel(description, 0), 0);
         secondGroup.addComponent(this.secondEnabledCheck, 0);
         this.secondEnabledCheck.setSelected(false);
         secondGroup.addHorzPair(new JLabel(strings[53]), 0, this.secondSampleField, 10);
         column.addHorzPair(new JLabel(strings[29]), 0, this.nameField, 10);
         column.addComponent(this.flagCheck, 0);
         this.computeButton = column.createButton(strings[33], this, 0);
         column.addComponent(this.statusLabel, 0);
         column.addStretch(10);
         return column;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createLayerPanel() {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout());
         LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, (String)null);
         int count = 1;

         while(true) {
            if (count <= this.maxLayers) {
               String item = Integer.toString(count) + strings[18];

               try {
                  this.layerCombo.addItem(item);
                  ++count;
                  if (contexts == null) {
                     break;
                  }

                  if (contexts != null) {
                     continue;
                  }
               } catch (Exception ex) {
                  throw ex;
               }
            }

            this.layerCombo.setSelectedIndex(2);
            this.layerCombo.addItemListener(this);
            column.addComponent(this.layerCombo, 0);
            column.addComponent(this.autoCheck, 0);
            this.autoCheck.setSelected(true);
            this.layerSet.setAllHighlighted(this.autoCheck.isSelected());
            this.autoCheck.addActionListener(this);
            break;
         }

         GridLayoutWidget grid = column.createGridLayoutWidget(3, strings[11], 0);
         int row = 0;
         grid.addSimple(row++, this.modeFirstRadio, this.modeSecondRadio);
         grid.addSimple(row++, new JLabel(strings[26]), this.scaleField);
         this.modeGroup.add(this.modeFirstRadio);
         this.modeGroup.add(this.modeSecondRadio);
         this.modeSecondRadio.setSelected(true);
         Tools_FontChanger.changeSizeOfFont(column, -2, null, true);
         panel.add(column, strings[0]);
         return panel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createTreePanel() {
      try {
         JSplitPane split = new JSplitPane(0);
         LinearLayoutWidget column = LinearLayoutWidget.vert(0, (String)null);
         LinearLayoutWidget header = column.createHorizontal(0, strings[25], 0);
         header.addComponent(this.modelList, 10);
         this.modelList.listener().addListener(this);
         this.refreshButton = header.createButton(strings[37], this, 0);
         header.createButton("Choose model", event -> this.promptForModel(), 0);
         LinearLayoutWidget buttons = LinearLayoutWidget.horz(0, (String)null);
         this.asciiButton = buttons.createButton(strings[14], this, 1);
         this.wizardButton = buttons.createButton(strings[36], this, 1);
         this.renameButton = buttons.createButton(strings[52], this, 1);
         this.resetButton = buttons.createButton(strings[1], this, 0);
         column.addComponent(buttons, 0);
         JLabel firstLabel = new JLabel(strings[45], 2);
         firstLabel.setForeground(Color.blue);
         firstLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         column.addComponent(firstLabel, 0);
         JLabel secondLabel = new JLabel(strings[22], 2);
         secondLabel.setForeground(Color.blue);
         secondLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         column.addComponent(secondLabel, 0);
         DelayTimeModel emptyModel = new DelayTimeModel();
         DelayTreeModel emptyTreeModel = new DelayTreeModel(emptyModel);
         this.tree = new JTree();
         this.tree.setModel(emptyTreeModel);
         this.tree.addMouseListener(this);
         this.treeScroll = new JScrollPane(this.tree);
         column.addComponent(this.treeScroll, 10);
         split.setTopComponent(column);
         split.setBottomComponent(this.modelPanel);
         split.setOneTouchExpandable(true);
         split.setDividerLocation(0.5D);
         this.modelPanel.plot.getCanvas().clear();
         this.modelPanel.plot.getCanvas().addHandler(this.eventHandler);
         this.eventHandler.addListener(this);
         return split;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected void refreshModelList() {
      try {
         this.updating = true;
         ArrayList<String> names = DelayTimeModel.getModelNames();
         this.modelList.setStringArray(names);
         this.updating = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void runWizard() {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         prepare: {
            if (this.wizardDialog == null) {
               this.wizard = new DelayModel(this.currentModel);
               ArrayList<WizardDialog.Step> steps = new ArrayList<>();
               DelayTimeModePanel timePage = new DelayTimeModePanel(this.wizard);
               ModelWizardPageB pageB = new ModelWizardPageB(this.wizard);
               ModelWizardPageA pageA = new ModelWizardPageA(this.wizard);
               RefractorChoicePage reviewPage = new RefractorChoicePage(this.wizard);
               steps.add(new WizardDialog.Step(timePage, strings[44], strings[62]));
               steps.add(new WizardDialog.Step(pageB, strings[49], strings[30]));
               steps.add(new WizardDialog.Step(pageA, strings[59], strings[61]));
               steps.add(new WizardDialog.Step(reviewPage, strings[58], strings[2]));
               this.wizardDialog = new WizardDialog(steps, strings[54], 600, 550);
               if (contexts != null) {
                  break prepare;
               }
            }

            this.wizard.reset();
            this.wizard.prepare();
         }

         this.wizardDialog.start();
         if (!this.wizardDialog.finished) {
            return;
         }

         this.wizard.apply();
         this.velocityPanel.setModel(this.currentModel);
         this.modelPanel.setModel(this.currentModel);
         this.currentModel.rename(this.wizard.modelName, this.wizard.modelName);
         History history = RefractionContext.getInstance().getHistory();
         String modelName = this.wizard.modelName;
         history.addWithTime(strings[9] + modelName);
         RefractionContext.getInstance().getHistory().add(this.wizard.getShotLine());
         RefractionContext.getInstance().getHistory().add(this.wizard.getDepthLine());
         RefractionContext.getInstance().getHistory().add(this.wizard.getReceiverLine());
         if (this.wizard.mode == DelayTimeSettings.DelayTimeMode.ZeroMean) {
            RefractionContext.getInstance().getHistory().add(strings[60]);
         }

         if (this.wizard.mode == DelayTimeSettings.DelayTimeMode.TieToAnother) {
            History tieHistory = RefractionContext.getInstance().getHistory();
            String tieTarget = this.wizard.tieTarget;
            tieHistory.add(strings[43] + tieTarget);
         }

         RefractionContext.getInstance().getHistory().save();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void mouseClicked(MouseEvent event) {
      try {
         Point location = event.getLocationOnScreen();
         location = event.getPoint();
         DelayModel2 node = null;
         TreePath path = this.tree.getClosestPathForLocation(location.x, location.y);
         Object component = path.getLastPathComponent();
         if (component == null) {
            return;
         }

         if (component instanceof DelayModel2) {
            node = (DelayModel2)component;
         }

         if (component instanceof DelayModelLabel) {
            DelayModelLabel label = (DelayModelLabel)component;
            node = label.getModel();
         }

         if (node == null) {
            return;
         }

         if (node.getOwner() != ModelKind.Elevation && node.getOwner() != ModelKind.Velocity) {
            return;
         }

         ModelSummaryDialog dialog = new ModelSummaryDialog(node, this.currentModel);
         dialog.showDialog();
         if (dialog.isConfirmed()) {
            double delay = dialog.getDefaultDelay();
            DelayRecord record = node.getContext();
            DelayTimeModel2 model = dialog.getModel();
            this.currentModel.setDelay(model, record, node, delay);
            this.velocityPanel.plot.repaint();
            this.modelPanel.plot.repaint();
            this.applyModelToLayers();
            this.currentModel.save(this.currentModel.getName(), true);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void mousePressed(MouseEvent event) {
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void onOwnerChanged(Object source, String message) {
      RefractionContext[] contexts = SessionRegistry.getContexts();

      try {
         this.tree.setModel(this.treeModel);
         int rowCount = this.tree.getRowCount();
         int row = 0;

         while(row < rowCount) {
            try {
               this.tree.expandRow(row);
               ++row;
               if (contexts == null) {
                  return;
               }

               if (contexts != null) {
                  continue;
               }
            } catch (Exception ex) {
               throw ex;
            }

            return;
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // Decodes the string table.
   static {
      String[] decoded = new String[63];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0005';
      int position = -1;

      outer:
      while(true) {
         int key = 16;
         ++position;
         if (packedLength == 0) { strings = decoded; break outer; }
         String chunk = packed.substring(position, position + chunkLength);
         int stage = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;

            while(true) {
               if (charCount <= index) {
                  String value = new String(chars).intern();
                  switch(stage) {
                  case 0:
                     decoded[count++] = value;
                     if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        break;
                     }

                     strings = decoded;
                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                     }

                     packed = "";
                     packedLength = "".length();
                     chunkLength = '\b';
                     position = -1;
                     break;
                  }

                  key = 91;
                  ++position;
                  chunk = packed.substring(position, position + chunkLength);
                  stage = 0;
                  break;
               }

               int mask;
               switch(index % 7) {
               case 0:
                  mask = 110;
                  break;
               case 1:
                  mask = 57;
                  break;
               case 2:
                  mask = 77;
                  break;
               case 3:
                  mask = 47;
                  break;
               case 4:
                  mask = 69;
                  break;
               case 5:
                  mask = 34;
                  break;
               default:
                  mask = 47;
               }

               chars[index] = (char)(chars[index] ^ (key ^ mask));
               ++index;
            }
         }
      }
   }
}
