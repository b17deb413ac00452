/*
 * Two remote operations; LoginTest calls them only through a SecureServerProxy that is bound to a
 * Subject.
 */
package com.lanradex.ewahld.common.tp;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SecureServer extends Remote {
	public void doOperationA() throws RemoteException;

	public void doOperationB() throws RemoteException;
}
