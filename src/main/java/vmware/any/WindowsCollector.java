package vmware.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/** 
 * Base collector that holds the message texts and logging helpers.
 * 
 */
public class WindowsCollector extends AbstractCollector {
    /**
     * Log4J Logger
     */
    private static Logger log = Logger.getLogger(WindowsCollector.class);
    
    private static Hashtable messages = new Hashtable();
    private String osName;

    static {
        // The {0}, {1} and {2} markers are positional argument slots. The map is static, so all
        // instances share one set of texts.
        messages.put("HCVHC0000E", 
                            "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.");
        messages.put("HCVHC0002E",
        "An error occurred reading the file {0}");
        messages.put("HCVHC0006E",
        						"An error occurred running the {0} command.");
        messages.put("HCVHC0007E", 
        						"An error occurred while reading the output from the {0} command.");
        messages.put("HCVHC0012E", 
        						"An error occurred attempting to run the following executable file: {0}.");
        messages.put("HCVHC0013E",
                            "An error occurred while reading the output from the {0} command.");
        messages.put("HCVHC0014E",
        						"The {0} executable file returned the following error message: {1}. ");
        messages.put("HCVHC0018E",
                            "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.");
    }
    
    public WindowsCollector() {
        this.osName = System.getProperty("os.name");
    }
    
    public void start() throws JACException {
    	super.start();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.jacx.AbstractCollector#formEmptyRunContext(com.ibm.jac.Message[])
     *
     * Adds an empty row, sized to the matching table, to every message
     * whose data vector holds only one entry.
     */
    protected Message [] formEmptyRunContext(Message [] theMessages)
    {
        logMethodEntry(log, "formEmptyRunContext()");
        Object [] row = null;
        CollectorV2.CollectorTable [] tables = getTables();

    	for (int i=0; i<theMessages.length; i++) {
    		// Only messages whose data vector holds exactly one entry get a row; vectors of any
    		// other size are left as they are. The index i also picks the table, so tables must
    		// hold at least as many entries as theMessages, in the same order.
    		if (theMessages[i].getDataVector().size() == 1) {
    			// The row has one slot per column, all null; a table with 4 columns gets a
    			// 4-element array of nulls.
    			row = new Object[tables[i].getColumns().size()];
    			theMessages[i].getDataVector().add(row);
    		}
    	}
        
        logMethodExit(log, "formEmptyRunContext()");
        // The same array is returned, with its messages changed in place.
        return theMessages;
    }
    
    /**
     * A shortcut method for logging a method start.
     * 
     * @param aLogger - the logger.
     * @param aMethodName - the name of the method that we are starting execution of.
     */
 public void logMethodEntry(Logger aLogger, String aMethodName)
    {
      // entry runs at every log level; only the debug line is guarded, so its string is not built
      // when debug is off.
      entry(this, aMethodName);
      if (aLogger.isDebugEnabled())
      {
         aLogger.debug(aMethodName + " - starting execution");
      }
    }

    /**
     * A shortcut method for logging a method end.
     * 
     * @param aLogger - the logger.
     * @param aMethodName - the name of the method that we are ending execution of.
     */
    public void logMethodExit(Logger aLogger, String aMethodName)
    {
      exit(this, aMethodName);
      if (aLogger.isDebugEnabled())
      {
         aLogger.debug(aMethodName + " - ending execution");
      }
    }

    /**
     * A shortcut method for logging debug statements.
     * 
     * @param aLogger - the logger.
     * @param aMessage - the message being logged.
     */
    public void logDebug(Logger aLogger, String aMessage)
    {
      // A null message is dropped before the logger is touched.
      if ((aMessage != null) && (aLogger.isDebugEnabled()))
      {
         aLogger.debug(aMessage);
      }
    }
}
