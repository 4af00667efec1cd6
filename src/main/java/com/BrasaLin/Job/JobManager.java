package com.BrasaLin.Job;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ClassNameResolver;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class JobManager {

	static JobManager instance = null;
	
	String jobDirectory = "";
	String jobName = "";
	String jobPath = "";
	boolean found = false;
	Exception error = null;
	String homeDirectory = "";
	String workingDirectory = "";
	
	JobRegistry registry = new JobRegistry();  //Maintains a listing of the jobs currently running.
	JobDatabase database = null;  //Persistant data storage.

	public static final String defaultLabel;
	private static final String[] strings;

/**
 * <p>
 * Decodes the packed string table
 * </p>
 */
	static{
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001d';
		int position = -1;
		int key = 74;
		boolean secondPart = false;
		while(true){
			position ++;
			if(packedLength==0) break;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for(int index = 0; index < chars.length; index ++){
				int mask;
				switch(index % 7){
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 2;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count ++] = new String(chars).intern();
			position += partLength;
			if(position < packedLength){
				partLength = packed.charAt(position);
				continue;
			}
			if(secondPart){
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			partLength = '\u001d';
			position = -1;
			key = 42;
		}
		strings = decoded;
		defaultLabel = strings[3];
	}
	
/**
 * <p>
 * Constructor
 * </p>
 */	
	JobManager(){
	}
	
/**
 * <p>
 * Returns a reference to the active instance
 * of this class
 * </p>
 */	
	public static JobManager getInstance(){
		if(instance == null){
			instance = new JobManager();
		}
		return instance;
	}

/**
 * <p>
 * Stores a job in the persistant data storage
 * </p>
 */	
	public void addJob(Job2 job){
		try{
			getDatabase().addJob(job);
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}

/**
 * <p>
 * Removes a job from the persistant data storage
 * </p>
 */	
	public void removeJob(Job2 job){
		try{
			getDatabase().removeJob(job);		
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
/**
 * <p>
 * Saves specified entry in the persistant data storage
 * </p>
 */	
	public void saveEntry(String jobName, JobEntry entry){
		try{
			getDatabase().saveEntry(jobName, entry);
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
/**
 * <p>
 * Returns true if the indicated job exists
 * within the database
 * </p>
 */	
	public boolean containsJob(Job2 job){
		try{
			return getDatabase().containsJob(job);
		}catch(Exception error){
			ExceptionMonitor.add(error);
			return false;
		}
	}
		
/**
 * <p>
 * Returns true if the specified item exists
 * within the specified job
 * </p>
 */	
	public boolean hasEntry(String name, JobEntry item){
		try{
			return getDatabase().hasEntry(name, item);
		}catch(Exception error){
			ExceptionMonitor.add(error);
			return false;
		}
	}
	
	public void deleteEntry(JobEntry item){
		try{
			getDatabase().deleteEntry(item);
		}catch(Exception error){
			ExceptionMonitor.add(error);		
		}
	}
		
/**
 * <p>
 * Returns the current job locator
 * </p>
 */	
	public JobRegistry getRegistry(){
		return registry;
	}
	
/**
 * <p>
 * Returns the persistent storage mechanism
 * for the job manager
 * </p>
 */	
	public JobDatabase getDatabase()throws Exception{
		try{
			if(database == null){
				database = new JobDatabase(getDataDirectory());
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		return database;
	}
	
/**
 * <p>
 * Deletes all named jobs
 * </p>
 */	
	public void deleteJobs(ArrayList<String> jobNames){
		
		try{
			if(jobNames == null){
				return;
			}
			for(String jobName : jobNames){
				deleteJob(jobName);
			}
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
/**
 * <p>
 * Deletes the named job
 * </p>
 */	
	public void deleteJob(String jobName){
		try{
			getDatabase().deleteJob(jobName);
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	public Job2 getJob(String jobName){
		try{
			return getDatabase().getJob(jobName);
		}catch(Exception error){
			ExceptionMonitor.add(error);
			return null;
		}
	}
	
/**
 * <p>
 * Lists the names of all available jobs
 * that are available based on the specified query
 * </p>
 */	
	public ArrayList<String> findJobs(JobQuery query){
		ArrayList<String> jobNames = null;
		
		try{
			jobNames = getDatabase().findJobs(query);
		}catch(Exception error){
			ExceptionMonitor.add(error);
			jobNames = new ArrayList<String>();
		}
		return jobNames;
	}
	
/**
 * <p>
 * Lists the names of all available jobs
 * </p>
 */	
	public ArrayList<String> listJobs(){
		ArrayList<String> jobNames = new ArrayList<String>();
	
		try{
			jobNames = getDatabase().listJobs();
		}catch(Exception error){
			ExceptionMonitor.add(error);
			jobNames = new ArrayList<String>();
		}
		return jobNames;
	}
	
/**
 * <p>
 * Loads the named job from its relative path
 * </p>
 */
	public void loadJob(String jobName, String taskName) throws Exception{
		Job2 jobObject = null;
		JobTask task = null;
		Object candidate = null;
		Class<?> taskClass = null;
		ParameterTree parameters = null;
		String path = getJobPath(jobName);
		String parameterPath = getParameterPath(jobName);
		
		File jobFile = new File(path);
		File parameterFile = new File(parameterPath);
		try{
			if(jobFile.exists() == false){
				throw new Exception(strings[0] + jobName);
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		//------------------------------------------
		try{
			if(parameterFile.exists() == false){
				throw new Exception(strings[13] + jobName);
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		//------------------------------------------
		
		jobObject = Job2.load(path);
		
		parameters = new ParameterTree();
		parameters.read(parameterPath);
		
		taskClass = Class.forName(ClassNameResolver.resolve(taskName));
		candidate = taskClass.newInstance();
		try{
			if(candidate instanceof JobTask == false){
				throw new Exception(strings[11] + taskName + "");
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		task = (JobTask)candidate;

		JobRunner jobThread = new JobRunner(task, parameters, jobObject, path);
		registry.register(jobThread);
		jobThread.start();
	}
	
/**
 * <p>
 * Returns the path to the requested 
 * jobs state information 
 * </p>
 */	
	public String getStatePath(String jobName)throws Exception{
		String rootPath = getDataDirectory();
		String statePath = rootPath + File.separator + jobName + strings[7];
		return statePath;
	}

/**
 * <p>
 * Returns the path to the requested job
 * </p>
 */	
	public String getJobPath(String jobName)throws Exception{
		String rootPath = getDataDirectory();
		String jobPath = rootPath + File.separator + jobName + strings[2];
		return jobPath;
	}
	
/**
 * <p>
 * Returns the path to the selected parameter file
 * </p>
 */	
	public String getParameterPath(String jobName) throws Exception{
		String rootPath = getDataDirectory();
		String path = rootPath + File.separator + jobName + strings[8];
		return path;
	}
	
/**
 * <p>
 * Returns the path to the log file
 * </p>
 */	
	public String getLogPath(String jobName)throws Exception{
		String rootPath = getDataDirectory();
		String logPath = rootPath + File.separator + jobName + strings[15];
		return logPath;
	}
	
/**
 * <p>
 * Sets the directory to use for temporary data
 * </p>
 */	
	public void setWorkingDirectory(String path)throws Exception{
		File directory = new File(path);
		try{
			if(directory.exists() == false){
				if(directory.mkdirs() == false){
					throw new Exception(strings[17] + path);
				}
			}
			workingDirectory = path;
		}catch(Exception error){
			throw wrapError(error);
		}
	}
	
/**
 * <p>
 * Returns the directory to use for temporary data.
 * If it doesn't exist, the directory will be created. 
 * </p>
 */	
	public String getWorkingDirectory() throws Exception{
		
		if(workingDirectory.equals("") == false){
			File directory = new File(workingDirectory);
			try{
				if(directory.exists() == false){
					if(directory.mkdirs() == false){
						throw new Exception(strings[17] + workingDirectory);
					}
				}
			}catch(Exception error){
				throw wrapError(error);
			}
			return workingDirectory;
		}
		
		String applicationDirectory = SharedApplicationData.singleton().homeDirectory();
		String dataDirectory = applicationDirectory + File.separator + strings[9];
		File directory = new File(dataDirectory);
		try{
			if(directory.exists() == false){
				if(directory.mkdirs() == false){
					throw new Exception(strings[17] + dataDirectory);
				}
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		return dataDirectory;
	}
		
/**
 * <p>
 * Returns the path to the data directory
 * </p>
 */
	String getDataDirectory() throws Exception{
		String applicationDirectory = SharedApplicationData.singleton().homeDirectory();
        
		if(homeDirectory.equals("") == false){
			applicationDirectory = homeDirectory;
		}
		
		String dataDirectory = applicationDirectory + File.separator + strings[12];
		File directory = new File(dataDirectory);
		try{
			if(directory.exists() == false){
				if(directory.mkdirs() == false){
					throw new Exception(strings[10] + dataDirectory);
				}
			}
		}catch(Exception error){
			throw wrapError(error);
		}
		return dataDirectory;
	}
	
/**
 * <p>
 * Returns the path to the file
 * </p>
 */	
	public String getOptionValue(String[] commands){
		String key = "";
		String value = "";
		if(commands == null){
			return "";
		}
		for(int index = 0; index < (commands.length -1); index ++){
			key = commands[index];
			value = commands[index + 1];
			if(key.equals(strings[5])){
				return value;
			}
		}
		return "";
	}
	
/**
 * <p>
 * Returns the value of the key switch
 * </p>
 */	
	public String getKeyValue(String[] commands){
		String key = "";
		String value = "";
		if(commands == null){
			return "";
		}
		for(int index = 0; index < (commands.length - 1); index ++){
			key = commands[index];
			value = commands[index + 1];
			if(key.equals(strings[16])){
				return value;
			}
		}
		return "";
	}

/**
 * <p>
 * Returns the value of the class switch
 * </p>
 */	
	public String getSwitchValue(String[] commands){
		String key = "";
		String value = "";
		if(commands == null){
			return "";
		}
		for(int index = 0; index < (commands.length - 1); index ++){
			key = commands[index];
			value = commands[index + 1];
			if(key.equals(strings[4])){
				return value;
			}
		}
		return "";
	}
		
/**
 * <p>
 * Returns true if a switch-value and key-value
 * are present within the command arguments
 * </p>
 */	
	public boolean hasOptionPair(String[] commands){
		String jobClass = "";
		String jobKey = "";
		
		try{
			jobClass = getSwitchValue(commands);
			jobKey = getKeyValue(commands);
			try{
				if(jobClass.equals("") || jobKey.equals("")){
					return false;
				}
			}catch(Exception error){
				throw wrapError(error);
			}
			return true;
		}catch(Exception error){
			error.printStackTrace();
		}
		return false;
	}
	
/**
 * <p>
 * Analyzes command argument and starts the requested 
 * job if possible.
 * </p>
 */	
	public void runFromArguments(String[] commands){
		String jobClass = "";
		String jobKey = "";
		
		try{
			jobClass = getSwitchValue(commands);
			jobKey = getKeyValue(commands);
			String logPath = getOptionValue(commands);
			try{
				if(logPath.length() > 1){
					ExceptionMonitor.instance().setPath(logPath);
				}
			}catch(Exception error){
				throw wrapError(error);
			}
			
			loadJob(jobKey, jobClass);
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
/**
 * <p>
 * Specifies the base path to be used for the jobs
 * data directory.
 * </p>
 */	
	public void setHomeDirectory(String path){
		homeDirectory = path;
	}
	
/**
 * <p>
 * Returns the home directory to be used for the 
 * jobs data directory. 
 * </p>
 */
	public String getHomeDirectory(){
		return homeDirectory;
	}
	
/**
 * <p>
 * Executes a search for the specified job name.
 * The search begins by testing the specified directory 
 * and then tests a fixed subdirectory of the directory
 * two levels above it
 * </p>
 */		
	public void locateJob(String path, String jobName){
		found = false;
		try{
			String jobPath = path + File.separator + jobName;
			File originalDirectory = new File(path);
			File destinationDirectory = new File(jobPath);
		
			if(destinationDirectory.exists()){
				this.jobName = jobName;
				jobDirectory = path;
				this.jobPath = jobPath;
				found = true;
				return;
			}
			File parentDirectory = originalDirectory.getParentFile();
			File homeDirectory = parentDirectory.getParentFile();
		
			String homePath = homeDirectory.getPath();
			String statePath = homePath + File.separator + strings[18];
			jobPath = statePath + File.separator + jobName;
			
			destinationDirectory = new File(jobPath);
			if(destinationDirectory.exists()){
				this.jobName = jobName;
				jobDirectory = statePath;
				this.jobPath = jobPath;
				found = true;
				return;
			}
			error = new Exception(strings[6] + jobName + strings[1] + path);
			
		}catch(Exception error){
			this.error = error;
			throw error;
		}
	}
	
/**
 * <p>
 * Returns the path to a newly created directory.
 * The new path is created by first calling getWorkingDirectory(). 
 * The new directory name will be a UUID
 * </p>
 */		
	public String createTempDirectory(){
		String path = strings[14];
		try{
			path = Tools_FileSystem.confirmSubDirectoryExists(getWorkingDirectory(), UUID.randomUUID().toString());
		}catch(Exception error){
			ExceptionMonitor.add(error);
		}
		return path;
	}

	private static Exception wrapError(Exception error){
		return error;
	}

}
