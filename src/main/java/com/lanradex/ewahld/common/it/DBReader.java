/*
 * Builds SELECT statements for an election's tables or the global STAMMDATEN tables and runs them
 * through DBConnector.query, which returns the rows as PDFDO objects. getPdfData merges the
 * formular row of one Vorgang with the columns of one Sachbearbeiter row into a single PDFDO.
 */
package com.lanradex.ewahld.common.it;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Lesender Zugriff auf die Tabellen einer Wahl und die Stammdaten.
 */
public class DBReader {

	public static Vector<PDFDO> getWahldaten(FormularConfigDO fconf, String wahlBez, String where, String order, ModulConfigDO mconf) throws Exception {
		String sql = "SELECT * FROM " + DBConnector.getTableName(fconf, wahlBez) + DBConnector.where(where);
		// The order text is appended verbatim, so it may list several columns with ASC or DESC; a
		// null or blank order adds no ORDER BY.
		if(order != null && order.trim().length() > 0)
			sql += " ORDER BY " + order;
		return DBConnector.query(null, sql, null, false);
	}

	public static Vector<PDFDO> getStammdaten(FormularConfigDO fconf, String where, String order, ModulConfigDO mconf) throws Exception {
		// A null wahlBez makes getTableName return the plain table name without a prefix.
		return getWahldaten(fconf, null, where, order, mconf);
	}

	/** Formularzeile des Vorgangs, dazu die Werte des Sachbearbeiters als SACHBEARBEITER_<FELD>. */
	public static PDFDO getPdfData(String wahlBez, String vorgangsBez, FormularConfigDO fconf, ModulConfigDO mconf, String sachbearbeiterId) throws Exception {
		Vector rows = DBConnector.query(null, "SELECT * FROM " + DBConnector.getTableName(fconf, wahlBez) + " WHERE VORGANG = ?", new Object[] {vorgangsBez}, true);
		// With no matching row an empty PDFDO is used, so the Sachbearbeiter values are still
		// returned.
		PDFDO pdfDO = rows.isEmpty() ? new PDFDO() : (PDFDO)rows.firstElement();

		Vector sachbearbeiter = DBConnector.query(null, "SELECT * FROM " + DBConnector.getTableName(mconf.getFormularConfig("StammdatenSachbearbeiter"), null)
				+ " WHERE ID = ?", new Object[] {sachbearbeiterId}, true);
		if(!sachbearbeiter.isEmpty()) {
			Iterator it = ((PDFDO)sachbearbeiter.firstElement()).getFormValues().entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry value = (Map.Entry)it.next();
				// Each Sachbearbeiter column gets a prefix, for example NAME becomes
				// SACHBEARBEITER_NAME, so it cannot overwrite a formular column of the same name.
				pdfDO.setFormValue("SACHBEARBEITER_" + value.getKey(), (String)value.getValue());
			}
		}
		return pdfDO;
	}
}
