package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The FileHandler is a standard Handler that receives an event object sent
 * from a Logger and logs the message to a file.  The FileHandler
 * formats the event into a string and writes the information to a file on disk.
 * Other attributes of the log are configurable, including:
 * <ul>
 * <li>the name of the file to write to</li>
 * <li>the encoding of the data</li>
 * <li>the maximum number of files to maintain on disk</li>
 * <li>the maximum size of any one file</li>
 * </ul>
 * The FileHandler supports automatic multi-file logging.
 * If the application creates multiple instances of FileHandler then
 * each instance keeps track of its current file size.
 * If the application creates more than one Logger, even with
 * different Logger names, then each FileHandler is independent.
 * It does support automatic synchronization
 * of access, but it does not keep track of how large the various files
 * may have grown.  If two FileHandlers are both writing to the same file
 * then the logged events will be garbled.  No check is made for this.
 * 
 * <p>The configuration properties are:
 * <dl><dd><ul>
 * <li>name=&lt;string&gt; - the name of the instance of this handler</li>
 * <li>fileName=&lt;string&gt;, where the default is log.txt</li>
 * <li>fileDir=&lt;string&gt;, directory containing the log file,
 * where the default is the current working directory</li>
 * <li>encoding=&lt;string&gt;, where the default is UTF8</li>
 * <li>maxFiles=&lt;integer&gt;, where the default is 3</li>
 * <li>maxFileSize=&lt;integer&gt;, in kbytes where the default is 1024(1 meg)</li>
 * <li>appending=&lt;boolean&gt;, where the default is true (permit appending)</li>
 * </ul></dd></dl></p>
 * 
 * <p>The FileHandler is set up by a call to setConfig with 
 * some or all of the above tags set.</p>
 * 
 * <p>The FileHandler uses the Formatter of the handler.  <b>Any logger can have 
 * a FileHandler, but there must not be more than one instance of this class
 * for any given physical filename.</b></p>
 * 
 * <p>All security checks are performed only if a SecurityManager has been
 * installed to check for permissions.</p>
 * 
 */
public class FileHandler extends StreamHandler
{
	/**
	 * True keeps existing content on open. setAppending closes the file so the next open uses the
	 * new mode.
	 */
	private boolean appending = true;

	private static final String CR = "(C) Copyright Example Corp. 1999, 2001.";

	static final long serialVersionUID = 8245488785648540818L;

	public static final String DEFAULT_FILE_NAME = "log.txt";
	public static final String FILE_PERM_RWD = "read,write,delete";

	final protected static int DEFAULT_FILES = 3;
	final protected static int DEFAULT_FILE_SIZE = 1024;  // size in kbytes
	final protected static String DEFAULT_ENCODING = "UTF8";

	//-------------------------------------------------------------------------
	// An instance of the class is used to maintain several bits of information
	// about the log file name.  This prevents the necessity of reparsing the
	// file name.
	//-------------------------------------------------------------------------
	/**
	 * The FileNameParts is an inner class of FileHandler.
	 * Instances of this class are used to maintain information about
	 * filenames being used by FileHandler.  We keep this information so
	 * that we do not have to reparse filenames every time we rename the files.
	 */

	public final class FileNameParts
	{
		/**
		 * Filled in by buildWorkingFileParts. The directory ends with a separator, and the
		 * extension keeps its leading dot or is null. Example: /var/log/app.log gives "/var/log/",
		 * "app" and ".log".
		 */
		private String directory = null;
		private String baseName = null;
		private String extension = null;
		private String workingName = null;

		public String getBaseName()    
		{ 
			return this.baseName; 
		}

		public String getDirectory()    
		{ 
			return this.directory; 
		}

		public String getExtension()    
		{ 
			return this.extension; 
		}

		public String getWorkingName()    
		{ 
			return this.workingName; 
		}

		public void setBaseName(String bn)    
		{ 
			this.baseName = bn; 
		}

