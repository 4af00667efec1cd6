package com.BrasaLin.Volume;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.Color;

public class VolumeManager
{
	protected String projectName = null;
	protected String volumePath;
	protected String subDirectory;
	protected String dataDirectory;

	/**
	 * Database of this volume
	 */
	protected DatabaseConnection database;

	public DatabaseConnection getDatabase()
	{
		return database;
	}

	/**
	 * Boundary of project
	 */
	protected FlowCounter polygon = new FlowCounter();
	public FlowCounter getPolygon()
	{
		return polygon;
	}

	/**
	 * Polygon definition text
	 */
	protected String polygonLabel = "";

	/**
	 * Recompute the polygon from its definition and announce the change
	 *
	 */
	public void updatePolygon()
	{
		try
		{
			/// Recompute the polygon
			polygon.parse(polygonLabel);

			/// Flag polygon as modified
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	protected VolumeManager()
	{
		try
		{
			/// Set polygon color
			polygon.color = new Color(0, 0, 0, 128);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}

	}

	public String label;

	/**
	 * Single instance of this project
	 */
	protected static VolumeManager instance;

	/**
	 * Get the current instance of this object
	 *
	 * @return An instance of this object, or null if it could not be created
	 */
	public static VolumeManager getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new VolumeManager();
			}
			return instance;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	protected ActionRunner actions = new ActionRunner();

	public ActionRunner getActions()
	{
		return actions;
	}

	/**
	 * Start the actions in the action runner
	 *
	 */
	public void startActions()
	{
		try
		{
			/// Show progress dialog for the actions
			new ActionProgressDialog(actions);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Add an action and execute it
	 *
	 * @param action - An action
	 */
	public void addAction(ActionBase action)
	{
		try
		{
			/// Clear actions list
			actions.clear();

			/// Add action to action runner
			actions.add(action);

			/// Start the actions
			this.startActions();

		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Current volume directory
	 *
	 * @return The volume directory
	 */
	public String getVolumePath()
	{
		return volumePath;
	}

	/**
	 * Current volume sub-directory
	 *
	 * @return The volume sub-directory
	 */
	public String getSubDirectory()
	{
		return subDirectory;
	}

	protected void loadVolume() throws Exception
	{
		getRefractionLayers();

		try
		{
			/// Verify directory
			if (!Tools_FileSystem.exists_path(volumePath))
			{
				throw new Exception(strings[1]);
			}

			/// Check for volume and data directories
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[0]);
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[2]);

			/// Initialize data access
			String cacheFileName = dataDirectory + strings[3];
			database = JdbcTools.createDefaultAccess(false, cacheFileName);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}

		if (RefractionContext.getInstance() != null)
		{
			setRefractionLayers(new RefractionContext[2]);
		}
	}

	/**
	 * Opens a project directory manually
	 *
	 * @param projectName - The name of the project
	 * @param volumePath - The path of the volume directory
	 * @throws Exception - Thrown if there is a problem opening the volume
	 */
	public void openVolume(String projectName, String volumePath) throws Exception
	{
		/// The name before this open, put back when it fails
		String openName = this.projectName;
		try
		{
			/// Store project name
			this.projectName = projectName;

			/// Store project path
			this.volumePath = volumePath;

			/// Load the volume
			loadVolume();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			this.projectName = openName;
			throw exception;
		}
	}

	/**
	 * Open a volume if not currently open
	 *
	 * @param volumeName - The name of the volume to open
	 * @throws Exception - Thrown if there is a problem opening the volume
	 */
	public void openVolumeByName(String volumeName) throws Exception
	{
		/// The name before this open, put back when it fails: none, or that of the volume already open
		String openName = this.projectName;
		try
		{
			/// Fail if a volume is already open
			if (this.projectName != null)
			{
				throw new Exception(strings[4]);
			}

			/// Store project name
			this.projectName = volumeName;

			/// Set path to project directory
			volumePath = SharedApplicationData.singleton().volumeProjectPath() + this.projectName;

			/// Load the newly specified volume
			loadVolume();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			this.projectName = openName;
			throw exception;
		}
	}

	static private RefractionContext[] refractionLayers;

	public static void setRefractionLayers(RefractionContext[] newRefractionLayers)
	{
		refractionLayers = newRefractionLayers;
	}

	public static RefractionContext[] getRefractionLayers()
	{
		return refractionLayers;
	}

	private static final String[] strings;

	/// Decode the string table
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		RefractionContext[] layers = new RefractionContext[3];
		String source = "";
		int sourceLength = "".length();
		setRefractionLayers(layers);
		char partLength = '\u0006';
		int position = -1;
		outer:
		while (true)
		{
			int key = 96;
			position++;
			if (sourceLength == 0) { strings = decoded; instance = null; break outer; }
			String part = source.substring(position, position + partLength);
			int mode = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 22;
							break;
						case 1:
							mask = 103;
							break;
						case 2:
							mask = 87;
							break;
						case 3:
							mask = 76;
							break;
						case 4:
							mask = 5;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 115;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							break;
						}
						strings = decoded;
						instance = null;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = "".length();
						partLength = '\u000b';
						position = -1;
						break;
				}
				key = 78;
				position++;
				part = source.substring(position, position + partLength);
				mode = 0;
			}
		}
	}

}
