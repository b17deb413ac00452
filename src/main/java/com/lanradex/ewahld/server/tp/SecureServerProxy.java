/*
 * Remote front for a SecureServer that runs each call only after a permission check for the bound
 * user. Each operation first checks a permission named after the method, then delegates to the
 * wrapped server.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.tp.SecureServer;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.PrivilegedActionException;

import javax.security.auth.Subject;

public class SecureServerProxy extends UnicastRemoteObject  implements SecureServer
{
	private static final int RMI_PORT = 1096;
	private SecureServer theServer;
	private Subject theUser;
	
	public SecureServerProxy(Subject user, SecureServer theServer) throws RemoteException
	{
		// Exports this object over RMI on port 1096 as soon as it is constructed.
		super(RMI_PORT);
		this.theServer = theServer;
		this.theUser = user;
	} 

	public void doOperationA()  throws RemoteException, SecurityException{ 
		// If theUser lacks this permission, the exception propagates and the wrapped call below
		// never runs.
		checkPermission("doOperationA");
		theServer.doOperationA();
	}
	
	
	public void doOperationB()  throws RemoteException, SecurityException {
		checkPermission("doOperationB");
		theServer.doOperationB();
	}
	
	private void checkPermission(String methodName) throws SecurityException
	{
		try
		{
			// Runs the permission check with theUser as the acting subject.
			Subject.doAsPrivileged(theUser, new SecureMethodcallValidate(methodName), null);
		} catch (PrivilegedActionException e) {
			throw (SecurityException) e.getException();
		}
	}
}
