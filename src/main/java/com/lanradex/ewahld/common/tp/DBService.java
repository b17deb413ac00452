/*
 * Remote interface for a Wahl's database work. It creates, copies and deletes the Wahl's tables,
 * writes, reads and deletes rows for a formular configuration, moves rows within ONR or SORTID
 * order, and writes Vorgaenge together with their formular rows. Every method except getStammdaten
 * takes one or two Wahl names that select which Wahl's tables are used. DBServiceTest pins down
 * the behaviour noted below.
 */
package com.lanradex.ewahld.common.tp;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public interface DBService extends Remote {
	public void copyTable(TableConfigDO tconf, String sourceWahlBez, String targetWahlBez) throws RemoteException;

	/**
	 * DBServiceTest expects Stammdaten tables in the same config to survive createTables and
	 * deleteTables, and deleting one Wahl's tables to leave those of a Wahl whose name only
	 * extends it.
	 */
	public void createTables(Hashtable tconfs, String wahlBez) throws RemoteException;

	public int delete(FormularConfigDO fconf, String where, String wahlBez) throws RemoteException;

	public void deleteTables(Hashtable tconfs, String wahlBez) throws RemoteException;

	/**
	 * After inserts with ID 7 and then without an ID, DBServiceTest expects 8.
	 */
	public int getMaxIdCon(FormularConfigDO fconf, String wahlBez) throws RemoteException;

	public int getMaxSortId(FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException;

	public int getMaxOnr(FormularConfigDO fconf, String wahlBez) throws RemoteException;

	/**
	 * DBServiceTest expects ONRs 3, 5, 5 on IDs 1, 2, 3 to become 1, 2, 3.
	 */
	public void resetBewerberONs(FormularConfigDO fconf, String wahlBez) throws RemoteException;

	/**
	 * Swaps the row's ONR with the row one place above; with ONRs 1, 2, 3, moving ID 2 at ONR 2 up
	 * gives 2, 1, 3, and a row already at ONR 1 stays.
	 */
	public void schiebHoch(int id, int onr, FormularConfigDO fconf, String wahlBez) throws RemoteException;

	public void schiebRunter(int id, int onr, FormularConfigDO fconf, String wahlBez) throws RemoteException;

	public void schiebSortIdHoch(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException;

	public void schiebSortIdRunter(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws RemoteException;

	/**
	 * Moves only within rows of the same Teilort and Partei: the neighbour swapped with may lie
	 * several ONR places away, with other groups' rows in between left untouched.
	 */
	public void schiebTOWHoch(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws RemoteException;

	public void schiebTOWRunter(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws RemoteException;

	/**
	 * Without a where clause it inserts and returns the row's ID, either the one given or the next
	 * free one; with a where clause it updates and returns the number of rows changed.
	 */
	public int set(FormularConfigDO fconf, PDFDO pdfDO, String where, String wahlBez) throws RemoteException;

	/**
	 * Writes one formular row per address ID, filling ADRESSE with the ID, ADRART with addrArt and
	 * NAME from the address record; it returns the number of rows written.
	 */
	public int setSerienVorgang(FormularConfigDO fconfVorgang, FormularConfigDO fconfFormular, FormularConfigDO fconfAddr,
			PDFDO vorgangDO, PDFDO formularDO, Vector addrIds, String where, String wahlBez, int addrArt) throws RemoteException;

	/**
	 * DBServiceTest expects the Vorgang and its formular row to be written together: if the
	 * formular row fails, no Vorgang row remains.
	 */
	public int setVorgang(FormularConfigDO fconfVorgang, FormularConfigDO fconfFormular, PDFDO vorgangDO, PDFDO formularDO,
			String where, String wahlBez) throws RemoteException;

	public Vector<PDFDO> getStammdaten(FormularConfigDO fconf, String where, String order, ModulConfigDO mconf) throws RemoteException, ConnectException;

	/**
	 * A non-null wahlBezirk limits the rows to that Bezirk, and one set to true returns at most
	 * one row.
	 */
	public Vector get(FormularConfigDO fconf, String where, String wahlBezirk, String wahlBez, boolean one, ModulConfigDO mconf,
			String wahlArt, String parteiId, String wahlkreisName) throws RemoteException, ConnectException;

	/**
	 * Renames the Teilort row picked by where, as well as every Bewerber whose TEILORT holds the
	 * old name.
	 */
	public void renameTeilort(PDFDO teilortDO, PDFDO alterTeilortDO, ModulConfigDO mconf, String wahlBez, String where) throws RemoteException;

	public void renamePartei(PDFDO parteiDO, PDFDO alteParteiDO, ModulConfigDO mconf, String wahlBez, String where) throws RemoteException;

	public Vector<PDFDO> getWahldaten(FormularConfigDO fconf, String wahlBez, String where, String order, ModulConfigDO mconf) throws RemoteException;

	/**
	 * DBServiceTest expects the formular values of the named Vorgang, plus SACHBEARBEITER_NAME
	 * taken from the Sachbearbeiter with the given ID.
	 */
	public PDFDO getPdfData(String wahlBez, String vorgangsBez, FormularConfigDO originalFconf, ModulConfigDO mconf, String sachbearbeiterId) throws RemoteException;
}