		public void setDirectory(String dir)    
		{ 
			this.directory = dir; 
		}

		public void setExtension(String ext)    
		{ 
			this.extension = ext; 
		}

		public void setWorkingName(String workingName)    
		{ 
			this.workingName = workingName;
		}
	}

	//-------------------------------------------------------------------------
	// Accepts the rolled files of the series: base name, number, extension.
	//-------------------------------------------------------------------------

	class LogFilenameFilter implements FilenameFilter  // package visibility
	{
		/**
		 * Accepts only rolled names of the form base, number and extension. The number must be at
		 * least 1 and, unless maxFiles is 0, below maxFiles. With base "log", extension ".txt" and
		 * maxFiles 3, log1.txt and log2.txt pass, while log3.txt, log.txt (empty number) and
		 * logA.txt do not.
		 */
		public boolean accept(File dir, String name){
			// Check for valid names in the directory.  They should start
			// with fileParts.getBaseName.
			String bName = fileParts.getBaseName();
			String ext = fileParts.getExtension();
			boolean validateIt = false;
			int n = getMaxFiles();  // get max files to keep
			try {
				int i = bName.length();
				if(ext == null){
					if(name.startsWith(bName)){
						// basename followed by number
						int j = Integer.parseInt(name.substring(i)); // NumberFormatException if not valid number
						if(j >= 1)
							if((n == 0) || j < n)
								validateIt = true;
					}
				}
				else
				{
					if(name.startsWith(bName)&&name.endsWith(ext)){
						// basename followed by number, extension
						int j = Integer.parseInt(name.substring(i,name.lastIndexOf(ext)));
						if(j >= 1)
							if((n == 0) || j < n)
								validateIt = true;
					}
				}
			}
			catch (NumberFormatException nfe) { } // skip it
			return validateIt;
		}
	}

	//-------------------------------------------------------------------------
	// Variables used to maintain status
	//-------------------------------------------------------------------------

	private String encoding = DEFAULT_ENCODING;        // name of the output encoding
	private String fileDir = "";                       // dir name to use
	private String fileName = DEFAULT_FILE_NAME;       // file name to use
	private FileNameParts fileParts = new FileNameParts(); // file name parts being used
	private int maxFiles = DEFAULT_FILES;              // n of files to keep
	/**
	 * Kept in bytes: 1024 KB * 1024 = 1,048,576.
	 */
	private long maxFileSize = DEFAULT_FILE_SIZE*1024; // max size for each file
	/**
	 * Set from the file's length on open, then grown by the length of each header and message.
	 * open() compares it with maxFileSize to decide on rotation.
	 */
	protected transient long fileSize = 0;             // count of number of characters (bytes)
	/**
	 * open() checks this file to notice when the working file has been removed since it was
	 * opened.
	 */
	private File actualFile = new File(fileName);      // file object for fileName being used

	/**
	 * Create the FileHandler instance.
	 * This does not open the file; it is opened on the first write.
	 */
	public FileHandler(){
	}

	/**
	 * Create the FileHandler instance.
	 * Sets the local Name variable.
	 */
	public FileHandler(String name){
		super(name);
	}

	/**
	 * Create the FileHandler instance with file name.
	 * The file is opened on the first write.
	 * @param  name of the Handler
	 * @param  filename is the name of the file to log to.
	 */
	public FileHandler(String name, String fileName) throws AccessControlException
	{
		super(name);
		// Under a SecurityManager this can throw AccessControlException if read, write and delete
		// access is refused.
		setFileName(fileName);
	}

	/**
	 * Create the FileHandler instance with file name and encoding being used.
	 * The file is opened on the first write.
	 * @param  name of the Handler
	 * @param  filename is the name of the file to log to.
	 * @param  encoding
	 */
	public FileHandler(String name, String fileName, String encoding) throws AccessControlException {
		this(name,fileName);
		setEncoding(encoding);
	}

