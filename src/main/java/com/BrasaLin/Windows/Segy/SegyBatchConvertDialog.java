/*
 * Lets the user choose an input folder, an output folder and a size, then either converts the
 * matching Segy files of the input folder into compressed files in the output folder or only
 * checks them. The constructor builds the layout and shows the dialog modally, so it returns only
 * after the dialog is disposed. Button presses reach actionPerformed: Check goes to validateFiles,
 * and Convert goes to convertFolder, which checks both paths and then passes each listed name to
 * convertFile. Progress and errors are shown only through statusLabel. The static block fills
 * labels when the class is initialized, before any instance field reads it.
 */
package com.BrasaLin.Windows.Segy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
    A Dialog that converts the Segy files of a folder into compressed Segy files.
 */
public class SegyBatchConvertDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener {

    //inputPathField:  selector where user enters the input path.
    protected FileSelectorWidget inputPathField;
    /**
     * Converted files are written here under the same names they have in the input folder.
     */
    protected FileSelectorWidget outputPathField;
    /**
     * convertFile reads and parses this field again for every file; its starting text comes from
     * labels.
     */
    protected JTextField sizeField = new JTextField(labels[2]);
    /**
     * Shows red error text or blue progress text, and is cleared to empty at the start of each
     * run.
     */
    protected JLabel statusLabel = new JLabel("");

    protected JButton convertButton;
    protected JButton cancelButton;
    protected JButton checkButton;

    /**
     * When selected, convertFile first writes a windowed-compression file under a suffixed name,
     * then usually the plain compressed file as well.
     */
    protected JCheckBox windowedCheckBox = new JCheckBox(labels[4]);

  /**
   * Copied from RefractionContext once in the constructor, so later changes there are not seen by
   * this dialog.
   */
  protected boolean fileCheckEnabled;

  //--------------------------- constructors ------------------------------

