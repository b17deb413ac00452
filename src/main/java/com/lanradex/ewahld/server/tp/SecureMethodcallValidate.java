package com.lanradex.ewahld.server.tp;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * Checks a SecureServerPermission named after the called method, e.g. "doOperationA"; returns null
 * when granted, so only the exception carries the result.
 */
public class SecureMethodcallValidate implements
		PrivilegedExceptionAction {
	private String privilegedMethodName;

	public SecureMethodcallValidate(String methodName) {
		privilegedMethodName = methodName;
	}

	/**
	 * According JavaDoc of java.security.PrivilegedExceptionAction.run():
	 * Performs the computation. This method will be called by AccessController.doPrivileged
	 * after enabling privileges.
	 * 
	 * @return
	 *            null, nothing is returned back 
	 */
	public Object run() {
		// We call the built-in AccessController
		// to check for explicit permissions. If we have insufficient
		// permission, an
		// AccessControlException is thrown.
		AccessController.checkPermission(new SecureServerPermission(privilegedMethodName));
		return null;
	}
}
