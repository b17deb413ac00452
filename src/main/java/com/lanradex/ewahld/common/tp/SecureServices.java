/*
 * Bundle of remote services handed out after a successful login; LoginTest expects each of the
 * four getters to return an object, not null.
 */
package com.lanradex.ewahld.common.tp;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SecureServices extends Remote {
	public CommonService getCommonService() throws RemoteException;

	public DBService getDbService() throws RemoteException;

	public FileService getFileService() throws RemoteException;

	public ModulConfigReaderService getModulConfigReaderService() throws RemoteException;
}