	/**
	 * Break the pathname down into individual pieces.
	 * <ul>
	 * <li>working name = absolute path of fileDir plus fileName</li>
	 * <li>directory =  directory where file lives, if any</li>
	 * <li>baseName = the main portion of the name, not including
	 * the directory (n.b.) or extension</li>
	 * <li>extension = the extension on the workingName, if any</li>
	 * </ul>
	 * @param   fileName passed to the constructor
	 * @param   fileDir  also passed
	 * @return  a FileNameParts object already filled in.
	 */
	protected FileNameParts buildWorkingFileParts(String fileName, String fileDir)
	{
		String workingName = fileName;
		File workingFile;
		String d = null;
		String n = null;
		String x = null;
		FileNameParts fnparts;
		String properDir;
		int i;

		// Example: fileDir "logs", fileName "app.log" and working directory /home/u give
		// workingName /home/u/logs/app.log, directory "/home/u/logs/", base "app" and extension
		// ".log".
		if(fileDir != null && !fileDir.equals("")){
			properDir = fileDir.replace('/',File.separatorChar);
			// Add the ending separator if needed
			if(!properDir.endsWith(File.separator)){
				properDir = properDir + File.separator;
			}
			workingName = properDir + workingName;
		}
		workingName = workingName.replace('/',File.separatorChar);
		// Made absolute so getParent yields a directory even for a bare file name.
		workingName = new File(workingName).getAbsolutePath();
		workingFile = new File(workingName);

		d = workingFile.getParent();    // directory name up to name
		if(!(d == null)){
			if(!(d.endsWith(File.separator)))
				d = d + File.separator;
		}
		n = workingFile.getName();      // name of file without directory
		// Only the last dot counts: "a.tar.gz" gives base "a.tar" and extension ".gz", and a name
		// without a dot gets a null extension.
		i = n.lastIndexOf('.');         // extension starts at the last .
		if(i == -1) {
			x = null;                   // extension is null, the name stays the same
		}
		else{
			x = n.substring(i);         // could be dot extension
			n = n.substring(0,i);       // name has to be chopped off at .
		}

		// create the fileParts object
		fnparts = new FileNameParts();
		fnparts.setWorkingName(workingName);
		fnparts.setDirectory(d);
		fnparts.setBaseName(n);
		fnparts.setExtension(x);
		return fnparts;
	}

	/**
	 * Delete the oldest files of the series until there is room
	 * for the working file to be rolled.
	 * @param dirList String vector of filenames, sorted with the oldest first
	 * @return  Vector of file names
	 */
	protected final Vector deleteExtraFiles(Vector dirList)
	{
		String d = fileParts.getDirectory();
		String toDelete;
		int n = getMaxFiles();

		if(n > 0){
			// Rolled files plus the working file must fit in maxFiles. With maxFiles 3, at most
			// one rolled file survives here, and after renameFiles the result is log2, log1 and
			// the working file.
			n-- ; // one slot is taken by the working file
			while(dirList.size() >= n){
				// The list is highest number (oldest) first, so the oldest files are deleted
				// first. The directory already ends with a separator.
				toDelete = d + (String)dirList.firstElement();
				(new File(toDelete)).delete();
				dirList.removeElement(dirList.firstElement());
			}
			return dirList;
		}
		else{  // maxFiles is unlimited, so do not delete anything ever
			return dirList;
		}
	}

