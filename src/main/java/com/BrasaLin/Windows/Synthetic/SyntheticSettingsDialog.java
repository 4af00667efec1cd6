/*
 * Builds a modal settings dialog with a directory picker, a grid of labelled numeric fields and
 * OK/Cancel buttons, and copies the field values into a ParameterTree. The constructor seeds each
 * field from the tree with a fallback value, lays three rows out in a BorderLayout and listens to
 * its own buttons. Callers open it with showDialog. OK runs readParameters, which range-checks
 * each field and writes it back under keys from the string table, then sets accepted if a
 * directory is held. All label, key and title text comes from the table built in the static block,
 * which runs at class initialization before any instance exists.
 */
package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Serves as its own ActionListener for the buttons and as a GenericObjectListener, so outside
 * changes also re-run readParameters.
 */
public class SyntheticSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  // Protected Members
  protected JButton okButton, cancelButton, browseButton;

  protected JLabel intFieldLabel1, intFieldLabel2, intFieldLabel3;

  protected JLabel minWidthLabel, maxWidthLabel, minHeightLabel, maxHeightLabel, minDistanceLabel, maxDistanceLabel;

  protected JLabel thresholdLabel1, thresholdLabel2, thresholdLabel3, limitLabel1, limitLabel2, limitLabel3,
      limitLabel4, spacerLabel;

  protected JTextField intField1, intField2, intField3;

  protected JTextField minWidthField, maxWidthField, minHeightField, maxHeightField, minDistanceField,
      maxDistanceField;

  protected JTextField thresholdField1, thresholdField2, thresholdField3, limitField1, limitField2, limitField3,
      limitField4, limitField5;

  protected JLabel directoryLabel; // Label showing the current directory
  /**
   * Starts empty and is replaced by each Browse; OK accepts only while this reference is non-null.
   */
  protected String directory;

  /**
   * Seeded into the fields by the constructor and rewritten by each readParameters call;
   * getParameters hands out this same instance.
   */
  protected ParameterTree parameters;

  // Public Members
  public boolean accepted;

  // Private Static Strings
  private static final String[] strings;

  // Constructor
  public SyntheticSettingsDialog()
  {
    // Initialize Members
    okButton = new JButton(strings[30]);
    cancelButton = new JButton(strings[44]);
    browseButton = new JButton(strings[57]);
    intFieldLabel1 = new JLabel(strings[32]);
    intFieldLabel2 = new JLabel(strings[55]);
    intFieldLabel3 = new JLabel(strings[52]);
    minWidthLabel = new JLabel(strings[16]);
    maxWidthLabel = new JLabel(strings[36]);
    minHeightLabel = new JLabel(strings[47]);
    maxHeightLabel = new JLabel(strings[18]);
    minDistanceLabel = new JLabel(strings[4]);
    maxDistanceLabel = new JLabel(strings[5]);
    thresholdLabel1 = new JLabel(strings[34]);
    thresholdLabel2 = new JLabel(strings[27]);
    thresholdLabel3 = new JLabel(strings[7]);
    limitLabel1 = new JLabel(strings[53]);
    limitLabel2 = new JLabel(strings[22]);
    limitLabel3 = new JLabel(strings[45]);
    limitLabel4 = new JLabel(strings[13]);
    spacerLabel = new JLabel(" ");
    intField1 = new JTextField(1000);
    intField2 = new JTextField(2000);
    intField3 = new JTextField(500);
    minWidthField = new JTextField(Double.toString(100.0));
    maxWidthField = new JTextField(Double.toString(800.0));
    minHeightField = new JTextField(Double.toString(100.0));
    maxHeightField = new JTextField(Double.toString(800.0));
    minDistanceField = new JTextField(Double.toString(100000.0));
    maxDistanceField = new JTextField(Double.toString(100000.0));
    thresholdField1 = new JTextField(Double.toString(300.0));
    thresholdField2 = new JTextField(Double.toString(300.0));
    thresholdField3 = new JTextField(Double.toString(300.0));
    limitField1 = new JTextField(Double.toString(3000.0));
    limitField2 = new JTextField(Double.toString(5000.0));
    limitField3 = new JTextField(Double.toString(7000.0));
    limitField4 = new JTextField(Double.toString(9000.0));
    limitField5 = new JTextField(Double.toString(2000.0));
    directoryLabel = new JLabel("");
    directory = "";
    parameters = new ParameterTree();

    // State Member
    accepted = false;
    // A layout failure is passed to ExceptionMonitor rather than thrown, so the constructor always
    // returns, possibly with a partly built dialog.
    try
    {
      // Launch Path Group
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget row1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
        null);
      row1.addComponent(directoryLabel, 30);
      directoryLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      directoryLabel.setText(directory);
      // Replaces the button made earlier in the constructor; actionPerformed compares the event
      // source against this returned instance.
      browseButton = row1.createButton(strings[15], this, 0);

      // Initialize Fields from Parameters
      parameters.int_get(intField1, strings[42], 1000);
      parameters.int_get(intField2, strings[12], 2000);
      parameters.int_get(intField3, strings[35], 500);
      parameters.double_get(minWidthField, strings[37], 100.0);
      parameters.double_get(maxWidthField, strings[28], 800.0);
      parameters.double_get(minHeightField, strings[31], 100.0);
      parameters.double_get(maxHeightField, strings[23], 800.0);
      parameters.double_get(minDistanceField, strings[41], 100000.0);
      parameters.double_get(maxDistanceField, strings[39], 100000.0);
      parameters.double_get(thresholdField1, strings[56], 300.0);
      parameters.double_get(thresholdField2, strings[19], 300.0);
      parameters.double_get(thresholdField3, strings[50], 300.0);
      parameters.double_get(limitField1, strings[40], 3000.0);
      parameters.double_get(limitField2, strings[3], 5000.0);
      parameters.double_get(limitField3, strings[33], 7000.0);
      parameters.double_get(limitField4, strings[48], 9000.0);
      // The running iColumn counter gives each label/field pair the next index in the order
      // listed, so reordering these calls reorders the grid.
      GridLayoutWidget row2 = new GridLayoutWidget(3, null);

      // Add to rows
      int iColumn = 0;
      row2.addSimple(iColumn++, intFieldLabel1, intField1);
      row2.addSimple(iColumn++, intFieldLabel2, intField2);
      row2.addSimple(iColumn++, intFieldLabel3, intField3);
      row2.addSimple(iColumn++, minWidthLabel, minWidthField);
      row2.addSimple(iColumn++, maxWidthLabel, maxWidthField);
      row2.addSimple(iColumn++, minHeightLabel, minHeightField);
      row2.addSimple(iColumn++, maxHeightLabel, maxHeightField);
      row2.addSimple(iColumn++, spacerLabel, spacerLabel);
      row2.addSimple(iColumn++, minDistanceLabel, minDistanceField);
      row2.addSimple(iColumn++, maxDistanceLabel, maxDistanceField);
      row2.addSimple(iColumn++, spacerLabel, spacerLabel);
      row2.addSimple(iColumn++, thresholdLabel1, thresholdField1);
      row2.addSimple(iColumn++, thresholdLabel2, thresholdField2);
      row2.addSimple(iColumn++, thresholdLabel3, thresholdField3);
      row2.addSimple(iColumn++, spacerLabel, spacerLabel);
      row2.addSimple(iColumn++, limitLabel1, limitField1);
      row2.addSimple(iColumn++, limitLabel2, limitField2);
      row2.addSimple(iColumn++, limitLabel3, limitField3);
      row2.addSimple(iColumn++, limitLabel4, limitField4);

      // OK and Cancel Buttons
      LinearLayoutWidget row3 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
        3, null);
      row3.addComponent(okButton, 0);
      row3.addComponent(cancelButton, 0);
      row3.addStretch(10);

      // Add Listeners
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      // Add Rows to Content
      getContentPane().add(row1, strings[54]);
      getContentPane().add(row2, strings[14]);
      getContentPane().add(row3, strings[1]);

      // Wrap-Up
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Closing the window only hides it, and accepted stays false because only the OK branch sets
      // it.
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      pack();
      // Runs after pack, so the fixed 350 by 600 size replaces the packed size.
      setSize(new Dimension(350, 600));
      setTitle(strings[24]);
      setLocationRelativeTo(null);
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    } // catch
  } // Constructor

  // Show Dialog
  public void showDialog()
  {
    try
    {
      // Cleared on every show so an earlier OK does not carry over; because the dialog is
      // application-modal, setVisible blocks here until OK, Cancel or close ends the modal state.
      accepted = false;
      setVisible(true);
      requestFocus();
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    } // catch
  } // showDialog

  // Read the Parameters
  public void readParameters()
  {
    // Every field is read before any value is stored, so an exception during the reads leaves the
    // tree untouched and is only recorded by ExceptionMonitor.
    try
    {
      // Read the Object Values
      int iIntegerValue1 = Tools_Widget.extractInteger(intField1, 1000, 1, 1000000);
      int iIntegerValue2 = Tools_Widget.extractInteger(intField2, 2000, 1, 3000000);
      int iIntegerValue3 = Tools_Widget.extractInteger(intField3, 500, 1, 10000000);
      double dMinWidth = Tools_Widget.extractDouble(minWidthField, 100, 1.0, 1000.0);
      double dMaxWidth = Tools_Widget.extractDouble(maxWidthField, 800, 1.0, 10000.0);
      double dMinHeight = Tools_Widget.extractDouble(minHeightField, 100, 1.0, 1000.0);
      double dMaxHeight = Tools_Widget.extractDouble(maxHeightField, 800, 1.0, 10000.0);
      // Double.MAX_VALUE as the last argument sets no practical upper bound on the distances.
      double dMinDistance = Tools_Widget.extractDouble(minDistanceField, 100000, 0.0, Double.MAX_VALUE);
      double dMaxDistance = Tools_Widget.extractDouble(maxDistanceField, 100000, 0.0, Double.MAX_VALUE);

      // Read the Threshold Values
      double dMinX = Tools_Widget.extractDouble(thresholdField1, 300, 1.0, 100000000);
      double dMaxX = Tools_Widget.extractDouble(thresholdField2, 300, 1.0, 100000000);
      double dStepX = Tools_Widget.extractDouble(thresholdField3, 300, 1.0, 100000000);

      // Read the Limit Values; each limit must exceed the previous one
      double dLimit1 = Tools_Widget.extractDouble(limitField1, 3000, 50.0, 1000000);
      // The third argument is the previous limit plus one: if limit 1 reads as 3000, then 3001 is
      // passed for limit 2, and limit 2 sets the value for limit 3, which keeps the chain strictly
      // rising.
      double dLimit2 = Tools_Widget.extractDouble(limitField2, 5000, dLimit1 + 1.0, 1000000);
      double dLimit3 = Tools_Widget.extractDouble(limitField3, 7000, dLimit2 + 1.0, 1000000);
      double dLimit4 = Tools_Widget.extractDouble(limitField4, 9000, dLimit3 + 1.0, 1000000);

      // Store the Parameters
      parameters.int_put(strings[43], iIntegerValue1);
      parameters.int_put(strings[51], iIntegerValue2);
      parameters.int_put(strings[9], iIntegerValue3);
      parameters.double_put(strings[25], dMinWidth);
      parameters.double_put(strings[6], dMaxWidth);
      parameters.double_put(strings[38], dMinHeight);
      parameters.double_put(strings[10], dMaxHeight);
      parameters.double_put(strings[2], dMinDistance);
      parameters.double_put(strings[20], dMaxDistance);
      parameters.double_put(strings[46], dMinX);
      parameters.double_put(strings[49], dMaxX);
      parameters.double_put(strings[8], dStepX);
      parameters.double_put(strings[11], dLimit1);
      parameters.double_put(strings[17], dLimit2);
      parameters.double_put(strings[26], dLimit3);
      parameters.double_put(strings[0], dLimit4);

      // Read the Limit 5 Value
      double dLimit5 = Tools_Widget.extractDouble(limitField5, 2000, 0.0, 20000);
      // Limit 5 is read on its own, outside the rising chain, with 0 and 20000 as the passed
      // bounds.
      parameters.double_put(strings[21], dLimit5);
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  } // readParameters

  // Action Listener
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Each inner catch rethrows, so every failure in the OK, Cancel or Browse branch reaches the
      // single ExceptionMonitor.add in the outer catch.
      try
      {
        // OK
        if (e.getSource() == okButton)
        {
          // Read the Parameters
          try
          {
            readParameters();
          } // try
          catch (Exception exception)
          {
            throw (exception);
          } // catch

          // Validate
          if (directory != null)
          {
            // OK closes the dialog only while a directory reference is held; otherwise the dialog
            // stays open with accepted false.
            accepted = true;
            dispose();
          } // if
          else
            accepted = false;
        } // if

        // Cancel
        else if (e.getSource() == cancelButton)
        {
          // Cancel disposes without reading the fields, so the tree keeps its earlier values and
          // accepted keeps the false set by showDialog.
          dispose();
        } // if

        // Browse
        else if (e.getSource() == browseButton)
        {
          try
          {
            // The chosen path is stored whatever exists_path returns; only the label update
            // depends on it.
            directory = Tools_Chooser.getDirectory(strings[29]);
            if (Tools_FileSystem.exists_path(directory))
              directoryLabel.setText(directory);
          } // try
          catch (Exception exception)
          {
            throw (exception);
          } // catch
        } // else if
      } // try
      catch (Exception exception)
      {
        throw (exception);
      } // catch
    } // try
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    } // catch
  } // actionPerformed

  // Respond to Generic Object Changes
  public void handleGenericObjectListener(Object source, Object userData)
  {
    try
    {
      // Keeps the tree in step with the fields whenever a watched object reports a change.
      readParameters();
    } // try
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    } // catch
  } // handleGenericObjectListener

  // Getters
  public String getDirectory()
  {
    return (directory);
  } // getDirectory

  public ParameterTree getParameters()
  {
    // Callers receive the instance the dialog writes into, so a later readParameters changes what
    // they hold.
    return (parameters);
  } // getParameters

  // Static Constructor
  static
  {
    // Decode the String Table
    String[] sDecoded = new String[58];
    // There are 58 slots, matching the highest index used, strings[57]; any slot the sources never
    // reach stays null.
    int iIndex = 0;
    String sSource = "";
    int iSourceLength = sSource.length();
    // Length of the first chunk only; every later length is read from the source text itself.
    int iChunkLength = 2;
    int iPosition = -1;
    int iKey = 40;
    boolean bSecondSource = false;
    while (true)
    {
      // Decode the Next Chunk
      iPosition++;
      // Stops at once if the current source has no characters, without moving on to the second
      // source.
      if (iSourceLength == 0) break;
      // iPosition has just stepped past the length character, so the chunk starts right after it:
      // with length 2 from position 0 the chunk is characters 0 and 1, position 2 holds the next
      // length, and the next chunk starts at 3.
      char[] characters = sSource.substring(iPosition, iPosition + iChunkLength).toCharArray();
      for (int iCharIndex = 0; iCharIndex < characters.length; iCharIndex++)
      {
        int iMask;
        // The mask cycles every seven characters and restarts at index 0 for each chunk.
        switch (iCharIndex % 7)
        {
        case 0:
          iMask = 37;
          break; // case 0

        case 1:
          iMask = 37;
          break; // case 1

        case 2:
          iMask = 9;
          break; // case 2

        case 3:
          iMask = 102;
          break; // case 3

        case 4:
          iMask = 63;
          break; // case 4

        case 5:
          iMask = 54;
          break; // case 5

        default:
          iMask = 35;
          break; // default case
        } // switch
        // Each character is XORed with key XOR mask; for example key 40 with mask 37 at index 0
        // gives 13 as the value applied.
        characters[iCharIndex] = (char) (characters[iCharIndex] ^ (iKey ^ iMask));
      } // for
      // Interning makes equal results share one String instance.
      sDecoded[iIndex++] = (new String(characters)).intern();

      // Prepare for the Next Chunk
      iPosition += iChunkLength;
      if (iPosition < iSourceLength)
      {
        // The character after a chunk is taken by its char code as the next chunk's length.
        iChunkLength = sSource.charAt(iPosition);
        continue;
      } // if
      // Decoding ends once the second source runs out; iIndex is never reset, so the second source
      // fills the slots after the first.
      if (bSecondSource)
        break;

      // Switch to the Second Source
      sSource = "";
      iSourceLength = sSource.length();
      iChunkLength = 2;
      iPosition = -1;
      // The second source uses its own key, 63, with the same seven-step mask cycle and restarts
      // at chunk length 2.
      iKey = 63;
      bSecondSource = true;
    } // while
    strings = sDecoded;
  } // Static Constructor
} // SyntheticSettingsDialog
