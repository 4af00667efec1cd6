package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StringPickerDialog extends JDialog implements ActionListener, ListSelectionListener {
  protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
  protected JButton closeButton;
  protected JList itemList;
  protected ArrayList<String> items;
  protected DatabaseConnection connection;
    
    private static final String[] labels ;
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    outer: while (true) {
      position++;
      if (encodedLength == 0) { labels = decoded; break outer; }
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charCount = chars.length;
      char[] buffer = chars;
      int key = 5;
      int index = 0;
      while (true) {
        int countCopy = charCount;
        char[] bufferCopy = buffer;
        int keyCopy = key;
        charCount = countCopy;
        if (countCopy <= index) {
          String text = new String(buffer).intern();
          int charCountCopy = charCount;
          decoded[count++] = text;
          if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            break;
          }
          labels = decoded;
          break outer;
        }
        char[] target = buffer;
        int currentKey = key;
        int slot = index;
        char original = target[slot];
        int mask;
        switch (index % 7) {
          case 0:
            mask = 99;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 71;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 59;
            break;
          case 5:
            mask = 11;
            break;
          default:
            mask = 84;
            break;
        }
        target[slot] = (char) (original ^ (currentKey ^ mask));
        index++;
      }
    }
  }

  public StringPickerDialog(Frame parent, String title, DatabaseConnection c) {
    super(parent, title, true);  
    
    closeButton = new JButton(labels[1]) ;
    itemList = new JList() ; 
    items = new ArrayList<String>() ; 

    try {
      connection = c ;
      
      this.getContentPane().setLayout(new BorderLayout()) ;
      this.getContentPane().add(new JScrollPane(itemList), labels[0]);
      
      this.itemList.addListSelectionListener(this) ;
      this.itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;    
      
      items = connection.getTableNames();
      itemList.setListData(items.toArray()) ; 

      buttonLayout.addStretch(12) ;
      buttonLayout.addComponent(this.closeButton, 0) ;
      buttonLayout.addStretch(12) ;
      closeButton.addActionListener(this);
      
      this.getContentPane().add(buttonLayout, labels[2]);

      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(300, 380);
      setLocationRelativeTo(null);
      setVisible(true);     
    } catch (Exception e) {
      ExceptionMonitor.add(e) ;
    }
  }

  @Override
  //Handle user event for list selection
  public void valueChanged(ListSelectionEvent event) {
    try {
      int index = itemList.getSelectedIndex() ;   
      if(index < 0) return ;  
      SharedApplicationData.singleton().v = items.get(index) ;
      this.dispose();
    } catch (Exception e) {
      ExceptionMonitor.add(e) ;
    }
  }
    
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == this.closeButton){ 
        SharedApplicationData.singleton().v = null ;
        this.dispose() ;
      }
    } catch (Exception e2) {
      ExceptionMonitor.add(e2) ;
    }
  }
}
