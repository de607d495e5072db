/*
 * Runs an optional startup script from the working directory and waits for it to finish. The
 * constructor picks the batch file or the shell script based on the os.name property. StartScript
 * runs the script only if the file exists, through cmd or /bin/sh, with its output redirected to
 * scmstartup.log. Exceptions from launching or waiting are appended to that same log instead of
 * being thrown.
 */
package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class SCMClientStartupScript
{
     // Logging
     private static final String CLASS_NAME = SCMClientStartupScript.class.getName();

    public static final String COPYRIGHT =
          "Licensed Materials - Property of Example Vendor\n\n" +
          "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
          "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

      private static final String revision = " @(#)31  1.2  src/java/com/ibm/scm/client/SCMClientStartupScript.java, hc, scm5112, 080212a  6/27/06  09:07:12";

     /**
      * Holds the last launched process so that RunScript can wait on it.
      */
     private Process proc = null;
     private String OS = "";
     private String SCRIPT_NAME = "";

     private static final String WIN_STARTUP_SCRIPT = "scmstartup.bat";
     private static final String UX_STARTUP_SCRIPT = "./scmstartup.sh";
     private static final String STARTUP_LOG = "scmstartup.log";

   public SCMClientStartupScript()
   {
        String os = System.getProperty("os.name","undef");
        if (os.toLowerCase().startsWith("windows")) {
           OS =  "win";
             SCRIPT_NAME = WIN_STARTUP_SCRIPT;
        } else {
             OS = "ux";
                SCRIPT_NAME =  UX_STARTUP_SCRIPT;
        }
    }

  // Executes shell script
   private void  RunShellScript(String script_name)
         throws IOException
   {
        // The shell performs the redirection, sending both stdout and stderr to the log and
        // truncating the log on each run.
        String[] command = {
            "/bin/sh",                 // Command interpreter
            "-c",                     // Options to interpreter
            script_name + " >" + STARTUP_LOG + " 2>&1"               // Our command string
       };

         proc = Runtime.getRuntime().exec(command);

      return;
   }

   private void  RunWindowsScript(String script_name)
         throws IOException
   {

      // Here only standard output is redirected, and cmd performs the redirection.
      String command = "cmd /x /C \" " + script_name + " \" > " + STARTUP_LOG;

       proc = Runtime.getRuntime().exec(command);

      return;
   }

   private  int RunScript(String script_name)
         throws InterruptedException, IOException
   {
        int retval = 0;

      if (OS == "win")
      {
         RunWindowsScript(script_name);
      }

      if (OS == "ux")
      {
         RunShellScript(script_name);
      }

      if (proc!=null)
      {
          // Blocks until the script exits and returns its exit code; the result is 0 if no process
          // was started.
          retval = proc.waitFor();
      }

      return retval;
   }

   private  void log(String logmsg)
         throws FileNotFoundException
   {
        try
      {
         // Opens the log in append mode, so messages follow any script output already written
         // there; every error while writing is ignored.
         FileOutputStream fos = new FileOutputStream(STARTUP_LOG,true);

         PrintWriter pw = new PrintWriter(fos);
         pw.println(logmsg);
         pw.close();
      }
       catch (Exception e)
      {}
   }

   public void StartScript()
   {
        int retval = 0;
        try
      {
         File startupfile = new File(SCRIPT_NAME);

        if (startupfile.exists())
           {
               // A missing script is not treated as an error: nothing runs and nothing is logged.
               // The exit code is not checked here.
               retval = RunScript(SCRIPT_NAME);
          }
     }
      catch (Exception e)
      {
         try
         {
            log("Exception running startup script: " + e.getMessage());
               log("Check log: " +  STARTUP_LOG);
         }
          catch (FileNotFoundException fnf)
         {
              CommonLog.stackTrace(fnf,CLASS_NAME,"starup script logging");
         }
     }

      return;
   }
    public void StartScript(String script_name)
   {
        // The new name replaces the one the constructor chose, for this call and all later ones.
        SCRIPT_NAME = script_name;
        StartScript();
   }

}
