package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

/**
 * The data tab of ConnectionTabs: the rows of one database table (up to Pecos.B of them), read when the tab is
 * made. The import mode doesn't change what it shows.
 */
public class DataTab extends ScrollTablePane
{
	private static final long serialVersionUID = 1L;

	public DataTab(DatabaseConnection db, String table, ImportMode mode)
	{
		try
		{
			getTable().setModel(new TableModelAdapter(db.queryTable(table, "SELECT * FROM " + table, Pecos.B)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
