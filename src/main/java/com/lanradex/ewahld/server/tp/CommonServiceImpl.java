/*
 * Remote RMI service that lets a client manage elections on the server. It can update, copy and
 * install elections, read their PDF files, and track the clerk, the opened election and the forms
 * in use for each client address. Every public method calls checkClientPermission before doing its
 * work; login checks the client version first. checkClientPermission takes the caller's host from
 * the RMI runtime and has the Server singleton check it against the Subject given at construction.
 * The returned host string then keys the per-client state kept in Server. Failures are logged and
 * rethrown as a RemoteException that wraps the cause, so clients see one exception type.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.common.dataobjects.DataObject;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.it.FileConnector;
import com.lanradex.ewahld.common.tp.CommonService;
import com.lanradex.ewahld.server.bt.Server;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class CommonServiceImpl extends UnicastRemoteObject implements CommonService {
    /**
     * Fixed port passed to the UnicastRemoteObject constructor; each service class in this package
     * exports on a different port.
     */
    private static final int RMI_PORT = 1090;
    private static Logger log = Logger.getLogger(CommonServiceImpl.class);
    /**
     * Authenticated user this instance was created for; it is handed to Server on every permission
     * check together with the caller's host.
     */
    private Subject subject;

    /**
     * Replaces an election's data with the uploaded file through the Server singleton and returns
     * Server's result. Any exception, including a refused permission, is logged with its stack
     * trace and wrapped.
     */
    public boolean updateWahl(byte[] wahlFile, String wahlBez, String wahlName) throws RemoteException {
        try {
            checkClientPermission();
            return Server.getInstance().updateWahl(wahlFile, wahlBez, wahlName);
        }
        catch (Exception e) {
            log.error("updateWahl", e);
            throw new RemoteException("updateWahl", e);
        }
    }

    /**
     * @param subject
     * @throws RemoteException
     */
    public CommonServiceImpl(Subject subject) throws RemoteException {
        // Exporting happens here, so a port that cannot be bound makes the constructor throw
        // RemoteException.
        super(RMI_PORT);
        this.subject = subject;
    }

    /**
     * Resolves the calling host, lets Server decide whether subject may act from it, and returns
     * the host so callers can key per-client state on it.
     */
    private String checkClientPermission() throws RemoteException {
        Server server = Server.getInstance();
        String ipAddr = null;

        try {
            // getClientHost throws ServerNotActiveException when not running inside a remote call;
            // that case is printed and rewrapped with an empty message.
            ipAddr = getClientHost();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException("", e);
        }

        // Whether a refused client leads to an exception is decided inside Server; no result is
        // inspected here.
        server.checkClientPermission(subject, ipAddr);

        return ipAddr;
    }

    /***** W A H L E N *************************************************************/

    /**
     * @param wahlDO
     * @throws RemoteException
     */
    public boolean copyWahl(PDFDO wahlDO, String wahlBez) throws RemoteException {
        // Copies the election described by wahlDO under the identifier wahlBez and returns true
        // whenever Server.copyWahl completes, since failures surface only as exceptions.
        try {
            checkClientPermission();
            Server.getInstance().copyWahl(wahlDO, wahlBez);
            return true;
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("copyWahl", e);
        }
    }

    /**
     * Installs an uploaded election file together with its descriptor; log.error(e, e) passes the
     * exception as both message and throwable, so the stack trace is logged.
     */
    public void installWahl(byte[] wahlFile, PDFDO wahlDO) throws RemoteException {
        try {
            checkClientPermission();
            Server.getInstance().installWahl(wahlFile, wahlDO);
        } catch (Exception e) {
            log.error(e, e);
            throw new RemoteException("installWahl", e);
        }
    }

    /**
     * Returns the bytes of a PDF stored in the subdirectory wahlBez of the elections directory.
     */
    public byte[] readPDF(String filename, String wahlBez) throws RemoteException {
        try {
            checkClientPermission();
            String wahlenDir = Const.getWahlenDir();
            // The path is built by plain concatenation, so getWahlenDir must end with a separator.
            // For example, base /data/wahlen/, wahlBez W1 and filename a.pdf give
            // /data/wahlen/W1/a.pdf.
            String pdfFileName = wahlenDir + wahlBez + "/" + filename;
            // A filename such as ../../x.pdf resolves above the base and is refused with
            // IllegalArgumentException before any file is read; the catch wraps it like any other
            // error.
            if (!isInsideDir(wahlenDir, pdfFileName)) {
                throw new IllegalArgumentException("readPDF: " + pdfFileName);
            }
            return FileConnector.readBinFile(pdfFileName);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("readPDF", e);
        }
    }

    /**
     * Returns true if the canonical parent directory of fileName is baseDir or lies anywhere below
     * it. Both paths are canonicalised first, so '.', '..' and symbolic links are resolved before
     * comparing.
     */
    private static boolean isInsideDir(String baseDir, String fileName) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        // The walk starts at the parent and climbs until getParentFile returns null at the root.
        // Example: base /w and file /w/A/../B/x.pdf give target /w/B, whose parent /w matches.
        File target = new File(fileName).getCanonicalFile().getParentFile();
        for (File f = target; f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers sachbearbeiter as the clerk working from the calling host and returns Server's
     * answer. A client whose version differs from Server.VERSION is refused before the permission
     * check, and that refusal is not logged.
     */
    public boolean login(String sachbearbeiter, int version) throws RemoteException {
        if (version != Server.VERSION) {
            throw new RemoteException("VERSIONSFEHLER");
        }

        try {
            String clientIP = checkClientPermission();
            return Server.getInstance().setSachbearbeiter(clientIP, sachbearbeiter);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Records in Server which election the calling host has opened, keyed by its address.
     */
    public void openWahl(String wahlName) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            Server.getInstance().setWahlName(clientIP, wahlName);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Clears the election and clerk entries for the calling host by setting both to empty strings,
     * then removes user from Server's clerk records.
     */
    public void closeClient(String user) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            Server s = Server.getInstance();
            s.setWahlName(clientIP, "");
            s.setSachbearbeiter(clientIP, "");
            s.removeSachbearbeiter(user);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("closeClient", e);
        }
    }

    public String openFormular(String wahlBez, String formular, String user) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            Server s = Server.getInstance();
            // Holds the Server instance's monitor, so opening a form cannot interleave with other
            // code locking that object, such as the write operations in DBServiceImpl.
            synchronized (s) {
                return s.openFormular(clientIP, wahlBez, formular, user);
            }
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Forwards a form request for user to Server, tagged with the calling host; any reply to
     * clients is produced there.
     */
    public void requestFormularFreeMessage(String wahlBez, String formular, String user) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            Server.getInstance().requestFormular(clientIP, wahlBez, formular, user);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Releases the form of the given election held by the calling host.
     */
    public void closeFormular(String wahlBez, String formular) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            Server.getInstance().closeFormular(clientIP, wahlBez, formular);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Broadcasts a type 1 DataObject to the clients through Server, passing the sender's address
     * along; wahlBez is not put into the message.
     */
    public void newVorgang(String wahlBez, String formular, String vorgang, boolean isSerienFormular) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            DataObject dataObject = new DataObject();
            dataObject.setType(1);
            dataObject.setValue("vorgang", vorgang);
            dataObject.setValue("formular", formular);
            // DataObject values are strings, so the flag travels as "true" or "false".
            dataObject.setValue("isSerienFormular", "" + isSerienFormular);
            Server.getInstance().sendToAllClients(dataObject, clientIP);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }

    /**
     * Same broadcast as newVorgang but with type 2, so receivers tell a removal from a creation by
     * the type alone.
     */
    public void removeVorgang(String wahlBez, String formular, String vorgang, boolean isSerienFormular) throws RemoteException {
        try {
            String clientIP = checkClientPermission();
            DataObject dataObject = new DataObject();
            dataObject.setType(2);
            dataObject.setValue("vorgang", vorgang);
            dataObject.setValue("formular", formular);
            dataObject.setValue("isSerienFormular", "" + isSerienFormular);
            Server.getInstance().sendToAllClients(dataObject, clientIP);
        } catch (Exception e) {
            log.error(e);
            throw new RemoteException("login", e);
        }
    }
}
