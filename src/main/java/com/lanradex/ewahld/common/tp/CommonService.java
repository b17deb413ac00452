/*
 * Remote interface for Wahl-level work that a client calls over RMI: installing, updating and
 * copying a Wahl, reading its PDFs, logging a Sachbearbeiter in and closing a client, and opening
 * and closing formulars and adding or removing Vorgaenge. Every method declares RemoteException
 * for failed calls.
 */
package com.lanradex.ewahld.common.tp;

import com.lanradex.ewahld.common.dataobjects.PDFDO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CommonService extends Remote {
	public boolean updateWahl(byte[] wahlFile, String wahlBez, String wahlName) throws RemoteException;

	public boolean copyWahl(PDFDO wahlDO, String wahlBez) throws RemoteException;

	public void installWahl(byte[] wahlFile, PDFDO wahlDO) throws RemoteException;

	/**
	 * LoginTest expects an implementation bound to a Subject that never logged in to reject this
	 * call; the SecurityException reaches the caller wrapped in the RemoteException.
	 */
	public byte[] readPDF(String filename, String wahlBez) throws RemoteException;

	public boolean login(String sachbearbeiter, int version) throws RemoteException;

	public void openWahl(String wahlName) throws RemoteException;

	public void closeClient(String user) throws RemoteException;

	public String openFormular(String wahlBez, String formular, String user) throws RemoteException;

	public void requestFormularFreeMessage(String wahlBez, String formular, String user) throws RemoteException;

	public void closeFormular(String wahlBez, String formular) throws RemoteException;

	public void newVorgang(String wahlBez, String formular, String vorgang, boolean isSerienFormular) throws RemoteException;

	public void removeVorgang(String wahlBez, String formular, String vorgang, boolean isSerienFormular) throws RemoteException;
}