	/**
	 * User code that requires security permissions to work.
	 * If the file exists, delete all of the files in the series.
	 */
	private void deleteIfFileExists()
	{
		String name = fileParts.getWorkingName();
		String d = fileParts.getDirectory();

		// See if we have files....if so, delete the parts.
		if(name != null){
			// Only rolled files that pass LogFilenameFilter are deleted, so numbers at or above
			// maxFiles stay on disk.
			Enumeration e = getDirList().elements();
			// Delete the rolled files....
			while(e.hasMoreElements()){
				String s = (String)e.nextElement();
				File f = new File(d,s);
				if(f.exists())
					if(!f.delete())
						LogUtil.errorMsg(LogUtil.getLogMsg("ERR_DELETE_FILE",f.getName()));
			}
			// Delete the working file....
			File f = new File(name);
			if(f.exists())
				if(!f.delete())
					LogUtil.errorMsg(LogUtil.getLogMsg("ERR_DELETE_FILE",f.getName()));
		}
	}

	/**
	 * Delete the entire collection of log files, the working file
	 * plus all of the series files.
	 */
	public void deleteLog() throws AccessControlException
	{
		// Be sure no one is writing when we close the file
		synchronized(deviceLock){
			// Close the log file stream (because we're gonna delete it!)
			close();

			SecurityManager sm = System.getSecurityManager();
			if(sm == null){
				deleteIfFileExists();
			}
			else{
				// Get privileges to delete the log files
				AccessController.doPrivileged(
						new PrivilegedAction()
				{
					public Object run(){
						deleteIfFileExists();
						return null;
					}
				});
			}
		}
	}

	/**
	 * Get the configuration details.
	 * @return Properties object with the config
	 */
	public Properties getConfig(){
		Properties p = super.getConfig();  // Handler parameters
		p.put("fileName", fileName);       // base filename prior to any modifications
		// Left out when empty so that feeding the result back to setConfig keeps the
		// working-directory default.
		if(!fileDir.equals("")){
			p.put("fileDir", fileDir);         // directory portion, only if set
		}
		p.put("encoding",getEncoding());
		// In kbytes, matching what setConfig passes to setMaxFileSize, so the value survives a
		// round trip.
		p.put("maxFiles",new Integer(getMaxFiles()).toString());
		p.put("maxFileSize",new Long(getMaxFileSize()).toString());
		p.put("appending", new Boolean(appending).toString());
		return p;
	}

	/**
	 * Perform a directory listing and return a vector
	 * of files that are found to match the series.  The list
	 * includes the rolled files of the log file name series.
	 * @return a Vector containing the list of files.
	 */
	protected final Vector getDirList(){
		FilenameFilter dirFilter = new LogFilenameFilter();
		Vector files = new Vector();
		String[] strFiles;

		// The directory of the working file holds the log files
		File file = new File(fileParts.getDirectory());
		// list returns null when the directory is missing or cannot be read. That case gives an
		// empty vector.
		strFiles = file.list(dirFilter);

		// Put them in a Vector
		if(strFiles != null)
			for(int i=0; i<strFiles.length;i++){
			files.addElement(strFiles[i]);
		}
		// Returned highest number first, which deleteExtraFiles and renameFiles rely on.
		return sortFiles(files);         // now sorted
	}

	/** Return the encoding string.
	 * @return encoding
	 */
	public String getEncoding()
	{
		return this.encoding;
	}

	/**
	 * Get the directory set for the log files.
	 * If it is "", the file name is taken relative to the
	 * current working directory of the VM.
	 * @return the directory, "" if none was set.
	 */
	public String getFileDir()
	{
		return this.fileDir;
	}

	/**
	 * Gets the file name root string.  This does not include the
	 * number of the rolled files.
	 * @return String
	 */
	public String getFileName()
	{
		return this.fileName;
	}

	/**
	 * Gets the max size of any one file.  Always returns the size
	 * in kbytes.
	 * @return size of max in kbytes
	 */
	public long getMaxFileSize()
	{
		// Exact, because the setter always stores a multiple of 1024.
		return maxFileSize/1024;
	}

	/**
	 * Gets the maximum number of files.
	 * @return max number
	 */
	public int getMaxFiles()
	{
		return maxFiles;
	}

	/**
	 * Get the basename of the working filename. This is the
	 * portion of the name that is used and incremented without
	 * the directory.
	 * @return   String name, which may be null
	 */
	protected final String getWorkingBase()
	{
		return fileParts.getBaseName();
	}

