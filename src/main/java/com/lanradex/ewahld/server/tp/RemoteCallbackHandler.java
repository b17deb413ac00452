/*
 * Answers JAAS callbacks with a user name and password fixed at construction: name callbacks get
 * the user and password callbacks get the password. Any other callback type makes handle throw,
 * which the login module turns into a LoginException.
 */
package com.lanradex.ewahld.server.tp;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gibt dem SecureLoginModule Benutzer und Passwort des entfernten Clients.
 */
public class RemoteCallbackHandler implements CallbackHandler {
	private String user;
	private String password;

	public RemoteCallbackHandler(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for(int i = 0; i < callbacks.length; i++) {
			if(callbacks[i] instanceof NameCallback)
				((NameCallback)callbacks[i]).setName(user);
			else if(callbacks[i] instanceof PasswordCallback)
				((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
			else
				throw new UnsupportedCallbackException(callbacks[i]);
		}
	}
}
