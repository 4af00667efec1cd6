/*
 * Builds a modal dialog that offers three check boxes and, when asked, a pair of mutually
 * exclusive radio buttons above them, then records whether the user pressed OK. The constructor
 * lays everything out once. showDialog clears confirmed and waits in setVisible until the dialog
 * is hidden, and actionPerformed sets confirmed only when the event comes from the OK button
 * created during layout. Callers read the public check box, radio and confirmed fields after
 * showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickingChoiceDialog extends JDialog implements ActionListener
{
  private static final String[] labels;

  // Decodes the string table: two packed blocks of length-prefixed chunks, each xor-masked with its own key.
  static
  {
    String[] use_string = new String[14];
    int string_index = 0;
    String s_str = "";
    int s_len = s_str.length();
    // r is the length of the chunk about to be cut and t the index just before it; after each
    // chunk the character at t supplies the next length.
    int r = 26, t = -1;
    int cypher_type = 90;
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
        // The mask cycles with period 7 over the position in the chunk and is combined with
        // cypher_type, so equal characters at different offsets are xored with different values.
        switch (i % 7)
        {
          case 0 : mask = 9; break;
          case 1 : mask = 22; break;
          case 2 : mask = 36; break;
          case 3 : mask = 65; break;
          case 4 : mask = 83; break;
          case 5 : mask = 1; break;
          default: mask = 92; break;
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
      // When the first block runs out, the loop switches once to the second block with its own
      // starting length and key; running out of the second block ends the loop.
      if (second_block) break;

      second_block = true;
      s_str = "";
      s_len = s_str.length();
      r = 37;
      t = -1;
      cypher_type = 100;
    }
    labels = use_string;
  }
  protected JButton okButton;

  public JCheckBox firstCheckBox, secondCheckBox, thirdCheckBox;
  public JRadioButton primaryRadio, alternateRadio;

  protected ButtonGroup radioGroup;

  /**
   * True only after OK was pressed during the latest showDialog; closing the window hides the
   * dialog without touching this flag.
   */
  public boolean confirmed;

  public PickingChoiceDialog(boolean withRadio)
  {
    // Placeholder only: it is replaced by the button that createButton returns below, and that is
    // the one actionPerformed compares against.
    okButton = new JButton(labels[4]);

    firstCheckBox = new JCheckBox(labels[10]);
    secondCheckBox = new JCheckBox(labels[12]);
    thirdCheckBox = new JCheckBox(labels[11]);

    primaryRadio = new JRadioButton(labels[6]);
    alternateRadio = new JRadioButton(labels[2]);
    radioGroup = new ButtonGroup();
    confirmed = false;

    try
    {
      getContentPane().setLayout(new BorderLayout());

      // With radio buttons, the three check boxes made above are discarded and rebuilt with other
      // labels, so the public fields refer to the boxes actually added to the layout.
      if(withRadio)
      {
        LinearLayoutWidget radio_panel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );

        radio_panel.addComponent(primaryRadio, 0);
        radio_panel.addComponent(alternateRadio, 0);
        radio_panel.addComponent(new JLabel(" "), 0);

        radioGroup.add(primaryRadio);
        radioGroup.add(alternateRadio);
        // Preselecting the first radio means one of the pair is chosen even if the user touches
        // neither.
        primaryRadio.setSelected(true);

        firstCheckBox = new JCheckBox(labels[3]);
        secondCheckBox = new JCheckBox(labels[1]);
        thirdCheckBox = new JCheckBox(labels[9]);

        // The labels entries passed to add serve as BorderLayout constraints, which pick the
        // region each panel fills.
        getContentPane().add(radio_panel, labels[5]);
      }

      LinearLayoutWidget line_widgets = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      line_widgets.addComponent(firstCheckBox, 0);
      line_widgets.addComponent(secondCheckBox, 0);
      line_widgets.addComponent(thirdCheckBox, 0);

      LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      okButton = buttons.createButton(labels[8], this, 0);
      buttons.addStretch(10);

      getContentPane().add(line_widgets, labels[13]);
      getContentPane().add(buttons, labels[7]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      pack();

      setTitle(labels[0]);

      setLocationRelativeTo(null);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  public void showDialog()
  {
    try
    {
      // Reset so a value left from an earlier showing cannot carry into this one; setVisible
      // blocks here because the dialog is application modal.
      confirmed = false;
      setVisible(true);
      requestFocus();
    }
    catch(Exception e)  { ExceptionMonitor.add(e); }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // dispose ends the modal wait in showDialog with confirmed already set.
      if(e.getSource() == okButton) { confirmed = true; dispose(); }
    }
    catch(Exception ex)  { ExceptionMonitor.add(ex); }
  }
};
