/*
 * Integration tests for DBService, run against a server started and logged in once per class
 * through ServiceStarter. Before each test a new Wahl name is built and its tables are created
 * from the test module configuration, so tests never see each other's rows. The helpers pdf and
 * column build records from name and value pairs and turn one result column into a list text for
 * short asserts. Most checks read the Bewerber rows back with getWahldaten, ordered by ID.
 */
package com.lanradex.ewahld.server;

import static org.junit.Assert.*;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;
import com.lanradex.ewahld.common.it.DBConnector;
import com.lanradex.ewahld.common.tp.DBService;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBServiceTest {
	private static DBService db;
	private static ModulConfigDO mconf;
	private static FormularConfigDO bewerber;
	/**
	 * A static counter that grows with each test, so names differ even when two tests start in the
	 * same millisecond.
	 */
	private static int count;
	/**
	 * An instance field, because JUnit creates a new instance for each test.
	 */
	private String wahl;

	@BeforeClass
	public static void start() throws Exception {
		db = ServiceStarter.login(ServiceStarter.start("DBServiceTest", 1099, false)).getDbService();
		mconf = ServiceStarter.testConfig();
		bewerber = mconf.getFormularConfig("Bewerber");
	}

	@Before
	public void newWahl() throws Exception {
		// The remainder keeps at most eight digits of the clock; a remainder of 12345 with count 2
		// gives D12345X2.
		wahl = "D" + System.currentTimeMillis() % 100000000 + "X" + count++;
		db.createTables(mconf.getTableConfigs(), wahl);
	}

	static PDFDO pdf(String... values) {
		PDFDO pdfDO = new PDFDO();
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		for(int i = 0; i < values.length; i += 2)
			pdfDO.setFormValue(values[i], values[i + 1]);
		return pdfDO;
	}

	static String column(Vector rows, String field) {
		Vector values = new Vector();
		for(Object row : rows)
			values.add(((PDFDO)row).getFormValue(field));
		// Vector.toString gives the form [a, b], and missing values print as null.
		return values.toString();
	}

	private String bewerberColumn(String field) throws Exception {
		// Ordering by ID makes each position in the list match one Bewerber ID.
		return column(db.getWahldaten(bewerber, wahl, null, "ID", mconf), field);
	}

	/** Bewerber id with ONR and SORTID id. */
	private void bewerber(int id, String teilort, String partei, String wahlbezirk) throws Exception {
		// ID, ONR and SORTID are all set to the same id, so every order starts out matching the
		// IDs.
		db.set(bewerber, pdf("ID", "" + id, "ONR", "" + id, "SORTID", "" + id, "NAME", "B" + id, "TEILORT", teilort, "PARTEI", partei, "WAHLBEZIRK", wahlbezirk), null, wahl);
	}

	@Test
	public void records() throws Exception {
		// The explicit ID 7 is returned as it is; the next insert, which has no ID, gets 8, one
		// past the highest.
		assertEquals(7, db.set(bewerber, pdf("ID", "7", "NAME", "A", "WAHLBEZIRK", "1"), null, wahl));
		assertEquals(8, db.set(bewerber, pdf("NAME", "B", "WAHLBEZIRK", "2"), null, wahl));
		assertEquals(8, db.getMaxIdCon(bewerber, wahl));
		// an update by where touches only its rows
		assertEquals(1, db.set(bewerber, pdf("NAME", "C"), "ID = 8", wahl));
		assertEquals("[A, C]", bewerberColumn("NAME"));
		assertEquals("[C]", column(db.get(bewerber, null, "2", wahl, false, mconf, null, null, null), "NAME"));
		assertEquals("[A]", column(db.get(bewerber, "NAME < 'B'", null, wahl, false, mconf, null, null, null), "NAME"));
		assertEquals(1, db.get(bewerber, null, null, wahl, true, mconf, null, null, null).size());
		assertEquals(1, db.delete(bewerber, "ID = 7", wahl));
		assertEquals("[C]", bewerberColumn("NAME"));

		FormularConfigDO sachbearbeiter = mconf.getFormularConfig("StammdatenSachbearbeiter");
		// The Sachbearbeiter is named after this Wahl, because Stammdaten are not per Wahl and
		// rows from other runs may exist.
		int id = db.set(sachbearbeiter, pdf("NAME", wahl), null, wahl);
		assertEquals("[" + id + "]", column(db.getStammdaten(sachbearbeiter, "NAME = '" + wahl + "'", "ID", mconf), "ID"));
	}

	@Test
	public void tables() throws Exception {
		bewerber(1, "A", "X", "1");
		String copy = wahl + "C";
		// Stammdaten tables are in the config too: creating and deleting leaves them alone
		db.createTables(mconf.getTableConfigs(), copy);
		// Only BEWERBER rows are copied into the new Wahl; its other tables stay empty.
		db.copyTable((TableConfigDO)mconf.getTableConfigs().get("BEWERBER"), wahl, copy);
		assertEquals("[B1]", column(db.getWahldaten(bewerber, copy, null, null, mconf), "NAME"));
		assertTrue(DBConnector.hasTables(copy, null));
		db.deleteTables(mconf.getTableConfigs(), copy);
		assertFalse(DBConnector.hasTables(copy, null));
		assertNotNull(db.getStammdaten(mconf.getFormularConfig("StammdatenWahlen"), null, null, mconf));

		// wahl + "0" is no table of wahl
		db.createTables(mconf.getTableConfigs(), wahl + "0");
		// The tables of wahl + "0" still exist when hasTables(wahl) is expected to be false.
		db.deleteTables(mconf.getTableConfigs(), wahl);
		assertFalse(DBConnector.hasTables(wahl, null));
	}

	@Test
	public void order() throws Exception {
		bewerber(1, "A", "X", "1");
		bewerber(2, "A", "X", "1");
		bewerber(3, "A", "X", "1");
		assertEquals(3, db.getMaxOnr(bewerber, wahl));
		// ONRs 1, 2, 3: ID 2 at ONR 2 swaps with ID 1, giving 2, 1, 3; next, ID 1 at ONR 2 swaps
		// with ID 3, giving 3, 1, 2.
		db.schiebHoch(2, 2, bewerber, wahl);
		assertEquals("[2, 1, 3]", bewerberColumn("ONR"));
		db.schiebRunter(1, 2, bewerber, wahl);
		assertEquals("[3, 1, 2]", bewerberColumn("ONR"));
		// no neighbour: nothing changes
		db.schiebHoch(2, 1, bewerber, wahl);
		db.schiebRunter(1, 3, bewerber, wahl);
		assertEquals("[3, 1, 2]", bewerberColumn("ONR"));

		db.set(bewerber, pdf("ONR", "5"), "ID = 2", wahl);
		db.set(bewerber, pdf("ONR", "5"), "ID = 3", wahl);
		db.resetBewerberONs(bewerber, wahl);
		assertEquals("[1, 2, 3]", bewerberColumn("ONR"));
	}

	@Test
	public void movesStayInTheirGroup() throws Exception {
		bewerber(1, "A", "X", "1");
		bewerber(2, "B", "X", "2");
		bewerber(3, "A", "Y", "2");
		bewerber(4, "A", "X", "1");
		// Group A/X holds only IDs 1 and 4, so ID 4 swaps ONR with ID 1, giving 4, 2, 3, 1.
		db.schiebTOWHoch(4, 4, "A", "X", bewerber, wahl);
		assertEquals("[4, 2, 3, 1]", bewerberColumn("ONR"));
		db.schiebTOWRunter(4, 1, "A", "X", bewerber, wahl);
		assertEquals("[1, 2, 3, 4]", bewerberColumn("ONR"));

		// Wahlbezirk 2 holds IDs 2 and 3, whose SORTIDs are 2 and 3.
		assertEquals(3, db.getMaxSortId(bewerber, "2", wahl));
		// ID 3 swaps with ID 2 in Bezirk 2, giving 1, 3, 2, 4; then ID 1 swaps with ID 4 in Bezirk
		// 1, giving 4, 3, 2, 1.
		db.schiebSortIdHoch(3, bewerber, "2", wahl);
		assertEquals("[1, 3, 2, 4]", bewerberColumn("SORTID"));
		db.schiebSortIdRunter(1, bewerber, "1", wahl);
		assertEquals("[4, 3, 2, 1]", bewerberColumn("SORTID"));
	}

	@Test
	public void vorgaenge() throws Exception {
		FormularConfigDO vorgang = mconf.getFormularConfig("Vorgang");
		FormularConfigDO brief = mconf.getFormularConfig("Brief");
		assertEquals(1, db.setVorgang(vorgang, brief, pdf("BEZ", "V1"), pdf("TEXT", "Hallo"), null, wahl));
		// The first call inserts and the second, with a where clause, updates the same Vorgang;
		// both return 1.
		assertEquals(1, db.setVorgang(vorgang, brief, pdf("BEZ", "V1"), pdf("TEXT", "Neu"), "ID = 1", wahl));
		int sachbearbeiter = db.set(mconf.getFormularConfig("StammdatenSachbearbeiter"), pdf("NAME", "Meier"), null, wahl);
		// The Vorgang is found by its name, and the Sachbearbeiter ID is passed as text.
		PDFDO data = db.getPdfData(wahl, "V1", brief, mconf, "" + sachbearbeiter);
		assertEquals("Neu", data.getFormValue("TEXT"));
		assertEquals("Meier", data.getFormValue("SACHBEARBEITER_NAME"));

		bewerber(1, "A", "X", "1");
		bewerber(2, "A", "X", "1");
		// Address IDs 1 and 2 give two Brief rows, each with ADRART 3.
		assertEquals(2, db.setSerienVorgang(vorgang, brief, bewerber, pdf("BEZ", "S1"), pdf("TEXT", "Serie"), new Vector(Arrays.asList(1, 2)), null, wahl, 3));
		Vector rows = db.getWahldaten(brief, wahl, "VORGANG = 'S1'", "ADRESSE", mconf);
		assertEquals("[B1, B2]", column(rows, "NAME"));
		assertEquals("[1, 2]", column(rows, "ADRESSE"));
		assertEquals("[3, 3]", column(rows, "ADRART"));
		assertEquals("[Serie, Serie]", column(rows, "TEXT"));

		// a failing formular row leaves the Vorgang out too
		try {
			// ADRESSE holds numbers, so this text makes the formular row fail.
			db.setVorgang(vorgang, brief, pdf("BEZ", "V2"), pdf("ADRESSE", "keine Zahl"), null, wahl);
			fail();
		} catch(RemoteException e) {
		}
		assertEquals("[V1, S1]", column(db.getWahldaten(vorgang, wahl, null, "ID", mconf), "BEZ"));
		assertEquals(0, db.getWahldaten(brief, wahl, "VORGANG = 'V2'", null, mconf).size());
	}

	@Test
	public void renameTeilort() throws Exception {
		db.set(mconf.getFormularConfig("Teilort"), pdf("NAME", "Alt"), null, wahl);
		bewerber(1, "Alt", "X", "1");
		bewerber(2, "Anders", "X", "1");
		// The where clause picks the Teilort row; only the Bewerber whose Teilort is Alt changes.
		db.renameTeilort(pdf("NAME", "Neu"), pdf("NAME", "Alt"), mconf, wahl, "ID = 1");
		assertEquals("[Neu]", column(db.getWahldaten(mconf.getFormularConfig("Teilort"), wahl, null, null, mconf), "NAME"));
		assertEquals("[Neu, Anders]", bewerberColumn("TEILORT"));
	}
}
