package com.PecosCore.Shared;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Windows.Shared.IComponentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * The data the whole program shares: the main window and its component manager, the window
 * layout, the program's folders and its settings tree.
 * The folders lie under the system property refraction.home, by default a folder in the user's home.
 */
public class SharedApplicationData
{
	/** Window layouts: one tabbed area, frames, left and right tabbed areas */
	public static final int x = 0;
	public static final int y = 1;
	public static final int z = 2;

	public static boolean delayTimeFlag = false;

	private static SharedApplicationData instance = null;

	/** Window mode: 0 auto, -1 fixed, -2 manual */
	public int p = 0;
	/** The argument handed to the next component created, and the choice of the pickers */
	public String v = null;
	/** Selections handed between dialogs */
	public HashMap<String, String> w = new HashMap<String, String>();

	protected int windowLayout = x;
	protected JFrame appFrame = null;
	protected IComponentManager componentManager = null;
	protected ParameterTree parameterTree = null;
	protected String databaseDriver = "";
	protected String echosUser = "";
	protected int lineNumberLength = 4;

	public static synchronized SharedApplicationData singleton()
	{
		if (instance == null)
			instance = new SharedApplicationData();
		return instance;
	}

	public static String staticsProjectPath()
	{
		return singleton().homeSubDirectory("StaticsProjects");
	}

	public static String geometryProjectPath()
	{
		return singleton().homeSubDirectory("GeometryProjects");
	}

	public static String avoProjectPath()
	{
		return singleton().homeSubDirectory("AvoProjects");
	}

	public String volumeProjectPath()
	{
		return homeSubDirectory("VolumeProjects");
	}

	/** The program's own folder, created when missing */
	public String homeDirectory()
	{
		String home = System.getProperty("refraction.home",
				System.getProperty("user.home") + File.separator + ".refraction");
		new File(home).mkdirs();
		return home;
	}

	/** A folder below the program's folder, created when missing; the path ends with a separator */
	public String homeSubDirectory(String name)
	{
		File folder = (name == null) ? new File(homeDirectory()) : new File(homeDirectory(), name);
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	public int windowLayout()
	{
		return windowLayout;
	}

	public void setWindowLayout(int layout)
	{
		windowLayout = layout;
	}

	public JFrame appFrame()
	{
		return appFrame;
	}

	public void setAppFrame(JFrame frame)
	{
		appFrame = frame;
	}

	public IComponentManager getComponentManager()
	{
		return componentManager;
	}

	public void setComponentManager(IComponentManager manager)
	{
		componentManager = manager;
	}

	public synchronized ParameterTree getParameterTree()
	{
		if (parameterTree == null)
		{
			parameterTree = new ParameterTree();
			parameterTree.read(settingsPath());
		}
		return parameterTree;
	}

	public synchronized void saveParameterTree()
	{
		getParameterTree().save(settingsPath());
	}

	protected String settingsPath()
	{
		return homeDirectory() + File.separator + "settings.xml";
	}

	/** The SQL statements saved under the key */
	public ArrayList<String> getListSQL(String key)
	{
		return getParameterTree().ParameterTree_get("SQL").stringList_get(key);
	}

	/** Saves one more SQL statement under the key */
	public void appendSQL(String key, String sql)
	{
		ParameterTree tree = getParameterTree().ParameterTree_get("SQL");
		ArrayList<String> list = tree.stringList_get(key);
		if (sql == null || list.contains(sql))
			return;
		list.add(sql);
		tree.stringList_put(key, list);
		saveParameterTree();
	}

	public String databaseDriver()
	{
		return databaseDriver;
	}

	public void setDatabaseDriver(String driver)
	{
		databaseDriver = driver;
	}

	public String getEchosUser()
	{
		return echosUser;
	}

	public void setEchosUser(String user)
	{
		echosUser = user;
	}

	public int lineNumberLength()
	{
		return lineNumberLength;
	}

	public void setLineNumberLength(int length)
	{
		lineNumberLength = length;
	}
}
