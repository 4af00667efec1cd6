package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
  protected DelayTimeModel2 settings;
  protected JList<String> pageList = new JList<String>();
  protected JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();

  protected LinearLayoutWidget pageOnePanel;
  protected JTextField offsetField;
  protected JComboBox<String> modeCombo;

  protected LinearLayoutWidget pageTwoPanel;
  protected JTextField leftGainField, rightGainField;
  protected JComboBox<String> leftUsageCombo;

  protected LinearLayoutWidget pageThreePanel;
  protected JTextField delayField;
  protected JComboBox<String> usageCombo;
  protected ComboStringListWrapper sourceList;
  protected JButton addSourceButton;
  protected ComboStringListWrapper itemList;

  protected LinearLayoutWidget pageFivePanel;
  protected JButton refreshButton;

  protected LinearLayoutWidget pageSixPanel;
  protected JComboBox<String> channelCombo;

  protected LinearLayoutWidget pageFourPanel;
  protected JTextField lowFreqField, highFreqField;

  protected boolean updating = false;

  public DelayTimeWizardPage(DelayTimeModel2 settings)
  {
    super(Direction.Horizontal, 3, null);

    offsetField = new JTextField(labels[3]);
    modeCombo = new JComboBox<String>();

    leftGainField = new JTextField(labels[13]);
    rightGainField = new JTextField(labels[13]);
    leftUsageCombo = new JComboBox<String>();

    lowFreqField = new JTextField(labels[13]);
    highFreqField = new JTextField(labels[14]);

    delayField = new JTextField(labels[13]);
    usageCombo = new JComboBox<String>();
    sourceList = new ComboStringListWrapper();
    itemList = new ComboStringListWrapper();
    channelCombo = new JComboBox<String>();

    try
    {
      this.settings = settings;

      pageOnePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      pageTwoPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      pageThreePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      pageSixPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      pageFivePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      pageFourPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      pageFivePanel.addComponent(new JLabel(labels[9]), 0);
      pageFivePanel.addComponent(itemList, 0);
      refreshButton = pageFivePanel.createButton(labels[10], this, 0);
      pageFivePanel.addStretch(100);

      itemList.setStringArray(ColumnChecks.getColumnNames());

      channelCombo.addItem(labels[17]);
      channelCombo.addItem(labels[12]);
      channelCombo.setSelectedIndex(0);

      pageSixPanel.addComponent(new JLabel(labels[20]), 0);
      pageSixPanel.addComponent(channelCombo, 0);
      pageSixPanel.addStretch(100);

      pageThreePanel.addComponent(new JLabel(labels[4]), 0);
      pageThreePanel.addComponent(delayField, 0);
      pageThreePanel.createGapLabel(10);
      pageThreePanel.addComponent(usageCombo, 0);
      pageThreePanel.createGapLabel(10);
      pageThreePanel.addComponent(new JLabel(labels[15]), 0);
      pageThreePanel.addComponent(sourceList, 0);
      addSourceButton = pageThreePanel.createButton(labels[0], this, 0);
      pageThreePanel.addStretch(100);

      ArrayList<String> temp = ColumnChecks.getColumnNames();
      temp.add(0, labels[1]);
      sourceList.setStringArray(temp);

      this.setupUsageCombo(usageCombo);

      pageFourPanel.addComponent(new JLabel(labels[18]), 0);
      pageFourPanel.addComponent(lowFreqField, 0);
      pageFourPanel.addComponent(new JLabel(labels[11]), 0);
      pageFourPanel.addComponent(highFreqField, 0);
      pageFourPanel.addStretch(100);

      pageTwoPanel.addComponent(new JLabel(labels[19]), 0);
      pageTwoPanel.addComponent(leftGainField, 0);
      pageTwoPanel.addComponent(new JLabel(labels[7]), 0);
      pageTwoPanel.addComponent(rightGainField, 0);
      pageTwoPanel.createGapLabel(10);
      pageTwoPanel.addComponent(leftUsageCombo, 0);
      pageTwoPanel.addStretch(100);

      this.setupUsageCombo(leftUsageCombo);

      pageOnePanel.addComponent(new JLabel(labels[6]), 0);
      pageOnePanel.addComponent(offsetField, 0);
      pageOnePanel.createGapLabel(10);
      pageOnePanel.addComponent(modeCombo, 0);
      pageOnePanel.addStretch(100);

      this.setupUsageCombo(modeCombo);

      cardPanel.setLayout(cardLayout);

      DefaultListModel<String> model = new DefaultListModel<String>();

      model.addElement(this.settings.cardLayers);
      model.addElement(this.settings.cardPoints);
      model.addElement(this.settings.cardVelocity);
      model.addElement(this.settings.cardPolarity);
      model.addElement(this.settings.cardShots);
      model.addElement(this.settings.cardColumns);

      cardPanel.add(pageOnePanel, this.settings.cardLayers);
      cardPanel.add(pageTwoPanel, this.settings.cardPoints);
      cardPanel.add(pageThreePanel, this.settings.cardVelocity);
      cardPanel.add(pageSixPanel, this.settings.cardPolarity);
      cardPanel.add(pageFivePanel, this.settings.cardShots);
      cardPanel.add(pageFourPanel, this.settings.cardColumns);

      pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      pageList.getSelectionModel().addListSelectionListener(this);
      pageList.setModel(model);

      LinearLayoutWidget temp1 = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);

      temp1.addComponent(new JLabel(labels[5]), 0);
      temp1.addComponent(new JScrollPane(pageList), 10);

      this.createGapLabel(30);
      this.addComponent(cardPanel, 10);

      pageList.setSelectedIndex(0);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      RefractionContext.getInstance();

      if(evt.getSource() == addSourceButton)
      {
        ArrayList<String> temp = ColumnChecks.getColumnNames();
        temp.add(0, labels[21]);
        sourceList.setStringArray(temp);
      }
      else if(evt.getSource() == refreshButton)
      {
        itemList.setStringArray(ColumnChecks.getColumnNames());
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void resetPage()
  {
    try
    {
      settings.polygonSettings = RefractionContext.getInstance().getPolygonOptions();

      modeCombo.setVisible(settings.polygonSettings.isEnabled());

      usageCombo.setVisible(settings.polygonSettings.isEnabled());
      leftUsageCombo.setVisible(settings.polygonSettings.isEnabled());

      if(!settings.polygonSettings.isEnabled())
      {
        modeCombo.setSelectedIndex(0);
        usageCombo.setSelectedIndex(0);
        leftUsageCombo.setSelectedIndex(0);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public GenericObjectListener getObjectListener()
  {
    return null;
  }

  protected void setupUsageCombo(JComboBox<String> combo)
  {
    try
    {
      combo.addItem(labels[8]);
      combo.addItem(labels[16]);
      combo.addItem(labels[2]);

      combo.setSelectedIndex(0);

      combo.setVisible(settings.polygonSettings.isEnabled());
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    try
    {
      if(updating)
        return;

      settings.selectedCard = pageList.getSelectedValue();
      cardLayout.show(cardPanel, settings.selectedCard);
    }
    catch(Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }

  protected PolygonUsage getUsage(JComboBox<String> _combo)
  {
    try
    {
      if(_combo.getSelectedIndex() == 1)
        return PolygonUsage.Inside;
      else if(_combo.getSelectedIndex() == 2)
        return PolygonUsage.Outside;

      return PolygonUsage.NotUsed;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return PolygonUsage.NotUsed;
  }

  @Override
  public boolean canProceed()
  {
    return true;
  }

  @Override
  public void leavePage()
  {
    try
    {
      settings.shotName = itemList.getSelectedString();
      settings.polarityFlag = channelCombo.getSelectedIndex() == 0;

      settings.velocity = Tools_Widget.extractDouble(delayField, 1000.0, 1.0, 10000000.0);
      settings.velocityUsage = getUsage(usageCombo);
      settings.flagA = sourceList.getSelectedIndex() >= 1;
      settings.receiverName = sourceList.getSelectedString();

      settings.valueA = Tools_Widget.extractDouble(leftGainField, 0.0, -1.0E20, 1.0E20);
      settings.valueB = Tools_Widget.extractDouble(rightGainField, 0.0, -1.0E20, 1.0E20);
      settings.valueUsage = getUsage(leftUsageCombo);

      settings.layerValue = Tools_Widget.extractDouble(offsetField, 0.0, -1.0E20, 1.0E20);
      settings.layerUsage = getUsage(modeCombo);

      settings.timeA = Tools_Widget.extractDouble(lowFreqField, 1000.0, 100.0, 20000.0);
      settings.timeB = Tools_Widget.extractDouble(highFreqField, 1000.0, 100.0, 20000.0);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  private static int[] lastArgs;

  public static void setLastArgs(int[] _args)
  {
    lastArgs = _args;
  }

  public static int[] getLastArgs()
  {
    return lastArgs;
  }

  @Override
  public void enterPage()
  {
    int[] args = getLastArgs();

    try
    {
      boolean canCopy = ((settings.filterEnabled == true) && (settings.filterType == 0));

      updating = true;

      int oldIndex = pageList.getSelectedIndex();
      DefaultListModel<String> model = new DefaultListModel<String>();

      model.addElement(settings.cardLayers);
      model.addElement(settings.cardPoints);
      model.addElement(settings.cardVelocity);
      model.addElement(settings.cardPolarity);
      model.addElement(settings.cardShots);

      if(canCopy)
        model.addElement(settings.cardColumns);

      if(!canCopy || (args == null))
        oldIndex = Math.min(oldIndex, 4);

      pageList.setModel(model);

      pageList.setSelectedIndex(oldIndex);
      settings.selectedCard = pageList.getSelectedValue();
      cardLayout.show(cardPanel, settings.selectedCard);

      updating = false;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    updating = false;

    if(RefractionContext.getState() != null)
      setLastArgs(new int[5]);
  }

  private static final String[] labels;

  // Decodes the label table in two parts with different keys
  static
  {
    String[] decoded = new String[22];
    int count = 0;
    int[] args = new int[2];
    String data = "";
    int dataLength = "".length();
    setLastArgs(args);
    char partLength = '\u0016';
    int pos = -1;
    int key = 10;
    boolean secondPart = false;

    while(true)
    {
      pos++;
      if(dataLength==0) break;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();

      for(int idx = 0; idx < chars.length; idx++)
      {
        int mask;
        switch(idx % 7)
        {
          case 0:
            mask = 3;
            break;
          case 1:
            mask = 15;
            break;
          case 2:
            mask = 88;
            break;
          case 3:
            mask = 78;
            break;
          case 4:
            mask = 35;
            break;
          case 5:
            mask = 93;
            break;
          default:
            mask = 1;
            break;
        }
        chars[idx] = (char)(chars[idx] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();

      pos += partLength;
      if(pos < dataLength)
      {
        partLength = data.charAt(pos);
        continue;
      }

      if(secondPart)
        break;

      data = "";
      dataLength = "".length();
      partLength = '#';
      pos = -1;
      key = 24;
      secondPart = true;
    }

    labels = decoded;
  }

  protected class UsageComboBox extends JComboBox<String>
  {
    private static final String[] labels;

    // Decodes the item table
    static
    {
      String[] decoded = new String[3];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u000e';
      int pos = -1;

      while(true)
      {
        pos++;
        if(dataLength==0) break;
        char[] chars = data.substring(pos, pos + partLength).toCharArray();

        for(int idx = 0; idx < chars.length; idx++)
        {
          int mask;
          switch(idx % 7)
          {
            case 0:
              mask = 83;
              break;
            case 1:
              mask = 73;
              break;
            case 2:
              mask = 98;
              break;
            case 3:
              mask = 1;
              break;
            case 4:
              mask = 109;
              break;
            case 5:
              mask = 66;
              break;
            default:
              mask = 60;
              break;
          }
          chars[idx] = (char)(chars[idx] ^ (80 ^ mask));
        }

        decoded[count++] = new String(chars).intern();

        pos += partLength;
        if(pos >= dataLength)
          break;

        partLength = data.charAt(pos);
      }

      labels = decoded;
    }

    public UsageComboBox()
    {
      super();

      int[] args = getLastArgs();

      addItem(labels[1]);
      addItem(labels[0]);
      addItem(labels[2]);

      if(args == null)
        RefractionContext.setState(new int[4]);
    }

    public PolygonUsage getUsage()
    {
      return PolygonUsage.values()[getSelectedIndex()];
    }
  }
}
