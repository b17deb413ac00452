/*
 * Runs the election server as a process-wide singleton. Construction configures log4j, hashes a
 * plain password, reads the RMI port, creates the RMI registry and loads the master-data config;
 * run then binds the LoginService. Installing, updating and copying an election works on files
 * under the elections directory and on DB tables prefixed with the election id, such as W7.
 * Connected client IPs and user names are kept in lists whose positions match rows of the optional
 * server dialog, form locks go through Manager, and messages reach clients as serialized objects
 * over sockets.
 */
package com.lanradex.ewahld.server.bt;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.common.bt.Crypter;
import com.lanradex.ewahld.common.bt.WahlUpdateService;
import com.lanradex.ewahld.common.dataobjects.DataObject;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;
import com.lanradex.ewahld.common.dataobjects.TableUpdateDO;
import com.lanradex.ewahld.common.it.DBConnector;
import com.lanradex.ewahld.common.it.FileConnector;
import com.lanradex.ewahld.common.it.ModulConfigReader;
import com.lanradex.ewahld.server.pt.EWahlDServer;
import com.lanradex.ewahld.server.pt.WaitDlg;
import com.lanradex.ewahld.server.tp.LoginServiceImpl;
import com.lanradex.ewahld.server.tp.SecureMethodcallValidate;
import com.lanradex.ewahld.server.tp.SecureServerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Server extends Thread {
	/**Version des Servers*/
	public static final int VERSION = 30;
	  
	private static Logger log = Logger.getLogger(Server.class);
	private static Server instance;

	/**
	 * Null when started through StartService; every dialog update checks for it first.
	 */
	private EWahlDServer serverDlg = null;

	/**
	 * Client IPs in the order they first connected; an IP's index is also its row in the server
	 * dialog.
	 */
	private List connectedClients;
	/**
	 * User names currently assigned to a client, used to refuse a second assignment of the same
	 * name.
	 */
	private List connectedUsers;
	/**
	 * Counts consecutive failed installWahl attempts; it is reset to 0 on success and after the
	 * fourth failure.
	 */
	private int installFailed;
	/**
	 * Overwritten by readRMIPort in the constructor, which also falls back to 1099.
	 */
	public int rmiPort = 1099;
	
	/**
	 * Master-data module config from setStammdaten; its StammdatenWahlen form config describes the
	 * elections master table.
	 */
	ModulConfigDO mconf = null; 
	
	private Server(EWahlDServer server) throws Exception {

		Properties props = new Properties();
        // REL_PATH is set to the log dir first, and the entries from Log4j.properties are loaded
        // into the same Properties before configure.
        props.put("REL_PATH", Const.getLogDir());
        
        try (FileInputStream logConfig = new FileInputStream(Const.getConfigDir() + "Log4j.properties")) {
            props.load(logConfig);
        }
        PropertyConfigurator.configure(props);

		log.info("Start Service");

		// Runs before the port is read, so a plain serverpassword entry is replaced by its hash on
		// every start.
		cryptPasswordMD5();
		log.debug("readRMIPort");
		rmiPort = readRMIPort();
		log.debug("RMIPort=" + rmiPort);
	
		log.debug("start RMIRegistry");
		try {
			// The registry must exist before startServer binds into it; on failure a dialog is
			// shown and the process exits with status 0.
			startRMI();

		}
		catch (Exception e) {
			log.error("Der RMI Dienst konnte nicht gestartet werden",e);

			JOptionPane.showMessageDialog(null, "Der RMI Dienst konnt nicht gestartet werden!\nM\u00F6glicherweise wird der Port " + rmiPort + " von einer anderen Anwendung benutzt!", "Fehler", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		log.debug("init RMISecurityManager");
		
		// Both checkConnect overloads have empty bodies, so connect checks never throw, while all
		// other checks keep RMISecurityManager behaviour.
		System.setSecurityManager(new RMISecurityManager(){
            public void checkConnect(String name, int port){
            }

            public void checkConnect(String name,int port,Object ctx){
            }
   
		});	

		serverDlg = server;
		log.debug("init done");

		log.debug("init FBDriver done");

		log.debug("read Stammdaten");
		setStammdaten();
		log.debug("read Stammdaten done");
		
		// The lists are created last, so nothing earlier in the constructor may reach setClient or
		// the send methods.
		connectedClients = new LinkedList();
		connectedUsers = new LinkedList();
	}
	
	
	/**
	 * Portnummer für RMI aus der Konfigurationsdatei lesen.
	 * 
	 * @return RMI-Port
	 * @throws Exception
	 */
	private static int readRMIPort() throws Exception {

		try  {
			Properties properties = new Properties();
	
			FileInputStream fin = null;
			try {
				 fin = new FileInputStream(Const.getConfigDir() + "einstellungen.properties");
	
				properties.load(fin);
			}
			finally {
				if (fin != null) {
					fin.close();
				}
			}
	
			// A missing file, a missing key or a non-numeric value ends in the catch; for example,
			// an absent RMIPort makes new Integer(null) throw NumberFormatException, giving 1099.
			String portStr = properties.getProperty("RMIPort");
			return new Integer(portStr).intValue(); 
		}
		catch (Exception e) {
			
			log.warn("Es wird der RMI Defaultport 1099 benutzt");
			return 1099;
		}
	}	

	public void setStammdaten() throws Exception {
		// Reads Stammdaten.data from the config dir, passing the previous mconf; the result of the
		// following lookup is discarded.
		mconf = ModulConfigReader.getByFileName(Const.getConfigDir() + "Stammdaten.data", mconf, true);
	    mconf.getFormularConfig("StammdatenWahlen");
	}

	public void startServer() {
		try {
			try{
				// Progress and hide calls are wrapped separately, so a failing wait dialog cannot
				// stop the binding in between.
				WaitDlg.setProgress(20);
				
			}catch(Exception e){
			}

			log.debug("init LoginService");
			LoginServiceImpl loginServiceImpl = new LoginServiceImpl(new SecureServerImpl());
			
			log.debug("bind LoginService");
			// Gets a stub for the registry that startRMI created on the same port, and replaces
			// any earlier LoginService binding.
			java.rmi.registry.Registry registry = LocateRegistry.getRegistry(rmiPort);
			registry.rebind("LoginService", loginServiceImpl);
			addLoggingText("LoginService an Port " + rmiPort + " gebunden");
			
			try{
				WaitDlg.setProgress(20);
				WaitDlg.hideDialog();
			}catch(Exception e){
			}

		}
		catch (Exception e) {
			log.error("Die Serverdienste konnten nicht registriert werden!\nM\u00F6glicherweise wurde der RMI Dienst nicht gestartet \noder der Port " + rmiPort + " wird von einer anderen Anwendung verwendet!",e);
			JOptionPane.showMessageDialog(null, "Die Serverdienste konnten nicht registriert werden!\nM\u00F6glicherweise wurde der RMI Dienst nicht gestartet \noder der Port " + rmiPort + " wird von einer anderen Anwendung verwendet!", "Fehler", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	public void stopServer() {
		try {
			WaitDlg.showDialog("Der Server wird gestoppt...");
			
			WaitDlg.setProgress(20);
			// Unbinds through the URL form on localhost, matching the registry on rmiPort.
			Naming.unbind("//localhost:" + rmiPort + "/LoginService");

			WaitDlg.setProgress(20);
			
			WaitDlg.hideDialog();
		}
		catch (Exception e) {
			log.warn("Die Serverdienste konnten nicht korrekt gestoppt werden!",e);
			JOptionPane.showMessageDialog(null, "Die Serverdienste konnten nicht korrekt gestoppt werden!", "Achtung", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Returns null until getInstance(EWahlDServer) has created the instance; Manager uses this
	 * accessor.
	 */
	public static Server getInstance() {
		return Server.instance;
	}

	/**
	 * Creates the instance only on the first call, so later calls ignore the argument; a
	 * constructor failure ends the process.
	 */
	public static Server getInstance(EWahlDServer server) {
		try {
		    if(instance == null)
		      instance = new Server(server);
		    
		}
		catch (Exception e) {
			log.error("Fehler beim Starten des Servers!",e);
			JOptionPane.showMessageDialog(null, "Fehler beim Starten des Servers!", "Fehler", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		return instance;
	}

	/**
	 * Text im Server-Dialog protokollieren, sofern vorhanden.
	 *
	 * @param text String
	 */
	public void addLoggingText(String text) {

		if(serverDlg != null){
			serverDlg.addLogging(text);
		}
	}
	
	/**
	 * Runs SecureMethodcallValidate for the client IP as a privileged action under the given
	 * subject, and rethrows the wrapped exception of a failed action as SecurityException.
	 */
	public void checkClientPermission(javax.security.auth.Subject subject, String clientIP) throws java.lang.SecurityException {
		try {
			javax.security.auth.Subject.doAsPrivileged(subject,new SecureMethodcallValidate(clientIP), null);
		}
		catch (java.security.PrivilegedActionException e) {
			throw (SecurityException)e.getException();
		}
	}

	/**
	 * Starts one above the highest ID in the elections master table and skips every number whose
	 * W-prefixed tables exist; for example, highest ID 5 with W6 tables present gives 7.
	 */
	private int findMaxW() throws Exception{
		int maxId = DBConnector.getMaxIdCon(mconf.getFormularConfig("StammdatenWahlen"),null) + 1;

		while(DBConnector.hasTables("W" + maxId, mconf.getFormularConfig("StammdatenWahlen"))){
			maxId++;
		}

		return maxId;
	}

	public void installWahl(byte[] wahlFile, PDFDO wahlDO) throws Exception {
	
		File xmlFile = null;
		File newXmlFile= null;
		
		try{
			// The new id, such as W7, names the temp zip, the unzip target, the data file and the
			// table prefix.
			String targetFileName = "W"+findMaxW();
			String tempZipFilename = Const.getTempDir() + targetFileName +".wahl";
	
			FileConnector.writeBinFile(wahlFile,tempZipFilename);
			
			String wahlBez = targetFileName;
			
			// KURZBEZ is set before the master-table insert below, which uses the same id as key.
			wahlDO.setFormValue("KURZBEZ",wahlBez);

			String xmlFileName = FileConnector.unzip(tempZipFilename, Const.getWahlenDir(), targetFileName);
					
			xmlFile = new File(Const.getWahlenDir() + xmlFileName);
			newXmlFile = new File(Const.getWahlenDir() + wahlBez + ".data");
		
			// The extracted XML is renamed to <id>.data, the name read right after and later by
			// updateWahlServer.
			xmlFile.renameTo(newXmlFile);
			
			
			//XML-Datei einlesen und Modulkonfiguration anlegen
			if(mconf == null)
				throw new Exception("Fehler");
				
			
			ModulConfigDO mc = ModulConfigReader.getByFileName(Const.getWahlenDir() + targetFileName + ".data", mconf, true);
			DBConnector.createTables(mc.getTableConfigs(),targetFileName);
			
		    //Wahl in der Stammdatentabelle anlegen
		    //das Kuerzel ist die ID
		    DBConnector.set(mconf.getFormularConfig("StammdatenWahlen"), wahlDO, (Connection)null, wahlBez);
		    
		    // Only a complete run resets the counter, so the next install again gets four
		    // attempts.
		    installFailed = 0;
		   
		}catch(Exception e){
			log.error(e.getMessage(), e);
			
			//Löschen
			if(newXmlFile != null)
				newXmlFile.delete();
			
			// A failed run calls the method again with the same input, and findMaxW picks a fresh
			// number. Failures one to three retry, and the fourth resets the counter and rethrows,
			// giving at most four attempts.
			installFailed++;
			if(installFailed >= 4){
				installFailed = 0;
				throw e;
			}else{
				installWahl(wahlFile, wahlDO);
			}
		}
	    	
	}	    	

	/**
	 * The upload is written to temp/<wahlBez>.wahl and handed on with an empty directory, so
	 * sourceFileName already holds the full path.
	 */
	public boolean updateWahl(byte[] wahlFile, String wahlBez, String wahlName) throws Exception {
		
		checkWahlBez(wahlBez);
		String tempZipFilename = Const.getTempDir() + wahlBez +".wahl";
		
		FileConnector.writeBinFile(wahlFile,tempZipFilename);

		//Nun wird das Update auf dem Server durchgeführt
		return updateWahlServer("",tempZipFilename, wahlBez, wahlName);
	}
	
	public boolean updateWahlServer(String directory, String sourceFileName, String wahlBez, String wahlName) throws Exception{		
		Connection con = null;
		
		try{
			checkWahlBez(wahlBez);
			String newDataFileName = Const.getTempDir() + FileConnector.unzipXML(directory + sourceFileName, Const.getTempDir(), wahlBez);
			String oldDataFileName = Const.getWahlenDir() + wahlBez + ".data";
	
			log.debug("oldDataFileName="+oldDataFileName);
			log.debug("newDataFileName="+newDataFileName);
			log.debug("wahlName="+wahlName);
			
			// A version mismatch returns false before any connection is opened or any file is
			// changed.
			if(!WahlUpdateService.isSameWahlVersion(newDataFileName, wahlName)){
				return false;
			}
				
			mconf.getFormularConfig("StammdatenWahlen");
			
			con = DBConnector.getDbConnection();
			// With autocommit off, the altered and the new tables commit or roll back together;
			// the file swap and unzip below are not part of this transaction.
			con.setAutoCommit(false);
			
			//Tabellen und Felder finden die sich geändert haben
			TableUpdateDO tuDO = WahlUpdateService.findFieldChanges(oldDataFileName, newDataFileName);			
			//In der Datenbank die Tabellen aktualisieren
			DBConnector.updateTables(tuDO, wahlBez, con);
			
			//Nun neue Formulare feststellen
			Hashtable newTables = WahlUpdateService.findNewFormulare(oldDataFileName, newDataFileName);			
			//In der Datenbank die Tabellen erzeugen
			DBConnector.createTables(newTables, wahlBez, con);
			
			
			//Datei auf dem Server aktualisieren
			File newDataFile = new File(newDataFileName);
			File oldDataFile = new File(oldDataFileName);
			
			// The old data file is deleted first so the new file can take its name.
			oldDataFile.delete();			
			newDataFile.renameTo(oldDataFile);

			//Alle formulare auf der Client-Ebene aktualisieren
			FileConnector.unzip(directory + sourceFileName, Const.getWahlenDir(), wahlBez);
			
			// Commit happens only after the files are replaced; any earlier exception rolls back
			// and is rethrown, and finally closes the connection.
			con.commit();
			
			return true;
		}catch(Exception e){
			if(con != null)
				con.rollback();

			throw e;
		}finally{
			if(con != null)
				con.close();
		}
	}

	/**
	 * Null or empty names pass unchecked; any other name must be a single path element. For
	 * example, W3 passes, while ../W3, a/b or .. throw IllegalArgumentException.
	 */
	private static void checkWahlBez(String wahlBez) throws Exception {
		if(wahlBez == null || wahlBez.length() == 0)
			return;
		if(wahlBez.indexOf('/') >= 0 || wahlBez.indexOf('\\') >= 0
				|| ".".equals(wahlBez) || "..".equals(wahlBez)
				|| !new File(wahlBez).getName().equals(wahlBez))
			throw new IllegalArgumentException("Ung\u00FCltige Wahlbezeichnung: " + wahlBez);
	}

	/**
	 * Adds each IP only once and adds the dialog row in the same step, so list index and row stay
	 * aligned.
	 */
	public void setClient(String clientIP) {

		if(!connectedClients.contains(clientIP)) {
			if(serverDlg != null)
				serverDlg.addClient(clientIP);
			
			connectedClients.add(clientIP);
		}
	}
	
	/**
	 * Without a dialog every user is accepted. Otherwise an unknown IP or a name already in use is
	 * refused; on success the dialog returns the name previously shown in that row, which is freed
	 * here.
	 */
	public boolean setSachbearbeiter(String clientIP, String sachbearbeiter){
		if(serverDlg == null)
			return true;
		else {
			
			int index = connectedClients.indexOf(clientIP);

			if(index >= 0 && !connectedUsers.contains(sachbearbeiter)) {
				String alterSachbearbeiter = serverDlg.setSachbearbeiter(sachbearbeiter, index);
				
				connectedUsers.add(sachbearbeiter);
				connectedUsers.remove(alterSachbearbeiter);
				
				return true;
			}
			else
				return false;
		}
	}

	public void setWahlName(String clientIP, String wahlname) {

		int index = connectedClients.indexOf(clientIP);

		if(index >= 0 && serverDlg != null) {
			serverDlg.setWahlname(wahlname, index);
		}
	}
	
	/**
	 * Only when Manager reports the caller as holder is the form name shown in that client's
	 * dialog row; otherwise the holder's name is returned.
	 */
	public String openFormular(String clientIP, String wahlBez, String formular, String user) {
		String formularUser = Manager.getInstance().openFormular(wahlBez, formular, user);
		if(formularUser.equals(user)) {
			int index = connectedClients.indexOf(clientIP);

			if(index >= 0 && serverDlg != null) {
				serverDlg.setFormularName(formular, index);
			}
			return user;
		}
		else {
			
			return formularUser;
		}
	}

	/**
	 * Queues the waiting client's IP, not the user name, so closeFormular can reach it.
	 */
	public void requestFormular(String clientIP, String wahlBez, String formular, String user) throws Exception{

		Manager.getInstance().requestFormular(wahlBez, formular, clientIP);
	}
	
	/**
	 * Releases the lock and notifies queued clients first, then clears the form name in the dialog
	 * row.
	 */
	public void closeFormular(String clientIP, String wahlBez, String formular) throws Exception{
		Manager.getInstance().closeFormular(wahlBez, formular);
		
		int index = connectedClients.indexOf(clientIP);

		if(index >= 0 && serverDlg != null) {
			serverDlg.setFormularName("", index);
		}
	}

	/**
	 * Sends to every connected IP except the one that caused the change; a failure for one client
	 * is logged and the loop goes on.
	 */
	public void sendToAllClients(DataObject dataObject, String changingClientIP) throws Exception{
		Iterator<String> connectedClientIt = connectedClients.iterator();
		
		while(connectedClientIt.hasNext()) {

			try {
				String clientIP = connectedClientIt.next();
				
				if(changingClientIP.equals(clientIP))
					continue;
				
				sendToClient(dataObject, clientIP);
				
			} catch(Exception e) {
				log.error(e);
			}
			
		}
	}
	
	/**
	 * Each listed IP is sent the object even if it is not in connectedClients; errors are logged
	 * per client.
	 */
	public void sendToClients(DataObject dataObject, Vector clientIPs) throws Exception{
		Iterator<String> connectedClientIt = clientIPs.iterator();
		
		while(connectedClientIt.hasNext()) {

			try {
				String clientIP = connectedClientIt.next();
				
				sendToClient(dataObject, clientIP);
				
			} catch(Exception e) {
				log.error(e);
			}
		}
	}

	/**
	 * Opens a new socket to the client on fixed port 1234 for each object, writes one serialized
	 * object and closes both stream and socket.
	 */
	private void sendToClient(DataObject dataObject, String clientIP) throws Exception {
		Socket skt = new Socket(clientIP, 1234);
		try {
			ObjectOutputStream out = new ObjectOutputStream(skt.getOutputStream());
			out.writeObject(dataObject);
			out.close();
		} finally {
			skt.close();
		}
	}

	/**
	 * Frees the name so a later setSachbearbeiter may assign it again.
	 */
	public void removeSachbearbeiter(String sachbearbeiter){
		connectedUsers.remove(sachbearbeiter);
	}

	/**
	 * Creates the registry inside this JVM; it must run before startServer binds, as the
	 * constructor ensures.
	 */
	public void startRMI() throws Exception{
		LocateRegistry.createRegistry(rmiPort);
	}	
	
	public void copyWahl(PDFDO wahlDO, String wahlBez) throws Exception{
		//Wahldatei finden
		checkWahlBez(wahlBez);
		// The source's data file and form directory are copied under the next free number from
		// findMaxW.
		String xmlFileName = Const.getWahlenDir() + wahlBez + ".data";
		int maxWahlID = findMaxW();
	
		String targetFileName = Const.getWahlenDir() + "W"+maxWahlID+".data";
		FileConnector.copy(xmlFileName, targetFileName);

		String sourceDir = Const.getWahlenDir() + wahlBez;
		String targetDir = Const.getWahlenDir() + "W"+maxWahlID+"/";
		
		FileConnector.createDir(targetDir);
		String [] fileList = FileConnector.readFileList(sourceDir);
		for(int i=0; i < fileList.length;i++){
			FileConnector.copy(sourceDir + "/" + fileList[i], targetDir + "/" + fileList[i]);
		}
		
		//Tabellen anlegen
		ModulConfigDO mc = ModulConfigReader.getByFileName(targetFileName, mconf, true);	

		// KURZBEZ and ID of the copy both come from the new number, for example W8 and 8.
		wahlDO.setFormValue("KURZBEZ", "W"+maxWahlID);
		wahlDO.setFormValue("ID", ""+maxWahlID);
		
	    //Wahl in der Stammdatentabelle anlegen
	    //das Kuerzel ist die ID und bildet den Prefix der Tabellen
	    DBConnector.set(mconf.getFormularConfig("StammdatenWahlen"), wahlDO, (Connection)null, wahlBez);
	    DBConnector.createTables(mc.getTableConfigs(),"W"+maxWahlID);
	    
	    //Daten kopieren
	    Hashtable tableConfigs = mconf.getTableConfigs();
		// Copies the rows of each table in the master config from the source prefix to the new
		// one, skipping SYSTEM and every table whose name starts with STAMMDATEN.
		Iterator tableKeysIt = tableConfigs.keySet().iterator();
		TableConfigDO tconf;
		String tableKey;
		
		while(tableKeysIt.hasNext()) {
			tableKey = (String)tableKeysIt.next();
			
			tconf = (TableConfigDO)tableConfigs.get(tableKey);
			if(!tconf.getTableName().equalsIgnoreCase("SYSTEM")){
			  if(!tconf.getTableName().startsWith("STAMMDATEN")){
					  DBConnector.copyTable(tconf, wahlBez, "W"+maxWahlID);
			  }
			}
		}

		WaitDlg.hideDialog();
	} 
	
	/**
	 * Reloads einstellungen.properties, stores the MD5 of the given password under
	 * encryptedserverpassword and writes the file back; any error is dropped silently.
	 */
	public static void savePassword(String password){
		try{
			Properties properties = new Properties();
	
			FileInputStream fin = null;
			try {
				 fin = new FileInputStream(Const.getConfigDir() + "einstellungen.properties");
	
				properties.load(fin);
			} finally {
				if (fin != null) {
					fin.close();
				}
			}
		    properties.put("encryptedserverpassword",Crypter.createMD5(password));
	
			FileOutputStream fout = null;
			try {
				 fout = new FileOutputStream(Const.getConfigDir() + "einstellungen.properties");
	
				properties.store(fout, "Einstellungen");
			} finally {
				if (fout != null) {
					fout.close();
				}
			}
		}catch(Exception e){
			
		}
	}

    /**
     * Moves a plain serverpassword to its MD5 under encryptedserverpassword and blanks the plain
     * entry; with no entry or an empty one the file is left unwritten, so the stored hash stays.
     */
    public static void cryptPasswordMD5(){
    	try{
    		log.debug("load " + Const.getConfigDir() + "einstellungen.properties");
    		Properties properties = new Properties();

    		FileInputStream fin = null;
    		try {
    			 fin = new FileInputStream(Const.getConfigDir() + "einstellungen.properties");

    			properties.load(fin);
    		} finally {
    			if (fin != null) {
        		fin.close();
    			}
    		}

        String password = properties.getProperty("serverpassword");
        if(password == null || "".equals(password)) return; //Kein Eintrag gefunden
        
        log.debug("encrypt password");	
        properties.put("encryptedserverpassword",Crypter.createMD5(password));
        properties.put("serverpassword","");

        FileOutputStream fout = null;
        try{
          fout = new FileOutputStream(Const.getConfigDir() + "einstellungen.properties");

          properties.store(fout,"Einstellungen");
        }finally{
          if(fout != null){
            fout.close();
          }
        }
        log.debug("encrypt password done");
        
    	}catch(Exception e){
    		log.error(e.getMessage(),e);
    	}
    }

    /**
     * Returns the stored MD5 hash, or null if the entry is absent or the file cannot be read.
     */
    public static String getPasswordHash(){

    	try{
    		Properties properties = new Properties();

    		FileInputStream fin = null;
    		try {
    			 fin = new FileInputStream(Const.getConfigDir() + "einstellungen.properties");

    			properties.load(fin);
    		} finally {
    			if (fin != null) {
    				fin.close();
    			}
    		}

        return properties.getProperty("encryptedserverpassword");
    	}catch(Exception e){
    		return null;
    	}
    }	

  /**
   * super.run does nothing because no Runnable was given, so start() binds the LoginService on
   * this thread.
   */
  public void run() {
    super.run();
    startServer();
  }
}
