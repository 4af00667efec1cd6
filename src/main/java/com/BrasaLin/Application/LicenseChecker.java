/*
 * Holds the details used to request a license (user, organization, department, region, contact,
 * phone, three server and port pairs and a license file path) and uses them to check out a feature
 * through the FLEXlm library. Settings come from environment variables, then from the user
 * preferences root, and saveSettings writes them back there. checkLicense is the entry point. It
 * records the feature and a version taken from the change log, then either configures an
 * OmegaIoServer service or calls checkoutLicense, which builds a license string from the settings
 * and checks out one license. If neither succeeds, a modal LicenseDialog decides the result. One
 * lazily created instance is shared through getInstance.
 */
package com.BrasaLin.Application;

import com.PecosCore.Application.Environment;
import com.PecosCore.Plugins.PluginManager;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.IChangeLog;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.westerngeco.omega.io.OmegaIoServer;

import java.io.File;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Implementing FlexlmConstants lets the class use that interface's constants without qualifying
 * them.
 */
public class LicenseChecker implements FlexlmConstants
{
	
	/**
	 * The constructor sets all thirteen settings to an empty string, and every setter turns null
	 * into one, so later code can call length() on them without a null check.
	 */
	private String userName;
	private String organization;
	private String department;
	private String region;
	private String contact;
	private String phone;
	private String primaryServer;
	private String primaryPort;
	private String secondaryPort;
	private String secondaryServer;
	private String backupServer;
	private String backupPort;
	private String licenseFile;
	/**
	 * Written by checkLicense and checkoutLicense, and read back through isCheckedOut.
	 */
	private boolean checkedOut = false; 
	
	/**
	 * Lookup table of 77 texts, filled once when the class loads. The code reads it by index for
	 * console labels, preference keys, environment variable names, error messages and format
	 * patterns.
	 */
	private static final String[] STRINGS;
	
	static
	{
		String[] table = new String[77];
		// decodeBlock returns the next free index, so the second block's entries are stored after
		// the first block's entries instead of overwriting them.
		int count = decodeBlock("", 81, table, 0);
		decodeBlock("", 52, table, count);
		STRINGS = table;
	}
	
	// Decodes the XOR-masked entries of a block; the first entry is 10 chars long,
	// every later entry is preceded by a char holding its length
	private static int decodeBlock(String block, int key, String[] table, int count)
	{
		int length = block.length();
		// A block with no characters adds no entries and leaves the count unchanged.
		if (length == 0)
			return count;
		int entryLength = '\n';
		int pos = -1;
		while (true)
		{
			// After each entry, pos points at the character that holds the next entry's length,
			// and this increment steps past it to the entry's first character.
			pos++;
			char[] chars = block.substring(pos, pos + entryLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				// index restarts at zero for each entry, so the mask cycle is aligned to the start
				// of every entry and not to the start of the block.
				chars[index] = (char) (chars[index] ^ (key ^ maskAt(index)));
			}
			// Interning makes equal entries share a single String instance.
			table[count++] = new String(chars).intern();
			pos += entryLength;
			// The loop ends only when an entry finishes exactly at or past the end of the block,
			// so the stored lengths must fit the block.
			if (pos >= length)
			{
				return count;
			}
			entryLength = block.charAt(pos);
		}
	}
	
	private static int maskAt(int position)
	{
		// The mask repeats every seven characters; for example, position 9 uses case 2 because 9 %
		// 7 is 2.
		switch (position % 7)
		{
		case 0:
			return 78;
		case 1:
			return 120;
		case 2:
			return 111;
		case 3:
			return 72;
		case 4:
			return 1;
		case 5:
			return 102;
		default:
			return 11;
		}
	}
	
	/**
	 * Prints one line per setting, each prefixed by tabStr and a label from the table, then the
	 * feature, version and last error message. Any exception is passed to ExceptionMonitor and is
	 * not rethrown.
	 */
	public void printState(String tabStr)
	{
		try
		{
		
		PrintStream out = System.out;
		String table[] = STRINGS;
		String line = tabStr+table[5] +userName;
		String text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[50]+organization;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[40]+department;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[58]+region;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[1] +contact;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[32]+phone;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[37]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[24]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[24]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[24]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[24]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[24]+primaryServer;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[61]+licenseFile;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[29]+feature;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[9] +version;
		text = line;
		out.println(text);
		out = System.out;
		table = STRINGS;
		line = tabStr+table[13]+errorMessage;
		text = line;
		out.println(text);
		
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			} 
		
	}
	
