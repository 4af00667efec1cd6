/*
 * A panel lists geometry projects in a table beside Reload, Create and Open buttons, and it
 * reports the chosen project to the listener given to its constructor. reloadProjects scans the
 * subdirectories of the shared geometry project path and adds one row for each folder that holds
 * the parameters file, filling the title and description from that file. Selecting a row,
 * confirming a new project, or confirming an opened source sets selectedName and selectedTitle
 * first and then broadcasts. The listener reads those public fields when it is notified. Both
 * dialogs are created on first use and reused afterwards.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectListPanel extends LinearLayoutWidget implements
	ActionListener, GenericObjectListener.Listener, ListSelectionListener {

	//
	//	Member Data
	//

	//	Listeners
	protected GenericObjectListener listeners = new GenericObjectListener();

	//	Components
	protected JButton reloadButton;
	protected JButton createButton;
	protected JButton openButton;
	protected ScrollTablePane tableView;

	//	Table data
	protected Table_Abstract table = new Table_Memory ();
	/**
	 * Wraps table for the JTable, and it must be told with fireTableDataChanged after the rows are
	 * rebuilt.
	 */
	protected TableModelAdapter tableModel;
	/**
	 * The indexes returned by column_append are used both for table cells and for the JTable
	 * column model, which relies on the two sharing the same column order.
	 */
	protected int nameColumn;
	protected int titleColumn;
	protected int descriptionColumn;

	//	Project creation
	protected NewProjectDialog newDialog = null;

	//	Public status after something changes
	public String selectedName = "";
	public String selectedTitle = "";

	// Project opening
	protected GeometryInputDialog openDialog = null;

	//
	//	Constructor
	//

	//	Constructor
	public ProjectListPanel (GenericObjectListener.Listener l) {
		// A vertical layout with spacing 3 that holds the button column and the table.
		super (Direction.Vertical, 3, null);
		try {
			//	Construct
			listeners.addListener (l);
			// buttons
			LinearLayoutWidget buttonLayout = createVertical (3, null, 0);
				reloadButton = buttonLayout.createButton (strings[3], this, 0);
				createButton = buttonLayout.createButton (strings[0], this, 0);
				openButton = buttonLayout.createButton (strings[10], this, 0);
				buttonLayout.addStretch (11);
			//	Table (and scroll pane)
			tableView = new ScrollTablePane ();
			// The weight 10 gives the table most of the panel's space.
			addComponent (tableView, 10);
			table.setName (strings[2]);
			nameColumn = table.column_append (strings[5], DataType.Text);
			titleColumn = table.column_append (strings[8], DataType.Text);
			descriptionColumn = table.column_append (strings[9], DataType.Text);
			tableModel = new TableModelAdapter (table);
			tableView.getTable().setModel (tableModel);
			tableView.getTable().getColumnModel().getColumn(nameColumn).setMinWidth (130);
			tableView.getTable().getColumnModel().getColumn(titleColumn).setMinWidth (60);
			tableView.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth (210);
			tableView.getTable().getSelectionModel().addListSelectionListener (this);
			//	Finally, read all of the projects
			reloadProjects ();
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//
	//	Implementation
	//

	//	Reload list of projects
	protected void reloadProjects () {
		try {
			//	Clear data
			table.row_clear (true);
			// Read the project folders
			String projectsPath = SharedApplicationData.geometryProjectPath();
			ArrayList<String> subs = Tools_FileSystem.subdirectories (projectsPath, false);
			for (String sub : subs) {
				// Nothing is inserted between the two parts, so the path is correct only when
				// projectsPath already ends with a separator.
				String subpath = projectsPath + "" + sub;
				String paramsFile = subpath + strings[6];
				// Folders without the parameters file get no row.
				if (Tools_FileSystem.exists_file (paramsFile)) {
					//	Get parameters
					ParameterTree pt = new ParameterTree ();
					pt.read (paramsFile);
					//	Name
					int row = table.row_increment ();
					table.putString (row, nameColumn, sub);
					//	Description
					table.putString (row, descriptionColumn, pt.string_get (strings[4], strings[1]));
					//	Title
					table.putString (row, titleColumn, pt.string_get (strings[7], strings[11]));
				}
			}
			//	Refresh display
			tableModel.fireTableDataChanged();
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//	Start project creation
	protected void createProject () {
		try {
			//	Create dialog, if needed
			if (newDialog == null) newDialog = new NewProjectDialog (null);

			// Show the dialog
			newDialog.showDialog ();
			// Read right after showDialog returns, which works because that dialog is modal.
			if (newDialog.confirmed) {
				selectedName = newDialog.projectPath;
				// The title is set to a fixed value here rather than taken from a table row.
				selectedTitle = Pecos.F;
				// Reloading makes the new project's folder show up as a row.
				reloadProjects ();
				//	Chain listeners
				listeners.broadcast (this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//	Open project
	protected void openProject () {
		try {
			// Run the dialog
			if (openDialog == null) openDialog = new GeometryInputDialog (null);
			openDialog.showDialog ();
			if (openDialog.confirmed) {
				// The name comes from the open dialog's selected source rather than from the
				// table.
				selectedName = openDialog.selectedSource;
				selectedTitle = Pecos.E;
				reloadProjects ();
				//	Chain listeners
				listeners.broadcast (this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//
	//	ListSelectionListener
	//

	//	Project selection changed
	@Override
	public void valueChanged (ListSelectionEvent e) {
		try {
			// Only events from the table's own selection model are handled.
			if (e.getSource () == tableView.getTable().getSelectionModel()) {
				// The view row is used directly as the table row, which holds while the view shows
				// rows in model order.
				int row = tableView.getTable().getSelectedRow();
				selectedName = table.getString (row, nameColumn);
				selectedTitle = table.getString (row, titleColumn);
				//	Chain listeners
				listeners.broadcast (this, null);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add (ee);
		}
	}

	//
	//	ActionListener
	//
	@Override
	public void actionPerformed (ActionEvent e) {
		try {
			// Each button's action runs its own method, and other sources are ignored.
			if (e.getSource () == openButton) openProject ();
			else if (e.getSource () == reloadButton) reloadProjects ();
			else if (e.getSource () == createButton) createProject ();
		} catch (Exception ee) {
			ExceptionMonitor.add (ee);
		}
	}

	//
	//	GenericObjectListener.Listener
	//
	public void handleGenericObjectListener (Object data, Object source) {}

	//
	//	Static constants
	//	strings
	
	private static final String[] strings;
	static {
		// 12 slots, matching the indexes 0 to 11 used above.
		String[] a = new String [12];
		int ap = 0;
		String s = "";
		int len = "".length();
		int n = 21;
		int m = -1;
		main: for (;;) {
			int key = 126;
			m++;
			if (len == 0) break;
			String chunk = s.substring (m, m + n);
			int mode = -1;
			for (;;) {
				char[] ca = chunk.toCharArray();
				for (int ca_ptr = ca.length, ca_i = 0; ca_ptr > ca_i; ca_i++)
					ca[ca_i] = (char) (ca[ca_i] ^ (key ^ (((ca_i % 7) == 0) ? 58 : (((ca_i % 7) == 1) ? 102 : (((ca_i % 7) == 2) ? 71 : (((ca_i % 7) == 3) ? 82 : (((ca_i % 7) == 4) ? 28 : (((ca_i % 7) == 5) ? 7 : 62))))))));
				chunk = new String (ca).intern();
				switch (mode) {
					case 0:
						a[ap++] = chunk; if ((m += n) < len) { n = s.charAt (m); break; } break main;
					default:
						a[ap++] = chunk; if ((m += n) < len) { n = s.charAt (m); continue main; }
						s = ""; len = "".length(); n = 31; m = -1;
						break;
				}
				key = 39;
				m++;
				chunk = s.substring (m, m + n);
				mode = 0;
			}
		}
		strings = a;
	}

}