	/**
	 * Get the directory name used to hold the files of the working file.
	 * @return   String directory name, which may be null
	 */
	protected final String getWorkingDir()
	{
		return fileParts.getDirectory();
	}

	/**
	 * Get the extension of the working file name.
	 * @return String the extension, which may be null
	 */
	protected final String getWorkingExt()
	{
		return fileParts.getExtension();
	}

	/**
	 * Get the full pathname of the working file (actual one currently
	 * being logged to).
	 * @return String name
	 */
	protected final String getWorkingName()
	{
		return fileParts.getWorkingName();
	}

	/** Report the appending status.
	 *@return true/false
	 */
	public boolean isAppending(){
		return appending;}

	/**
	 * Create the path leading to the final
	 * pathname for the log files.  Can only
	 * be called after the working name is filled in.
	 * If the directory for the file exists, then we don't of course
	 * have to create anything.
	 * @return   true if everything went well
	 */
	protected final boolean makePath()
	{
		// Creates any missing parent directories. The mkdirs result is not checked, and the method
		// always returns true.
		String name = fileParts.getWorkingName().replace('/',File.separatorChar);
		File f = new File(name);
		String s = f.getParent();
		if(s != null){
			f = new File(s);
			if(!f.exists()) f.mkdirs();
		}
		return true;
	}

	/**
	 * Open the log file (if necessary) and rotate it if it has gotten too big.
	 * @exception Exception if something went wrong with the openFile
	 */
	public void open() throws Exception, AccessControlException
	{

		final boolean rotate;

		// With maxFiles 1 there is no rotation and the single file keeps growing. With the
		// defaults, rotation starts once fileSize reaches 1,048,576.
		rotate =(getMaxFiles() == 1)? false : ((fileSize >= maxFileSize));

		boolean exists = false;

		SecurityManager sm = System.getSecurityManager();

		if(sm == null)
			exists = (actualFile!=null)? actualFile.exists(): false;
		else{
			try{
				exists =((Boolean)AccessController.doPrivileged(
						new PrivilegedExceptionAction()
				{
					public Object run() throws Exception{
						boolean exists =(actualFile!=null)? actualFile.exists(): false;
						return new Boolean (exists);
					}
				})).booleanValue();
			}
			catch (PrivilegedActionException ex){
				// Rethrows the exception from run() itself rather than the wrapper.
				throw ex.getException();
			}
		}

		// Reopens when the file is not open yet, when it has reached the size limit, or when it
		// has vanished from disk.
		if(!open  || rotate || !exists){

			// A handler that was never given a name logs to log.txt in the working directory.
			if(fileParts.getWorkingName()==null){  // never did anything
				// base file names was not set at all
				setFileNameAndDir(DEFAULT_FILE_NAME,"");
			}

			if(sm == null){
				openFile(rotate);
			}
			else{
				try{
					AccessController.doPrivileged(
							new PrivilegedExceptionAction(){
						public Object run() throws Exception{
							openFile(rotate);
							return null;
						}
					});
				}
				catch (PrivilegedActionException ex){
					throw ex.getException();
				}
			}
			// The formatter header is written on every open or reopen, including when appending to
			// an existing file.
			writeHeader();
		}
	}