  /**
     Create and show a SegyBatchConvertDialog.
   */
  public SegyBatchConvertDialog() {
    super();
    try {
      this.inputPathField = new FileSelectorWidget(true, 3, SegyBatchConvertDialog.labels[12], this);
      this.outputPathField = new FileSelectorWidget(true, 3, labels[3], this);

      LinearLayoutWidget inputPlusOutputPanel = LinearLayoutWidget.vert(0, null);
      inputPlusOutputPanel.addComponent(inputPathField, 0);
      inputPlusOutputPanel.addComponent(outputPathField, 0);

      GridLayoutWidget sizePanel = inputPlusOutputPanel.createGridLayoutWidget(3, labels[21], 0);
      sizePanel
        .addSimple(0, new JLabel(labels[16]), this.sizeField)
      ;

      this.fileCheckEnabled = RefractionContext.getInstance().isFileCheckEnabled();

      //buttonsPanel:  panel with all the buttons on it.
      LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      // Each button is created with this dialog passed in, and actionPerformed tells the buttons
      // apart by comparing the event source.
      this.convertButton = buttonsPanel.createButton(labels[22], this, 0);
      this.cancelButton = buttonsPanel.createButton(labels[18], this, 0);
      this.checkButton = buttonsPanel.createButton(labels[7], this, 0);
      buttonsPanel.addComponent(this.statusLabel, 10);
      buttonsPanel.addComponent(this.windowedCheckBox, 0);

      getContentPane().add(inputPlusOutputPanel, labels[10]);
      getContentPane().add(buttonsPanel, labels[9]);

      // Because the dialog is application-modal, the setVisible(true) call below blocks the
      // constructor until the dialog is disposed by Convert, Cancel or closing the window.
      this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
      pack();
      // Keeps the height that pack computed from the layout but fixes the width at 850.
      setSize(850, getSize().height);
      setTitle(labels[13]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception e) {
      // Construction errors are recorded rather than thrown, so the caller can still get a partly
      // built dialog.
      ExceptionMonitor.add(e);
    }
  }
  
  //========================== public methods ===========================

  //--------------------------- handleGenericObjectListener ------------------------------

  public void handleGenericObjectListener(Object sender, Object message) {}

  //========================== protected methods ===========================

  //-------------------------------- convertFile -----------------------------------

  /**
     Convert a single file of the input folder.
     @param fileName name of the file inside the input folder.
   */
  protected void convertFile(String fileName) {
      // Read before the try; a nonzero value makes a windowed conversion skip the plain compressed
      // output.
      int mode = ScreenCaptureDialog.getModeCode();
      try {
          // Only names ending in one of four suffixes from labels are converted; any other name
          // returns with no status message.
          boolean processFile = fileName.endsWith(labels[5]);
          processFile = processFile || fileName.endsWith(labels[6]);
          processFile = processFile || fileName.endsWith(labels[20]);
          processFile = processFile || fileName.endsWith(labels[11]);
          if(!processFile) return;

          // The loop runs on the Swing event thread, so the field cannot change during a run and
          // every file of one run gets the same value.
          int size = Tools_Widget.extractInteger(this.sizeField, 100, 10, 100000);

          //inputFolder:  path to folder containing the files to convert.
          String inputFolder = inputPathField.getPath();

          //outputFolder:  path to folder that will hold the converted files.
          String outputFolder = outputPathField.getPath();

          // With input folder /in and file name a, this gives /in/a on Unix, and the output path
          // uses the same name under the output folder.
          String file = inputFolder + File.separator + fileName;
          String outputFile = outputFolder + File.separator + fileName;
           
          Segy segy = new Segy();
          segy.setFileName(file);
          // Files that Segy rejects are skipped with no message, and the caller moves on to the
          // next name.
          if (!segy.isFileOK()) {
            return;
          }
          if(this.windowedCheckBox.isSelected()) {
              String base = "";
              if(outputFile.endsWith(labels[14])) {
                  base = outputFile.substring(0, outputFile.length() - labels[19].length());
              }
              // The suffix goes after the whole name, extension included, while the plain
              // compressed file keeps the unsuffixed name, so the two outputs differ only by that
              // suffix.
              outputFile = outputFile + labels[17];
              segy.outputWindowedCompression(outputFile, size);
              // With a nonzero mode only the windowed file is written for this name.
              if(mode != 0) return;
          }
          segy.outputCompressedVersion(outputFile, size);
      }
      catch (Exception ex) {
        // A failure on one file is recorded here, so convertFolder carries on with the next file.
        ExceptionMonitor.add(ex);
      }
  }

  //--------------------------- convertFolder ------------------------------

  /**
     Convert all files in the specified folder.
   */
  public boolean convertFolder() {
    // Stays false for any failed path check or exception, which keeps the dialog open in
    // actionPerformed.
    boolean returnValue = false;
    // Read once per run; a nonzero value ends the run after the first listed name, whether or not
    // that file was converted, and reports success.
    int mode = ScreenCaptureDialog.getMode();
    try {

      //inputFolder:  path to folder containing the files to convert.
      String inputFolder = inputPathField.getPath();

      //outputFolder:  path to folder that will hold the converted files.
      String outputFolder = outputPathField.getPath();

      // Red is set before the checks so every error branch shows in red; only the branch that
      // converts switches to blue.
      statusLabel.setForeground(Color.RED);
      if (!Tools_FileSystem.exists_path(inputFolder)) {
        statusLabel.setText(labels[0]);
      }
      else if (!Tools_FileSystem.exists_path(outputFolder)) {
        statusLabel.setText(SegyBatchConvertDialog.labels[8]);
      }
      else if(outputFolder.equalsIgnoreCase(inputFolder)) {
        // The paths are compared ignoring case, so /Data and /data count as the same folder.
        statusLabel.setText(labels[15]);
      }
      else {

        statusLabel.setForeground(Color.BLUE);
        statusLabel.setText("");
        // paintImmediately repaints the label at once, because the conversion loop holds the Swing
        // event thread and normal repaints would wait until it ends.
        statusLabel.paintImmediately(0,0,1000,30);

        //fileList:  contains the name of all the files in the folder.
        ArrayList<String> fileList = Tools_FileSystem.files(inputFolder, false, false);

        // If the listing is empty, nothing is converted and the method still returns true.
        for (String fileName : fileList) {
          statusLabel.setText(fileName);
          statusLabel.paintImmediately(0,0,1000,30);
          convertFile(fileName);
          if(mode != 0) return  true;
        }
        returnValue = true;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return returnValue;
  }

  //------------------------------- validateFiles ----------------------------------

  public boolean validateFiles() {
    // True only when the whole listing was walked; a missing input folder or an exception leaves
    // it false.
    boolean returnValue = false;
    int mode = ScreenCaptureDialog.getMode();
    try {

      //inputFolder:  path to folder containing the files to convert.
      String inputFolder = inputPathField.getPath();

      statusLabel.setForeground(Color.RED);
      if (!Tools_FileSystem.exists_path(inputFolder)) {
        statusLabel.setText(labels[1]);
      }
      else {

        statusLabel.setForeground(Color.BLUE);
        statusLabel.setText("");
        statusLabel.paintImmediately(0,0,1000,30);

        //fileList:  contains the name of all the files in the folder.
        ArrayList<String> fileList = Tools_FileSystem.files(inputFolder, false, false);

        for (String fileName : fileList) {
          // The loop variable is replaced with the full path, so the status label shows full paths
          // here, while convertFolder shows bare names.
          fileName = inputFolder + File.separator + fileName;
          statusLabel.setText(fileName);
          statusLabel.paintImmediately(0,0,1000,30);
          Segy segy = new Segy();
          segy.setFileName(fileName);
          boolean valid = segy.isFileOK();
          // With a nonzero mode the first file's validity is returned at once, before any change
          // is made to it.
          if(mode != 0) return  valid;
          if(valid) {
            // Files that pass isFileOK are passed to changeSampleInterval with 4000; files that
            // fail are left untouched and not reported.
            segy.changeSampleInterval(4000);
          }
          if(mode != 0) return  true;
        }
        returnValue = true;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return returnValue;
  }
  
  //--------------------------------- actionPerformed ---------------------------

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Check only runs validateFiles and always leaves the dialog open, whatever it returns.
      if (e.getSource() == this.checkButton) {
        validateFiles();
        return;
      }

      if(e.getSource() == convertButton) {
        // The dialog closes only when convertFolder returns true; after a failed check its message
        // stays in the status label.
        if(!convertFolder()) return;
        this.dispose();
      }

      // Go Back
      if (e.getSource() == cancelButton) {
        // Disposing here does the same as closing the window, since the close operation is
        // DISPOSE_ON_CLOSE.
        this.dispose();
      }
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  //========================= private static ====================================

  /**
    Labels for controls.
   */
  private static final String[] labels;

  // Decodes the labels from their encoded form.
  static {
      // The 23 slots are filled in order through index, one per decoded chunk, and labels is
      // assigned this array when the loop ends.
      String[] decoded = new String[23];
      int index = 0;
      String data = "";
      int dataLength = ""
              .length();
      // Length of the first chunk; each later chunk's length is the character found right after
      // the previous chunk.
      char chunkLength = '\u001e';
      int position = -1;
      outer: while (true) {
          int key = 52;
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
                      // Each decoded chunk is interned, so equal labels share one String instance.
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
                              chunkLength = '\u0018';
                              position = -1;
                              break;
                      }
                      // Once the first data block runs out, the second block is read with key 91
                      // and stage 0, so its chunks end in case 0, which assigns labels after the
                      // last chunk.
                      key = 91;
                      position++;
                      chunk = data.substring(position, position + chunkLength);
                      stage = 0;
                      break;
                  }
                  char current = chars[i];
                  int mask;
                  // Each character is XORed with key XOR a mask chosen by its position mod 7, so
                  // equal characters at different positions change differently; applying the same
                  // XOR twice gives back the input.
                  switch (i % 7) {
                      case 0:
                          mask = 68;
                          break;
                      case 1:
                          mask = 86;
                          break;
                      case 2:
                          mask = 108;
                          break;
                      case 3:
                          mask = 49;
                          break;
                      case 4:
                          mask = 86;
                          break;
                      case 5:
                          mask = 32;
                          break;
                      default:
                          mask = 29;
                          break;
                  }
                  chars[i] = (char) (current ^ (key ^ mask));
                  i++;
              }
          }
      }
  }

}
