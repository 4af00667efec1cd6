package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//------------------------------------------------------------------------------

public class ResultTableDialog extends JDialog implements ActionListener, ListSelectionListener
  {
  //------------------------------------------------------------------------------

  protected LinearLayoutWidget       buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
  protected JButton                  okButton = new JButton(strings[0]);
  protected JButton                  cancelButton = new JButton(strings[2]);
  protected RecordTable.RecordTableModel tableModel;
  protected ArrayList<RecordTable.Record> rows;
  protected JTable                   table;

  //------------------------------------------------------------------------------

  public int                         selectedIndex = -1;
  public boolean                     confirmed = false;

  //------------------------------------------------------------------------------

  public ResultTableDialog (RecordTable.RecordTableModel tableModel_, ArrayList<RecordTable.Record> rows_)
    {
    try  {
      tableModel = tableModel_;
      rows = rows_;
      getContentPane().setLayout(new BorderLayout());
      table = new JTable();
      table.setModel(tableModel);
      getContentPane().add(new JScrollPane(table),strings[3]);
      table.setSelectionMode(0);
      table.getSelectionModel().addListSelectionListener(this);
      buttonLayout.addComponent(okButton,0);
      buttonLayout.addComponent(cancelButton,0);
      buttonLayout.addStretch(12);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      getContentPane().add(buttonLayout,strings[1]);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      pack();
      setSize(1200,500);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setLocationRelativeTo(null);
      setVisible(true);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }

    }

  //------------------------------------------------------------------------------

  public void itemChanged (ItemEvent e)
    {

    }

  //------------------------------------------------------------------------------

  @Override
  public void valueChanged (ListSelectionEvent e)
    {
    try  {
      if (e.getSource() == table.getSelectionModel())
        {
        int index = table.getSelectedRow();
        selectedIndex = rows.size() - 1 - index;
        }

      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }

    }

  //------------------------------------------------------------------------------

  @Override
  public void actionPerformed (ActionEvent e)
    {
    try  {
      if (e.getSource() == okButton)
        {
        confirmed = true;
        dispose();
        return;
        }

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

  //------------------------------------------------------------------------------

  // strings are stored XOR-encoded and decoded once when the class is loaded
  static private final String strings[];
  static
    {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0016';
    int position = -1;
    outer: while (true)
      {
      int key = 119;
      position++;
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
                partLength = '\u0005';
                position = -1;
                break;
              }
            key = 85;
            position++;
            part = packed.substring(position, position + partLength);
            stage = 0;
            break;
            }
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 118;
              break;
            case 1:
              mask = 89;
              break;
            case 2:
              mask = 100;
              break;
            case 3:
              mask = 70;
              break;
            case 4:
              mask = 29;
              break;
            case 5:
              mask = 72;
              break;
            default:
              mask = 53;
              break;
            }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }

//------------------------------------------------------------------------------
  }
