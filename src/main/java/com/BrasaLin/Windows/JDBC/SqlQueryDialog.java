/*
 * A modal dialog lets the user pick or type a SQL statement and run it through the given
 * DatabaseConnection with executeUpdate. Preset and saved lists both feed the single text field,
 * and every edit there rebuilds read-only preview fields through the document listener callbacks.
 * In refraction mode two prefixed previews with their own run buttons and an optional OK/Cancel
 * confirmation are laid out; otherwise a single plain preview row is used. Saved statements live
 * in SharedApplicationData under one key and are reloaded after each addition. The constructor
 * shows the dialog itself, so callers read confirmed and resultText only after it closes.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Shared.AppType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SqlQueryDialog
extends JDialog
implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, TableButton.SelectionListener
{
  protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
  protected JButton addButton;
  protected JButton closeButton = new JButton(messages[14]);
  
  /**
   * Shown entries and this list share indexes: valueChanged reads the selected index straight into
   * presetItems.
   */
  protected JList presetList = new JList();
  protected ArrayList<String> presetItems = new ArrayList<String>();
  protected JList savedList = new JList();
  /**
   * Replaced wholesale by loadSavedQueries, which also resets the list data so indexes stay
   * aligned.
   */
  protected ArrayList<String> savedItems = new ArrayList<String>();
  /**
   * Single source of text for the previews, the saved-query store and resultText.
   */
  protected JTextField sqlField = new JTextField("");
  protected JTextField primaryPreview = new JTextField("");
  protected JTextField secondaryPreview = new JTextField("");
  protected JTextField plainField = new JTextField("");
  
  protected JButton primaryRunButton = new JButton(messages[10]);
  protected JButton secondaryRunButton = new JButton(messages[2]);
  protected JCheckBox confirmCheckBox = new JCheckBox(messages[24]);
  protected JButton plainRunButton = new JButton(messages[17]);
  /**
   * Alignment 0 is SwingConstants.CENTER.
   */
  protected JLabel statusLabel = new JLabel(" ", 0);
  protected GridLayoutWidget gridPanel = new GridLayoutWidget(3, null);
  
  protected LinearLayoutWidget formPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
  protected DatabaseConnection executor;
  protected String databaseType;
  /**
   * True only when one of the two type flags matched for the current application type; it picks
   * the layout and whether text edits refresh the two previews.
   */
  protected boolean refractionMode = false;
  
  protected boolean isFirstType = false;
  protected boolean isSecondType = false;
  /**
   * Re-entry guard for valueChanged, since clearing one list's selection fires another selection
   * event.
   */
  protected boolean updating = false;
  
  /**
   * Read by the caller once the blocking constructor returns; accept is the only place that sets
   * them.
   */
  public boolean confirmed = false;
  public String resultText = "";
  
  public SqlQueryDialog(final String databaseType, final Frame owner, final String title, final DatabaseConnection connection)
  {
    super(owner, title, true);
    // Read once, so the layout reflects the flag at construction time only.
    final boolean isUninit = ConnectionTabs.isUninitialized();
    try
    {
    // determine if refraction mode
    if ((AppType.isRefraction()))
    {
      final RefractionContext context = RefractionContext.getInstance();
      
      // Reference comparison: refraction mode applies only to the exact connection object held by
      // the context.
      if ((connection == context.getDatabase()))
      {
        isFirstType = databaseType.equalsIgnoreCase(messages[37]);
        isSecondType = databaseType.equalsIgnoreCase(messages[4]);
        this.refractionMode = ((isFirstType) || (isSecondType));
      }
    }
    
    // For the velocity application type the type flags are checked without any connection test.
    if((AppType.isVelocity()))
    {
      isFirstType = databaseType.equalsIgnoreCase(messages[11]);
      isSecondType = databaseType.equalsIgnoreCase(messages[27]);
      this.refractionMode = ((isFirstType) || (isSecondType));
    }
    
    this.executor = connection;
    this.databaseType = databaseType;
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(this.formPanel, messages[5]);
    
    presetItems.add(messages[30]);
    presetItems.add(messages[38]);
    presetItems.add(messages[29]);
    presetItems.add(messages[35]);
    
    formPanel.createLabel(messages[33], 2, 0);
    formPanel.addComponent(new JScrollPane(this.presetList), 10);
    presetList.setListData(presetItems.toArray());
    presetList.addListSelectionListener(this);
    // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedIndex names the one chosen row.
    presetList.setSelectionMode(0);
    
    formPanel.createLabel(messages[28], 2, 0);
    formPanel.addComponent(new JScrollPane(this.savedList), 20);
    savedList.setListData(savedItems.toArray());
    savedList.addListSelectionListener(this);
    savedList.setSelectionMode(0);
    
    formPanel.createLabel(messages[3], 2, 0);
    formPanel.addComponent(sqlField, 0);
    sqlField.getDocument().addDocumentListener(this);
    
    formPanel.addComponent(gridPanel, 0);
    
    if (refractionMode)
    {
      gridPanel.addComponent(primaryPreview, 0, 0, 1.0D, 10.0D);
      gridPanel.addComponent(primaryRunButton, 0, 1, 1.0D, 0.0D);
      
      gridPanel.addComponent(secondaryPreview, 1, 0, 1.0D, 10.0D);
      gridPanel.addComponent(secondaryRunButton, 1, 1, 1.0D, 0.0D);
      
      gridPanel.addComponent(confirmCheckBox, 2, 1, 1.0D, 0.0D);
      // Confirmation starts on, so the first run of either prefixed statement asks first.
      confirmCheckBox.setSelected(true);
      
      gridPanel.addComponent(statusLabel, 2, 0, 1.0D, 10.0D);
      
      primaryRunButton.addActionListener(this);
      secondaryRunButton.addActionListener(this);
      
      // Previews are derived from sqlField and are not edited directly.
      primaryPreview.setEditable(false);
      secondaryPreview.setEditable(false);
    }
    // the plain row is skipped only in refraction mode with the uninitialized flag set
    if (!refractionMode || !isUninit)
    {
      gridPanel.addComponent(plainField, 0, 0, 1.0D, 10.0D);
      gridPanel.addComponent(plainRunButton, 0, 1, 1.0D, 0.0D);
      
      gridPanel.addComponent(statusLabel, 1, 0, 1.0D, 10.0D);
      
      plainRunButton.addActionListener(this);
      plainField.setEditable(false);
    }
    
    this.buttonBar.addComponent(this.closeButton, 0);
    this.buttonBar.addStretch(12);
    this.addButton = this.buttonBar.createButton(messages[1], this, 0);
    closeButton.addActionListener(this);
    
    // Fills the saved list before the dialog becomes visible.
    loadSavedQueries();
    
    getContentPane().add(this.buttonBar, messages[36]);
    // Value 2 is DISPOSE_ON_CLOSE.
    setDefaultCloseOperation(2);
    setSize(950, 780);
    setLocationRelativeTo(null);
    // Because the dialog is modal, this call blocks until the dialog is disposed.
    setVisible(true);
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }
  
  /**
   * Replaces savedItems with the store's list and pushes it into savedList; on failure the old
   * items stay and the exception is logged.
   */
  public void loadSavedQueries()
  {
    try
    {
      SharedApplicationData data = SharedApplicationData.singleton();
      savedItems = data.getListSQL(messages[9]);
      savedList.setListData(savedItems.toArray());
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent event) {}
  
  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    try
    {
      // Clearing the other list below re-enters this method; the flag makes that nested call
      // return at once instead of touching sqlField again.
      if (updating) return;
      updating = true;
      
      if (event.getSource() == presetList)
      {
        int i = presetList.getSelectedIndex();
        if (i >= 0) {
          sqlField.setText(presetItems.get(i));
        }
        // Keeps at most one of the two lists selected, so the field shows the last choice.
        savedList.clearSelection();
      }
      if (event.getSource() == savedList)
      {
        int i = savedList.getSelectedIndex();
        if (i >= 0) {
          sqlField.setText(savedItems.get(i));
        }
        presetList.clearSelection();
      }
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
    // Reset outside the try so a logged exception cannot leave further selections ignored.
    updating = false;
  }
  
  protected void runPrimaryQuery()
  {
    String msgPrimary = "";
    try
    {
      if (confirmCheckBox.isSelected())
      {
        final String title = messages[23];
        final String toDelete = messages[34];
        // Option type 2 is OK_CANCEL_OPTION and message type 2 is WARNING_MESSAGE; any result
        // other than 0 (OK_OPTION) returns without running.
        int result = JOptionPane.showConfirmDialog(this, title, toDelete, 2, 2, null);
        if (result != 0) {
          return;
        }
      }
      final String sql = primaryPreview.getText();
      // Runs the preview text, which already carries its prefix, not the raw field text.
      executor.executeUpdate(sql);
      
      if ((AppType.isRefraction()))
      {
        final RefractionContext context = RefractionContext.getInstance();
        // After a successful update in the refraction application the shared context is refreshed;
        // a thrown update skips this.
        context.refresh();
      }
      
    }
    catch (Exception exc)
    {
      msgPrimary = exc.getMessage();
      ExceptionMonitor.add(exc);
      try
      {
        // Message type 0 is ERROR_MESSAGE; a failure while showing it is only logged.
        JOptionPane.showMessageDialog(null, messages[22], messages[16], 0);
      }
      catch (Exception exc2)
      {
        ExceptionMonitor.add(exc2);
      }
    }
  }
  
  /**
   * Same flow as runPrimaryQuery, using the second preview and its own confirmation texts.
   */
  protected void runSecondaryQuery()
  {
    String msgSecondary = "";
    try
    {
      if (confirmCheckBox.isSelected())
      {
        String message = messages[32];
        final String title = messages[18];
        int result = JOptionPane.showConfirmDialog(this, message, title, 2, 2, null);
        if (result != 0) {
          return;
        }
      }
      
      final String sql = secondaryPreview.getText();
      executor.executeUpdate(sql);
      
      if ((AppType.isRefraction()))
      {
        RefractionContext.getInstance().refresh();
      }
      
    }
    catch (Exception exc)
    {
      msgSecondary = exc.getMessage();
      ExceptionMonitor.add(exc);
      try
      {
        final String title = messages[22];
        JOptionPane.showMessageDialog(null, title, messages[7], 0);
      }
      catch (Exception exc2)
      {
        ExceptionMonitor.add(exc2);
      }
    }
  }
  
  /**
   * Runs the plain preview with no confirmation step and no context refresh.
   */
  protected void runPlainQuery()
  {
    String msgPlain = "";
    try {
      String sql = plainField.getText();
      executor.executeUpdate(sql);
    }
    catch (Exception exc) {
      msgPlain = exc.getMessage();
      ExceptionMonitor.add(exc);
      try {
        final String title = messages[26];
        JOptionPane.showMessageDialog(null, title, messages[0], 0);
      }
      catch (Exception exc2) {
        ExceptionMonitor.add(exc2);
      }
    }
  }
  
  /**
   * Called by a TableButton to drop a chosen statement into the field, which in turn refreshes the
   * previews.
   */
  @Override
  public void onSelect(TableButton worker, String sql)
  {
    try
    {
      sqlField.setText(sql);
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
  
  /**
   * Marks the dialog as confirmed, captures the current field text and closes it, which lets the
   * constructor's setVisible call return.
   */
  public void accept()
  {
    try
    {
      confirmed = true;
      resultText = sqlField.getText();
      dispose();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Sampled once per click and used only on the plain-run path.
    final boolean isInit = ConnectionTabs.isInitialized();
    try
    {
      if (event.getSource() == primaryRunButton)
      {
        runPrimaryQuery();
      }
      else if (event.getSource() == secondaryRunButton)
      {
        runSecondaryQuery();
      }
      else if (event.getSource() == plainRunButton)
      {
        // For one database type the plain button accepts and closes the dialog; it then runs the
        // plain query as well only when the initialized flag is set.
        if (databaseType.equalsIgnoreCase(messages[12]))
        {
          accept();
          if(!isInit)return;
        }
        runPlainQuery();
      } 
      else if (event.getSource() == addButton)
      {
        final String sql = sqlField.getText();
        // Empty text is not saved.
        if((sql == null) || (sql.length() < 1)) return;
        final SharedApplicationData data = SharedApplicationData.singleton();
        data.appendSQL(messages[9], sql);
        // Reload so the new entry appears and savedItems matches the store.
        loadSavedQueries();
      }
      else if (event.getSource() == closeButton)
      {
        dispose();
      }
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
  
  /**
   * Prefixes the field text for both previews and disables both run buttons when the text starts,
   * ignoring case, with either of two message entries.
   */
  protected void updateButtonStates()
  {
    final boolean isUninit = ConnectionTabs.isUninitialized();
    try
    {
      String sql = sqlField.getText();
      
      primaryPreview.setText(messages[6] + sql);
      secondaryPreview.setText(messages[31] + sql);
      
      boolean isSelect = (Tools_Strings.startsWithIgnoreCase(sql, messages[15])) || (Tools_Strings.startsWithIgnoreCase(sql, messages[20]));
      
      secondaryRunButton.setEnabled(!isSelect);
      primaryRunButton.setEnabled(!isSelect);
      
      if (isSelect)
      {
        statusLabel.setText(messages[13]);
        statusLabel.setForeground(Color.red);
        // With the uninitialized flag set the red status stays; otherwise flow falls through and
        // the blue status replaces it.
        if(isUninit)return;
      }
      statusLabel.setText(messages[19]);
      statusLabel.setForeground(Color.blue);
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
  
  /**
   * Builds the plain preview as message, database type, message, field text, and re-enables its
   * run button on every edit.
   */
  protected void updatePreview()
  {
     try
     {
       String sql = sqlField.getText();
       plainField.setText(messages[25] + databaseType + messages[21] + sql);
       plainRunButton.setEnabled(true);
     }
     catch (Exception exc) {
       ExceptionMonitor.add(exc);
     }
  }
  
  /**
   * All three document callbacks do the same work: refresh the prefixed previews in refraction
   * mode, then the plain preview unless that mode has the uninitialized flag set.
   */
  @Override
  public void insertUpdate(DocumentEvent e)
  {
    final boolean isUninit = ConnectionTabs.isUninitialized();
    try
    {
      if (refractionMode)
      {
        updateButtonStates();
        if(isUninit)return;
      }
      updatePreview();
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
  
  @Override
  public void removeUpdate(DocumentEvent e)
  {
    final boolean isUninit = ConnectionTabs.isUninitialized();
    try
    {
      if (refractionMode)
      {
        updateButtonStates();
        if(isUninit)return;
      }
      updatePreview();
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
  
  @Override
  public void changedUpdate(DocumentEvent e)
  {
    final boolean isUninit = ConnectionTabs.isUninitialized();
    try
    {
      if (refractionMode)
      {
        updateButtonStates();
        if(isUninit)return;
      }
      updatePreview();
    }
    catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }
      
    /**
     * Static, so it is filled at class initialization, before the instance field initializers
     * above use it for button texts.
     */
    private static final String[] messages;
    static {
    	// One array holds the entries from both passes, in order.
    	final String[] decoded = new String[39];
    	int index = 0;
    	String encoded = "";
    	int len = encoded.length();
    	// Length of the first chunk; each later length is read from the character just after the
    	// previous chunk.
    	int chunkLength = 19;
    	int encodedIndex = -1;
    	int key = 37;
    	boolean lastPart = false;
    	
    	while(true) {
    		encodedIndex++;
    		if (len == 0) break;
    		// encodedIndex was just advanced past the length character; on the first pass it moves
    		// from -1 to 0, so a 19-character chunk spans indexes 0 to 18, index 19 holds the next
    		// length and the next chunk starts at 20.
    		final char[] chunk = encoded.substring(encodedIndex, encodedIndex+chunkLength).toCharArray();
    		for(int i = 0; i < chunk.length; i++) {
    			int mask;
    			// The mask cycles every seven positions, so position 7 reuses the mask of position
    			// 0.
    			switch(i % 7) {
    				case 0: mask = 62; break;
    				case 1: mask = 72; break;
    				case 2: mask = 119; break;
    				case 3: mask = 31; break;
    				case 4: mask = 87; break;
    				case 5: mask = 82; break;
    				default: mask = 100; break;
    			}
    			// Each character is XORed with the pass key combined with its position mask.
    			chunk[i] = (char)(chunk[i] ^ (key ^ mask));
    		}
    		decoded[index++] = new String(chunk).intern();
    		encodedIndex += chunkLength;
    		if (encodedIndex < len) {
    			// A character value is used directly as the next chunk length.
    			chunkLength = encoded.charAt(encodedIndex);
    			continue;
    		}
    		if (lastPart)
    			break;
    		// second table, decoded with another key
    		lastPart = true;
    		encoded = "";
    		len = encoded.length();
    		// The second pass restarts the index and chunk length and keeps appending after the
    		// first pass's entries.
    		chunkLength = 4;
    		encodedIndex = -1;
    		key = 99;
    	}
    	messages = decoded;
    }
}
