/*
 * Lets the user choose a trace-table column, a pick value and options in a Swing editor, stores
 * them in the inherited parameters, and runs the pick on an input ensemble in work. Widget
 * callbacks all go through applyWidgetValues, which writes every editor value and may broadcast a
 * change. While populateColumnList refills the column combo, updatingWidgets mutes those
 * callbacks. applyWidgetValues returns at once until editorWidget has built the layout. work
 * filters, picks, optionally limits the range and registers plot data, then keeps the ensemble as
 * the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnPickWorker extends EnsembleWorker_Base
  implements IParameterWidgetListener,
             ActionListener,
             ItemListener,
             GenericObjectListener.Listener
  { 
  /**
   * Set by work and handed back as output 0; while null, outputValid(0) reports false.
   */
  protected Ensemble inputEnsemble=null;
  protected float[] values=null;
  protected LinearLayoutWidget layout;
  protected JComboBox columnCombo;
  protected ArrayList<String> columnNames;  // column names
  protected JTextField valueField;
  protected RefractionModeComboBox pointPicker;
  protected JButton refreshButton;
  protected JCheckBox shiftCheckBox;
  protected JComboBox<String> maxCountCombo;
  protected JCheckBox rangeCheckBox;
  protected JTextField rangeField;
  protected JButton actionButton;
  protected JCheckBox showPointsCheckBox;
  protected JCheckBox filterCheckBox;
  protected JTextField filterMinField;
  protected JTextField filterMaxField;
  /**
   * True only while populateColumnList runs, so the events fired by removeAllItems, addItem and
   * setSelectedIndex are ignored instead of storing half-filled values.
   */
  protected boolean updatingWidgets=false;
  /**
   * Every label and parameter key in the class is looked up by index in this table, which the
   * static block fills once.
   */
  private static final String[] STRINGS;
  /**
   * Instance initializers run after class initialization, so the static block has already assigned
   * STRINGS when this is evaluated.
   */
  protected String columnName=STRINGS[48];


  static
    {
    // The second call starts at the count returned by the first, so its entries follow the first
    // batch in the 55 slots without overwriting them.
    String[] strings=new String[55];
    int count=decodeStrings(strings,0,"",'\t',52);
    decodeStrings(strings,count,"",'*',29);
    STRINGS=strings;
    }


  // Decodes length-prefixed chunks of data into target, starting at index count
  private static int decodeStrings(String[] target,int count,String data,char firstLength,int key)
    {
    // The first chunk's length comes from firstLength; after each chunk, one character gives the
    // next chunk's length, and the loop ends when pos reaches the end of data.
    int length=data.length();
    char chunkLength=firstLength;
    int pos=0;
    while(true)
      {
      if(length==0) return (count);
      target[count++]=decodeString(data.substring(pos,pos+chunkLength),key);
      pos+=chunkLength;
      if(pos>=length)
        return(count);
      chunkLength=data.charAt(pos);
      pos++;
      }
    }


  /**
   * Each character is XORed with key^masks[i%7], so the seven masks repeat every seven characters;
   * for example, at i=8 with key 52 the mask is 48 and each character is XORed with 4. The result
   * is interned.
   */
  private static String decodeString(String chunk,int key)
    {
    int[] masks={19,48,64,73,12,1,47};
    char[] chars=chunk.toCharArray();
    for(int i=0;i<chars.length;i++)
      chars[i]=(char)(chars[i]^(key^masks[i%7]));
    return(new String(chars).intern());
    }


  /**
   * Exceptions are reported to ExceptionMonitor rather than thrown, so construction always
   * completes.
   */
  public ColumnPickWorker()
    {
    try
      {
      enabled=true;
      description=STRINGS[37];
      category=STRINGS[21];
      displayName=STRINGS[29];
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  /**
   * Returns the same table entry for every instance.
   */
  @Override
  public String uniqueID()
    {
    return STRINGS[44];
    }

  
  /**
   * Stores all widget values and asks for execution by passing true.
   */
  public void handleParameterWidgetChanged(Object source)
    {
    try
      { applyWidgetValues(true);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }
  
  
  @Override
  public void getParametersFromWidget()
    {
    try
      {
      if(layout==null)
        return;
      applyWidgetValues(false);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  @Override
  public boolean hasEditorWidget()
    { return true;
    }


  @Override
  public JComponent editorWidget() throws Exception
    {
    // The editor is built once; later calls return the same layout. Failures are reported and then
    // rethrown to the caller.
    try
      {
      if(layout==null)
        {
        RefractionContext ref=RefractionContext.getInstance();
        // Developer mode picks the action button label here, and in work it suppresses the red
        // pick points.
        boolean reloading=ref.isDeveloperMode();

        int row;
        layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

        // Column names
        String columnText=STRINGS[52];
        JLabel l=new JLabel(columnText);
        l.setBorder(BorderFactory.createRaisedBevelBorder());
        columnCombo=new JComboBox();
        columnCombo.addItemListener(this);
        
        // Pick value
        double value=parameters.double_get(STRINGS[41],0.0);
        valueField=new JTextField(Double.toString(value));
        valueField.addActionListener(this);

        pointPicker = new RefractionModeComboBox();
        pointPicker.getListener().addListener(this);
        
        shiftCheckBox=new JCheckBox(STRINGS[32]);
        shiftCheckBox.addActionListener(this);
        
        maxCountCombo=new JComboBox<String>();
        maxCountCombo.addItem(STRINGS[23]);
        // A first entry plus nine formatted entries for 1 to 9 gives ten items, indices 0 to 9.
        for(int i=1;i<10;++i)
          maxCountCombo.addItem(String.format(STRINGS[24],i));
        int maxCount=parameters.int_get(STRINGS[3],0);
        // The stored count is clamped to 0..6 before it is selected; for example, 8 selects index
        // 6 and -3 selects index 0.
        maxCount=Math.max(maxCount,0);
        maxCount=Math.min(maxCount,6);
        maxCountCombo.setSelectedIndex(maxCount);
        maxCountCombo.addItemListener(this);
        
        boolean b=parameters.bool_get(STRINGS[18],false);
        shiftCheckBox.setSelected(b);
        
        rangeCheckBox=new JCheckBox(STRINGS[49]);
        rangeCheckBox.addActionListener(this);
        b=parameters.bool_get(STRINGS[14],false);
        rangeCheckBox.setSelected(b);
        
        rangeField=new JTextField();
        rangeField.addActionListener(this);
        // The field keeps the table text unless a stored double exists, in which case it shows the
        // stored range, with 100.0 as the fallback.
        rangeField.setText(STRINGS[8]);
        if(parameters.double_exists(STRINGS[10]))
          {
          double defaultValue=parameters.double_get(STRINGS[51],100.0);
          rangeField.setText(Double.toString(defaultValue));
          }

        GridLayoutWidget grid;
        row=0;
        grid=layout.createGridLayoutWidget(3,0);
        grid.addSimple(row,new JLabel(STRINGS[5]),columnCombo);
        // row++ takes effect after the button is placed in column 2 of row 0, so the picker row
        // goes to row 1.
        refreshButton=grid.createButton(STRINGS[9],this,row++,2);
        grid.addSimple(row++,new JLabel(STRINGS[34]),pointPicker);
        grid.addSimple(row++,new JLabel(STRINGS[19]),valueField);
        b=parameters.bool_get(STRINGS[45],true);
        showPointsCheckBox=new JCheckBox(STRINGS[25]);
        layout.addComponent(showPointsCheckBox,0);
        showPointsCheckBox.setSelected(b);
        showPointsCheckBox.addActionListener(this);
        layout.addHorzPair(shiftCheckBox,0,maxCountCombo,10);
        // Enablement follows the checkboxes at build time; applyWidgetValues sets it again after
        // each change.
        maxCountCombo.setEnabled(shiftCheckBox.isSelected());
        layout.addHorzPair(rangeCheckBox,0,rangeField,10);
        rangeField.setEditable(rangeCheckBox.isSelected());
        rangeField.setEnabled(rangeCheckBox.isSelected());
        layout.createGapLabel(20);

        row=0;
        grid=layout.createGridLayoutWidget(0,STRINGS[16],0);
        filterCheckBox=new JCheckBox(STRINGS[27]);
        filterCheckBox.setSelected(parameters.bool_get(STRINGS[35],false));
        grid.addComponent(filterCheckBox,row,1,1.0,10.0);
        row++;
        filterMinField=new JTextField(parameters.string_get(STRINGS[54],""));
        filterMaxField=new JTextField(parameters.string_get(STRINGS[22],STRINGS[42]));
        grid.addSimple(row++,new JLabel(STRINGS[43]),filterMinField);
        grid.addSimple(row++,new JLabel(STRINGS[4]),filterMaxField);
        String buttonText="";
        if(reloading)
          buttonText=STRINGS[28];
        else
          buttonText=STRINGS[53];
        actionButton=layout.createButton(buttonText,this,0);

        layout.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
        // Runs last so that every widget exists before the combo fires item events during the
        // fill.
        populateColumnList();
        }
      return(layout);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
        throw e;
      }
    }


  /**
   * Refills the combo from the trace table's columns and selects the entry that matches the stored
   * column name, ignoring case, or index 0 if none matches; for example, a stored "depth" among
   * ["Time","DEPTH"] selects index 1.
   */
  protected void populateColumnList()
    {
    try
      {
      updatingWidgets=true;
      String defaultColumn=parameters.string_get(STRINGS[36],STRINGS[0]);
      RefractionContext ref=RefractionContext.getInstance();
      columnNames=ref.getTraceSource().traceTable().columns(STRINGS[47]);
      columnCombo.removeAllItems();
      Iterator<String> iter;
      String s;
      int i,column=0;
      for(i=0,iter=columnNames.iterator();iter.hasNext();i++)
        {
        s=iter.next();
        columnCombo.addItem(s);
        if(s.equalsIgnoreCase(defaultColumn))
          column=i;
        }
      columnCombo.setSelectedIndex(column);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    // Sits outside the try so the flag is cleared even when the fill throws.
    updatingWidgets=false;
    }



  public void handleGenericObjectListener(Object source,Object parameter)
    {
    try
      {
      // Only picker events count, and a broadcast goes out only while the application state is
      // active.
      if(source!=pointPicker)
        return;
      AppState state=AppState.getInstance();
      if(state.active)
        broadcast(this,STRINGS[46]);
      } 
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  public void requestRecompute()
    {
    // Only sets a flag in the parameters; it sends no broadcast itself.
    try
      { parameters.bool_put(STRINGS[40],true);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  // store all editor values in ParameterTree
  protected void applyWidgetValues(boolean causeExecution)
    {
    try
      {
      if(layout==null)
        return;

      // Assumes the combo has a selection; with no columns, getSelectedItem returns null and the
      // exception is reported.
      String s=columnCombo.getSelectedItem().toString();
      parameters.string_put(STRINGS[31],s);

      // Passes 0.0 as the fallback and ±200000 as bounds to the extractor.
      double value=Tools_Widget.extractDouble(valueField,0.0,-200000.0,200000.0);
      parameters.double_put(STRINGS[11],value);

      parameters.bool_put(STRINGS[33],showPointsCheckBox.isSelected());

      parameters.bool_put(STRINGS[38],shiftCheckBox.isSelected());

      parameters.int_put(STRINGS[6],maxCountCombo.getSelectedIndex());
      maxCountCombo.setEnabled(shiftCheckBox.isSelected());

      double defaultMax=100.0;
      // The range uses 100.0 as the fallback and 0 to 200000 as bounds.
      double maximumRange=Tools_Widget.extractDouble(rangeField,defaultMax,0.0,200000.0);

      parameters.bool_put(STRINGS[1],rangeCheckBox.isSelected());
      parameters.double_put(STRINGS[51],maximumRange);
      rangeField.setEditable(rangeCheckBox.isSelected());
      rangeField.setEnabled(rangeCheckBox.isSelected());

      parameters.bool_put(STRINGS[20],filterCheckBox.isSelected());
      parameters.double_put(STRINGS[15],Tools_Widget.extractDouble(filterMinField,0.0,0.0,1000000.0));
      parameters.double_put(STRINGS[50],Tools_Widget.extractDouble(filterMaxField,0.0,0.0,1000000.0));
      // Only UI-driven calls broadcast; getParametersFromWidget passes false.
      if(causeExecution)
        broadcast(this,STRINGS[2]);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  public void reloadEditorWidgetFromParams()
    {
    }


  @Override
  public String getColumnName()
    {
    try
      {
      // On an exception the method reports it and returns an empty string.
      return(parameters.string_get(STRINGS[36],STRINGS[12]));
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    return("");
    }


  // Combo boxes
  @Override
  public void itemStateChanged(ItemEvent event)
    {
    try
      {
      // Skips the item events fired while populateColumnList fills the combo.
      if(updatingWidgets)
        return;
      applyWidgetValues(true); // notify any listeners that the editor params have been changed
      } 
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }


  @Override
  public void actionPerformed(ActionEvent event)
    {
    try
      {
      if(updatingWidgets)
        return;
      // The refresh button reloads columns, and the action button sends its own broadcast. Any
      // other source, such as Enter in a text field or a checkbox click, stores values and
      // broadcasts.
      if(event.getSource()==refreshButton)
        populateColumnList();
      else if(actionButton==event.getSource())
        broadcast(this,STRINGS[13]);
      else
        applyWidgetValues(true);
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
      }
    }

  
  /**
   * The order is: filter, then pick, then range limit, then plot registration; the range limit
   * works on the picks that pickColumn just made.
   */
  protected void work(Ensemble inputEnsemble) throws Exception
    {
    try
      {
      boolean b;
      double maximumRange;
      boolean shiftByDistance;
      boolean showShifted;
      boolean enabled;
      int maxCount;

      // Take care of filtering first
      double lowerLimit=0.0;
      double upperLimit=100000.0;
      enabled=false;
      // Filtering needs both the inherited filter setting and the stored checkbox flag.
      if(filterSettings.enabled)
        {
        enabled=parameters.bool_get(STRINGS[20],false);
        lowerLimit=parameters.double_get(STRINGS[15],0.0);
        upperLimit=parameters.double_get(STRINGS[50],0.0);
        if(enabled)
          inputEnsemble.filter(STRINGS[39],STRINGS[7],lowerLimit,upperLimit);
        }

      RefractionContext ref=RefractionContext.getInstance();
      boolean reloading=ref.isDeveloperMode();
      
      // Stored before picking, so output 0 holds this ensemble even if a later step throws.
      this.inputEnsemble=inputEnsemble;

      double value=parameters.double_get(STRINGS[11],0.0);
      String columnName=parameters.string_get(STRINGS[36],STRINGS[12]);

      parameters.bool_get(STRINGS[17],false);
      shiftByDistance=parameters.bool_get(STRINGS[38],false);
      maxCount=parameters.int_get(STRINGS[6],0);
      showShifted=parameters.bool_get(STRINGS[33],true);

      // Get the pick configuration from the application state
      PickConfig config=AppState.getInstance().getPickConfig();
      
      // The pick value is narrowed to float for the helper.
      EnsemblePickHelper.pickColumn(inputEnsemble,columnName,config,(float)value,shiftByDistance,maxCount,showShifted);

      // Range check
      b=parameters.bool_get(STRINGS[1],false);
      if(b)
        {
        maximumRange=parameters.double_get(STRINGS[51],100.0);
        EnsemblePickHelper.limitRange(inputEnsemble,columnName,(float)value,(float)maximumRange);
        }

      // add pickplotdata to this ensemble
      inputEnsemble.pickPlotData().addRequiredPick(columnName);
      // The column is always marked as a required pick, but red filled-oval points of size 9 are
      // added only outside developer mode.
      if(!reloading)
        inputEnsemble.pickPlotData().add(columnName,Color.red,9,Java2D_PointSymbol.FilledOval);
      
      pickColumnSet=true;
      pickColumnName=columnName;
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);
        // Failures are recorded for the caller instead of being thrown.
        workSucceeded=false;
        errorMessage=e.getMessage();
      }
    }


  public int outputCount()
    {
    return(1);
    }


  /**
   * Only index 0 can be valid, and only after work has stored an ensemble.
   */
  public boolean outputValid(int index) throws Exception
    {
    if(index==0)
      return(inputEnsemble!=null);
    return(false);
    }


  public String outputName(int index) throws Exception
    {
    if(index==0)
      return(STRINGS[30]);
    return(STRINGS[26]);
    }
      

  /**
   * Returns the same ensemble object work received, not a copy made here.
   */
  @Override
  public Ensemble output(int index) throws Exception
    {
    if(index==0)
      return(inputEnsemble);
    return(null);
    }
 
  }
