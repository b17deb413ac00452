/*
 * Keeps one shared singleton that records which user holds each form of an election and which
 * client IPs are waiting for a held form. Closing a form frees it and notifies the waiting clients
 * through the Server singleton.
 */
package com.lanradex.ewahld.server.bt;

import com.lanradex.ewahld.common.dataobjects.DataObject;

import java.util.HashMap;
import java.util.Vector;

public class Manager {
	private static Manager instance;

	/**
	 * Both maps use wahlBez+pdfName as the key; for example, W3 and a.pdf give W3a.pdf. This map's
	 * value is the holding user.
	 */
	private HashMap openedFormulare = new HashMap();
	private HashMap requestedFormulare = new HashMap();
	
	private Manager() {
		
	}
	public static synchronized Manager getInstance() {
	    if(instance == null)
	      instance = new Manager();
	    
	    return instance;
	}
	
	/**
	 * Returns the current holder if the form is open, otherwise records the caller and returns it,
	 * so callers compare the result with their own name.
	 */
	public String openFormular(String wahlBez, String pdfName, String user) {
		String formularUser = (String)openedFormulare.get(wahlBez+pdfName);
		if(formularUser != null)
			return formularUser;
		
		openedFormulare.put(wahlBez+pdfName, user);
		
		return user;
	}
	
	public void requestFormular(String wahlBez, String pdfName, String ipAddr) {
		Vector ips = (Vector)requestedFormulare.get(wahlBez+pdfName);
		if(ips == null) {
			ips = new Vector();
			requestedFormulare.put(wahlBez+pdfName, ips);
		}
		ips.add(ipAddr);
	}

	public void closeFormular(String wahlBez, String pdfName) throws Exception{
		openedFormulare.remove(wahlBez+pdfName);
		Vector ips = (Vector)requestedFormulare.remove(wahlBez+pdfName); 
		if(ips != null) {
			DataObject dataObject = new DataObject();
			dataObject.setType(3);
			dataObject.setValue("formular", pdfName);
			dataObject.setValue("isSerienFormular", "");
			Server.getInstance().sendToClients(dataObject, ips);
		}
	}
	
}
