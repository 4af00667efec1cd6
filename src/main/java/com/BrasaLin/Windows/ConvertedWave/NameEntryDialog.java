package com.BrasaLin.Windows.ConvertedWave;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
Name entry dialog.
*/
public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
    /* Refraction context */
    protected RefractionContext context;

    /* OK button */
    protected JButton okButton = new JButton(dialogStrings[7]);

    /* Cancel button */
    protected JButton cancelButton = new JButton(dialogStrings[4]);

    /* Text box for name */
    protected JTextField nameField = new JTextField(dialogStrings[2]);

    /* Status label */
    protected JLabel statusLabel = new JLabel(" ");

    /* Offset text field */
    protected JTextField offsetField = new JTextField(dialogStrings[17]);

    /* Rate text field */
    protected JTextField rateField = new JTextField(dialogStrings[13]);

    /* Settings file path */
    protected String settingsPath;

    /* Settings */
    protected ParameterTree settings = new ParameterTree();

    /* Offset */
    public double getOffsetValue()
      {
      return Tools_Widget.extractDouble(offsetField, -20000, -20000, 100000);
      }

    /* Rate */
    public double getRateValue()
      {
      return Tools_Widget.extractDouble(rateField, 1000, 100, 20000);
      }

    /* Cancelled */
    public boolean cancelled = true;

    /* Get entered name */
    public String getEnteredName()
      {
      try
        {
        String temp = nameField.getText();
        return dialogStrings[16] + temp;
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        return "";
        }
      }

    private static final String dialogStrings[];

    /* Decode obfuscated string table */
    static
      {
      String[] decoded = new String[22];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0006';
      int position = -1;
      outer:
      while (true)
        {
        int key = 28;
        position++;
        if (packedLength == 0) { dialogStrings = decoded; break outer; }
        String chunk = packed.substring(position, position + chunkLength);
        int segment = -1;
        while (true)
          {
          char[] chars = chunk.toCharArray();
          int charIndex = 0;
          while (true)
            {
            if (chars.length <= charIndex)
              {
              String value = new String(chars).intern();
              switch (segment)
                {
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength)
                    {
                    chunkLength = packed.charAt(position);
                    break;
                    }
                  dialogStrings = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength)
                    {
                    chunkLength = packed.charAt(position);
                    continue outer;
                    }
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = '\u0014';
                  position = -1;
                  break;
                }
              key = 42;
              position++;
              chunk = packed.substring(position, position + chunkLength);
              segment = 0;
              break;
              }
            int mask;
            switch (charIndex % 7)
              {
              case 0:
                mask = 42;
                break;
              case 1:
                mask = 16;
                break;
              case 2:
                mask = 94;
                break;
              case 3:
                mask = 67;
                break;
              case 4:
                mask = 67;
                break;
              case 5:
                mask = 105;
                break;
              default:
                mask = 28;
                break;
              }
            chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            charIndex++;
            }
          }
        }
      }

    /**
    Constructor.
    */
    public NameEntryDialog()
      {
      super();
      try
        {
        this.context = RefractionContext.getInstance();

        /* Load settings */
        settingsPath = context.projectPath() + dialogStrings[21];
        settings.read(settingsPath);

        /* Dialog layout */
        getContentPane().setLayout(new BorderLayout());

        /* Top panel */
        LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        int n;
        GridLayoutWidget grid = topLayout.createGridLayoutWidget(3, 0);
        n = 0;
        grid.addSimple(n++, new JLabel(dialogStrings[5]), nameField);
        grid.addSimple(n++, new JLabel(dialogStrings[6]), statusLabel);
        grid.addSimple(n++, new JLabel(dialogStrings[10]), offsetField);
        grid.addSimple(n++, new JLabel(dialogStrings[20]), rateField);

        nameField.setText(settings.string_get(dialogStrings[14], dialogStrings[18]));
        offsetField.setText(Double.toString(settings.double_get(dialogStrings[9], 1000)));
        rateField.setText(Double.toString(settings.double_get(dialogStrings[0], 1000)));
        nameField.getDocument().addDocumentListener(this);

        /* Bottom panel */
        LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        buttonLayout.addStretch(10);
        buttonLayout.addComponent(cancelButton, 0);
        buttonLayout.addComponent(okButton, 0);
        buttonLayout.addStretch(10);

        /* Listeners */
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);

        /* Dialog layout */
        getContentPane().add(topLayout, dialogStrings[3]);
        getContentPane().add(buttonLayout, dialogStrings[11]);

        /* Dialog settings */
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        /* Size dialog */
        pack();
        setSize(getSize().width + 200, getSize().height);
        setTitle(dialogStrings[8]);
        setLocationRelativeTo(null);

        /* Initial validation */
        validateName();

        /* Show center dialog */
        setVisible(true);
        requestFocus();
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }

    /**
    Validate name.
    */
    protected void validateName()
      {
      try
        {
        okButton.setEnabled(false);
        String enteredName = nameField.getText();
        statusLabel.setText("");
        if (enteredName.length() < 3)
          {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(dialogStrings[12]);
          return;
          }
        if (!Tools_Strings.isAlphaNumeric(enteredName, true, false))
          {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(dialogStrings[1]);
          return;
          }
        if (Tools_Strings.startsWithNumber(enteredName))
          {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(dialogStrings[15]);
          return;
          }

        String name = dialogStrings[19] + enteredName;
        okButton.setEnabled(true);
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(name);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }

    @Override
    public void insertUpdate(DocumentEvent e)
      {
      try
        {
        validateName();
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    @Override
    public void removeUpdate(DocumentEvent e)
      {
      try
        {
        validateName();
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    @Override
    public void changedUpdate(DocumentEvent e)
      {
      try
        {
        validateName();
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }

    /**
    Return database connection.
    @return Database connection.
    */
    protected DatabaseConnection getDatabase()
      {
      try
        {
        return (RefractionContext.getInstance().getDatabase());
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        return (null);
        }
      }

    @Override
    public void handleGenericObjectListener(Object sender, Object arg)
      {

      }

    /** Handle action.
    * @param e Event.
    */
    public void actionPerformed(ActionEvent e)
      {
      try
        {
        // Conditional blocks for events
        if (e.getSource() == cancelButton)
          {
          cancelled = true;
          dispose();
          return;
          }
        if (e.getSource() == okButton)
          {
          cancelled = false;
          dispose();
          return;
          }
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
  }
