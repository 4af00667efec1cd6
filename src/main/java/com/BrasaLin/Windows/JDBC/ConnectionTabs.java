/*
 * Builds a tabbed pane for one database table, or for no table, where each panel is created from
 * the same connection, table name and import mode. Each constructor adds the schema panel first,
 * and refreshSchemaTab relies on that when it replaces the component at index 0. In geometry mode,
 * a table whose name matches one of two fixed entries gets an extra tab with a tree of parser
 * conflicts taken from the shared RefractionContext. Titles and format strings come from a static
 * table filled at class load. A static flag, which TableButton also reads, changes how much of the
 * conflict tree is built.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Geometry.TableParserConflict;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ConnectionTabs extends JTabbedPane {
	
	public String tableName;
	protected DatabaseConnection database;
	/**
	 * Set only when the table name equals label 12 or label 7, ignoring case. It decides whether
	 * the conflict tree tab is offered.
	 */
	protected boolean geometryEnabled = false;
	
	protected ImportMode kind;
	
	protected DataTab schemaTab;
	protected PointSelectionPane columnsTab;
	protected TableSelectorPane indexesTab;

    public ConnectionTabs( DatabaseConnection db, String table, ImportMode mode)
    {
    	try {
	    	this.database = db;
	    	this.tableName = table;
	    	// A null table throws here. The exception is logged and the pane is left with no tabs.
	    	this.geometryEnabled = table.equalsIgnoreCase( tabLabels[12] ) || table.equalsIgnoreCase( tabLabels[7] );;
	    	
	    	schemaTab = new DataTab(this.database, this.tableName, mode);
	    	columnsTab = new PointSelectionPane(this.database, this.tableName, mode);
	    	indexesTab = new TableSelectorPane(this.database, this.tableName, mode);
	    	addTab( tabLabels[13], schemaTab);
	    	
	    	// The conflict tab sits between the schema and column tabs, so when it is present the
	    	// column tab moves from index 1 to index 2.
	    	if (geometryEnabled) {
	    		if (ImportMode.Geometry == mode) {
			    	addTab( tabLabels[0], buildTreePanel( table ) );
	    		}
		    	
	    	}
	    	
	    	addTab( tabLabels[3], columnsTab);
	    	addTab( tabLabels[11], indexesTab);
	    	
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    	
    	
    }
    
    /**
     * Variant with no table: the name is a single space, the tab titles come from other label
     * entries, and there is no conflict tab.
     */
    public ConnectionTabs( DatabaseConnection db, ImportMode mode)
    {
    	try {
	    	this.database = db;
	    	this.tableName = " ";
	    	
	    	schemaTab = new DataTab(this.database, this.tableName, mode);
	    	columnsTab = new PointSelectionPane(this.database, this.tableName, mode);
	    	indexesTab = new TableSelectorPane(this.database, this.tableName, mode);
	    	
	    	addTab( tabLabels[5], schemaTab);
	    	addTab( tabLabels[1], columnsTab);
	    	addTab( tabLabels[9], indexesTab);
	    	
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    	
    	
    }
    
    
    /**
     * Placeholder pane whose three tabs hold null components. It keeps the same titles as the
     * single-table layout.
     */
    protected ConnectionTabs( )
    {
    	try {
	    	this.database = null;
	    	this.tableName = " ";
	    	
	    	this.geometryEnabled = false;
	    	
	    	schemaTab = null;
	    	columnsTab = null;
	    	indexesTab = null;
	    	
	    	addTab( tabLabels[13], schemaTab);
	    	addTab( tabLabels[3], columnsTab);
	    	addTab( tabLabels[11], indexesTab);
	    	
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    	
    	
    }
    
    
    /**
     * Returns the placeholder pane, or null after logging if its construction throws.
     */
    public static ConnectionTabs createDefault(ImportMode mode)
    {
    	try {
    		
    		return new ConnectionTabs( );
    		
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    	
    	return null;
    }
    
    
    /**
     * Rebuilds only the schema panel with the new mode and puts it at tab 0. The column and index
     * panels keep the mode they were built with.
     */
    public void refreshSchemaTab( ImportMode mode )
    {
    	try {
    		
    		schemaTab = new DataTab(this.database, this.tableName, mode);
    		this.setComponentAt( 0, schemaTab );
    		
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    }
    
    
    // 
    // This creates the panel that displays
    // parsing results for this table. 
    // 
    protected JComponent buildTreePanel( String tableName )
    {
    	// The flag is read once, so the whole build sees a single value of it.
    	boolean uninitialized = isUninitialized();
    	
    	try {
    		
    		LinearLayoutWidget output = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    		
    		HashMap_Integers<TableParserConflict> conflicts = null;
    		
    		// A name equal to label 8 selects the matched conflicts. Every other name uses the
    		// other set.
    		if (tableName.equalsIgnoreCase( tabLabels[8] )) {
    			conflicts = RefractionContext.getInstance().getMatchedConflicts();
    		}else {
    			conflicts = RefractionContext.getInstance().getOtherConflicts();
    		}
    		
    		int total = conflicts.size();
    		
    		if (total < 1) {
    			output.addComponent( new JLabel (tabLabels[2] ), 0 );
    			
    			// Outside the uninitialized state the count label is added as well
    			if (!uninitialized) {
    				output.addComponent( new JLabel ( String.format( tabLabels[10], total ) ), 0 );
    			}
    			
    		}else {
    			// When conflicts exist, only the count line is shown. For example, 5 conflicts
    			// fills label 10 with 5.
    			output.addComponent( new JLabel ( String.format( tabLabels[10], total ) ), 0 );
    		}
    		
    		
    		JTree tree = new JTree();
    		output.addComponent( new JScrollPane(tree), 10 );
    		
	    	DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
	    	DefaultTreeModel model = new DefaultTreeModel(root);
	    	
	    	// With no conflicts, the model holds only the empty root, which stays visible because
	    	// setRootVisible(false) is reached only further down.
	    	if (total < 1) {
	    		tree.setModel( model );
	    		return output;
	    	}
	    	
	    	ArrayList<TableParserConflict> items = conflicts.getValues();
	    	tree.setRootVisible(false);
    		
	    	// Each conflict becomes one top-level node captioned from its a, c, d and e fields.
	    	// Its columns become children captioned from a and b, with b cast to float for the
	    	// format.
	    	for (TableParserConflict conflict : items) {
	    		
	    		String caption = String.format( tabLabels[6], conflict.a, conflict.c, conflict.d, conflict.e );
	    		DefaultMutableTreeNode node = new DefaultMutableTreeNode( caption );
	    		root.add( node );
	    		ArrayList<TableParserConflict.ConflictColumn> columns = conflict.f;
	    		
	    		// Outside the uninitialized state the panel is returned without a tree model
	    		if (!uninitialized) {
	    			return output;
	    		}
	    		
	    		for (TableParserConflict.ConflictColumn column : columns) {
	    			caption = String.format( tabLabels[4] , column.a, (float) column.b );
	    			DefaultMutableTreeNode child = new DefaultMutableTreeNode( caption );
	    			node.add( child );
	    		}
	    	}
	    	
	    	// The model is attached only after every node is added, so the tree shows the whole
	    	// hierarchy at once.
	    	tree.setModel( model );
	    	
	    	return output;
	    	
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    	
    	// On any exception the caller still gets a component to place in the tab.
    	return new JLabel();
    }
 
    
    
    /**
     * Titles and format strings are taken by fixed index. Entries 0 to 13 are all used in this
     * class.
     */
    private static final String[] tabLabels;
	static {
		setInitialized( false );
		
		// Two encoded blocks of length-prefixed chunks; the first is masked with key 4, the second with key 102
		final int[] mask = { 23, 84, 7, 41, 36, 123, 29 };
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int chunkLength = 16;
		int key = 4;
		int index = -1;
		boolean secondBlock = false;
		
		// The chunk walk matches the icon path table. Here the second block restarts with a chunk
		// length of 4.
		while (true) {
			index++;
			if (encoded.length() == 0) break;
			char[] chars = encoded.substring( index, index + chunkLength ).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			decoded[count++] = new String( chars ).intern();
			
			index += chunkLength;
			if (index < encoded.length()) {
				chunkLength = encoded.charAt( index );
			} else if (!secondBlock) {
				secondBlock = true;
				encoded = "";
				chunkLength = 4;
				key = 102;
				index = -1;
			} else {
				break;
			}
		}
		
		tabLabels = decoded;
	}
	/**
	 * Shared with TableButton.showMenu, so setting it affects both the conflict tree here and the
	 * popup menus there.
	 */
	private static boolean initialized = false;
	public static void setInitialized( boolean flag )
	{
    	initialized = flag;
    }
    
    public static boolean isInitialized()
    {
    	return initialized;
    }
    
    public static boolean isUninitialized()
    {
    	return !isInitialized();
    }
}
