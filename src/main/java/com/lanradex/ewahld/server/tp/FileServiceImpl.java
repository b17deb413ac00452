/*
 * Remote RMI service that makes FileConnector's file operations available to authenticated
 * clients. It can copy, rename and delete files, create and list directories, read and write
 * binary files and form data, and zip and unzip archives. Each remote method calls
 * checkClientPermission, which checks the caller's host against this instance's Subject through
 * Server and then registers the host with Server.setClient. Only after that does the method
 * delegate. Paths and names are handed to FileConnector exactly as the client sent them. Any
 * exception is wrapped in a RemoteException carrying the cause.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.it.FileConnector;
import com.lanradex.ewahld.common.tp.FileService;
import com.lanradex.ewahld.server.bt.Server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.security.auth.Subject;

public class FileServiceImpl extends UnicastRemoteObject
                             implements FileService {
    /**
     * Export port of this service, distinct from the ports of the other services in this package.
     */
    private static final int RMI_PORT = 1092;
    /**
     * Authenticated user this instance was created for; it is checked against the caller's host on
     * every call.
     */
    private Subject subject;

    /**
     * @param subject
     * @throws RemoteException
     */
    public FileServiceImpl(Subject subject) throws RemoteException {
        super(RMI_PORT);
        this.subject = subject;
    }

    /**
     * Resolves the caller's host, lets Server check it for subject, and then records it as the
     * current client, as DBServiceImpl does.
     */
    private void checkClientPermission() throws RemoteException {
        Server server = Server.getInstance();
        String ipAddr = null;
        try {
            ipAddr = getClientHost();
        }
        catch (Exception e) {
            // getClientHost fails outside a remote call; that failure is wrapped with an empty
            // message, and setClient is then never reached.
            throw new RemoteException("", e);
        }
        server.checkClientPermission(subject, ipAddr);
        server.setClient(ipAddr);
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#copy(java.lang.String, java.lang.String)
     */
    public void copy(String src, String dest) throws RemoteException {
        try {
            checkClientPermission();
            // Copies src to dest, both taken as sent by the client.
            FileConnector.copy(src, dest);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#createDir(java.lang.String)
     */
    public void createDir(String dirName) throws RemoteException {
        try {
            checkClientPermission();
            // Creates the directory dirName through FileConnector.
            FileConnector.createDir(dirName);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#fileCopy(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void fileCopy(String inDir, String inFile, String outDir, String outFile) throws RemoteException {
        try {
            checkClientPermission();
            // Source and target are each given as a directory and a file name, four separate
            // values passed on unchanged.
            FileConnector.fileCopy(inDir, inFile, outDir, outFile);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#fileDelete(java.lang.String)
     */
    public void fileDelete(String fileName) throws RemoteException {
        try {
            checkClientPermission();
            // Deletes fileName through FileConnector; a failure reaches the client as a
            // RemoteException.
            FileConnector.fileDelete(fileName);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#fileRename(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void fileRename(String inDir, String inFile, String outDir, String outFile) throws RemoteException {
        try {
            checkClientPermission();
            // Takes the same four-part source and target as fileCopy but delegates to
            // FileConnector.fileRename.
            FileConnector.fileRename(inDir, inFile, outDir, outFile);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#get(com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public Vector get(FormularConfigDO fconf, String filename) throws RemoteException {
        try {
            checkClientPermission();
            // Returns the Vector that FileConnector.get builds from filename using the form
            // configuration fconf.
            return FileConnector.get(fconf, filename);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#readBinFile(java.lang.String)
     */
    public byte[] readBinFile(String src) throws RemoteException {
        try {
            checkClientPermission();
            // Returns the whole file as one byte array, which RMI serializes back to the client in
            // a single reply.
            return FileConnector.readBinFile(src);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#readFileList(java.lang.String)
     */
    public String[] readFileList(String dirName) throws RemoteException {
        try {
            checkClientPermission();
            // Returns the file names that FileConnector lists for dirName.
            return FileConnector.readFileList(dirName);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#saveEntry(java.util.zip.ZipFile, java.lang.String, java.util.zip.ZipEntry, java.lang.String)
     */
    public String saveEntry(ZipFile zf, String entryPath, ZipEntry entry, String wahlName) throws RemoteException {
        try {
            checkClientPermission();
            // Passes the zip file, the entry path, the entry and wahlName to
            // FileConnector.saveEntry and returns its string result.
            return FileConnector.saveEntry(zf, entryPath, entry, wahlName);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#set(java.util.Vector, com.lanradex.ewahld.common.dataobjects.FormularConfigDO, java.lang.String)
     */
    public boolean set(Vector pdfDOs, FormularConfigDO fconf, String filename) throws RemoteException {
        try {
            checkClientPermission();
            // Returns FileConnector's boolean result for storing pdfDOs into filename according to
            // fconf.
            return FileConnector.set(pdfDOs, fconf, filename);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#unzip(java.lang.String, java.lang.String, java.lang.String)
     */
    public String unzip(String sourceFile, String target, String wahlName) throws RemoteException {
        try {
            checkClientPermission();
            // Returns the string FileConnector.unzip produces for sourceFile, target and wahlName;
            // unzipXML below has the same arguments but calls FileConnector.unzipXML.
            return FileConnector.unzip(sourceFile, target, wahlName);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @param sourceFile
     * @param target
     * @param wahlName
     * @return
     * @throws RemoteException
     */
    public String unzipXML(String sourceFile, String target, String wahlName) throws RemoteException {
        try {
            checkClientPermission();
            return FileConnector.unzipXML(sourceFile, target, wahlName);
        }
        catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#writeBinFile(byte[], java.lang.String)
     */
    public void writeBinFile(byte[] source, String dest) throws RemoteException {
        try {
            checkClientPermission();
            // Writes the client's bytes to dest through FileConnector.
            FileConnector.writeBinFile(source, dest);
        } catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }

    /**
     * @see com.lanradex.ewahld.common.tp.FileService#zip(java.util.Vector, java.lang.String, java.lang.String)
     */
    public void zip(Vector fileNames, String wahlName, String zipFileName) throws RemoteException {
        try {
            checkClientPermission();
            // Passes the list fileNames, wahlName and zipFileName to FileConnector.zip.
            FileConnector.zip(fileNames, wahlName, zipFileName);
        }
        catch (Exception e) {
            throw new RemoteException("simpleGet", e);
        }
    }
}
