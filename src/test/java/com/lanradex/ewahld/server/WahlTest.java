/*
 * Integration tests for managing Wahlen on a server started without its window on port 1099:
 * installing a .wahl archive, updating it with a changed schema, copying it with its data,
 * refusing path components in file and Wahl names, and the socket notices the server sends about
 * forms and Vorgänge. wahlFile builds the archives in memory from the XML of Testwahl.data, and
 * install looks up the KURZBEZ the server assigned through the StammdatenWahlen form. All tests
 * share one server and database, so those that change a Wahl install their own under a distinct
 * name.
 */
package com.lanradex.ewahld.server;

import static org.junit.Assert.*;

import com.lanradex.ewahld.common.dataobjects.DataObject;
import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.tp.CommonService;
import com.lanradex.ewahld.common.tp.DBService;
import com.lanradex.ewahld.common.tp.SecureServices;
import com.lanradex.ewahld.server.bt.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class WahlTest {
	private static SecureServices services;
	private static CommonService common;
	private static DBService db;
	private static ModulConfigDO mconf;
	private static String xml;

	@BeforeClass
	public static void start() throws Exception {
		services = ServiceStarter.login(ServiceStarter.start("WahlTest", 1099, false));
		common = services.getCommonService();
		db = services.getDbService();
		mconf = ServiceStarter.testConfig();
		// The raw config text serves as the archive's .xml entry and as the source for the string
		// replacements in updateWahl.
		xml = new String(Files.readAllBytes(Paths.get(ServiceStarter.TEST_CONFIG)));
	}

	/** A .wahl: the module config as .xml and one PDF form. */
	private static byte[] wahlFile(String config, String pdf) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("Testwahl.xml"));
		zip.write(config.getBytes());
		zip.putNextEntry(new ZipEntry("Brief.pdf"));
		zip.write(pdf.getBytes());
		// Closing the stream writes the archive's central directory; the bytes are only a complete
		// zip after this call.
		zip.close();
		return bytes.toByteArray();
	}

	/** Installs the test Wahl under name and returns its KURZBEZ. */
	private static String install(String name) throws Exception {
		// The form's content is "%PDF " plus the name, so readPDF can later show which install's
		// form was stored; the KURZBEZ is taken from the first Stammdaten row with that NAME.
		common.installWahl(wahlFile(xml, "%PDF " + name), DBServiceTest.pdf("NAME", name));
		return (String)db.getStammdaten(mconf.getFormularConfig("StammdatenWahlen"), "NAME = '" + name + "'", null, mconf).get(0).getFormValue("KURZBEZ");
	}

	private static String dataFiles() {
		// Only .data files are listed and they are sorted, so two snapshots compare equal whatever
		// order the directory returns.
		String[] names = new File(ServiceStarter.dataDir + "/wahlen").list((dir, name) -> name.endsWith(".data"));
		Arrays.sort(names);
		return Arrays.asList(names).toString();
	}

	@Test
	public void installWahl() throws Exception {
		String wahl = install("Installiert");
		// The KURZBEZ is "W" followed by a number: W3 gives n = 3, and the next install is
		// expected to get W4.
		int n = Integer.parseInt(wahl.substring(1));
		assertTrue(new File(ServiceStarter.dataDir + "/wahlen/" + wahl + ".data").exists());
		assertEquals("%PDF Installiert", new String(common.readPDF("Brief.pdf", wahl)));
		assertEquals(0, db.getWahldaten(mconf.getFormularConfig("Bewerber"), wahl, null, null, mconf).size());
		assertEquals("W" + (n + 1), install("Danach"));

		// a broken config is retried, then reported, and leaves no .data behind
		String before = dataFiles();
		try {
			// Truncated XML makes the config unreadable, so the install must fail with a
			// RemoteException and the file listing must stay as before.
			common.installWahl(wahlFile("<modul", "%PDF"), DBServiceTest.pdf("NAME", "Kaputt"));
			fail();
		} catch(RemoteException e) {
		}
		assertEquals(before, dataFiles());
	}

	@Test
	public void updateWahl() throws Exception {
		String wahl = install("Update");
		FormularConfigDO bewerber = mconf.getFormularConfig("Bewerber");
		db.set(bewerber, DBServiceTest.pdf("NAME", "Bleibt"), null, wahl);
		// The new config adds a NOTIZ column after WAHLBEZIRK to the Bewerber table and inserts a
		// table NEU with a form Neu ahead of Brief.
		String newXml = xml.replace("<field name=\"WAHLBEZIRK\" type=\"VARCHAR(50)\"/>", "<field name=\"WAHLBEZIRK\" type=\"VARCHAR(50)\"/><field name=\"NOTIZ\" type=\"VARCHAR(20)\"/>")
				.replace("<formular name=\"Brief\"", "<table name=\"NEU\"><field name=\"ID\" type=\"INTEGER\"/></table><formular name=\"Neu\" pdf=\"\" table=\"NEU\"/><formular name=\"Brief\"");

		// another modul name: refused, nothing changed
		assertFalse(common.updateWahl(wahlFile(newXml.replace("name=\"Testwahl\"", "name=\"Andere\""), "%PDF neu"), wahl, "Testwahl"));
		assertEquals("%PDF Update", new String(common.readPDF("Brief.pdf", wahl)));

		assertTrue(common.updateWahl(wahlFile(newXml, "%PDF neu"), wahl, "Testwahl"));
		assertEquals("%PDF neu", new String(common.readPDF("Brief.pdf", wahl)));
		// The config is read back from the server, because mconf knows neither the NOTIZ column
		// nor the form Neu.
		ModulConfigDO updated = services.getModulConfigReaderService().get(wahl, null, true);
		db.set(updated.getFormularConfig("Bewerber"), DBServiceTest.pdf("NOTIZ", "neu"), "NAME = 'Bleibt'", wahl);
		// The row written before the update survives and carries the value set in the new column.
		assertEquals("[neu]", DBServiceTest.column(db.getWahldaten(bewerber, wahl, "NAME = 'Bleibt'", null, mconf), "NOTIZ"));
		// The table added by the update exists and starts empty.
		assertEquals(0, db.getWahldaten(updated.getFormularConfig("Neu"), wahl, null, null, mconf).size());
	}

	@Test
	public void copyWahl() throws Exception {
		String wahl = install("Original");
		FormularConfigDO bewerber = mconf.getFormularConfig("Bewerber");
		db.set(bewerber, DBServiceTest.pdf("NAME", "Kopiert"), null, wahl);

		// The copy gets its own KURZBEZ, W plus its new ID, its own .data file, the original's
		// form and the original's Bewerber rows.
		assertTrue(common.copyWahl(DBServiceTest.pdf("NAME", "Kopie"), wahl));
		PDFDO copy = (PDFDO)db.getStammdaten(mconf.getFormularConfig("StammdatenWahlen"), "NAME = 'Kopie'", null, mconf).get(0);
		String copyBez = copy.getFormValue("KURZBEZ");
		assertEquals("W" + copy.getFormValue("ID"), copyBez);
		assertTrue(new File(ServiceStarter.dataDir + "/wahlen/" + copyBez + ".data").exists());
		assertEquals("%PDF Original", new String(common.readPDF("Brief.pdf", copyBez)));
		assertEquals("[Kopiert]", DBServiceTest.column(db.getWahldaten(bewerber, copyBez, null, null, mconf), "NAME"));
	}

	@Test
	public void pathsAreRefused() throws Exception {
		String wahl = install("Pfade");
		// The two cases put the path step in the file name and in the Wahl name; both calls must
		// end in a RemoteException.
		for(String[] call : new String[][] {{"../config/einstellungen.properties", wahl}, {"einstellungen.properties", "../config"}}) {
			try {
				common.readPDF(call[0], call[1]);
				fail(call[0]);
			} catch(RemoteException e) {
			}
		}
		try {
			common.updateWahl(wahlFile(xml, "%PDF"), "../" + wahl, "Testwahl");
			fail();
		} catch(RemoteException e) {
			// For updateWahl the refusal must carry an IllegalArgumentException somewhere in its
			// cause chain.
			assertNotNull(ServiceStarter.cause(e, IllegalArgumentException.class));
		}
	}

	/**
	 * Accepts one connection, reads a single serialized DataObject and closes the socket; the
	 * accept waits no longer than the listener's timeout.
	 */
	private static DataObject receive(ServerSocket listener) throws Exception {
		Socket socket = listener.accept();
		try {
			return (DataObject)new ObjectInputStream(socket.getInputStream()).readObject();
		} finally {
			socket.close();
		}
	}

	/**
	 * The timeout is lowered to 300 ms so that a SocketTimeoutException proves nothing arrived;
	 * the previous timeout is restored even when receive succeeds and fail() throws.
	 */
	private static void assertNothingFor(ServerSocket listener) throws Exception {
		int timeout = listener.getSoTimeout();
		listener.setSoTimeout(300);
		try {
			receive(listener);
			fail();
		} catch(SocketTimeoutException e) {
		} finally {
			listener.setSoTimeout(timeout);
		}
	}

	@Test
	public void sessionsAndNotices() throws Exception {
		ServerSocket self = new ServerSocket(1234, 5, InetAddress.getByName("127.0.0.1"));
		ServerSocket other = new ServerSocket(1234, 5, InetAddress.getByName("127.0.0.2"));
		try {
			self.setSoTimeout(5000);
			other.setSoTimeout(5000);
			assertTrue(common.login("Meier", 30));
			common.openWahl("W1");
			db.getMaxIdCon(mconf.getFormularConfig("StammdatenWahlen"), null);
			Server.getInstance().setClient("127.0.0.2");

			// openFormular returns whoever holds the form: Meier opens Brief, so Schulz's attempt
			// also returns Meier.
			assertEquals("Meier", common.openFormular("W1", "Brief", "Meier"));
			assertEquals("Meier", common.openFormular("W1", "Brief", "Schulz"));
			common.requestFormularFreeMessage("W1", "Brief", "Schulz");
			// the same form closed in another Wahl is no notice
			common.closeFormular("W2", "Brief");
			assertNothingFor(self);
			common.closeFormular("W1", "Brief");
			DataObject free = receive(self);
			// The notice that the form is free has type 3 and names the form; afterwards Schulz
			// gets Brief.
			assertEquals(3, free.getType());
			assertEquals("Brief", free.getValue("formular"));
			assertEquals("Schulz", common.openFormular("W1", "Brief", "Schulz"));

			// Creating Vorgang V1 sends other a notice of type 1 with the Vorgang, the form and
			// the serial flag as text; removing it sends type 2.
			common.newVorgang("W1", "Brief", "V1", true);
			DataObject created = receive(other);
			assertEquals(1, created.getType());
			assertEquals("V1", created.getValue("vorgang"));
			assertEquals("Brief", created.getValue("formular"));
			assertEquals("true", created.getValue("isSerienFormular"));
			common.removeVorgang("W1", "Brief", "V1", false);
			assertEquals(2, receive(other).getType());
			// never to the sender
			assertNothingFor(self);
			common.closeClient("Meier");
		} finally {
			self.close();
			other.close();
		}
	}
}
