/*
 * Remote RMI service that returns the module configuration of an election to authenticated
 * clients. get first has Server check the caller's host against the Subject given at construction.
 * It then loads the configuration through ModulConfigReader and wraps any failure in a
 * RemoteException.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.it.ModulConfigReader;
import com.lanradex.ewahld.common.tp.ModulConfigReaderService;
import com.lanradex.ewahld.server.bt.Server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.security.auth.Subject;

public class ModulConfigReaderServiceImpl extends UnicastRemoteObject
                                          implements ModulConfigReaderService {

    /**
     * Export port of this service, distinct from the ports of the other services in this package.
     */
    private static final int RMI_PORT = 1094;
    private Subject subject;

    /**
     * @param subject
     * @throws RemoteException
     */
    public ModulConfigReaderServiceImpl(Subject subject) throws RemoteException {
        super(RMI_PORT);
        this.subject = subject;
    }

    /**
     * Unlike the database and file services, this check does not call Server.setClient; get
     * ignores the returned host.
     */
    private String checkClientPermission() throws RemoteException {
        Server server = Server.getInstance();
        String ipAddr = null;

        try {
            ipAddr = getClientHost();
        }
        catch (Exception e) {
            throw new RemoteException("", e);
        }

        server.checkClientPermission(subject, ipAddr);

        return ipAddr;
    }

    /**
     * @see com.lanradex.ewahld.common.tp.ModulConfigReaderService#get(java.lang.String, com.lanradex.ewahld.common.dataobjects.ModulConfigDO, boolean)
     */
    public ModulConfigDO get(String wahlBez, ModulConfigDO mconf, boolean scrambled) throws RemoteException {
        try {
            checkClientPermission();
            // Looks up the configuration by election identifier, passing the client's mconf and
            // the scrambled flag through unchanged.
            return ModulConfigReader.getByWahlBez(wahlBez, mconf, scrambled);
        }
        catch (Exception e) {
            throw new RemoteException("ModulConfigReader.get", e);
        }
    }
}
