package com.BrasaLin.Windows.Segy;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.Dimension;

import javax.swing.JButton;

/**
    Dialog to pick a path.
 */
public class PathPickerDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener {

  protected JButton okButton = new JButton(labels[3]);
  protected JButton cancelButton = new JButton(labels[2]);

  public String selectedPath;
  public boolean accepted = false;
  protected FileSelectorWidget pathField;

  /**
    Create a PathPickerDialog.
   */
  public PathPickerDialog() {
    super();
    try {
      getContentPane().setLayout(new java.awt.BorderLayout());

      LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(3, null);
      {
        this.pathField = new FileSelectorWidget(false,3, labels[1], this);
        this.pathField.fileSelectable = true;
        mainLayout.addComponent(this.pathField, 0);
      }

      LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      {
        buttonsLayout.addComponent(this.okButton, 0);
        buttonsLayout.addComponent(this.cancelButton, 0);
        buttonsLayout.addStretch(10);
      }

      getContentPane().add(mainLayout, labels[0]);
      getContentPane().add(buttonsLayout, labels[4]);

      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);

      setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
      pack();
      setSize(new Dimension(300, 200));
      setTitle(labels[5]);
      setLocationRelativeTo(null);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //--------------------------- display ----------------------------	

  /**
    Display the dialog.
   */
  public void display() {
    try {
      this.accepted = false;
      this.setVisible(true);
      requestFocus();
      return;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  //--------------------------- actionPerformed ---------------------------

  /**
      This class implements java.awt.event.ActionListener interface;
      this method is called when the okButton or cancelButton is pressed.
   @param e reference to the ActionEvent being serviced.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    try {
      if(e.getSource() == okButton) {
        if(this.pathField.getPath().isEmpty()) {
          this.accepted = false;
          return;
        }

        this.selectedPath = this.pathField.getPath();
        this.accepted =  true;
        this.dispose();
        return;
      }

      //if source is cancelButton, close the dialog.
      if (e.getSource() == this.cancelButton) {
        this.dispose();
        return;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return;
  }

  //------------------------- handleGenericObjectListener -------------------------

  public void handleGenericObjectListener(Object sender, Object message) {}

  //////////////////////////// private ////////////////////////////

  /**
    Labels displayed on the Dialog.
   */
  private static final String[] labels;

  // Decodes the labels from their encoded form.
  static {
    String[] decoded = new String[6];
    int index = 0;
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u0006';
    int position = -1;
    outer: while (true) {
      int key = 30;
      position++;
      if (dataLength == 0) { labels = decoded; break outer; }
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int i = 0;
        while (true) {
          if (charCount <= i) {
            String text = new String(chars).intern();
            switch (currentStage) {
              case 0:
                decoded[index++] = text;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  break;
                }
                labels = decoded;
                break outer;
              default:
                decoded[index++] = text;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = ""
                    .length();
                chunkLength = '\u0005';
                position = -1;
                break;
            }
            key = 114;
            position++;
            chunk = data.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          char current = chars[i];
          int mask;
          switch (i % 7) {
            case 0:
              mask = 43;
              break;
            case 1:
              mask = 4;
              break;
            case 2:
              mask = 57;
              break;
            case 3:
              mask = 117;
              break;
            case 4:
              mask = 107;
              break;
            case 5:
              mask = 54;
              break;
            default:
              mask = 60;
              break;
          }
          chars[i] = (char) (current ^ (key ^ mask));
          i++;
        }
      }
    }
  }
}
