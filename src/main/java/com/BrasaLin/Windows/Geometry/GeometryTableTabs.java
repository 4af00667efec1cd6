/*
 * Shows the tables of one named GeometryProject as tabs. Two tabs each pair a FileTablePanel,
 * built on one of the project's ASCII tables, with a TableSection that displays the parsed rows,
 * and a third tab holds a SummaryPanel. fillTable parses a panel's lines through its AsciiFormat
 * into a new Table_Memory, stores that table in the project's tables map under the section key,
 * and writes either a red failure message or a blue row count to the section's status label.
 * refresh reparses both sections. It runs at the end of the constructor and whenever either
 * panel's name widget reports a change, and each section's button reparses only its own section.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Geometry.ProjectBase;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.FileTablePanel;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class GeometryTableTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener
{

	/**
	 * Per-tab parse state: the key its table is stored under in the project, the scrolling view
	 * that shows the table, a reparse button, a status label and the table most recently built.
	 */
	protected class TableSection
	{
		public boolean dirty = false;
		public String key = "";
		public ScrollTablePane view = new ScrollTablePane ();
		/**
		 * Every section's button uses the same label text, taken from the nested class's static
		 * string.
		 */
		public JButton button = new JButton (decodedString);
		public JLabel statusLabel = new JLabel ("", SwingConstants.CENTER);
		public Table_Abstract table = new Table_Memory ();
        // Decodes the obfuscated button text.
        private static final String decodedString;
        /**
         * Builds the button label once, when TableSection is first loaded.
         */
        static
        {
            char[] decodedString_ca = "".toCharArray();
            int decodedString_xi = 13;
            for (int decodedString_i = 0; decodedString_i < decodedString_ca.length; decodedString_i++) 
            {
                int decodedString_xj;
                switch (decodedString_i % 7)
                {
                    case 0: decodedString_xj = 96; break;
                    case 1: decodedString_xj = 94; break;
                    case 2: decodedString_xj = 51; break;
                    case 3: decodedString_xj = 81; break;
                    case 4: decodedString_xj = 1; break;
                    case 5: decodedString_xj = 117; break;
                    default: decodedString_xj = 62; break;
                }
                decodedString_ca[decodedString_i] = (char)(decodedString_ca[decodedString_i] ^ (decodedString_xi ^ decodedString_xj));
            }
            decodedString = new String(decodedString_ca).intern();
        }
}
	
	/**
	 * Loaded by name in the constructor; buildSection reads its data and meta values, and
	 * fillTable stores tables in its tables map.
	 */
	protected GeometryProject model;
	/**
	 * Paired with xSection and the keyName entries, while yInput goes with ySection and the
	 * keyPath entries.
	 */
	protected FileTablePanel xInput;
	protected FileTablePanel yInput;
	protected TableSection xSection;
	protected TableSection ySection;
	protected SummaryPanel summary;
		
	/**
	 * Order matters here: both panels and both sections must exist before buildSection registers
	 * listeners and before refresh dereferences them. If an exception is thrown partway, it is
	 * logged and the remaining fields stay null.
	 */
	public GeometryTableTabs(String name) 
	{
		try
		{
			model = new GeometryProject (name);
			xInput = new FileTablePanel (true, true, model.getAsciiTable (ProjectBase.keyName));
			yInput = new FileTablePanel (true, true, model.getAsciiTable (ProjectBase.keyPath));
			xSection = new TableSection ();
			ySection = new TableSection ();		
			summary = new SummaryPanel (model);
			// The three tab titles are taken from entries 1, 4 and 7 of the static text table.
			addTab (decodedStrings[1], buildSection (xInput, xSection, GeometryTableLoader.keyName));
			addTab (decodedStrings[4], buildSection (yInput, ySection, GeometryTableLoader.keyPath));
			addTab (decodedStrings[7], summary);
			refresh ();
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}
	
	protected void fillTable (ArrayList<String> filled, AsciiFormat model, TableSection where, int start)
	{
        boolean doMessage = (GeometryTabs.getMode() == 0);
		try
		{
			where.view.getTable ().setModel (new DefaultTableModel ());
			where.table = new Table_Memory ();
			// The view is cleared and a new empty table is stored under the section key before any
			// check, so each early return below leaves an empty view and an empty table registered
			// in the project.
			this.model.tables.put (where.key, where.table);
			// No lines to parse: the status turns red and the empty table stays registered.
			if (filled.size () < 1) 
			{
				where.statusLabel.setText (decodedStrings[5]);
				where.statusLabel.setForeground (Color.red);
				return;
			}
			// A format with no columns cannot produce rows, so the method stops before initTable.
			if (model.getColumnCount () < 1) 
			{
				where.statusLabel.setText (decodedStrings[0]);
				where.statusLabel.setForeground (Color.red);
				return;
			}
			Table_Abstract use = where.table;
			// initTable reports failure by returning false; the table is left empty.
			if (!model.initTable (use) )
			{
				where.statusLabel.setText (decodedStrings[3]);
				where.statusLabel.setForeground (Color.red);
				return;
			}
			for (int i = start - 1; i < filled.size(); i++)
			{
				String filledString = filled.get (i);
				model.parseLine (use, filledString, -999999);
				if (!doMessage) { return; }
			}
			// Every line was read but none produced a row, so a red status is shown instead of a
			// count.
			if (use.row_count () < 1) 
			{
				use = null;
				where.statusLabel.setText (decodedStrings[2]);
				where.statusLabel.setForeground (Color.red);
				return;
			}
			where.statusLabel.setText (decodedStrings[6]+use.row_count ());
			where.statusLabel.setForeground (Color.blue);
			
			where.view.getTable ().setModel(new TableModelAdapter (where.table));
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}
	
	/**
	 * Reparses the y section first and then the x section, each from its panel's current lines and
	 * count value.
	 */
	protected void refresh ()
	{
		try
		{
			fillTable (yInput.getNavigator ().getLines (), yInput.getModel (), ySection, yInput.getCountValue ());
			xInput.getCountValue ();
			fillTable (xInput.getNavigator ().getLines (), xInput.getModel (), xSection, xInput.getCountValue ());
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}

	/**
	 * Buttons are matched by identity with the two section buttons wired in buildSection; any
	 * other source falls through without effect.
	 */
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource () == ySection.button)
			{
				fillTable (yInput.getNavigator ().getLines (), yInput.getModel (), ySection, yInput.getCountValue ());
				return;
			}
			if (e.getSource () == xSection.button)
			{
				fillTable (xInput.getNavigator ().getLines (), xInput.getModel (), xSection, xInput.getCountValue ());
				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}

	/**
	 * Registers this object as a listener on the panel's format model and name widget, and loads
	 * the file path and name from the project under key. It builds a top split of the panel's main
	 * and top widgets over a column that holds the button row and the table view. It returns null
	 * on an exception.
	 */
	protected JComponent buildSection (FileTablePanel view, TableSection section, String key)
	{
		try
		{
			view.getModel ().getListeners ().addListener (this);
			view.getNameWidget ().getListeners ().addListener (this);
			JSplitPane hsplit = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT);
			view.setFilePath (model.getDataValue (key));
			view.setName (model.getMetaValue (key));
			view.setControlsEnabled (false);
			view.setFileBarHidden (true);
			hsplit.setLeftComponent (view.getMainWidget ());
			hsplit.setRightComponent (view.getTopWidget ());
			// Must be set before the first fillTable, which stores the section's table in the
			// project under this key.
			section.key = key;
			LinearLayoutWidget column = LinearLayoutWidget.vert (0, null);
			// This row is created from the column; the status label takes the remaining width with
			// weight 10 next to the fixed-size button.
			LinearLayoutWidget row = column.createHorizontal (0, null, 0);
			row.addComponent (section.button, 0);
			row.addComponent (section.statusLabel, 10);
			section.button.addActionListener (this);
			column.addComponent (section.view, 10);
			JSplitPane result = new JSplitPane (JSplitPane.VERTICAL_SPLIT);
			result.setTopComponent (hsplit);
			result.setBottomComponent (column);
			return result;
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
		return null;
	}

	/**
	 * Only name-widget events have an effect: the new path is saved as project metadata, then both
	 * sections are reparsed. Events from the format models, which are also registered in
	 * buildSection, fall through unchanged.
	 */
	@Override public void handleGenericObjectListener(Object source, Object value) 
	{
		try
		{
			if (source == xInput.getNameWidget ())
			{
				model.setMetaValue (ProjectBase.keyName, xInput.getNameWidget ().getPath ());
				refresh ();
				return;
			}
			if (source == yInput.getNameWidget ())
			{
				model.setMetaValue (ProjectBase.keyPath, yInput.getNameWidget ().getPath ());
				refresh ();
				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}

    // Decodes the obfuscated string table.
    private static final String[] decodedStrings;
    /**
     * Fills the eight-entry text array once at class load; it supplies the tab titles and the
     * status messages.
     */
    static
    {
        String[] decodedStrings_i = new String[8];
        int decodedStrings_index = 0;
        String decodedStrings_s = "";
        int decodedStrings_p = decodedStrings_s.length();
        char decodedStrings_k = 0x0029;
        int decodedStrings_i2 = -1;
        decode_loop: while (true) 
        {
            int decodedStrings_xi = 0x004b;
            decodedStrings_i2++;
            if (decodedStrings_p == 0) break;
            String decodedStrings_x = decodedStrings_s.substring(decodedStrings_i2, decodedStrings_i2 + decodedStrings_k);
            int decodedStrings_j = -1;
            while (true) 
            {
                char[] decodedStrings_c = decodedStrings_x.toCharArray();
                for (int decodedStrings_i1 = 0; decodedStrings_i1 < decodedStrings_c.length; decodedStrings_i1++) 
                {
                    int decodedStrings_xk;
                    switch (decodedStrings_i1 % 7)
                    {
                        case 0: decodedStrings_xk = 75; break;
                        case 1: decodedStrings_xk = 62; break;
                        case 2: decodedStrings_xk = 123; break;
                        case 3: decodedStrings_xk = 117; break;
                        case 4: decodedStrings_xk = 63; break;
                        case 5: decodedStrings_xk = 5; break;
                        default: decodedStrings_xk = 73; break;
                    }
                    decodedStrings_c[decodedStrings_i1] = (char)(decodedStrings_c[decodedStrings_i1] ^ (decodedStrings_xi ^ decodedStrings_xk));
                }
                String decodedStrings_y = new String(decodedStrings_c).intern();
                switch (decodedStrings_j)
                {
                    case 0:
                    {
                        decodedStrings_i[decodedStrings_index++] = decodedStrings_y;
                        decodedStrings_i2 += decodedStrings_k;
                        if (decodedStrings_i2 >= decodedStrings_p)
                            break decode_loop;
                        decodedStrings_k = decodedStrings_s.charAt(decodedStrings_i2);
                        break;
                    }
                    default:
                    {
                        decodedStrings_i[decodedStrings_index++] = decodedStrings_y;
                        decodedStrings_i2 += decodedStrings_k;
                        if (decodedStrings_i2 < decodedStrings_p)
                        {
                            decodedStrings_k = decodedStrings_s.charAt(decodedStrings_i2);
                            continue decode_loop;
                        }
                        decodedStrings_s = "";
                        decodedStrings_p = decodedStrings_s.length();
                        decodedStrings_k = 0x000b;
                        decodedStrings_i2 = -1;
                        break;
                    }
                }
                decodedStrings_xi = 21;
                decodedStrings_i2++;
                decodedStrings_x = decodedStrings_s.substring(decodedStrings_i2, decodedStrings_i2 + decodedStrings_k);
                decodedStrings_j = 0;
            }
        }
        decodedStrings = decodedStrings_i;
    }
}
