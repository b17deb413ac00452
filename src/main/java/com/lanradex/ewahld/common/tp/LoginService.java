/*
 * Remote entry point that trades a password and client version for the SecureServices; a wrong
 * password yields null.
 */
package com.lanradex.ewahld.common.tp;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

public interface LoginService extends Remote {
	public SecureServices login(String username, String password, int version) throws RemoteException, LoginException;
}
