/*
 * Collects picking parameters in a modal dialog, then turns them into a PickAction and hands it to
 * the RefractionContext instance. The constructor builds two grids, each with a check box that
 * enables its own text field. actionPerformed keeps those enable states in step, changes the OK
 * button text from the enable box, and closes the dialog, with confirmed true only for OK. submit
 * is separate: it reads all fields, builds the action and runs it, so a caller decides whether to
 * call it after showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.PickAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickingSettingsDialog extends JDialog implements ActionListener
{
  private static final String[] labels;

  // Decodes the string table: two packed blocks of length-prefixed chunks, each xor-masked with its own key.
  static
  {
    String[] use_string = new String[22];
    int string_index = 0;
    String s_str = "";
    int s_len = s_str.length();
    // r and cypher_type seed the first block; the second block's length and key are set when the
    // first runs out.
    int r = 6, t = -1;
    int cypher_type = 73;
    boolean second_block = false;

    for (;;)
    {
      t++;
      if (s_len == 0) break;
      char[] cArray = s_str.substring(t, t + r).toCharArray();
      int max = cArray.length;

      for (int i = 0; max > i; i++)
      {
        int mask;
        switch (i % 7)
        {
          case 0 : mask = 19; break;
          case 1 : mask = 3; break;
          case 2 : mask = 118; break;
          case 3 : mask = 90; break;
          case 4 : mask = 111; break;
          case 5 : mask = 5; break;
          default: mask = 53; break;
        }
        cArray[i] ^= (cypher_type ^ mask);
      }

      use_string[string_index++] = (new String(cArray)).intern();

      t += r;
      if (t < s_len)
      {
        r = s_str.charAt(t);
        continue;
      }
      if (second_block) break;

      second_block = true;
      s_str = "";
      s_len = s_str.length();
      r = 23;
      t = -1;
      cypher_type = 13;
    }
    labels = use_string;
  }

  /**
   * Both start as plain buttons but are replaced by the ones createButton returns, and
   * actionPerformed compares event sources against the replacements.
   */
  protected JButton okButton ,cancelButton;
  protected JTextField sizeField, limitField;
  protected JCheckBox enableBox, rangeBox;
  protected JTextField rangeField;

  public boolean confirmed;

  public PickingSettingsDialog()
  {
    okButton = new JButton(labels[3]);
    cancelButton = new JButton(labels[14]);

    sizeField = new JTextField(labels[10]);
    limitField = new JTextField("");
    enableBox = new JCheckBox(labels[4]);
    rangeBox = new JCheckBox(labels[7]);
    rangeField = new JTextField(labels[18]);

    confirmed = false;

    try
    {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget top_page = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );

      top_page.createLabel(labels[2], 0, 0);
      GridLayoutWidget grid_layout = top_page.createGridLayoutWidget(3, labels[13], 0);
      grid_layout.addSimple(0, new JLabel(labels[19]), sizeField);

      grid_layout.addSimple(1, new JLabel(""), enableBox);
      grid_layout.addSimple(2, new JLabel(labels[15]), limitField);
      enableBox.setSelected(false);
      enableBox.addActionListener(this);
      // Starts disabled because enableBox starts unchecked; actionPerformed repeats this sync on
      // each event.
      limitField.setEnabled(enableBox.isSelected());

      grid_layout = top_page.createGridLayoutWidget(3, labels[17], 0);
      grid_layout.addSimple(0, new JLabel(""), rangeBox);
      grid_layout.addSimple(1, new JLabel(labels[21]), rangeField);
      rangeBox.addActionListener(this);
      // A new JCheckBox is unselected, so rangeField starts disabled.
      rangeField.setEnabled(rangeBox.isSelected());

      top_page.addStretch(10);

      LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      cancelButton = buttons.createButton(labels[16], this, 0);
      okButton = buttons.createButton(labels[8], this, 0);
      buttons.addStretch(10);

      getContentPane().add(top_page, labels[1]);
      getContentPane().add(buttons, labels[11]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      pack();
      // Widens the packed window by 100 pixels while keeping its packed height.
      setSize(getSize().width + 100, getSize().height);
      setTitle(labels[20]);
      setLocationRelativeTo(null);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  public void showDialog()
  {
    try
    {
      // Cleared so an earlier OK cannot be mistaken for this one; the call returns only after the
      // modal dialog is hidden.
      confirmed = false;
      setVisible(true);
      requestFocus();
    }
    catch(Exception e)  { ExceptionMonitor.add(e); }
  }

  protected boolean checkInput()
  {
    return true;
  }

  public void submit()
  {
    try
    {
      // Every field is read whether or not its check box enables it; the check box states are
      // passed along with the values so the action can tell which values apply.
      double dist_max = Tools_Widget.extractDouble(sizeField, 100.0, 20.0, 1000.0);
      double splice_max = Tools_Widget.extractDouble(limitField, 5.0, 1.0, 50.0);;

      PickAction act = new PickAction();
      act.useRange = rangeBox.isSelected();
      // rangeValue is filled even when useRange is false.
      act.rangeValue = Tools_Widget.extractDouble(rangeField, 150.0, 50.0, 2000.0);


      // Parameters are stored under keys taken from the label table rather than from literals.
      act.parameters.double_put(labels[0], dist_max);
      act.parameters.double_put(labels[6], splice_max);
      act.parameters.bool_put(labels[5],enableBox.isSelected());

      // Runs right away on the shared context instance; exceptions are reported to
      // ExceptionMonitor rather than thrown to the caller.
      RefractionContext.getInstance().runAction(act);
    }
    catch(Exception e)  { ExceptionMonitor.add(e); }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Fetched on every event, before the try, though only the enable-box branch uses it.
    RefractionContext[] contexts = RefractionRegistry.getContexts();

    try
    {
      // Both fields are resynced on each event, whichever control fired, so each stays in step
      // with its own box.
      limitField.setEnabled(enableBox.isSelected());
      rangeField.setEnabled(rangeBox.isSelected());

      if(e.getSource() == enableBox)
      {
        // With the box checked, the OK text depends on the contexts lookup: a null array falls
        // back to the same text as the unchecked case.
        if(enableBox.isSelected())
        {
          okButton.setText(labels[12]);
          if(contexts == null) okButton.setText(labels[9]);
        }
        else okButton.setText(labels[9]);
      }
      // OK sets confirmed before dispose; Cancel leaves it false, as does closing the window.
      if(e.getSource() == okButton) { confirmed = true; dispose(); }
      else if(e.getSource() == cancelButton) { dispose(); }
    }
    catch(Exception ex)  { ExceptionMonitor.add(ex); }
  }
};
