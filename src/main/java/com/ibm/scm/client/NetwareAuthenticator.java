/*
 * Verifies a user name and password against an NDS directory tree, using the Novell session and
 * identity classes. init must run first. It opens a session to the server named by the server.name
 * system property, publishes the server's distinguished name and tree name as system properties,
 * and builds the root identity scope kept in context. authenticate then splits a dotted user
 * context, chains a scope for each container onto that root, and tries a login. It returns true
 * only when the login call completes without an exception; each failure is logged and becomes
 * false instead of being thrown.
 */
package com.ibm.scm.client;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.scm.common.Client;
import com.novell.java.security.Authenticator;
import com.novell.java.security.IdentityScope;
import com.novell.service.security.NdsIdentityScope;
import com.novell.service.security.NdsPasswordIdentity;
import com.novell.service.security.Password;
import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionManagerFactory;

import java.util.StringTokenizer;

public class NetwareAuthenticator implements ClientAuthenticator
{
     // Logging
    private static final String CLASS_NAME = NetwareAuthenticator.class.getName();

     public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

      private static final String revision = " @(#)26  1.2  src/java/com/ibm/scm/client/NetwareAuthenticator.java, hc, scm5112, 080212a  6/27/06  09:06:42";

     // Loggers
    public static PDLogger traceLogger;
    public static PDLogger msgLogger;

      // instance variable
     private IdentityScope context;

     public NetwareAuthenticator()
    {
        // The loggers are static, so each new instance registers them again and replaces the
        // shared references.
        CommonLog.setLoggers("scmClientLogger.trc","scmClientLogger.msg");
        traceLogger = CommonLog.getTraceLogger("scmClientLogger.trc");
        msgLogger = CommonLog.getMessageLogger("scmClientLogger.msg");
        CommonLog.entry(traceLogger, CLASS_NAME, "NetwarecAuthentication");
    }


     public void init()
    {
        CommonLog.entry(traceLogger, CLASS_NAME, "init()");
         try
        {
             // The server to query comes from this JVM system property, which is read again on
             // each init call.
             String serverName = System.getProperty("server.name");

               SessionEnv environment = new SessionEnv();
             // Selects the NDS factory so that the manager returned below yields directory
             // sessions.
             environment.put( "com.novell.service.session.spi.InitialSessionFactory",
                               "com.novell.service.session.nds.NDSInitialSessionFactory" );
             SessionManager manager = SessionManagerFactory.getSessionManager( environment );
             Session session = manager.getSession(serverName);
               String[] attrIds = {"SERVER_INFO_DN"};
             // Reads only the SERVER_INFO_DN attribute and casts its value to String; the value is
             // then exposed to the whole JVM as SCM_NDS_SERVER_DN.
             String server_context = (String) session.getAttributes(attrIds).get(attrIds[0]).getValue();
             System.setProperty("SCM_NDS_SERVER_DN",server_context);

               String tree = (String) session.getAttributes().get("TREE_NAME").getValue();
             System.setProperty("SCM_NDS_TREE",tree);

               // The tree scope is nested under the administrative domain scope, and authenticate
               // later nests the user's containers under this tree scope.
               context = new NdsIdentityScope(NdsIdentityScope.ADMINISTRATIVE_DOMAIN_NAME, null);
             context = new NdsIdentityScope(tree,context);
         }
          catch (Exception ex )
        {
            // Any exception from the steps above is logged to the client log, the trace log and
            // the message log, then swallowed. init returns normally and context keeps its
            // previous value, which is null on the first call.
            Client.log(ex.toString());
             Client.log("Exception initializing Netware authentication, exception message = " + ex.getMessage());
              CommonLog.stackTrace(traceLogger, ex, CLASS_NAME, "init()");
            CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "init()",
                                   "HCVNR0032E","com.ibm.jac.msg.ClientMessages",
                                   new Object[] { ex.getMessage() });

        }
        CommonLog.exit(traceLogger, CLASS_NAME, "init()");
    }

    public boolean authenticate(String userContext, String password)
    {
        CommonLog.entry(traceLogger, CLASS_NAME, "authenticate(String, String)");
         boolean rc = false;
         try
        {

               // Splits the context on dots, so "jdoe.sales.acme" yields the tokens jdoe, sales
               // and acme. A null userContext makes the tokenizer throw, and the outer catch turns
               // that into a false result.
               StringTokenizer contextTokenizer = new StringTokenizer(userContext,".");
             int tokenCount = contextTokenizer.countTokens();
             String subContexts[] = new String[tokenCount];
             String userName = null;

               while (contextTokenizer.hasMoreTokens())
            {
                 String token = contextTokenizer.nextToken();
                 // Fills the array from the end, which reverses the order: for "jdoe.sales.acme"
                 // subContexts becomes {acme, sales, jdoe}, with the outermost container first.
                 tokenCount--;
                 subContexts[tokenCount] = token;
            }

               int subcontextCount = subContexts.length;
               IdentityScope scope = context;

               // Every entry but the last becomes a child scope of the previous one, and the last
               // entry (the first token of the input) is the user name. For the example this gives
               // tree, then acme, then sales, with user jdoe. A context that is empty or only dots
               // gives no tokens, leaves userName null and ends in the user-not-defined branch.
               for(int index=0;index<subcontextCount;index++) {
                 String subcontextName = subContexts[index];

                   if(index==(subcontextCount-1)) {
                     userName = subcontextName;
                }
                  else {
                     scope = new NdsIdentityScope(subcontextName, scope);
                }
            }

               // An empty or null user, and then an empty or null password, are each rejected with
               // their own message before any login attempt.
               if((userName!=null)&&(!userName.equals("")))
            {
                 if((password!=null)&&(!password.equals("")))
                {
                     NdsPasswordIdentity pi = new NdsPasswordIdentity(userName, scope);
                     pi.setPassword(new Password(password));
                     try
                    {
                         // Success is known only because no exception was thrown; any exception
                         // from login leaves rc false.
                         Authenticator.login(pi);
                         rc = true;
                    }
                      catch(Exception xe)
                    {
                        Client.log(xe.toString());
                         Client.log("Exception logging into Netware server, exception message = " + xe.getMessage());
                          CommonLog.stackTrace(traceLogger, xe, CLASS_NAME, "authenticate(String, String)");
                        CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "authenticate(String, String)",
                                               "HCVNR0033E","com.ibm.jac.msg.ClientMessages",
                                               new Object[] { xe.getMessage() });
                    }
                }
                  else
                {
                     Client.log("Failure logging into Netware server, password not defined!");
                      CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "authenticate(String, String)",
                                               "HCVNR0035E","com.ibm.jac.msg.ClientMessages",
                                               null);
                }
            }
              else
            {
                 Client.log("Failure logging into Netware server, User not defined!");
                  CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "authenticate(String, String)",
                                               "HCVNR0034E","com.ibm.jac.msg.ClientMessages",
                                               null);
            }
        }
          catch (Exception e )
        {
            Client.log(e.toString());
             Client.log("Exception logging into Netware server, exception message = " + e.getMessage());
              CommonLog.stackTrace(traceLogger, e, CLASS_NAME, "authenticate(String, String)");
            CommonLog.logMessage(msgLogger, Level.ERROR, CLASS_NAME, "authenticate(String, String)",
                                   "HCVNR0033E","com.ibm.jac.msg.ClientMessages",
                                   new Object[] { e.getMessage() });
        }
         CommonLog.exit(traceLogger, CLASS_NAME, "authenticate(String, String)");
          // This is false unless the login call in the inner try completed.
          return rc;
    }
}
