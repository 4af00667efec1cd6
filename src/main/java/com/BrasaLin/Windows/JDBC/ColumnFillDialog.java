package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnFillDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    protected ImportMode mode ;
    protected String tableName ;
    protected RefractionContext session;
    protected Table_Abstract table ;

    protected JButton cancelButton ; 
    protected JButton okButton ; 
    protected ComboStringListWrapper tableCombo ; 
    protected ComboStringListWrapper sourceValueCombo ;
    protected ComboStringListWrapper sourceKeyCombo ;
    protected ComboStringListWrapper valueColumnCombo ;
    protected ComboStringListWrapper keyColumnCombo ;    
    
    protected JCheckBox useConstantCheckBox ;    
    protected JTextField constantField ;    

    private static final String[] labels ;
  static {
    String[] decoded = new String[23];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char chunkLength = '\u0011';
    int position = -1;
    outer: while (true) {
      int key = 57;
      position++;
      if (encodedLength == 0) { labels = decoded; break outer; }
      String chunk = encoded.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int stageCopy = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        char[] buffer = chars;
        int chunkKey = key;
        int index = 0;
        while (true) {
          int countCopy = charCount;
          char[] bufferCopy = buffer;
          int keyCopy = chunkKey;
          charCount = countCopy;
          if (countCopy <= index) {
            String text = new String(buffer).intern();
            int charCountCopy = charCount;
            switch (currentStage) {
              case 0:
                decoded[count++] = text;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                labels = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                break;
            }
            key = 67;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          char[] target = buffer;
          int currentKey = chunkKey;
          int slot = index;
          char original = target[slot];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 113;
              break;
            case 1:
              mask = 79;
              break;
            case 2:
              mask = 122;
              break;
            case 3:
              mask = 3;
              break;
            case 4:
              mask = 25;
              break;
            case 5:
              mask = 69;
              break;
            default:
              mask = 60;
              break;
          }
          target[slot] = (char) (original ^ (currentKey ^ mask));
          index++;
        }
      }
    }
  }

    public ColumnFillDialog(ImportMode importMode, String name) {
      cancelButton = new JButton(labels[14]) ; 
      okButton = new JButton(labels[21]) ;      
      tableCombo = new ComboStringListWrapper() ;    
      sourceValueCombo = new ComboStringListWrapper() ;    
      sourceKeyCombo = new ComboStringListWrapper() ;    
      valueColumnCombo = new ComboStringListWrapper() ;      
      keyColumnCombo = new ComboStringListWrapper() ;     
      useConstantCheckBox = new JCheckBox(labels[19]) ;   
      constantField = new JTextField(labels[7]) ;

      try {
        mode = importMode ;
        tableName = name ;

        session = RefractionContext.getInstance() ;
        
        getContentPane().setLayout(new BorderLayout()) ;
        
        LinearLayoutWidget panel = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical,
                3,
                null) ;
        GridLayoutWidget grid;
        
        grid = panel.createGridLayoutWidget(3, labels[3], 0) ;
        
        int current_column = 0 ;
        
        grid.addSimple(current_column++, new JLabel(labels[9]), tableCombo) ;
        grid.addSimple(current_column++, new JLabel(labels[12]), sourceKeyCombo) ;
        grid.addSimple(current_column++, new JLabel(labels[8]), sourceValueCombo) ;
      
        this.tableCombo.listener().addListener(this) ;

        if(mode == ImportMode.Geometry) {
          if(tableName.equalsIgnoreCase(labels[20])) {
            table = session.shotTable() ;
          }
          if(tableName.equalsIgnoreCase(labels[5])) {
            table = session.receiverTable() ;
          }
        } else if(mode == ImportMode.Import) {
          DatabaseConnection c = session.getDatabase() ;
            table = c.queryTable(tableName, labels[22] + tableName, Pecos.B) ;
        }

        grid = panel.createGridLayoutWidget(3, labels[18], 0) ;
        
        current_column = 0 ;
        
        grid.addSimple(current_column++, new JLabel(labels[0]), keyColumnCombo) ;
        grid.addSimple(current_column++, new JLabel(labels[2]), valueColumnCombo) ;
        grid.addSimple(current_column++, new JLabel(" "), useConstantCheckBox) ;
        grid.addSimple(current_column++, new JLabel(labels[17]), constantField) ;

        useConstantCheckBox.setSelected(false);
        
        useConstantCheckBox.addActionListener(this) ;
        
        this.keyColumnCombo.setStringArray(table.column_listOfNames()) ;
        this.valueColumnCombo.setStringArray(table.column_listOfNames()) ;        
        
        this.tableCombo.setStringArray(session.getDatabase().getTableNames()) ;
       
        String selected_name = this.tableCombo.getSelectedString() ;
        
        session.getDatabase().getColumnNames(selected_name) ;        
        
        LinearLayoutWidget buttonlayout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Horizontal,
                3,
                null) ;

        buttonlayout.addStretch(10);
        buttonlayout.addComponent(okButton, 0);
        buttonlayout.addComponent(cancelButton, 0);
        buttonlayout.addStretch(10);

        okButton.addActionListener(this) ;
        cancelButton.addActionListener(this) ;
        
        getContentPane().add(panel, labels[10]); 
        getContentPane().add(buttonlayout, labels[1]); 
        
        this.setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        pack() ;

        reloadColumns() ;
        
        setSize(
              new Dimension(
                      this.getSize().width + 200,
                      this.getSize().height)) ;
        setTitle(labels[13]);

        // Center on screen
        setLocationRelativeTo(null);
        // Show Dialog
        setVisible(true);
        requestFocus() ;        
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }
    
    protected void reloadColumns() { 
      try {
        String name = this.tableCombo.getSelectedString() ;   
        ArrayList<String> column_list = session.getDatabase().getColumnNames(name) ;        

        this.sourceValueCombo.setStringArray(column_list) ;
        this.sourceKeyCombo.setStringArray(column_list) ;
      } catch (Exception e) {
        ExceptionMonitor.add(e) ;
      }
    }
    
    protected DatabaseConnection currentConnection() {
      try {
        RefractionContext context = RefractionContext.getInstance() ;
        return context.getDatabase() ;
      } catch (Exception e) {
        ExceptionMonitor.add(e) ;
        return null ;
      }
    } 
    
    @Override
    public void handleGenericObjectListener(Object obj, Object extra_arg) {
      try {
        if(obj != tableCombo) return ;
        reloadColumns() ;
      } catch (Exception e) {
        ExceptionMonitor.add(e) ;
      }
    }
    
    protected boolean applyFill() {
      try {
        String destination_value_column_name = valueColumnCombo.getSelectedString() ;
        String destination_key_column_name = keyColumnCombo.getSelectedString() ; 
        
        boolean do_transfer = (destination_value_column_name.equalsIgnoreCase(labels[6])) || 
                         (destination_value_column_name.equalsIgnoreCase(labels[16])) ;
        if(do_transfer) {
          JOptionPane.showMessageDialog(null, // Parent
                      labels[11],
                  " ",               // Title
                  JOptionPane.ERROR_MESSAGE);

          return false ;
        } 
        
        int destination_key_column_index = table.column_indexOfColumn(destination_key_column_name) ;
        int destination_value_column_index = table.column_indexOfColumn(destination_value_column_name) ;
        
        // Build list of key/row values in the table and ensure that they are unique
        
        HashMap_Integer key_to_row = new HashMap_Integer() ;
        for(int row = 0; row<table.row_count(); row++) {
          int key_value = table.getInt(row, destination_key_column_index) ;
          if(key_to_row.containsKey(key_value)) {
            JOptionPane.showMessageDialog(null, // Parent
                        labels[4],
                    " ",               // Title
                    JOptionPane.ERROR_MESSAGE);
            return false ;
          }
          key_to_row.put(key_value, row) ;
        }
        
        // Update the table entries using the supplied constant value

        if(useConstantCheckBox.isSelected()) {
          double constant_value = Tools_Widget.extractDouble(this.constantField, -9999.0, -1.e+20, 1.e+20) ;
          for(int row = 0; row<table.row_count(); row++) {
            table.putDouble(row, destination_value_column_index, constant_value);
          }
        }             
        
        // Read the selected Source table and copy input data to destination table
     
        String source_table_name = this.tableCombo.getSelectedString() ;         
        String source_key_column_name = sourceKeyCombo.getSelectedString() ; 
        String source_value_column_name = sourceValueCombo.getSelectedString() ;
        
        String query = String.format(labels[15], source_key_column_name, source_value_column_name, source_table_name) ;
        Table_Abstract source_table = session.getDatabase().queryTable(source_table_name, query,  Pecos.B) ;         
        
        int source_key_column_index = source_table.column_indexOfColumn(source_key_column_name) ;
        int source_value_column_index = source_table.column_indexOfColumn(source_value_column_name) ;           
        
        for(int source_row = 0; source_row<source_table.row_count(); source_row++) {
      
          int key_value = source_table.getInt(source_row, source_key_column_index) ;
          
          // Extract from source table
          double value = source_table.getDouble(source_row, source_value_column_index) ;
          
          // Store in destination table
          if(key_to_row.containsKey(key_value)) {
            int row = key_to_row.get(key_value) ;
            table.putDouble(row, destination_value_column_index, value);
          }
        }
        
        // Save changes
        if(mode == ImportMode.Geometry) {
          session.getDatabase().updateRows(table, destination_value_column_name) ;
        }
        
        if(mode == ImportMode.Import) {
          session.getDatabase().updateRows(table, destination_value_column_name) ;
        }

        return true ;
      } catch (Exception e) {
        ExceptionMonitor.add(e) ;
        return false ;
      }
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
      try {
        if(event.getSource() == okButton) {
          if(!applyFill()) return ;
          this.dispose() ;
          return ;
        } else

        if(event.getSource() == cancelButton) {
          this.dispose() ;
          return ;
        }
      } catch (Exception e) {
        ExceptionMonitor.add(e) ;
      }
    }
  }