	/**
	 * Protected so that callers go through getInstance. The fields are blanked before the
	 * environment check, so they are non-null even when preferences are cleared.
	 */
	protected LicenseChecker() 
	{
		organization = "";
		userName = "";
		contact = "";
		department = "";
		phone = ""; 
		region = "";
		primaryServer = "";
		primaryPort = "";
		secondaryPort = "";
		secondaryServer = "";
		backupServer = "";
		backupPort = "";
		licenseFile = "";
		// clear the stored preferences when the environment asks for it
		if( Environment.e.containsValue(STRINGS[74]) )
		{
			clearPreferences();
		}
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	private void clearPreferences() 
	{
		try{
    	// Writes an empty value under thirteen keys of the user root node instead of removing the
    	// keys. A later pref.get then returns that empty value, the same as its default.
    	Preferences pref = Preferences.userRoot();
    	String table[] = STRINGS;
    	pref.put(table[72], "");
		table = STRINGS; 
    	pref.put(table[66], "");
		table = STRINGS; 
    	pref.put(table[23], "");
		table = STRINGS; 
    	pref.put(table[10], "");
		table = STRINGS; 
    	pref.put(table[0], "");
		table = STRINGS; 
    	pref.put(table[19], "");
		table = STRINGS; 
    	pref.put(table[44], "");
		table = STRINGS; 
    	pref.put(table[14], "");
		table = STRINGS; 
    	pref.put(table[26], "");
		table = STRINGS; 
    	pref.put(table[4], "");
		table = STRINGS; 
    	pref.put(table[63], "");
		table = STRINGS; 
    	pref.put(table[68], "");
		table = STRINGS; 
    	pref.put(table[75], "");

    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
	}
	
	/**
	 * Environment variables are read first for twelve settings. A null variable becomes an empty
	 * string. Then each of six checks tests one field and, if it is empty, reloads both it and a
	 * partner field from preferences. The partner's environment value is overwritten even when it
	 * was set. The license file always comes from preferences.
	 */
	public void loadSettings(){
		String table[]; 
		
		try{
			
		Preferences pref = Preferences.userRoot();
		
		try{
		table = STRINGS; 
		setOrganization(System.getenv(table[69]));
		table = STRINGS; 
		setContact(System.getenv(table[36]));
		table = STRINGS; 
		setPhone(System.getenv(table[62]));
		table = STRINGS; 
		setUserName(System.getenv(table[57]));
		table = STRINGS; 
		setDepartment(System.getenv(table[18]));
		table = STRINGS; 
		setRegion(System.getenv(table[16]));
		table = STRINGS; 
		setPrimaryPort(System.getenv(table[73]));
		table = STRINGS; 
		setPrimaryServer(System.getenv(table[51]));
		table = STRINGS; 
		setSecondaryServer(System.getenv(table[47]));
		table = STRINGS; 
		setSecondaryPort(System.getenv(table[38]));
		table = STRINGS; 
		setBackupPort(System.getenv(table[70]));
		table = STRINGS; 
		setBackupServer(System.getenv(table[43]));
		
		// Example: if the phone variable is unset but the region variable is set, both phone and
		// region are replaced by the stored preference values.
		if( phone.length() == 0 )
		{
			table = STRINGS; 
			setPhone(pref.get(table[19], ""));
			region = pref.get(table[23], "");
			}
		}catch(Exception ex){
			// Each inner catch rethrows to the outer catch. That ends loading, so any later fields
			// keep their environment values.
			throw ex;
		}
		
		try{
		
		if( contact.length() == 0 )
		{
			table = STRINGS; 
			setContact(pref.get(table[0], ""));
			setDepartment(pref.get(table[66], ""));
		}
		}catch(Exception ex){
			throw ex;
		}
		
		try{
		if( organization.length() == 0 )
		{
			table = STRINGS; 
			setOrganization(pref.get(table[10], ""));
			userName = pref.get(table[72], "");
		}
		}catch(Exception ex){
			throw ex;
		}
		
		try{
		if( backupPort.length() == 0 )
		{
			table = STRINGS; 
			setBackupPort(pref.get(table[75], ""));
			backupServer = pref.get(table[68], "");
		}
		}catch(Exception ex){
			throw ex;
		}
		
		
		try{
		
		if( secondaryServer.length() == 0 )
		{
			table = STRINGS; 
			setSecondaryServer(pref.get(table[63], ""));
			secondaryPort = pref.get(table[4], "");
		}
		}catch(Exception ex){
			throw ex;
		}
		
		try{
		
		if( primaryPort.length() == 0 )
		{
			table = STRINGS; 
			setPrimaryPort(pref.get(table[26], ""));
			primaryServer = pref.get(table[14], "");
		}
		}catch(Exception ex){
			throw ex;
		}
		
		table = STRINGS; 
		setLicenseFile(pref.get(table[44], ""));
		
		}catch(Exception ex)
		{
			// Failures are passed to ExceptionMonitor; the caller is not told that loading stopped
			// early.
			ExceptionMonitor.add(ex);
		}
	}
	  
    public void saveSettings() {
    	try{
    	// Preferences.put rejects null values, so this relies on the fields never being null.
    	Preferences pref = Preferences.userRoot();
    	String table[] = STRINGS;
    	pref.put(table[30], userName);
		table = STRINGS;
    	pref.put(table[49], department);
		table = STRINGS; 
    	pref.put(table[20], region);
		table = STRINGS; 
    	pref.put(table[42], organization);
		table = STRINGS; 
		pref.put(table[46], contact);
		table = STRINGS; 
		pref.put(table[2], phone);
		table = STRINGS; 
		pref.put(table[34], primaryServer);
		table = STRINGS; 
		pref.put(table[21], secondaryPort);
		table = STRINGS; 
		pref.put(table[31], backupServer);
		table = STRINGS; 
		pref.put(table[67], primaryPort);
		table = STRINGS; 
		pref.put(table[25], secondaryServer);
		table = STRINGS; 
		pref.put(table[3], backupPort);
		table = STRINGS; 
		pref.put(table[56], licenseFile);
    	}catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    		}
    }
	   
	/**
	 * Created on the first call to getInstance. If the constructor throws, the stack trace is
	 * printed, null is returned and the next call tries again.
	 */
	protected static LicenseChecker instance = null;
	
	public static LicenseChecker getInstance() 
	{
		try{
		if( instance==null) 
		{
		    instance = new LicenseChecker();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return instance;
	}

	protected License license;
	
	public String feature = "";
	public String version = "";
    /**
     * Static, so it is shared across instances. It is overwritten on every call to
     * buildLicenseString.
     */
    public  static Boolean fileExists = false; 
    private String errorMessage = "";
    
	private static VendorInfo createVendorInfo ()
	{
		VendorInfo vinfo = null;
		try{
			// If FlexVendorInfo throws, an error dialog is shown and the JVM exits with status 1,
			// so callers never receive the null from the failure path.
			vinfo = new FlexVendorInfo();
		}catch (FlexlmException f){
		JOptionPane.showMessageDialog(new JFrame(), f.getMessage(), STRINGS[60], JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}
		return vinfo;
	  }

	public Boolean checkLicense(String featureID, IChangeLog changeLog)
	{
		try{
			this.feature = featureID;
			String str = changeLog.currentVersion();
			
			this.version = str.substring( 0, str.lastIndexOf("") );
			
			PrintStream out = System.out;
			String table[] = STRINGS;
			String line = table[65]+feature; 
			out.println(line);
			System.out.println(table[7]+str);
			out = System.out;
			line = table[33]+version; 
			out.println(line);
					
			// The configuration path is taken only when the plugin manager asks for a
			// configuration check and does not allow an override. Otherwise a FLEXlm checkout is
			// attempted.
			if( PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK())
			{
				System.out.println(STRINGS[76]);
				checkedOut = configureOmega(); // Note: returns if is ok or not ok
			}
			else
			{
				System.out.println(STRINGS[28]);
				checkedOut = checkoutLicense(); // Note: Can set checkedOut to true or false
			}
		
			
			
		// A successful configuration or checkout returns at once, without showing the dialog.
		if( checkedOut )
		{
			return true;
		}
		
		// The dialog is modal, so setVisible blocks until the user closes it, and then the
		// dialog's own result is returned.
		LicenseDialog dlg = new LicenseDialog(this);
		JDialog dialog = new JDialog(new JFrame(), true);
		dialog.add(dlg);
		table = STRINGS;
		line = (table[8]+this.feature);
		dialog.setTitle(line);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		
		return dlg.getResult();
	
		}catch(Exception ex){
			// Any exception, including a null changeLog or version string, is printed and ends in
			// false.
			ex.printStackTrace();
		}
		return false;
	}
	
	public Boolean checkoutLicense()
	{
		String licenseString;
		try{
			try{
				// Each precondition check throws a plain Exception carrying a table message. The
				// outer catch puts that message into errorMessage and the method returns false.
				if( feature == null ){
				throw new Exception(STRINGS[48]);}
			}catch(FlexlmException lft){
				throw lft;
			} catch (Exception ex){
			throw ex;}
			
			
			try{
				if( feature.length() == 0 ){
				throw new Exception(STRINGS[17]);}
			}catch(FlexlmException lft){
				throw lft;
			} catch (Exception ex){
			throw ex;}
			
			
			try{
				if( version == null ){
				throw new Exception(STRINGS[53]);}
			}catch(FlexlmException lft){
				throw lft;
			} catch (Exception ex){
			throw ex;}
			
			
			try{
				if( version.length() == 0 ){
				throw new Exception(STRINGS[27]);}
			}catch(FlexlmException lft){
				throw lft;
			} catch (Exception ex){
			throw ex;}
			
			
		FeatureSpecifier featureSpec  = new FeatureSpecifier(feature,version);
		licenseString = buildLicenseString();
		try{
			PrintStream out = System.out;
			String  table[] = STRINGS;
			String line = table[54]+ licenseString;
			out.println(line);
			// An empty license string fails here, before any License object is created or a
			// checkout is tried.
			if( licenseString.length() == 0){
				throw new Exception(table[22]);
			}
		}catch(FlexlmException lft){
			throw lft;
		}catch (Exception ex){
			throw ex;}
		
			
		    // createVendorInfo may end the process instead of returning. checkout(1) asks for a
		    // single license, and its boolean result becomes checkedOut.
		    License lic = new License(featureSpec, licenseString, createVendorInfo(), null);
			PrintStream checkoutOut = System.out;
			String checkoutTable[] = STRINGS;
			String checkoutLine = checkoutTable[39]+ licenseString;
			checkoutOut.println(checkoutLine);
			checkedOut = lic.checkout(1);
			PrintStream doneOut = System.out;
			String doneTable[] = STRINGS;
			String doneLine = doneTable[12];
			doneOut.println(doneLine);
			PrintStream summaryOut = System.out;
			String summaryTable[] = STRINGS;
			String summaryPrefix = summaryTable[52];
			String fname = feature;
			String summary = summaryPrefix+ fname;
			summary+= summaryTable[71];
			String ver = lic.getFeatureSpecifier().getVersion();
			summary+= ver;
			summary+= summaryTable[41];
			String lsrc = lic.getLicenseSource().getName();
			summary+= lsrc;
			summaryOut.println(summary);
			
			// Stored whenever checkout completes without throwing, even if it returned false.
			license = lic; // keep the checked-out license
	
			
			return checkedOut;
		}catch ( FlexlmException fle ){
			// FlexlmException messages get a different prefix in errorMessage than other
			// exceptions; getErrorMessage exposes the result.
			String flexMessage = fle.getMessage();		
			this.errorMessage = STRINGS[64] + flexMessage;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			String message = ex.getMessage();		
			this.errorMessage = STRINGS[55] + message;
		}
		return false;
	
	}

private boolean configureOmega()
{
	try{
		System.out.println(STRINGS[15]);
	    OmegaIoServer svc = new OmegaIoServer();
	    // The service is attached to the current plugin before its configuration is checked, so
	    // the plugin holds it even when checkConfig returns false.
	    PluginManager.singleton().currentPlugin().setConfigService(svc);
		return svc.checkConfig();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	return false;
}

public String getUserName()
{
return userName;
}

public void setUserName(String value)
{
	// Turns null into an empty string; every other setter in the class does the same.
	if (value == null)
		value = "";
userName = value;
}

public String getOrganization()
{
return organization;
}

public void setOrganization(String value)
{
	if (value == null)
		value = "";
organization = value;
}

public String getDepartment()
{
return department;
}

public void setDepartment(String value)
{
	if (value == null)
		value = "";
department = value;
}

public String getContact()
{
return contact;
}

public void setContact(String value)
{
	if (value == null)
		value = "";
contact = value;
}

public String getRegion()
{
return region;
}

public void setRegion(String value)
{
	if (value == null)
		value = "";
region = value;
}

public String getPhone()
{
return phone;
}

public void setPhone(String value)
{
	if (value == null)
		value = "";
phone = value;
}

public String getLicenseFile()
{
return licenseFile;
}

public void setLicenseFile(String value)
{
	if (value == null)
		value = "";
licenseFile = value;
}

/**
 * Builds the string passed to the License constructor. It starts with the license file path, but
 * only if that file exists. For one feature, matched to a table entry ignoring case, the primary,
 * secondary and backup server and port pairs are added. For any other feature, the
 * user/organization, department/contact and region/phone pairs are added.
 */
public String buildLicenseString()
{	
	String licenseStr = "";
	
	// An empty path sets fileExists to false without touching the file system.
	if( licenseFile.length() == 0 ){
		fileExists = false;
	}else{
		File f = new File(licenseFile);
	    fileExists = f.exists(); 
	}
	
	if( fileExists )
	{	
		licenseStr += licenseFile;
		}// otherwise ignore
	 
	if( licenseStr.length() > 0 && !licenseStr.endsWith("") )
	{
		licenseStr += "";
	  }
	
	if(feature.equalsIgnoreCase(STRINGS[45]))
	{
		// Example: with primaryServer "" and primaryPort "27000", only the port goes into the
		// one-argument pattern. With only the server set, nothing is added for the primary pair.
		if( primaryServer.length() == 0 && primaryPort.length() > 0 )
		{
		licenseStr += String.format(STRINGS[11], primaryPort);
		}
		else if (primaryServer.length() > 0 && primaryPort.length() > 0)
		{
		licenseStr += String.format(STRINGS[35], primaryServer, primaryPort);
		}
		
		if( licenseStr.length() > 0 && !licenseStr.endsWith("") )
		{
			licenseStr += "";
		  }
		
		// The secondary pair passes its port before its server to the two-argument pattern, and
		// uses the server alone when the port is empty.
		if( secondaryPort.length() == 0 && secondaryServer.length() > 0 )
		{
			licenseStr += String.format(STRINGS[6], secondaryServer);
		}
		else if (secondaryPort.length() > 0 && secondaryServer.length() > 0)
		{
			licenseStr += String.format(STRINGS[59], secondaryPort, secondaryServer);
		}
		
		if( licenseStr.length() > 0 && !licenseStr.endsWith("") )
		{
			licenseStr += "";
		  }
		
		if( backupServer.length() == 0 && backupPort.length() > 0 )
		{
			licenseStr += String.format(STRINGS[6], backupPort);
		}
		else if (backupServer.length() > 0 && backupPort.length() > 0)
		{
			licenseStr += String.format(STRINGS[59], backupServer, backupPort);
		}
	}
	else
	{
	// With only userName set and organization empty, neither branch matches, so nothing is added
	// for this pair.
	if( userName.length() == 0 && organization.length() > 0 )
	{
		licenseStr += String.format(STRINGS[6], organization);
	}
	else if (userName.length() > 0 && organization.length() > 0)
	{
		licenseStr += String.format(STRINGS[59], userName, organization);
	}
	
	if( licenseStr.length() > 0 && !licenseStr.endsWith("") )
	{
		licenseStr += "";
	  }
	
	if( department.length() == 0 && contact.length() > 0 )
	{
	    licenseStr += String.format(STRINGS[6], contact);
	}
	else if (department.length() > 0 && contact.length() > 0)
	{	    
		licenseStr += String.format( STRINGS[59], department, contact);
	}

	if( licenseStr.length() > 0 && !licenseStr.endsWith("") )
	{
		licenseStr += "";
	  }
	
	// Phone is required for this pair to add anything; region is included only when it is also
	// non-empty.
	if( region.length() == 0 && phone.length() > 0 )
	{
		licenseStr += String.format(STRINGS[6], phone);
	}
	else if (region.length() > 0 && phone.length() > 0 )
	{
		licenseStr += String.format(STRINGS[59], region, phone);
	}
	}
	return licenseStr;
	
}

public void setPrimaryPort(String value)
{
	if (value == null)
		value = "";
this.primaryPort = value;
}

public void setPrimaryServer(String value)
{
	if (value == null)
		value = "";
this.primaryServer = value;
}

public void setSecondaryServer(String value)
{
	if (value == null)
		value = "";
this.secondaryServer = value;
}

public void setBackupPort(String value)
{
	if (value == null)
		value = "";
this.backupPort = value;
}

public void setBackupServer(String value)
{
	if (value == null)
		value = "";
this.backupServer = value;
}

public void setSecondaryPort(String value)
{
	if (value == null)
		value = "";
this.secondaryPort = value;
}

public String getPrimaryServer()
{
return primaryServer;
}

public String getPrimaryPort()
{
return primaryPort;
}

public String getSecondaryPort()
{
return secondaryPort;
}

public String getSecondaryServer()
{
return secondaryServer;
}

public String getBackupServer()
{
return backupServer;
}

public String getBackupPort()
{
return backupPort;
}

/**
 * Null until checkoutLicense gets past a checkout call without an exception.
 */
public License getLicense()
{
	return license;
}

public boolean isCheckedOut()
{
	return checkedOut;
}
}
