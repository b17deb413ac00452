/*
 * Integration tests for FileService against a server started and logged in through ServiceStarter,
 * with all files kept under the files directory of the test data directory. The tests cover file
 * management, packing and unpacking a Wahl archive, and writing and reading formular records as
 * text. The list helper sorts names so that asserts do not depend on the order the server lists
 * them in. pdf and column are borrowed from DBServiceTest.
 */
package com.lanradex.ewahld.server;

import static org.junit.Assert.*;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.tp.FileService;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileServiceTest {
	private static FileService fs;
	private static String dir;

	@BeforeClass
	public static void start() throws Exception {
		fs = ServiceStarter.login(ServiceStarter.start("FileServiceTest", 1099, false)).getFileService();
		dir = ServiceStarter.dataDir + "/files/";
	}

	private static String list(String dirName) throws Exception {
		String[] names = fs.readFileList(dirName);
		Arrays.sort(names);
		return Arrays.asList(names).toString();
	}

	@Test
	public void fileManagement() throws Exception {
		String base = dir + "verwaltung/";
		fs.writeBinFile("Inhalt".getBytes(), base + "a.txt");
		fs.copy(base + "a.txt", base + "b.txt");
		// The test relies on fileRename creating sub, because nothing creates it beforehand; the
		// target directory is given without a trailing slash.
		fs.fileRename(base, "b.txt", base + "sub", "c.txt");
		fs.fileCopy(base, "a.txt", base + "sub", "d.txt");
		fs.createDir(base + "leer");
		// The content survives both the copy and the move.
		assertEquals("Inhalt", new String(fs.readBinFile(base + "sub/c.txt")));
		assertEquals("[c.txt, d.txt]", list(base + "sub"));
		fs.fileDelete(base + "a.txt");
		// a.txt is deleted and b.txt was moved away, so only the two directories remain, the empty
		// one included.
		assertEquals("[leer, sub]", list(base));
	}

	@Test
	public void zipAndUnzip() throws Exception {
		String base = dir + "archiv/";
		fs.writeBinFile("<modul/>".getBytes(), base + "Testwahl.xml");
		fs.writeBinFile("%PDF".getBytes(), base + "Brief.pdf");
		fs.zip(new Vector(Arrays.asList(base + "Testwahl.xml", base + "Brief.pdf")), "W5", base + "W5.wahl");

		// The XML stays at the top of the target, while Brief.pdf lands under the subdirectory W5.
		assertEquals("Testwahl.xml", fs.unzip(base + "W5.wahl", base + "alle/", "W5"));
		assertEquals("[Testwahl.xml, W5]", list(base + "alle"));
		assertEquals("%PDF", new String(fs.readBinFile(base + "alle/W5/Brief.pdf")));

		// unzipXML extracts only the XML, so xml holds no W5 directory.
		assertEquals("Testwahl.xml", fs.unzipXML(base + "W5.wahl", base + "xml/", "W5"));
		assertEquals("[Testwahl.xml]", list(base + "xml"));
	}

	@Test
	public void recordFiles() throws Exception {
		FormularConfigDO brief = ServiceStarter.testConfig().getFormularConfig("Brief");
		Vector records = new Vector(Arrays.asList(DBServiceTest.pdf("ID", "1", "VORGANG", "V1", "NAME", "A"), DBServiceTest.pdf("ID", "2", "TEXT", "Hallo")));
		assertTrue(fs.set(records, brief, dir + "brief.txt"));
		// The columns run ID;VORGANG;ADRESSE;ADRART;NAME;TEXT, with empty text for missing values
		// and a newline after each record.
		assertEquals("1;V1;;;A;\n2;;;;;Hallo\n", new String(fs.readBinFile(dir + "brief.txt")));

		Vector read = fs.get(brief, dir + "brief.txt");
		// Empty columns come back as null, not as empty text.
		assertEquals("[V1, null]", DBServiceTest.column(read, "VORGANG"));
		assertEquals("[A, null]", DBServiceTest.column(read, "NAME"));
		assertEquals("[null, Hallo]", DBServiceTest.column(read, "TEXT"));
		assertEquals("[1, 2]", DBServiceTest.column(read, "ID"));
	}
}
