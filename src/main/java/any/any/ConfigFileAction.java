package any.any;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigFileAction
{
	private String NEW_LINE = "\n";

	/**
	 * Form an object of class Logger using class name, we are going to print
	 * message against this class.
	 */
	private static Logger log = Logger.getLogger(ConfigFileAction.class);

	/**
	 *  Reads the config file and returns its contents as a string.
	 *  
	 * @param configFile            - The configuration file.
	 * @return String               - The config file contents as a string.
	 */
    public String ProcessConfigFile(File configFile){

    	/* 
    	 * Temporarily allow the unlimited crypto policy; the previous value is restored in finally.
    	 */
		String cryptoPolicy = Security.getProperty("crypto.policy");
        Security.setProperty("crypto.policy", "unlimited");

		String ConfigFileStr = "";
    	String fileEncoding = System.getProperty("file.encoding");

		log.debug("ProcessConfigFile() - Starting execution");

		// Defined initialized variables that need to be used outside the try.
		String temp = null;

		try { 
		  
			/*
			 * Switch the default file encoding to ISO-8859-1 (ISO Latin-1) while reading.
			 */
			System.setProperty("file.encoding", "ISO-8859-1");
			log.debug("ProcessConfigFile() - File Encoding reset to '" + System.getProperty("file.encoding") + "'.");

			log.debug("ProcessConfigFile() - Processing the config file...");
			temp = "";
			
			final List<String> config_file_content_list = Files.readAllLines(configFile.toPath(), StandardCharsets.ISO_8859_1);
			
			for (String config_file_content: config_file_content_list) {
				 
				temp = config_file_content.toString();
				ConfigFileStr = ConfigFileStr + NEW_LINE + temp;
			}
 
			log.debug("ProcessConfigFile() - Ending execution");
			
		} catch (Exception e) {
			log.error( e + "ProcessConfigFile() - ");
			log.debug("ProcessConfigFile() - Ending execution");
		} finally {
			System.setProperty("file.encoding", fileEncoding);

			if (null != cryptoPolicy)
			{
			    Security.setProperty("crypto.policy", cryptoPolicy);
			}

			log.debug("ProcessConfigFile() - File Encoding has been set to '" + System.getProperty("file.encoding") + "'.");
		}

			
		return ConfigFileStr;
	}

	
}