	/**
	 * Open the file, rotating the file as needed.
	 * Use internal vars for filenames.
	 * If rotating the file, then deleteExtraFiles
	 * is called to clean up the older files.
	 * The file is always opened and so we save time by
	 * saving the output stream and its buffered writer as protected vars.
	 */
	final void openFile(boolean rotate) throws Exception
	{
		synchronized(deviceLock){
			// Closes first so the working file is not held open while it is renamed or reopened.
			close();                       // close the current open file (if any)
			makePath();                    // make sure we have a holding place for the file
			if(rotate){                    // close and rename files
				// first sort of file names then delete
				renameFiles(deleteExtraFiles(getDirList())); // do ripple down
			}

			// After rotation the working name has moved to number 1, so this opens a new file.
			String fn = fileParts.getWorkingName();

			// using appending value
			FileOutputStream fos = new FileOutputStream(fn, isAppending());

			setOutputStream(fos);       // update the outputstream

			actualFile = new File(fn);

			OutputStreamWriter ow = new OutputStreamWriter(fos, getEncoding());
			bWriter= new BufferedWriter(ow);
			// Starts from the existing length when appending, and from 0 for a new or truncated
			// file.
			fileSize = (new File(fn)).length();
			open = true;
		}
	}

	/**
	 * Shuffle each file down a notch in the series.
	 * The vector is already sorted and eliminated the last one (if needed).
	 * You can only call this method if you know the number of distinct
	 * log files in the directory does not meet or exceed the specified limit.
	 * @param dirList String vector.
	 */
	protected final void renameFiles(Vector dirList)
	{
		String working = fileParts.getWorkingName();
		String d = fileParts.getDirectory();
		String bName = fileParts.getBaseName();
		String ext = fileParts.getExtension();
		String newName=null;
		String oldName = null;
		int n = dirList.size();
		// Example: [log2.txt, log1.txt] renames log2 to log3 and log1 to log2, then the working
		// file to log1.
		++n;

		// Goes highest number first so no rename targets a name that is still in use.
		for(Enumeration e = dirList.elements(); e.hasMoreElements();){
			oldName = d + (String)e.nextElement();
			if(ext == null)
				newName = d + bName + n ;
			else
				newName = d + bName + n + ext;
			File f1 = new File(oldName);
			File f2 = new File(newName);
			f1.renameTo(f2);
			--n;
		}
		// Now fix up the working file and give it number 1.
		if(ext == null)
			newName = d + bName + "1";
		else
			newName = d + bName + "1" + ext;
		File f2 = new File(newName);
		(new File(working)).renameTo(f2);
	}

	/**
	 * Set the append flag.  This defines how the 
	 * file is opened--append or truncate.
	 * If logging is currently active, it is closed and
	 * reopened on the next write.
	 * @param f flag to define the setting
	 */
	public void setAppending(boolean f) 
	{
		close();
		appending = f;

	}

	/**
	 * Config method for the FileHandler.
	 * Give this Handler a Properties object to use.
	 * The fileName and fileDir parameters determine the directory
	 * and filename used for logging.
	 * If the filename or fileDir parameters are not specified,
	 * the current settings are kept; by default fileDir is the
	 * current working directory of the VM and fileName is log.txt.
	 * If the file has already been opened (or used by this class),
	 * just changing fileName or fileDir will force an open file to be closed.
	 * @param p describes the configuration details.
	 * <ul>
	 * <li>name=&lt;string&gt; - the name of the instance of this handler</li>
	 * <li>fileName=&lt;string&gt;, where the default is log.txt</li>
	 * <li>fileDir=&lt;string&gt;, directory containing the log file,
	 * where the default is the current working directory</li>
	 * <li>encoding=&lt;string&gt;, where the default is UTF8</li>
	 * <li>maxFiles=&lt;integer&gt;, where the default is 3</li>
	 * <li>maxFileSize=&lt;integer&gt;, in kbytes where the default is 1024(1 meg)</li>
	 * <li>appending=&lt;boolean&gt;, where the default is true (permit appending)</li>
	 * </ul>
	 */
	public void setConfig(Properties p) throws AccessControlException
	{
		// The superclass applies its own keys first. The ones below are read only if present.
		super.setConfig(p);

		// Starts from the current values so that setting only fileName or only fileDir keeps the
		// other.
		String name = this.fileName;
		String dir = this.fileDir;
		boolean doNameAndDir = false;
		String parm;

		if((parm = p.getProperty("fileName")) != null){
			name = parm;
			doNameAndDir = true;
		}
		if((parm = p.getProperty("fileDir")) != null) {
			dir = parm;
			doNameAndDir = true;
		}
		// A single call covers both keys, so the file is closed and the permission checked once.
		if(doNameAndDir)
			setFileNameAndDir(name, dir);

		if((parm = p.getProperty("encoding")) != null) setEncoding(parm);
		// A non-numeric value throws NumberFormatException. Negative or zero values are reported
		// by the setters and ignored.
		if((parm = p.getProperty("maxFiles")) != null) setMaxFiles(new Integer(parm).intValue());
		if((parm = p.getProperty("maxFileSize")) != null) setMaxFileSize(new Long(parm).longValue());
		// Any value other than "true", in any case, turns appending off.
		if((parm = p.getProperty("appending")) != null) setAppending(new Boolean(parm).booleanValue());
	}

