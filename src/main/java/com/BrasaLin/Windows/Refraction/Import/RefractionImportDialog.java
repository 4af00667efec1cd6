/*
 * Collects a list of data files for import in a modal dialog, shows each readable one in a table
 * with a name, path, trace count and status, and enables OK only when the rows pass checks.
 * selectedFiles is the master list of chosen paths. Add, remove, clear and the name-cleaning box
 * each change that list or how it is shown, then rebuild the rows from it through rebuildTable,
 * and updateStatus re-validates afterwards. The constructor lays out the window and then shows it.
 * Because the dialog is application-modal, setVisible blocks until OK or Cancel disposes it, so
 * callers read cancelled and the getters only after construction returns.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ChoicePanel;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.LabelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RefractionImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {

  public boolean isOptionSelected() {
    return optionCheck.isSelected();
  }
  
  public int getSpinnerValue()
  {
    return Tools_Widget.extractInteger( valueField, 1000, 100, 10000 );
  }
  
  public LabelWidget getLabelledField()
  {
    return labelledField;
  }
  
  public ChoicePanel getNumberSpinner()
  {
    return numberSpinner;
  }
  
  public String getFolderPath()
  {
    return pathField.getPath();
  }
  
  public Table_Abstract getTable()
  {
    return table;
  }
  
  public RefractionImportDialog()
  {
    // Components are created before the try, so the fields used by updateStatus and
    // actionPerformed exist even if the layout code below throws.
    okButton = new JButton(strings[12]);
    cancelButton = new JButton(strings[11]);
    cleanNamesBox = new JCheckBox( strings[ 15 ] );
    table = new Table_Memory();
    fileTable = new JTable();
    optionCheck = new JCheckBox(strings[17]);
    valueField = new JTextField(strings[4]);
    labelledField = new LabelWidget(3, strings[5]);
    numberSpinner = new ChoicePanel(3);
    importAction = null;
    selectedFiles = new ArrayList<>();
    
    try {
    
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget vertLayout = LinearLayoutWidget.vert(3, null);
       {
        LinearLayoutWidget tableButtons = vertLayout.createHorizontal(3, null, 0);
        {
          addButton = tableButtons.createButton(strings[13], this, 0);
          clearButton = tableButtons.createButton(strings[10], this, 0);
          removeButton = tableButtons.createButton(strings[24], this, 0);
          tableButtons.addStretch(10);
          tableButtons.addComponent(cleanNamesBox, 0);
          cleanNamesBox.addActionListener(this);
        }
        
        {
          // Column indices come from append order and are kept in fields; every later getString or
          // putString addresses cells through them.
          pathColumn = table.column_append(strings[6], DataType.Text);
          nameColumn = table.column_append(strings[0], DataType.Text);
          traceCountColumn = table.column_append(strings[9],DataType.Int);
          statusColumn = table.column_append(strings[16],DataType.Text);
            
          // The adapter lets the JTable display the table's rows; after rows change, callers fire
          // fireTableStructureChanged on it to refresh the view.
          tableModel = new TableModelAdapter(table);
          
          fileTable.setModel(tableModel);   
          JScrollPane scrollPane = new JScrollPane(fileTable);
          vertLayout.addComponent(scrollPane, 10);
        }
        
        // The dialog passes itself to the selector; notifications reach
        // handleGenericObjectListener, which reruns updateStatus.
        pathField = new FileSelectorWidget(false, false, 3, strings[23], this);
        vertLayout.addComponent(pathField, 0);

        LinearLayoutWidget horzWrap = vertLayout.createHorizontal(3, null, 0);
        {
          horzWrap.addComponent(labelledField, 10);
          horzWrap.addComponent(numberSpinner, 10);
        }
        vertLayout.addComponent(createOptionsPanel(), 0);
      }
      
      {
        LinearLayoutWidget horzLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        horzLayout.addComponent(okButton, 0);
        horzLayout.addComponent(cancelButton, 0);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // statusLabel is created by its field initializer, which Java runs before this constructor
        // body, so it already exists here; weight 100 gives it the spare width.
        horzLayout.addComponent(statusLabel, 100);
        
        getContentPane().add(vertLayout, strings[7] );
        getContentPane().add(horzLayout, strings[22] );      
      }
      
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
      setSize(850,600);
      setTitle(strings[3]);
      // Runs before the dialog is shown, so the OK button starts disabled and the label says why.
      updateStatus();
      setLocationRelativeTo(null);
      fillNamesFromPaths();
      // The dialog is application-modal, so this call blocks until actionPerformed calls dispose.
      setVisible(true);
      requestFocus();
    }
    
    catch(Exception e){
      // A layout failure is reported and the constructor still returns normally, so callers always
      // get an object.
      ExceptionMonitor.add(e);
    }
    
  }
  
  protected JComponent createOptionsPanel()
  {
    try {
      
      LinearLayoutWidget vertWrap = LinearLayoutWidget.vert(3, strings[14]);
      vertWrap.addComponent(new JLabel(strings[2]),0);
      vertWrap.addComponent(optionCheck,0);
      vertWrap.addHorzPair( new JLabel(strings[20]), 0, valueField, 10);
      valueField.setEnabled(true);
      
      optionCheck.addActionListener(this);
      
      return vertWrap;
    }
    catch(Exception e){
      // After reporting the failure the method returns null instead of a panel.
      ExceptionMonitor.add(e);
    }
    
    return null;
  }
  
  /**
   * For every table row, takes the file-name part of the stored path, splits it with
   * Tools_Strings.tokenizer and stores the first token as the row's name, then reruns
   * updateStatus. When getPendingStrings returns non-null, the method returns after the first row
   * and skips the status update.
   */
  protected void fillNamesFromPaths()
  {
    String[] PLW = ImportDialog.getPendingStrings();
    try {
      for( int i=0; i<table.row_count(); i++ ) {
        String path = table.getString( i, pathColumn );
        File fl = new File(path);
        String name = fl.getName();
        ArrayList<String> els = Tools_Strings.tokenizer( name, "", false );
        try {
          table.putString(i, nameColumn, els.get( 0 ) );
        }
        catch( Exception ex ) {
          throw ex;
        }
        if (PLW != null) {
          return;
        }
      }
      updateStatus();
    }
    catch(Exception e){
      ExceptionMonitor.add(e);
    }
    
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    try {
      updateStatus();
    }
    catch(Exception ex){
      ExceptionMonitor.add(ex);
    }
  }

  
  /**
   * Starts from a disabled OK button and a blank red label, and each check returns early with its
   * own message, so OK is enabled only if every check passes. The checks run in order: at least
   * one row, no row name already present under the statics project path, then a non-empty folder
   * path.
   */
  protected void updateStatus()
  {
    String[] PLW = ImportDialog.getPendingStrings();
    try {
      okButton.setEnabled(false);
      statusLabel.setText(" ");
      statusLabel.setForeground(Color.red);
      
      //  Define error message.
      
      if (table.row_count() < 1)
      {
        statusLabel.setText(strings[8]);
        return;
      }
      String project_path = SharedApplicationData.staticsProjectPath();
        
      boolean std_exists = false;
      boolean scanned = true;
      for( int i=0; i<table.row_count(); i++ ) {
        String std_path = table.getString(i, nameColumn);
        // Each row's name is appended to the project path with nothing in between, and that
        // combined path is tested for existence.
        String filename = project_path + "" + std_path;
        
        try {
          boolean es = Tools_FileSystem.exists_path( filename );
          // When getPendingStrings returns non-null, only the first row is tested, its status cell
          // is left as it was, and the view is not refreshed.
          if (PLW != null) {
            std_exists = es;
            scanned = false;
            break;
          }
          // Example: with rows named A and B where only B exists in the project, row A gets a
          // blank status and row B gets the marker while the label shows the warning; the loop
          // continues so every row is marked, and OK stays disabled.
          if (es) {
            std_exists = true;
            statusLabel.setText(strings[19]);
            table.putString(i, statusColumn, strings[18]);
            continue;
          }
          table.putString(i, statusColumn, " ");
        }
        catch( Exception ex ) {
          throw ex;
        }
      }
        
      if (scanned) {
        // Refreshes the view so the status cells written above appear.
        tableModel.fireTableStructureChanged();
      }
      
      //  A name that already exists in the project keeps the "OK" button disabled.
      
      if (std_exists) {
        return;
      }
      String origin = pathField.getPath();
        
      if (origin.isEmpty()) {
        statusLabel.setText(strings[1]);
        return;
      }
    
      //  If everything is valid enable the "OK" button.
    
      okButton.setEnabled(true);
    }
    catch(Exception ex){
      ExceptionMonitor.add(ex);
    }
    
  }
  
  public void handleGenericObjectListener(Object sender, Object context)
  {
    // Any notification reruns validation so the OK state follows the folder path and rows.
    try {
      updateStatus();
    }
    catch(Exception e){
      ExceptionMonitor.add(e);
    }
    
  }
  
  public ActionRunner getAction()
  {
    // importAction is set to null in the constructor and is not assigned elsewhere in this class.
    return(importAction);
  } 
  
  public String getDescription()
  {
    return("");
  }
  
  /**
   * Asks Tools_Chooser for file names, appends each one whose path is not already in a table row,
   * then rebuilds the table. Duplicates are judged against the table's path column, not against
   * selectedFiles.
   */
  protected void chooseFiles()
   {
    String[] PLW = ImportDialog.getPendingStrings();
    try {
      ArrayList<String> files = Tools_Chooser.getFileNames(null);
        for( String path : files ) {
        boolean exists = false;
        
        if (PLW != null) {
          return;
        }
        for( int i=0; i<table.row_count(); i++ ) {
          String std_path = table.getString( i, pathColumn );
          try {
            // Once a match is found, exists stays true for the rest of the row scan.
            if (exists || std_path.equals( path )) {
              exists = true;
            }
            if (PLW != null) {
              break;
            }
          }
          catch( Exception ex ) {
            throw ex;
          }
        }
        try {
          if (!exists) {
            selectedFiles.add( path );
          }
        }
        catch( Exception ex ) {
          throw ex;
        }
        if (PLW != null) {
          break;
        }
      }
      
      rebuildTable();
    }
    catch(Exception e){
      ExceptionMonitor.add(e);
    }
    
  }
  
  /**
   * Rebuilds every row from scratch: clears the table, then opens each path in selectedFiles with
   * Segy and adds a row only when isFileOK reports true. Unreadable paths therefore stay in
   * selectedFiles but get no row.
   */
  protected void rebuildTable()
   {
    String[] PLW = ImportDialog.getPendingStrings();
    try {
      table.row_clear( true );
      Iterator<String> it = selectedFiles.iterator();
      while( it.hasNext() ) {
        String path = it.next();
        Segy segy = new Segy();
        boolean exists = false;
        try {
          segy.setFileName( path );
          if (PLW != null) {
            return;
          }
          if (segy.isFileOK()) {
            exists = true;
          }
        }
        catch( Exception ex ) {
          throw ex;
        }
        if (exists) {
          int row = table.row_increment();
          File fl = new File( path );
          String name = fl.getName();
          // The name is the file name passed through removeFileSuffix, and also through removeCrap
          // when the clean-names box is ticked, which is why toggling the box needs a full
          // rebuild.
          name = Tools_Strings.removeFileSuffix( name );
          if (cleanNamesBox.isSelected()) {
            name = Tools_Strings.removeCrap( name, false );
          }
          table.putString( row, nameColumn, name );
          table.putString( row, pathColumn, path );
          // The trace count is narrowed to int with a cast.
          table.putInt( row, traceCountColumn, (int)segy.traceCount() );
        }
        if (PLW != null) {
          break;
        }
      }
      
      tableModel.fireTableStructureChanged();
    }
    catch(Exception e){
      ExceptionMonitor.add(e);
    }
    
  }
   
   /**
    * Dispatches on the event source; each branch that changes the list ends with updateStatus so
    * the OK state matches the new rows.
    */
   @Override
  public void actionPerformed(ActionEvent e)
  {
    String[] PLW = ImportDialog.getPendingStrings();
    try {
      if (e.getSource() == cleanNamesBox) {
        rebuildTable();
        updateStatus();
      } else if( e.getSource() == addButton ) {
        chooseFiles();
        updateStatus();
      } else if( e.getSource() == clearButton ) {
        // Empties the master list and the rows together before rebuilding.
        selectedFiles.clear();
        table.row_clear( true );
        rebuildTable();
        tableModel.fireTableStructureChanged();
        updateStatus();
      } else if( e.getSource() == removeButton ) {
        // JTable returns an empty array rather than null when nothing is selected, so an empty
        // selection falls through to a rebuild.
        int[] selectedRows = fileTable.getSelectedRows();
        if (selectedRows == null) {
          return;
        }
        // Walks the selected rows from highest to lowest and reads each path before anything is
        // rebuilt, so the row indices stay valid; ArrayList.remove(Object) drops the first
        // matching path.
        for( int i=selectedRows.length-1; i>=0; i-- ) {
          try {
            // Table rows only list readable files, so remove by path rather than by index.
            selectedFiles.remove( table.getString( selectedRows[ i ], pathColumn ) );
            if (PLW != null) {
              return;
            }
            continue;
          }
          catch( Exception ex ) {
            throw ex;
          }
        }
        rebuildTable();
        updateStatus();
      } else if( e.getSource() == okButton ) {
        // Only OK clears cancelled; Cancel and closing the window leave it true.
        cancelled = false;
        dispose();
      } else if( e.getSource() == cancelButton ) {
        dispose();
      }
    }
    catch( Exception ex ) {
      ExceptionMonitor.add( ex );
    }
  } 
   
  /**
   * True until OK is pressed; callers read it after the modal constructor returns.
   */
  public boolean cancelled = true;
  
  protected JLabel statusLabel = new JLabel( "", JLabel.CENTER );
  protected JButton okButton;
  protected JButton cancelButton;
  protected JCheckBox cleanNamesBox;
  protected FileSelectorWidget pathField;
  protected JButton addButton;
  protected JButton clearButton;
  protected JButton removeButton;
  protected Table_Abstract table;
  protected TableModelAdapter tableModel;
  protected int pathColumn;
  protected int nameColumn;
  protected int statusColumn;
  protected int traceCountColumn;
  protected JTable fileTable;
  protected JCheckBox optionCheck;
  protected JTextField valueField;
  protected LabelWidget labelledField;
  protected ChoicePanel numberSpinner;
  protected ActionRunner importAction;
  /**
   * Paths in the order the user chose them; the table shows only the readable subset.
   */
  protected ArrayList<String> selectedFiles;

  /**
   * Indexed by position throughout the dialog for labels, titles, messages and layout constraints.
   */
  private static final String [] strings;

  // Decodes the string table: two blocks of length-prefixed chunks, each block with its own key.
  static {
    // The array holds 25 entries, filled in the order the chunks are read.
    int N_strings = 25;
    String[] SDD = new String[N_strings];
    int is = 0;
    String list = "";
    int C = list.length();
    int c = 12;
    int k = -1;
    int key = 82;
    boolean second = false;
    // k starts at -1 and is incremented at the top of each pass, so a chunk begins just after a
    // length character. Example: with c = 12 the first chunk spans indices 0 to 11, k becomes 12,
    // charAt(12) gives the next chunk length, and the next pass starts at 13.
    while (true) {
      k++;
      if (C == 0) break;
      char[] chars = list.substring( k, k+c ).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        // Each character is XORed with key XOR a mask picked by its position in the chunk modulo
        // 7, so the mask pattern repeats every seven characters.
        switch (n % 7) {
        case 0: mask = 101; break;
        case 1: mask = 64; break;
        case 2: mask = 44; break;
        case 3: mask = 91; break;
        case 4: mask = 54; break;
        case 5: mask = 80; break;
        default: mask = 110; break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      SDD[ is++ ] = new String( chars ).intern();
      k += c;
      if (k < C) {
        c = list.charAt( k );
        continue;
      }
      // When the first list runs out, the second list is read with starting chunk length 15 and
      // key 126; after the second list the loop ends.
      if (second) {
        break;
      }
      second = true;
      list = "";
      C = list.length();
      c = 15;
      k = -1;
      key = 126;
    }
    strings = SDD;
  }
}
