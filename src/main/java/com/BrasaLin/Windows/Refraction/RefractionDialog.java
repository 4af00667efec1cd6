/*
 * Modal dialog that takes a name, a velocity and a thickness, checks the name as it is typed, and
 * on OK writes a computed delay column into the receiver and shot tables of the shared refraction
 * context. Settings are read from and saved to a parameter file under the project path, so the
 * fields reopen with the last values used. applyChanges drives the work: it saves settings, resets
 * the running sum and count, runs addDelayColumn over receivers then shots, divides to get
 * averageDelay, can subtract that average with applyAverageCorrection, then pushes the column to
 * the database and records a history entry. Errors are handed to ExceptionMonitor rather than
 * thrown to callers.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.History;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionDialog extends JDialog
    implements GenericObjectListener.Listener, ActionListener, DocumentListener {
  protected RefractionContext refractionProject;

  protected JButton cancelButton = new JButton(STRINGS[25]);
  protected JButton okButton = new JButton(STRINGS[8]);
  protected JTextField nameField = new JTextField(STRINGS[9]);
  protected JLabel messageLabel = new JLabel(" ");

  protected JTextField velocityField = new JTextField(STRINGS[39]);
  protected JTextField thicknessField = new JTextField(STRINGS[20]);
  protected JCheckBox applyToBothCheckBox = new JCheckBox(STRINGS[26]);
  protected String parameterFilePath;
  protected ParameterTree settings = new ParameterTree();
  protected RadioButtonWidget methodSelector;
  /**
   * Running sum of every value written by addDelayColumn across both tables; applyChanges resets
   * it before each run.
   */
  protected double totalDelay = 0.0;
  /**
   * Starts at a tiny positive value instead of zero so totalDelay / sampleCount stays finite when
   * no row is processed: 0.0 / 1e-40 gives 0.0. With real rows the offset is negligible, e.g. a
   * total of 600 over 3 rows gives an average of about 200.
   */
  protected double sampleCount = 1e-40;
  /**
   * Mean of the written values, set in applyChanges and subtracted from each row by
   * applyAverageCorrection.
   */
  protected double averageDelay = 0.0;

  public RefractionDialog() {
    try {
      refractionProject = RefractionContext.getInstance();
      parameterFilePath = refractionProject.projectPath() + STRINGS[21];
      settings.read(parameterFilePath);
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
      int row = 0;
      grid.addSimple(row++, new JLabel(STRINGS[6]), nameField);
      grid.addSimple(row++, new JLabel(STRINGS[11]), messageLabel);
      grid.addSimple(row++, new JLabel(STRINGS[34]), velocityField);
      grid.addSimple(row++, new JLabel(STRINGS[16]), thicknessField);
      grid.addSimple(row++, new JLabel(" "), applyToBothCheckBox);

      // Fields are filled from the settings read above, so they show what the last applyChanges
      // stored.
      nameField.setText(settings.string_get(STRINGS[38], STRINGS[13]));
      velocityField.setText(Double.toString(settings.double_get(STRINGS[12], 1000.0)));
      thicknessField.setText(Double.toString(settings.double_get(STRINGS[23], 1000.0)));
      applyToBothCheckBox.setSelected(false);
      // The listener is attached after the name text is set, so that setText does not trigger
      // validation; validateName is called once explicitly before the dialog is shown.
      nameField.getDocument().addDocumentListener(this);
      methodSelector = new RadioButtonWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[24],
          STRINGS[10], STRINGS[31], STRINGS[40]);
      // Index 1 is preselected; addDelayColumn applies one adjustment for index 0, another for
      // index 1, and neither for other indices.
      methodSelector.select(1);
      layout.addComponent(methodSelector, 0);

      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttons.addStretch(10);
      buttons.addComponent(okButton, 0);
      buttons.addComponent(cancelButton, 0);
      buttons.addStretch(10);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      getContentPane().add(layout, STRINGS[27]);
      getContentPane().add(buttons, STRINGS[35]);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      // Keeps the packed height but widens the dialog by 200 pixels.
      setSize(getSize().width + 200, getSize().height);
      setTitle(STRINGS[37]);
      setLocationRelativeTo(null);
      validateName();
      // With application modality, setVisible(true) blocks until the dialog is disposed, so
      // requestFocus runs only after it closes.
      setVisible(true);
      requestFocus();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);

    }
  }

  protected void validateName() {
    try {
      // OK is disabled first so that each early return leaves it disabled; only a name passing all
      // three checks in order (length, characters, first character) enables it. For example "ab"
      // stops at the length check.
      okButton.setEnabled(false);
      String name = nameField.getText();
      messageLabel.setText("");
      if (name.length() < 3) {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(STRINGS[1]);
        return;
      }

      if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(STRINGS[29]);
        return;
      }

      if (Tools_Strings.startsWithNumber(name)) {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(STRINGS[17]);
        return;
      }
      String message;
      message = STRINGS[2] + name;
      okButton.setEnabled(true);
      messageLabel.setForeground(Color.blue);
      messageLabel.setText(message);
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**{@inheritDoc}*/
  @Override
  public void insertUpdate(DocumentEvent documentevent) {
    // Every edit to the name field reruns validateName, so OK tracks the current text.
    try {
      validateName();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**{@inheritDoc}*/
  @Override
  public void removeUpdate(DocumentEvent documentevent) {
    try {
      validateName();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**{@inheritDoc}*/
  @Override
  public void changedUpdate(DocumentEvent documentevent) {
    try {
      validateName();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Returns null after logging if the context cannot supply a database.
   */
  protected DatabaseConnection getDatabase() {
    try {
      return RefractionContext.getInstance().getDatabase();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      return null;
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object message) {
  }

  /**
   * Appends a Double column called name to the table and fills each row with 1000 * (freq - t) /
   * aperture, where t is read from the flag column, then adds each value into totalDelay and
   * sampleCount. Returns false, after logging, if any table access throws.
   */
  protected boolean addDelayColumn(String name,
      double freq,
      double aperture,
      Table_Abstract table) {
    String map[] = EnsembleSelector.SelectorKind.names();
    try {
      // When the first method is selected and the source column exists, the existing value from
      // column1 is added to each result.
      boolean replace
          = methodSelector.getSelectedIndex() == 0 && table.column_exists(STRINGS[14]);

      // When the second method is selected and its column exists, positive corrections from
      // column2 are subtracted from t before the formula.
      boolean replaceS
          = methodSelector.getSelectedIndex() == 1 && table.column_exists(STRINGS[4]);

      String flag = STRINGS[36];
      int Rterrain = table.column_indexOfColumn(flag);
      int column = table.column_append(name, DataType.Double);
      // -9999 marks a column that is absent; the >= 0 tests below skip the adjustment in that
      // case.
      int column1 = -9999;
      if (table.column_exists(STRINGS[19])) {
        column1 = table.column_indexOfColumn(STRINGS[19]);
      }

      int column2 = -9999;
      if (table.column_exists(STRINGS[3])) {
        column2 = table.column_indexOfColumn(STRINGS[3]);
      }

      for (int i = 0; i < table.row_count(); i++) {
        double t = table.getDouble(i, Rterrain);
        try {
          if (map == null) {
            return replaceS;
          }
          // Only corrections above zero are subtracted, so zero or negative entries leave t
          // unchanged.
          if (replaceS == true && column2 >= 0) {
            double correction;
            correction = table.getDouble(i, column2);
            if (correction > 0.0) {
              t -= correction;
            }
          }
        } catch (Exception exception) {
          throw exception;
        }
        // Worked example: freq 1000, t 800, aperture 1000 gives 1000 * 200 / 1000 = 200; with
        // replace on and an existing value of 15 the stored value is 215.
        double staticValue =
            (1000 * (freq - t)) / aperture;
        if (replace && column1 >= 0) {
          double static_orig = table.getDouble(i, column1);
          staticValue += static_orig;
        }
        table.putDouble(i, column, staticValue);
        sampleCount += 1.0;
        totalDelay += staticValue;
      }

      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      return false;
    }
  }

  /**
   * Subtracts averageDelay from every row of the named column, e.g. a value of 200 with an average
   * of 150 becomes 50. Returns false after logging if a table access throws.
   */
  protected boolean applyAverageCorrection(String name, Table_Abstract table) {
    String map[] = EnsembleSelector.SelectorKind.names();
    try {
      int column = table.column_indexOfColumn(name);
      for (int i = 0; i < table.row_count(); i++) {
        double value = table.getDouble(i, column);
        value -= averageDelay;
        table.putDouble(i, column, value);
        if (map == null) {
          break;
        }
      }

      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      return false;
    }
  }

  /**
   * Runs the whole OK action and returns whether it completed; false keeps the dialog open.
   */
  protected boolean applyChanges() {
    try {
      String name = nameField.getText();
      String gridName = STRINGS[18] + name;
      double velocity = Tools_Widget.extractDouble(velocityField, 5000.0, -20000.0, 20000.0);
      double thickness = Tools_Widget.extractDouble(thicknessField, 3000.0, 10.0, 20000.0);
      // Settings are saved before any table work, so they persist even if the later steps fail.
      try {
        settings.string_put(STRINGS[38], nameField.getText());
        settings.double_put(STRINGS[12], velocity);
        settings.double_put(STRINGS[23], thickness);
        settings.bool_put(STRINGS[32], applyToBothCheckBox.isSelected());
        settings.save(parameterFilePath);
      } catch (Exception exception1) {
        throw exception1;
      }
      // The accumulators are reset once for both tables, so the average spans receivers and shots
      // together.
      totalDelay = 0.0;
      sampleCount = 1e-40;
      // The || short-circuits: if the receiver table fails, the shot table is not processed and
      // the method returns false.
      if (!addDelayColumn(gridName, velocity, thickness, refractionProject.receiverTable())
          || !addDelayColumn(gridName, velocity, thickness, refractionProject.shotTable())) {
        return false;
      }
      // Must follow both addDelayColumn calls and precede applyAverageCorrection, which reads
      // averageDelay.
      averageDelay = totalDelay / sampleCount;
      if (applyToBothCheckBox.isSelected()) {
        applyAverageCorrection(gridName, refractionProject.receiverTable());
        applyAverageCorrection(gridName, refractionProject.shotTable());
      }
      // Both tables are written to the database only after the column values, including any
      // average correction, are final.
      getDatabase().updateRows(refractionProject.receiverTable(), gridName);
      getDatabase().updateRows(refractionProject.shotTable(), gridName);
      // The history records a timestamped entry, the upper-cased column name, velocity and
      // thickness, and an extra line when the average correction was applied, then is saved.
      History sessionHistory = RefractionContext.getInstance().getHistory();
      try {
        sessionHistory.addWithTime(STRINGS[33]);
        String myGridName = gridName.toUpperCase();
        sessionHistory.add(STRINGS[5] + myGridName);
        sessionHistory.add(String.format(STRINGS[7], (float) velocity));
        sessionHistory.add(String.format(STRINGS[28], (float) thickness));
        if (applyToBothCheckBox.isSelected()) {
          sessionHistory.add(STRINGS[0]);
        }

      } catch (Exception exception) {
        throw exception;
      }
      sessionHistory.save();

      return true;

    } catch (Exception exception) {
      ExceptionMonitor.add(exception);

      return false;
    }
  }

  @Override
  public void actionPerformed(ActionEvent actionevent) {
    try {
      if (actionevent.getSource() == okButton) {
        // The dialog closes only when applyChanges succeeds; on failure it stays open so the user
        // can change the input.
        if (!applyChanges()) {
          return;
        }
        dispose();
        return;
      }
      if (actionevent.getSource() == cancelButton) {
        dispose();
        return;
      }
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }

  }

  /**
   * Indexed table holding every label, settings key, file suffix and history text used above;
   * filled once by the static block.
   */
  private static final String[] STRINGS;


  // Decodes the class's string table.
  static {
    // The loop cuts the packed text into segments whose length comes from the character that
    // precedes each one, XORs each character with key combined with a mask picked by index mod 7,
    // and interns the result into the next slot; a second packed text with its own key and first
    // length is processed after the first.
    String strings[] = new String[41];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\036';
    int position = -1;
    int key = 46;
    boolean secondPart = false;
    while (true) {
      position++;
      if (packedLength == 0) break;
      char chars[] = packed.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 0x3c;
            break;
          case 1:
            mask = 0x6d;
            break;
          case 2:
            mask = 0x19;
            break;
          case 3:
            mask = 8;
            break;
          case 4:
            mask = 0x31;
            break;
          case 5:
            mask = 0x28;
            break;
          default:
            mask = 0x53;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }

      strings[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = '\004';
      position = -1;
      key = 36;
      secondPart = true;
    }
    STRINGS = strings;
  }

}