	/**
	 * Set the encoding name to use for the file.
	 * Invalidates any open file.
	 * If null encoding is passed, an error is reported and nothing else is done.
	 * No check is made for validity of the string.
	 * Existing files are not translated to the new encoding.
	 * @param   encoding
	 */
	public void setEncoding(String encoding)
	{
		if(encoding == null){
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",this.getClass().getName()+".setEncoding"));
		}
		else{
			// Closed so the next open builds its writer with the new encoding. Existing content is
			// not converted.
			close();
			this.encoding = encoding;
		}
	}

	/**
	 * Set the directory where the log will be written.
	 * Set the fileDir to "" to use the current VM directory.
	 * Any open file is closed.  The read, write and delete permission
	 * is checked, if a SecurityManager has been installed.
	 * If a null is specified, an error is reported and nothing else is done.
	 * 
	 * @param   fileDir  name of directory to add to filename string
	 */
	public void setFileDir(String fileDir) throws AccessControlException
	{
		if(fileDir == null)
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",this.getClass().getName()+".setFileDir"));
		else{
			setFileNameAndDir(this.fileName, fileDir);
		}
	}

	/**
	 * Define the filename parm.  A null name is reported as an error.
	 * Note that the log "series" is actually a series of files such
	 * as log.txt, log1.txt, log2.txt, and so on.
	 * Any open file is closed.
	 * @param   fileName   base name of the log file.
	 */
	public void setFileName(String fileName) throws AccessControlException
	{
		if(fileName == null)
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",this.getClass().getName()+".setFileName"));
		else{
			setFileNameAndDir(fileName, this.fileDir);
		}
	}

	/**
	 * Create the pathname to the working file, check permissions and
	 * make it be the working file (probably starting a new file)
	 * Also here is where the filename is broken into its parts--
	 * merely for the speed involved in using the parts,
	 * as opposed to having to keep searching for the parts of the filename.
	 * Any open file is closed.
	 * Check for the security  permission to read, write and delete.
	 * @param   fileName : base name of file to use
	 * @param   fileDir : name of directory
	 */
	public void setFileNameAndDir(String fileName, String fileDir) throws AccessControlException
	{
		if(fileName == null){
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",this.getClass().getName()+".setFileNameAndDir"));
			return;
		}
		else{
			close();
			FileNameParts fp = buildWorkingFileParts(fileName, fileDir);
			String workingName = fp.getWorkingName();

			if((fp==null)||(workingName == null)){
				LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_FILENAME",new String[] {getName(),fileName,fileDir}));
				return;

			}
			else {
				// Call the security manager to find out.  An exception
				// is thrown if not.
				SecurityManager sm = System.getSecurityManager();
				// The check runs before any field changes, so a refused name leaves the previous
				// settings in place, although the file has already been closed.
				if(sm != null) sm.checkPermission(new FilePermission(workingName, FILE_PERM_RWD));

				// A null directory leaves fileDir unchanged.
				if(fileDir != null) this.fileDir = fileDir;
				this.fileName = fileName;
				this.fileParts = fp;
			}
		}
	}

