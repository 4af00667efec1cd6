package com.BrasaLin.Ensemble.Worker.Moveout;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
  protected Ensemble outputEnsemble = null;
  protected float[] values = null;

  protected LinearLayoutWidget editorLayout;
  protected SliderWidget slider;
  protected JCheckBox unusedBox;
  protected JCheckBox checkBox;
  protected JCheckBox zeroMeanBox;

  public LinearMoveoutWorker(){
try{
 super.displayName = strings[3];
 super.category = strings[1];
 super.description = strings[22];
 super.enabled = true;
}catch(Exception ex){ExceptionMonitor.add(ex);}

  }// constructor

  @Override
  public String uniqueID(){
  return strings[7];
  }

  public void handleParameterWidgetChanged(Object sender)
  {
	try{
		getParametersFromWidget();//will save the widget state to the parameter tree
		broadcast(this, strings[14]);
	}catch(Exception ex){ExceptionMonitor.add(ex);}
  }

  //ActionListener from checkbox
  @Override
  public void actionPerformed(ActionEvent e) {

	try{

	try{
		if(e.getSource() == this.checkBox){
		this.getParametersFromWidget();//will save the widget state to the parameter tree
		this.broadcast(this, strings[8]);
		}
	}catch(Exception ex){throw passThrough(ex);}

	try{
		if(e.getSource() == this.zeroMeanBox){
		this.getParametersFromWidget();//will save the widget state to the parameter tree
		this.broadcast(this, strings[8]);
		}
	}catch(Exception ex){throw passThrough(ex);}

	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
  }

  public void getParametersFromWidget()
  {
    try
    {
      if(editorLayout == null) return;
      if(this.slider == null) return;

	parameters.double_put(strings[3], this.slider.getDoubleValue());
	parameters.bool_put(strings[6], this.zeroMeanBox.isSelected());

    	parameters.bool_put(strings[17], this.checkBox.isSelected());

    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// getParametersFromWidget

  public boolean hasEditorWidget(){
    return true;
  }

  public JComponent editorWidget() throws Exception
  {
    JComponent ret = null;
    try{

      if(editorLayout == null){
	editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	double velocity = parameters.double_get(strings[3], 2.0 * 1000);
	boolean zeroMean = parameters.bool_get(strings[6], false);

	boolean applyMoveout = parameters.bool_get(strings[17], false);

	slider = new SliderWidget(this, null, strings[5], 0, velocity, 100.0, 30000.0);
	slider.setRangeLocked(false);//lets user change range

	checkBox = new JCheckBox( strings[15] );
	checkBox.setSelected( applyMoveout );
	checkBox.addActionListener( this );
	editorLayout.addComponent(this.checkBox, 0);

	Tools_FontChanger.changeSizeOfFont(slider , -1, null, true);
	editorLayout.addComponent(slider, 0);

	editorLayout.createGapLabel(20);
	editorLayout.addComponent(new JLabel(strings[11]), 0);

	zeroMeanBox = new JCheckBox(strings[12]);
	zeroMeanBox.setSelected(zeroMean);
	zeroMeanBox.addActionListener( this );
	editorLayout.addComponent(zeroMeanBox, 0);

	editorLayout.addStretch(10);
      }

      ret = editorLayout;

    }
    catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
    return ret;
  }// editorWidget()

  
  public JComponent createEditorWidget(boolean reuseWidget) throws Exception
  {
    JComponent ret = null;
    try{

      if(editorLayout == null){
	editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	double velocity = parameters.double_get(strings[3], 2.0 * 1000);
	boolean zeroMean = parameters.bool_get(strings[6], false);
	boolean applyMoveout = parameters.bool_get(strings[17], false);

	slider = new SliderWidget(this, null, strings[21], 0, velocity, 100.0, 30000.0);
	slider.setRangeLocked(false);//lets user change range
	Tools_FontChanger.changeSizeOfFont(slider , -1, null, true);

	unusedBox = new JCheckBox( strings[24] );
	unusedBox.setSelected( false );
	unusedBox.addActionListener( this );

	checkBox = new JCheckBox( strings[19] );
	checkBox.setSelected( applyMoveout );
	checkBox.addActionListener( this );

	editorLayout.addComponent(unusedBox, 0);
	editorLayout.addComponent(this.checkBox, 0);
	editorLayout.addComponent(slider, 0);

	editorLayout.addComponent(new JLabel(strings[10]), 0);

	zeroMeanBox = new JCheckBox(strings[16]);
	zeroMeanBox.setSelected(zeroMean);
	zeroMeanBox.addActionListener( this );
	editorLayout.addComponent(zeroMeanBox, 0);

	editorLayout.addStretch(10);
      }

      ret = editorLayout;

    }
    catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
    return ret;
  }// createEditorWidget()
  
  
  protected void work(Ensemble ensemble) throws Exception
  {
   int call = StackMoveoutWorker.getCounter();
   try{

	 try{
		  this.outputEnsemble = ensemble;

     	boolean applyMoveout = parameters.bool_get(strings[17], false);

      boolean enabled = this.parameters.bool_get(strings[20], true);
      if(enabled == false)
      return;

		double velocity = parameters.double_get(strings[3], 0.0);
		boolean zeroMean = this.parameters.bool_get(strings[6], false);	//check box for zero mean

		if(Math.abs(velocity) < 0.001){ workSucceeded = false; errorMessage = strings[18]; return;}

     boolean succeeded = false;
     if(zeroMean)
     {
      succeeded = Tools_Ensemble.applyLinearMoveout_ZeroMean(ensemble, velocity, applyMoveout);

		if(call == 0){
			succeeded = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, applyMoveout);
		}
     }
     else succeeded = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, applyMoveout);

		if(!succeeded){workSucceeded = false; errorMessage = strings[4]; }
	 }catch(Exception ex){throw passThrough(ex);}

   }
   catch(Exception ex){ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage();}
  }// protected void work(Ensemble ensemble)

  public int outputCount(){return 1;}

  public Ensemble output(int output) throws Exception
  {
   try{
	if(output == 0) return outputEnsemble;

	return null;

   }catch(Exception ex){throw passThrough(ex);}
  }//output() throws Exception

  public boolean outputValid(int iOut) throws Exception
  {
     try{

   if(iOut == 0) return (outputEnsemble != null);
   return false;

     }catch(Exception ex){try{throw passThrough(ex);}catch(Exception ex2){throw passThrough(ex2);}}
  }

  public String outputName(int iOut) throws Exception
  {
   try{

   if(iOut == 0) return strings[13];

   }catch(Exception ex){throw passThrough(ex);}
   return strings[23];
  }

  @Override
  public void reloadEditorWidgetFromParams()
  {
  }

private static Exception passThrough(Exception e){
    return e;
  }

private static final String[] strings;
// decodes the string table
static{
  String[] decoded = new String[25];
  int count = 0;
  String data = "";
  int dataLength = "".length();
  char chunkLength = '\u0003';
  int pos = -1;
  outer:
  while(true){
    int key = 77;
    pos++;
    if(dataLength==0) { strings = decoded; break outer; }
    String chunk = data.substring(pos, pos + chunkLength);
    int stage = -1;
    while(true){
      char[] chars = chunk.toCharArray();
      for(int k = 0; k < chars.length; k++){
        int mask;
        switch(k % 7){
          case 0: mask = 90; break;
          case 1: mask = 118; break;
          case 2: mask = 92; break;
          case 3: mask = 7; break;
          case 4: mask = 69; break;
          case 5: mask = 29; break;
          default: mask = 57; break;
        }
        chars[k] = (char)(chars[k] ^ (key ^ mask));
      }
      String value = new String(chars).intern();
      switch(stage){
        case 0:
          decoded[count++] = value;
          if((pos += chunkLength) < dataLength){
            chunkLength = data.charAt(pos);
            break;
          }
          strings = decoded;
          break outer;
        default:
          decoded[count++] = value;
          if((pos += chunkLength) < dataLength){
            chunkLength = data.charAt(pos);
            continue outer;
          }
          data = "";
          dataLength = "".length();
          chunkLength = '\u0005';
          pos = -1;
          break;
      }
      key = 71;
      pos++;
      chunk = data.substring(pos, pos + chunkLength);
      stage = 0;
    }
  }
}

}// class LinearMoveoutWorker
