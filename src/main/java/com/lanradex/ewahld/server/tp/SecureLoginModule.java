/*
 * JAAS LoginModule for the SecureLogin entry. login fetches the name and password from the
 * callback handler, compares the password's MD5 with the hash from Server.getPasswordHash and, if
 * they match, prepares a UserPrincipal. commit then adds that principal to the Subject, and logout
 * removes it, so the calls must come in JAAS order: initialize, login, then commit or abort, and
 * logout.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.bt.Crypter;
import com.lanradex.ewahld.server.bt.Server;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.sun.security.auth.UserPrincipal;

/**
 * JAAS-Modul des Eintrags SecureLogin: das Passwort muss zum MD5 in einstellungen.properties passen.
 */
public class SecureLoginModule implements LoginModule {
	private Subject subject;
	private CallbackHandler callbackHandler;
	private UserPrincipal principal;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	public boolean login() throws LoginException {
		NameCallback nameCallback = new NameCallback("user");
		PasswordCallback passwordCallback = new PasswordCallback("password", false);
		try {
			callbackHandler.handle(new Callback[] {nameCallback, passwordCallback});
			String hash = Server.getPasswordHash();
			// A missing or empty stored hash refuses every password; the user name is not checked
			// at all.
			if(hash == null || hash.length() == 0
					|| !hash.equals(Crypter.createMD5(new String(passwordCallback.getPassword()))))
				throw new FailedLoginException("Falsches Passwort");
		}
		catch(LoginException e) {
			// Rethrown as it is so that FailedLoginException keeps its type and is not wrapped by
			// the generic catch below.
			throw e;
		}
		catch(Exception e) {
			// Other failures, such as an UnsupportedCallbackException from the handler, become a
			// plain LoginException carrying the original's text.
			throw new LoginException(e.toString());
		}
		principal = new UserPrincipal(nameCallback.getName());
		return true;
	}

	public boolean commit() {
		// The principal that login created is what marks the Subject as logged in, which the proxy
		// and services in LoginTest accept.
		subject.getPrincipals().add(principal);
		return true;
	}

	public boolean abort() {
		principal = null;
		return true;
	}

	public boolean logout() {
		subject.getPrincipals().remove(principal);
		return true;
	}
}
