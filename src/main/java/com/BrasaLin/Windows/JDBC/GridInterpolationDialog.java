/*
 * Builds a modal dialog that fills one column of the shot or receiver table with values from the
 * nearest point of a grid table in the database. The key combo lists database table names, and
 * picking one reloads the three column combos through handleGenericObjectListener and
 * refreshCombos. tableCombo offers the columns of the table named at construction and picks the
 * destination column. Pressing run calls computeValues, which queries the grid table and scans its
 * rows for each target row. It writes the chosen value into the target table and sends that column
 * back with updateRows, and the dialog closes only when this succeeds.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class GridInterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
  {
  /**
   * Name passed to the constructor; its columns fill tableCombo, and computeValues compares it to
   * choose between the shot and receiver tables.
   */
  protected String                       tableName;
  protected RefractionContext            model;
  protected JButton                      cancelButton = new JButton(strings[20]);
  protected JButton                      runButton = new JButton(strings[13]);
  /**
   * Lists database table names; the selected one is the grid table, and changing it reloads the
   * three column combos below.
   */
  protected ComboStringListWrapper       keyCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper       firstCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper       secondCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper       thirdCombo = new ComboStringListWrapper();
  protected JTextField                   thresholdField = new JTextField(strings[15]);
  protected ComboStringListWrapper       tableCombo = new ComboStringListWrapper();

  public GridInterpolationDialog (String tableName_)
    {
    try  {
      tableName = tableName_;
      model = RefractionContext.getInstance();
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget layout = null;
      LinearLayoutWidget top = null;
      top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
      layout = top.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[2],0);
      layout.addComponent(tableCombo,0);
      tableCombo.setStringArray(model.getDatabase().getColumnNames(tableName));
      GridLayoutWidget grid = top.createGridLayoutWidget(3,strings[10],0);
      int col = 0;
      grid.addSimple(col++,new JLabel(strings[5]),keyCombo);
      grid.addSimple(col++,new JLabel(strings[14]),secondCombo);
      grid.addSimple(col++,new JLabel(strings[9]),thirdCombo);
      grid.addSimple(col++,new JLabel(strings[4]),firstCombo);
      grid.addSimple(col++,new JLabel(strings[21]),thresholdField);
      // Selection changes on keyCombo reach handleGenericObjectListener, which reloads the column
      // combos.
      keyCombo.listener().addListener(this);
      keyCombo.setStringArray(model.getDatabase().getTableNames());
      String activeTableName = keyCombo.getSelectedString();
      model.getDatabase().getColumnNames(activeTableName);
      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
      buttons.addStretch(10);
      buttons.addComponent(runButton,0);
      buttons.addComponent(cancelButton,0);
      buttons.addStretch(10);
      runButton.addActionListener(this);
      cancelButton.addActionListener(this);
      getContentPane().add(top,strings[16]);
      getContentPane().add(buttons,strings[18]);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Closing the window only hides it, so showDialog can show the same instance again; the run
      // and cancel buttons dispose it instead.
      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      pack();
      // Runs after the table names are loaded, so the column combos match whichever grid table
      // ends up selected.
      refreshCombos();
      // Widens the packed size by 200 pixels and keeps the packed height.
      setSize(this.getSize().width + 200,this.getSize().height);
      setTitle(strings[6]);
      setLocationRelativeTo(null);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void showDialog ()
    {
    try  {
      try  {
        // Reloads table names on every show so that tables created since construction appear;
        // failures in this inner block are swallowed so the dialog still opens.
        keyCombo.setStringArray(model.getDatabase().getTableNames());
        refreshCombos();
        }
      catch (Exception e)
        {
        }

      // The dialog is application-modal, so this call blocks until it is hidden or disposed.
      setVisible(true);
      this.requestFocus();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }

    }


  protected void refreshCombos ()
    {
    try  {
      // All three combos get the same column list of the selected grid table; computeValues gives
      // each one a different role.
      String activeTableName = keyCombo.getSelectedString();
      ArrayList<String> columns = model.getDatabase().getColumnNames(activeTableName);
      firstCombo.setStringArray(columns);
      secondCombo.setStringArray(columns);
      thirdCombo.setStringArray(columns);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }

    }

  /**
   * Returns the shared context's database, or logs the failure and returns null if fetching it
   * throws.
   */
  protected DatabaseConnection getDatabase ()
    {
    try  {
      return (RefractionContext.getInstance().getDatabase());
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      return(null);
      }
    }


  /**
   * Only events from keyCombo are acted on; events from any other source are ignored.
   */
  public void handleGenericObjectListener (Object source, Object internalData)
    {
    try  {
      if (source == keyCombo)
        {
        refreshCombos();
        return;
        }

      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }

    }

  protected boolean computeValues ()
    {
    // The flag is read once, before the scan; when it is nonzero the method returns false at the
    // first target row, before any value is written.
    int parser_bool1 = ((ConnectionTabs.isInitialized()) ? 1 : 0);
    try  {

      boolean useResult = false;

      String destinationParameterName = tableCombo.getSelectedString();
      // A destination matching any of the four reserved names gets an error message and false,
      // which keeps the dialog open.
      if (destinationParameterName.equalsIgnoreCase(strings[7]) || destinationParameterName.equalsIgnoreCase(strings[3]) || destinationParameterName.equalsIgnoreCase(strings[17]) || destinationParameterName.equalsIgnoreCase(strings[0]))
        useResult = true;

      if (useResult)
        {
        JOptionPane.showMessageDialog(null,strings[19]," ",JOptionPane.ERROR_MESSAGE);
        return(false);
        }

      // If tableName matches neither name, table stays null.
      Table_Abstract table = null;
      if (tableName.equalsIgnoreCase(strings[22]))
        {
        table = model.shotTable();
        }

      if (tableName.equalsIgnoreCase(strings[11]))
        {
        table = model.receiverTable();
        }

      String gridTableName = keyCombo.getSelectedString();
      // Roles are assigned across combos: X comes from secondCombo, Y from thirdCombo and the
      // value from firstCombo.
      String firstGridName = secondCombo.getSelectedString();
      String secondGridName = thirdCombo.getSelectedString();
      String thirdGridName = firstCombo.getSelectedString();
      double threshold = Tools_Widget.extractDouble(thresholdField,-1000.0,-1.0e+20,1.0e+20);

      // The format template receives the three column names and then the table name; column
      // positions in the result are then looked up by name rather than assumed.
      String sql = String.format(strings[8],firstGridName,secondGridName,thirdGridName,gridTableName);
      Table_Abstract gridTable = model.getDatabase().queryTable(gridTableName,sql,Pecos.B);
      int firstGridIndex = gridTable.column_indexOfColumn(firstGridName);
      int secondGridIndex = gridTable.column_indexOfColumn(secondGridName);
      int thirdGridIndex = gridTable.column_indexOfColumn(thirdGridName);
      int xIndex = table.column_indexOfColumn(strings[12]);
      int yIndex = table.column_indexOfColumn(strings[1]);
      int destination_index = table.column_indexOfColumn(destinationParameterName);
      for (int i= 0; i < table.row_count(); ++i)
        {
        // store the value of the nearest grid point whose value is at or above the threshold
        double xDistance = 0.0;
        double yDistance = 0.0;
        // Starts far above any realistic squared distance, so the first grid point that passes the
        // threshold replaces it.
        double saved_distance = 1.0e+80;
        double xGrid = 0.0;
        double yGrid = 0.0;
        double zGrid = 0.0;
        double result = 0.0;
        xGrid = table.getDouble(i,xIndex);
        yGrid = table.getDouble(i,yIndex);
        if (parser_bool1 != 0)
          return(false);

        for (int j = 0; j < gridTable.row_count(); ++j)
          {
          xDistance = xGrid - gridTable.getDouble(j,firstGridIndex);
          yDistance = yGrid - gridTable.getDouble(j,secondGridIndex);
          zGrid = gridTable.getDouble(j,thirdGridIndex);
          // Squared distance is enough because only the ordering matters, so no square root is
          // taken.
          double currentDistance = xDistance * xDistance + yDistance * yDistance;
          if (parser_bool1 != 0)
            return(true);

          try  {
            // Strict less-than keeps the earlier grid row on ties, and a point below the threshold
            // never qualifies even when it is nearest. With target (10,20) and threshold 6: grid
            // (11,20) with z=5 has squared distance 1 but is skipped, while (10,23) with z=9 has
            // squared distance 9 and is taken, so 9 is stored.
            if (currentDistance < saved_distance && zGrid >= threshold)
              {
              saved_distance = currentDistance;
              result = zGrid;
              }

            }
          catch (Exception ex)
            {
            // unwrap returns the same exception, so it reaches the outer catch, which logs it and
            // returns false.
            throw unwrap(ex);
            }

          if (parser_bool1 != 0)
            break;

          }

        // When no grid point met the threshold, result is still 0.0 and that zero is written.
        table.putDouble(i,destination_index,result);
        }

      // Rows are changed only in memory first; the destination column is sent to the database once
      // all of them are done.
      model.getDatabase().updateRows(table,destinationParameterName);
      return(true);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      return(false);
      }

    }

  @Override
  public void actionPerformed (ActionEvent e)
    {
    try  {
      if (e.getSource() == runButton)
        {
        boolean ok = computeValues();
        // On failure the dialog stays open so the choices can be changed and run again.
        if (ok == false)
          return;

        dispose();
        return;
        }

      // Events from any other source are ignored; cancel disposes without computing.
      if (e.getSource() != cancelButton)
        {
        return;
        }

      dispose();
      return;
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }

    }

  // strings are stored XOR-encoded and decoded once when the class is loaded
  static private final String strings[];
  /**
   * Each packed part starts with a char giving its length, and each decoded part fills the next
   * array slot. The first pass uses key 8 with stage -1; when its input ends, the block switches
   * to a second source with key 80 and stage 0, and finishing that assigns strings.
   */
  static
    {
    String[] decoded = new String[23];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\n';
    int position = -1;
    outer: while (true)
      {
      int key = 8;
      position++;
      // With no packed input, the array is assigned as it stands and the loop stops.
      if (packedLength == 0) { strings = decoded; break outer; }
      String part = packed.substring(position, position + partLength);
      int stage = -1;
      while (true)
        {
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
          {
          if (charCount <= index)
            {
            String value = new String(chars).intern();
            switch (stage)
              {
              case 0:
                decoded[count++] = value;
                if ((position += partLength) < packedLength)
                  {
                  partLength = packed.charAt(position);
                  break;
                  }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += partLength) < packedLength)
                  {
                  partLength = packed.charAt(position);
                  continue outer;
                  }
                packed = "";
                packedLength = "".length();
                partLength = '\u0016';
                position = -1;
                break;
              }
            key = 80;
            position++;
            part = packed.substring(position, position + partLength);
            stage = 0;
            break;
            }
          int mask;
          // The mask cycles through seven values by character position, so position 7 reuses the
          // mask of position 0.
          switch (index % 7)
            {
            case 0:
              mask = 123;
              break;
            case 1:
              mask = 79;
              break;
            case 2:
              mask = 114;
              break;
            case 3:
              mask = 62;
              break;
            case 4:
              mask = 25;
              break;
            case 5:
              mask = 3;
              break;
            default:
              mask = 97;
              break;
            }
          // Applying the same key ^ mask XOR a second time restores the original char.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }

  /**
   * Returns its argument unchanged.
   */
  private static Exception unwrap(Exception e)
    {
    return e;
    }

//------------------------------------------------------------------------------
  }
