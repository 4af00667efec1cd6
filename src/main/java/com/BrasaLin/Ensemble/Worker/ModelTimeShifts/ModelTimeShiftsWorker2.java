package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSource;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftsWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

  protected Ensemble inputEnsemble = null;
  protected float[] samples = null;

  protected LinearLayoutWidget editorLayout;
  protected JCheckBox firstOptionBox;
  protected JCheckBox secondOptionBox;
  protected JCheckBox thirdOptionBox;
  protected JCheckBox fourthOptionBox;

  private static final String[] stringTable;

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // --- Get the parameters from the widget ---
      getParametersFromWidget();

      // --- Broadcast the param changed signal ---
      this.broadcast(this, stringTable[15]);
    } catch(Exception _e) {
      ExceptionMonitor.add(_e);
    }
  }

  /**
   * Where models call back to when the parameter widget changes
   * @param param     parameter that has changed
   */
  @Override
  public void handleParameterWidgetChanged(Object param) {
    // stub.
  }

  /**
   * Obtains the necessary parameters from the parameter widget
   */
  @Override
  public void getParametersFromWidget() {
    try {
      // --- Do nothing if layout widget not set ---
      if (editorLayout == null) {
        return;
      }

      parameters.bool_put(stringTable[12],firstOptionBox.isSelected());
      parameters.bool_put(stringTable[7],thirdOptionBox.isSelected());
      parameters.bool_put(stringTable[19],secondOptionBox.isSelected());
      parameters.bool_put(stringTable[14],fourthOptionBox.isSelected());

    } catch(Exception _e) {
      ExceptionMonitor.add(_e);
    }
  }

  /**
   * Where framework asks if model has an editor widget
   */
  @Override
  public boolean hasEditorWidget() {
    return true;
  }

  /**
   * Where the framework calls when it needs the editor widget for this model
   */
  @Override
  public JComponent editorWidget() throws Exception {
    try {
      // --- Construct from scratch ---
      // only construct if not already created
      if (editorLayout == null) {
        // --- Create the layout ---
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        String s = stringTable[16];
        JLabel label = new JLabel(s);
        editorLayout.addComponent(label, 0);
        editorLayout.createGapLabel(15);

        s = stringTable[20];
        label = new JLabel(s);
        editorLayout.addComponent(label, 0);
        editorLayout.createGapLabel(15);

        // previously stored settings
        boolean secondOptionSelected = parameters.bool_get(stringTable[19], true);
        boolean thirdOptionSelected = parameters.bool_get(stringTable[7], true);
        boolean firstOptionSelected = parameters.bool_get(stringTable[12], true);
        boolean fourthOptionSelected = parameters.bool_get(stringTable[14], true);

        // Add the checkboxes
        firstOptionBox = new JCheckBox(stringTable[13]);
        secondOptionBox = new JCheckBox(stringTable[5]);
        thirdOptionBox = new JCheckBox(stringTable[6]);
        fourthOptionBox = new JCheckBox(stringTable[8]);

        firstOptionBox.setSelected(firstOptionSelected);
        secondOptionBox.setSelected(secondOptionSelected);
        fourthOptionBox.setSelected(fourthOptionSelected);
        thirdOptionBox.setSelected(thirdOptionSelected);

        // add to widget
        editorLayout.addComponent(firstOptionBox, 0);
        editorLayout.addComponent(secondOptionBox, 0);
        editorLayout.addComponent(thirdOptionBox, 0);
        editorLayout.addComponent(fourthOptionBox, 0);

        // add action listener
        firstOptionBox.addActionListener(this);
        secondOptionBox.addActionListener(this);
        fourthOptionBox.addActionListener(this);
        thirdOptionBox.addActionListener(this);

        editorLayout.addStretch(10);
      }

      return editorLayout;
    } catch(Exception _e) {
      ExceptionMonitor.add(_e);
      throw _e;
    }
  }

  /**
   * Where the framework calls when it wants the editor widget to reload its state from the parameters
   */
  @Override
  public void reloadEditorWidgetFromParams() {
    // stub.
  }

  /**
   * Where this worker executes
   */
  @Override
  protected void work(Ensemble _input) throws Exception {
    try {
      // save the input to be returned as the output ensemble.
      inputEnsemble = _input;
      // --- Skip unless the refraction context uses hybrid GLI ---
      if(!RefractionContext.getInstance().isHybridGliActive()) {
        return;
      }

      // Read the flags and apply them to the input ensemble
      boolean firstFlag = parameters.bool_get(stringTable[10], true);
      boolean secondFlag = parameters.bool_get(stringTable[0], true);
      boolean thirdFlag = parameters.bool_get(stringTable[2], true);
      boolean fourthFlag = parameters.bool_get(stringTable[9], true);

      HybridGliSource hybridSource = RefractionContext.getInstance().getHybridGli();
      hybridSource.applyFlags(_input,
          firstFlag,
          secondFlag,
          thirdFlag,
          fourthFlag);
    } catch(Exception _e) {
      ExceptionMonitor.add(_e);
      workSucceeded = false;
      errorMessage = _e.getMessage();
    }
  }

  /**
   * Necessary in order to tell the calling tool how many outputs
   * this worker has
   */
  @Override
  public int outputCount() {
    return 1;
  }

  /**
   * Necessary to tell the calling tool if an output is determined
   * as valid yet, if it can be RETRIEVED yet, etc.
   *
   * Returns true if the inputEnsemble variable has been filled yet,
   * or false otherwise.
   */
  @Override
  public boolean outputValid(int outputNumber) throws Exception {
    if(outputNumber != 0) {
      return false;
    }

    return(inputEnsemble != null);
  }

  /**
   * Necessary to tell the calling tool the name of the output,
   * if it applies
   */
  @Override
  public String outputName(int outputNumber) throws Exception {
    if(outputNumber == 0) {
      return stringTable[17];
    } else {
      return(stringTable[4]);
    }
  }

  /**
   * Necessary to return the output ensemble to the calling tool.
   * For our purposes, this should always be the inputEnsemble
   * variable from filling.
   */
  @Override
  public Ensemble output(int outputNumber) throws Exception {
    if(outputNumber == 0) {
      return inputEnsemble;
    } else {
      return null;
    }
  }

  static {
    String[] str = new String[21];
    int stringCount = 0;
    String sourceString = "";
    int sourceLength = "".length();
    char dataLength = '\u000f';
    int start = -1;

    outer:
    while (true) {
      int shiftNumber = 26;
      start++;
      if (sourceLength == 0) { stringTable = str; break outer; }
      String stringPart = sourceString.substring(start, start + dataLength);
      int stage = -1;

      while (true) {
        char[] stringArray = stringPart.toCharArray();

        for (int index = 0; index < stringArray.length; index++) {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 26;
              break;
            case 1:
              mask = 63;
              break;
            case 2:
              mask = 101;
              break;
            case 3:
              mask = 124;
              break;
            case 4:
              mask = 32;
              break;
            case 5:
              mask = 107;
              break;
            default:
              mask = 113;
              break;
          }
          stringArray[index] = (char) (stringArray[index] ^ (shiftNumber ^ mask));
        }

        String result = new String(stringArray).intern();
        str[stringCount++] = result;
        start += dataLength;
        if (stage == 0) {
          if (start < sourceLength) {
            dataLength = sourceString.charAt(start);
          } else {
            stringTable = str;
            break outer;
          }
        } else {
          if (start < sourceLength) {
            dataLength = sourceString.charAt(start);
            continue outer;
          }
          sourceString = "";
          sourceLength = "".length();
          dataLength = '\u000f';
          start = -1;
        }

        shiftNumber = 123;
        start++;
        stringPart = sourceString.substring(start, start + dataLength);
        stage = 0;
      }
    }
  }

  public ModelTimeShiftsWorker2() {
    try {
      displayName = stringTable[11];
      category = stringTable[18];
      description = stringTable[3];
      enabled = true;
    } catch(Exception _e) {
      ExceptionMonitor.add(_e);
    }
  }

  @Override
  public String uniqueID() {
    return stringTable[1];
  }
}
