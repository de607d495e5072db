package com.ibm.scm.client;

/**
 * ClientAuthenticator defines the interface used by the
 * SCM Client to authenticate a login ID and password.
 */
public interface ClientAuthenticator
{  
  /**
   * Interface fields are implicitly public static final, so every implementing class inherits this
   * constant.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

  /**
   * Authenticates a user name and password.<p>
   *
   * @param userid the user's ID
   * @param password the user's password
   * @return boolean true if valid; false if not
   */
  public boolean authenticate(String userid, String password);

  /**
   * initialize the authenticator. 
   */
  public void init();
}