	/** Set the max file size of a file in kbytes.  It must be positive.
	 * @param size
	 */
	public void setMaxFileSize(long size)
	{
		// Example: 2048 gives 2,097,152 bytes. Zero or negative values are reported and the old
		// size is kept.
		if(size > 0)
			maxFileSize = size*1024;  // kept in bytes, given in kbytes
		else
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_PARM",new Long(size),this.getClass().getName()+".setMaxFileSize"));
	}

	/** Set the maximum number of files.  It must not be negative.
	 * If you set for 0 then infinite files are handled, this assumes infinite file space
	 * is actually true.
	 * @param n
	 */
	public void setMaxFiles(int n)
	{
		// 0 means no limit: the filter accepts any number of at least 1 and deleteExtraFiles
		// deletes nothing.
		if(n >= 0)
			maxFiles = n;
		else
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_PARM",new Integer(n),this.getClass().getName()+".setMaxFiles"));
	}

	/** The files in the directory list Vector should be sorted first.
	 * They're not coming back from the directory listing sorted in
	 * any manner so we'll do that here.
	 * @param dirList String Vector of file names
	 * @return  String Vector of dirList sorted array
	 */
	protected final Vector sortFiles(Vector dirList)
	{
		String bName = fileParts.getBaseName();
		String ext = fileParts.getExtension();
		String s1, s2;
		int i, bLen;      // strings start with bName if valid
		int top;
		int m;

		// sort the rolled files in descending order of their numbers.
		bLen = bName.length();
		for(int e = 0; e < dirList.size(); e++) {
			s1 = (String)dirList.elementAt(e);
			for(i = e+1; i < dirList.size(); i++){
				s2 = (String)dirList.elementAt(i);
				if(ext == null){
					top = Integer.parseInt(s1.substring(bLen));
					m = Integer.parseInt(s2.substring(bLen));
				}
				else{
					top = Integer.parseInt(s1.substring(bLen,s1.lastIndexOf(ext)));
					m = Integer.parseInt(s2.substring(bLen,s2.lastIndexOf(ext)));
				}
				if(top < m){
					dirList.setElementAt(s2,e);
					dirList.setElementAt(s1,i);
					// Keeps comparing against the largest number found so far for slot e.
					s1 = s2;
				}
			}
		}
		return dirList;
	}

	/**
	 * Get a descriptive string about the Handler.
	 * @return String with the handler description, the working file,
	 * the max number of files and the max file size
	 */
	public String toString() {
		String base =  super.toString();
		base = base + ", file="+getWorkingName()+", files="+getMaxFiles()+", fileSize="+getMaxFileSize();
		return base;
	}    

	/**
	 * Write the message to the log file.
	 * First write the message and then force the data to disk using flush.
	 * This allows the JVM to terminate without explicitly closing the log file.
	 * @param   e LogEvent object
	 * @exception   any exception
	 */
	public void write(LogEvent e) throws Exception
	{
		// let's guard access to the device while we write to it
		synchronized(deviceLock) {
			// make sure the file is open (and rotated if needed)
			open();
			String s = getFormatter().format(e);
			bWriter.write(s, 0, s.length());
			bWriter.write(StreamHandler.lineSeparator, 0, StreamHandler.lineSeparatorLength);
			bWriter.flush();
			// Only the message length is added. The size is checked again on the next open(), so a
			// file can pass the limit by one message.
			fileSize += s.length();
		}
	}

	/**
	 * Write the header of the formatter to the file.
	 */
	protected void writeHeader() throws Exception {
		String header = this.getFormatter()
				.getHeader();
		// A formatter without a header writes nothing and leaves fileSize unchanged.
		if (header != null) {
			bWriter.write(header, 0, header.length());
			bWriter.flush();
			fileSize += header.length();
		}
	}

}
