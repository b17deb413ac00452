/*
 * Remote entry point that authenticates a user through JAAS and returns a SecureServicesImpl built
 * with the authenticated Subject. A client version mismatch throws RemoteException, while every
 * other failure returns null.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.bt.Crypter;
import com.lanradex.ewahld.common.tp.LoginService;
import com.lanradex.ewahld.common.tp.SecureServer;
import com.lanradex.ewahld.common.tp.SecureServices;
import com.lanradex.ewahld.server.bt.Server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class LoginServiceImpl extends UnicastRemoteObject implements LoginService {
    private static final int RMI_PORT = 1093;
    private SecureServer myServer;

    /**
     * @param theServer
     * @throws RemoteException
     */
    public LoginServiceImpl(SecureServer theServer) throws RemoteException {
        super(RMI_PORT);
        myServer = theServer;
    }

    /**
     * login returns a secure services interface
     * on Success, and null if failed
     */
    public SecureServices login(String username, String password, int version) throws RemoteException, LoginException {
        // Checked before authentication, so an outdated client is refused without its credentials
        // being processed.
        if (version != Server.VERSION) {
            throw new RemoteException("VERSIONSFEHLER");
        }

        try {
            // Uses the JAAS configuration entry SecureLogin; the password arrives encrypted and is
            // decrypted before it reaches RemoteCallbackHandler.
            LoginContext lc = new LoginContext(
                "SecureLogin", 
                new RemoteCallbackHandler(username, Crypter.decrypt(password, true)));
            lc.login();
            Subject user = lc.getSubject();
            return new SecureServicesImpl(user);
        }
        catch(Exception e) {
            // Every failure here, including wrong credentials, is printed and turned into a null
            // result, so callers must treat null as a refused login.
            e.printStackTrace();
            return null;
        }
    }
}
