/*
 * Remote RMI service that gives authenticated clients access to the election database by
 * forwarding each call to DBConnector or DBReader. Every remote method first runs
 * checkClientPermission. That method checks the caller's host with the Server singleton for the
 * Subject of this instance and then records the host through Server.setClient. Methods that
 * create, delete, move, rename or write data run inside a block synchronized on the Server
 * instance, so they are serialized with each other and with other code locking that object. The
 * max-value and read methods run without that lock. Every failure is rethrown as a RemoteException
 * that keeps the cause.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;
import com.lanradex.ewahld.common.it.DBConnector;
import com.lanradex.ewahld.common.it.DBReader;
import com.lanradex.ewahld.common.tp.DBService;
import com.lanradex.ewahld.server.bt.Server;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.Subject;

public class DBServiceImpl extends UnicastRemoteObject
                          implements DBService {
    /**
     * Export port of this service, distinct from the ports of the other services in this package.
     */
    private static final int RMI_PORT = 1091;
    /**
     * Authenticated user this instance belongs to; it is checked against the caller's host on
     * every call.
     */
    private Subject subject;


    /**
     * @param subject
     * @throws RemoteException
     */
    public DBServiceImpl(Subject subject) throws RemoteException {
        super(RMI_PORT);
        this.subject = subject;
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#copyTable(com.lanradex.ewahld.common.dataobjects.TableConfigDO, java.lang.String, java.lang.String)
     */
    public void copyTable(TableConfigDO tconf, String sourceWahlBez, String targetWahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Locks the Server singleton, so the copy cannot overlap the other locked writes here
            // or CommonServiceImpl.openFormular.
            synchronized(s) {
                // Copies the table described by tconf from the data of election sourceWahlBez to
                // that of targetWahlBez.
                DBConnector.copyTable(tconf, sourceWahlBez, targetWahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#createTables(java.util.Hashtable, java.lang.String)
     */
    public void createTables(Hashtable tconfs, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // All tables in tconfs are created within one hold of the lock, so no other locked
            // operation runs until DBConnector.createTables returns.
            synchronized(s) {
                DBConnector.createTables(tconfs, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#delete(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String, java.lang.String)
     */
    public int delete(FormularConfigDO fconf, String where, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            synchronized(s) {
                // The int result of DBConnector.delete is returned from inside the synchronized
                // block; the monitor is released on return as well as on an exception.
                return DBConnector.delete(fconf, where, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#deleteTables(java.util.Hashtable, java.lang.String)
     */
    public void deleteTables(Hashtable tconfs, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Drops the tables listed in tconfs under the same lock as createTables, so the two
            // cannot interleave.
            synchronized(s) {
                DBConnector.deleteTables(tconfs, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#getMaxIdCon(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public int getMaxIdCon(FormularConfigDO fconf, String wahlBez) throws RemoteException {
        try {
            checkClientPermission();
            // Runs without the Server lock, so it may overlap a locked write issued by another
            // client at the same moment.
            return DBConnector.getMaxIdCon(fconf, wahlBez);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#getMaxSortId(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String, java.lang.String)
     */
    public int getMaxSortId(FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException {
        try {
            checkClientPermission();
            // Same unlocked pattern as getMaxIdCon, additionally scoped by wahlbezirk.
            return DBConnector.getMaxSortId(fconf, wahlbezirk, wahlBez);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @param fconf
     */
    public int getMaxOnr(FormularConfigDO fconf, String wahlBez) throws RemoteException {
        try {
            checkClientPermission();
            // Unlocked read of the highest onr value for the form's table; unlike most methods
            // here, the exception message names this method.
            return DBConnector.getMaxOnr(fconf, wahlBez);
        }
        catch (Exception e) {
            throw new RemoteException("getMaxOnr", e);
        }
    }

    /**
     * @param fconf
     * @throws RemoteException 
     */
    public void resetBewerberONs(FormularConfigDO fconf, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Delegates resetBewerberONs to DBConnector while holding the Server lock, as every
            // write in this class does.
            synchronized(s) {
                DBConnector.resetBewerberONs(fconf, wahlBez);
            }
        }
        catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebHoch(int, int, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public void schiebHoch(int id, int onr, FormularConfigDO fconf, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Passes the record id and its onr to DBConnector.schiebHoch under the lock;
            // schiebRunter below takes the same arguments and differs only in the DBConnector
            // method it calls.
            synchronized(s) {
                DBConnector.schiebHoch(id, onr, fconf, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebRunter(int, int, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public void schiebRunter(int id, int onr, FormularConfigDO fconf, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            synchronized(s) {
                DBConnector.schiebRunter(id, onr, fconf, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebSortIdHoch(int, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String, java.lang.String)
     */
    public void schiebSortIdHoch(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // The sort-id variants take a wahlbezirk instead of an onr and are likewise locked.
            synchronized(s) {
                DBConnector.schiebSortIdHoch(id, fconf, wahlbezirk, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebSortIdRunter(int, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String, java.lang.String)
     */
    public void schiebSortIdRunter(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            synchronized(s) {
                DBConnector.schiebSortIdRunter(id, fconf, wahlbezirk, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebTOWHoch(int, int, java.lang.String, java.lang.String, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public void schiebTOWHoch(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // The TOW variants also pass teilort and partei strings to DBConnector, together with
            // id and onr.
            synchronized(s) {
                DBConnector.schiebTOWHoch(id, onr, teilort, partei, fconf, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#schiebTOWRunter(int, int, java.lang.String, java.lang.String, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public void schiebTOWRunter(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            synchronized(s) {
                DBConnector.schiebTOWRunter(id, onr, teilort, partei, fconf, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#set(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.PDFDO, java.lang.String, java.lang.String)
     */
    public int set(FormularConfigDO fconf, PDFDO pdfDO, String where, String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Passes pdfDO, the where clause and wahlBez to DBConnector.set under the lock and
            // returns its int result.
            synchronized(s) {
                return DBConnector.set(fconf, pdfDO, where, wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /* (non-Javadoc)
     * @see com.lanradex.ewahld.common.tp.DBService#setSerienVorgang(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.PDFDO, java.util.Vector, java.lang.String, java.lang.String, int)
     */
    public int setSerienVorgang(FormularConfigDO fconfVorgang,
            FormularConfigDO fconfFormular,
            FormularConfigDO fconfAddr,
            PDFDO vorgangDO,
            PDFDO formularDO,
            Vector addrIds,
            String where,
            String wahlBez,
            int addrArt) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // The nine arguments, including the address id list addrIds and addrArt, reach
            // DBConnector unchanged, so the whole operation runs under a single hold of the Server
            // lock.
            synchronized(s) {
                return DBConnector.setSerienVorgang(fconfVorgang,
                        fconfFormular,
                        fconfAddr,
                        vorgangDO,
                        formularDO,
                        addrIds,
                        where,
                        wahlBez,
                        addrArt);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
        
    }
    /* (non-Javadoc)
     * @see com.lanradex.ewahld.common.tp.DBService#setVorgang(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.PDFDO, java.lang.String, java.lang.String)
     */
    public int setVorgang(FormularConfigDO fconfVorgang,
            FormularConfigDO fconfFormular,
            PDFDO vorgangDO,
            PDFDO formularDO,
            String where,
            String wahlBez) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Variant without address data; the process and form configurations and both data
            // objects are handed to DBConnector within one locked section.
            synchronized(s) {
                return DBConnector.setVorgang(fconfVorgang,
                        fconfFormular,
                        vorgangDO,
                        formularDO,
                        where,
                        wahlBez);
            }
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
        
    }

    /**
     * Same check as in CommonServiceImpl, but it also registers the caller through
     * Server.setClient and returns nothing.
     */
    private void checkClientPermission() throws RemoteException {
        Server server = Server.getInstance();
        String ipAddr = null;
        try {
            ipAddr = getClientHost();
        }
        catch (Exception e) {
            // getClientHost fails outside a remote call; that failure is wrapped with an empty
            // message.
            throw new RemoteException("", e);
        }
        server.checkClientPermission(subject, ipAddr);
        // Reached only if Server.checkClientPermission returned without throwing.
        server.setClient(ipAddr);
    }

    /***** G E T T E R ************************************************************/

    /**
     * @param fconf the table config data object of the table to be fetched
     * @param where contains a where clause for db select requests
     * @param order contains the sort fields
     * @return a vector of PDFDO
     * @throws RemoteException
     * @throws ConnectException
     */
    public Vector<PDFDO> getStammdaten(FormularConfigDO fconf, String where, String order, ModulConfigDO mconf) throws RemoteException, ConnectException {
        try {
            checkClientPermission();
            // Reads master data through DBReader rather than DBConnector and without the lock.
            // ConnectException extends RemoteException, so the declared exceptions are one family.
            return DBReader.getStammdaten(fconf, where, order, mconf);
        }
        catch (Exception e) {
            throw new RemoteException("getStammdaten", e);
        }
    }

    /**
     * @param fconf contains the table config data object of the table to be fetched
     * @param where contains a where clause for db select requests
     * @param wahlBezirk contains the wahlbezirkbez
     * @throws RemoteException
     * @throws ConnectException
     */
    public Vector get(FormularConfigDO fconf, String where, String wahlBezirk, String wahlBez, boolean one, ModulConfigDO mconf, String wahlArt, String parteiId, String wahlkreisName) throws RemoteException, ConnectException {
        try {
            checkClientPermission();
            // The filters wahlBezirk, wahlArt, parteiId, wahlkreisName and the flag one go
            // straight to DBConnector.get, which decides how they narrow the result.
            return DBConnector.get(fconf, where, wahlBezirk, wahlBez, one, mconf, wahlArt, parteiId, wahlkreisName);
        }
        catch (Exception e) {
            throw new RemoteException("get", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#renameTeilort(com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.ModulConfigDO, java.lang.String, java.lang.String)
     */
    public void renameTeilort(PDFDO teilortDO, PDFDO alterTeilortDO, ModulConfigDO mconf, String wahlBez, String where) throws RemoteException {
        Server s = Server.getInstance();
         try {
            checkClientPermission();
            // Locked because it changes stored data; the new and the previous teilort records are
            // handed over together with where and mconf.
            synchronized(s) {
                DBConnector.renameTeilort(teilortDO, alterTeilortDO, mconf, wahlBez, where);
            }
        }
        catch (Exception e) {
            throw new RemoteException("renameTeilort", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#renamePartei(com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.PDFDO, com.lanradex.ewahld.common.dataobjects.ModulConfigDO, java.lang.String, java.lang.String)
     */
    public void renamePartei(PDFDO parteiDO, PDFDO alteParteiDO, ModulConfigDO mconf, String wahlBez, String where) throws RemoteException {
        Server s = Server.getInstance();
        try {
            checkClientPermission();
            // Same locked pattern as renameTeilort, applied to a party record and its previous
            // version.
            synchronized(s) {
                DBConnector.renamePartei(parteiDO, alteParteiDO, mconf, wahlBez, where);
            }
        }
        catch (Exception e) {
            throw new RemoteException("renamePartei", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.DBService#getWahldaten(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String, java.lang.String, java.lang.String, com.lanradex.ewahld.common.dataobjects.ModulConfigDO)
     */
    public Vector<PDFDO> getWahldaten(FormularConfigDO fconf, String wahlBez, String where, String order, ModulConfigDO mconf) throws RemoteException {
        try {
            checkClientPermission();
            // Unlocked read through DBReader that returns the PDFDO rows of election wahlBez,
            // filtered by where and sorted by order.
            return DBReader.getWahldaten(fconf, wahlBez, where, order, mconf);
        }
        catch (Exception e) {
            throw new RemoteException("getWahldaten", e);
        }
    }
    /**
     * @see com.lanradex.ewahld.common.tp.DBService#getPdfData(java.lang.String, java.lang.String, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, com.lanradex.ewahld.common.dataobjects.ModulConfigDO, java.lang.String)
     */
    public PDFDO getPdfData(String wahlBez, String vorgangsBez, FormularConfigDO originalFconf, ModulConfigDO mconf, String sachbearbeiterId) throws RemoteException {
        try {
            checkClientPermission();
            // Unlocked read of a single PDFDO for vorgangsBez, built from originalFconf, mconf and
            // sachbearbeiterId by DBReader.
            return DBReader.getPdfData(wahlBez, vorgangsBez, originalFconf, mconf, sachbearbeiterId);
        }
        catch (Exception e) {
            throw new RemoteException("getWahldaten", e);
        }
    }
}
