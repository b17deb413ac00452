/*
 * Remote root object that hands out four services sharing one subject. Construction exports it on
 * port 1095 and builds each service once, so every getter returns the same instance for the
 * object's lifetime.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.tp.CommonService;
import com.lanradex.ewahld.common.tp.DBService;
import com.lanradex.ewahld.common.tp.FileService;
import com.lanradex.ewahld.common.tp.ModulConfigReaderService;
import com.lanradex.ewahld.common.tp.SecureServices;

import java.rmi.server.UnicastRemoteObject;

import javax.security.auth.Subject;

public class SecureServicesImpl extends UnicastRemoteObject implements SecureServices
{
	private static final int RMI_PORT = 1095;
	private CommonService commonService;
	private DBService dbService;
	private FileService fileService;
	private ModulConfigReaderService modulConfigReaderService;
	
	public SecureServicesImpl(Subject subject) throws Exception
	{
		// Export happens here, before any service exists; if a service constructor below then
		// throws, the exception escapes and construction aborts.
		super(RMI_PORT);
		// All four services are bound to the same subject passed in here.
		commonService = new CommonServiceImpl(subject);
		dbService = new DBServiceImpl(subject);
		fileService = new FileServiceImpl(subject);
		modulConfigReaderService = new ModulConfigReaderServiceImpl(subject);
	}
	
	/**
	 * LDAP-Verzeichnisdienst fuer den Anmeldevorgang
	 * 
	 * @return
	 * 		CommonService
	 */
	public CommonService getCommonService() {
		// Returns the instance built in the constructor, not a new one per call.
		return commonService;
	}
	
	/**
	 * Service mit DB-Zugriff
	 * 
	 * @return
	 * 		DBService
	 */
	public DBService getDbService() {
		return dbService;
	}

	/**
	 * Service mit Datei-Zugriff
	 * 
	 * @return
	 * 		FileService
	 */
	public FileService getFileService() {
		return fileService;
	}

	/**
	 * Service fuer das auslesen des Properties-Files
	 * 
	 * @return
	 * 		ModulConfigReaderService
	 */
	public ModulConfigReaderService getModulConfigReaderService()
	{
		return modulConfigReaderService;
	}
}
