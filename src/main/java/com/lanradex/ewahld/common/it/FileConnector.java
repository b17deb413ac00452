/*
 * Handles file system work for the server: reading and writing whole files as bytes, copying,
 * renaming and listing them, packing files into a zip and unpacking one, and storing table rows as
 * semicolon-separated text. Every write first creates missing parent directories. Unzipping puts
 * .xml entries directly into the target directory and every other entry into a subdirectory named
 * after wahlName. The text format depends on the field order of the table configuration, so get
 * and set must use the same config.
 */
package com.lanradex.ewahld.common.it;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Dateizugriff des Servers; alle Pfade sind volle Dateinamen.
 */
public class FileConnector {

	public static void writeBinFile(byte[] source, String dest) throws Exception {
		File file = new File(dest);
		// A bare file name has no parent, so the check avoids a NullPointerException; mkdirs does
		// nothing when the directories exist, and an existing file is overwritten.
		if(file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(source);
		} finally {
			out.close();
		}
	}

	public static byte[] readBinFile(String src) throws Exception {
		return Files.readAllBytes(new File(src).toPath());
	}

	public static void copy(String src, String dest) throws Exception {
		writeBinFile(readBinFile(src), dest);
	}

	public static void createDir(String dirName) {
		new File(dirName).mkdirs();
	}

	public static String[] readFileList(String dirName) {
		String[] fileList = new File(dirName).list();
		// File.list returns null when the directory is missing or unreadable; the empty array lets
		// callers loop without a check.
		return fileList == null ? new String[0] : fileList;
	}

	public static void fileCopy(String inDir, String inFile, String outDir, String outFile) throws Exception {
		copy(new File(inDir, inFile).getPath(), new File(outDir, outFile).getPath());
	}

	public static void fileRename(String inDir, String inFile, String outDir, String outFile) throws Exception {
		new File(outDir).mkdirs();
		// renameTo reports failure only by returning false, for example when the source is missing
		// or the target is on another file system, so that is turned into an exception.
		if(!new File(inDir, inFile).renameTo(new File(outDir, outFile)))
			throw new Exception("Die Datei " + inFile + " konnte nicht umbenannt werden");
	}

	public static void fileDelete(String fileName) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(fileName).delete();
	}

	/***** A R C H I V E ***********************************************************/

	private static boolean isXML(ZipEntry entry) {
		return entry.getName().toLowerCase().endsWith(".xml");
	}

	/** Speichert den Eintrag: .xml nach targetDir, alle anderen nach targetDir + wahlName + "/". */
	public static String saveEntry(ZipFile zf, String targetDir, ZipEntry entry, String wahlName) throws Exception {
		// Only the last path element is kept, so entries in zip subfolders are flattened, and two
		// entries with the same file name overwrite each other.
		String name = new File(entry.getName()).getName();
		InputStream in = zf.getInputStream(entry);
		try {
			// Example: targetDir /data/wahlen/ and wahlName W3 put a.xml at /data/wahlen/a.xml and
			// b.pdf at /data/wahlen/W3/b.pdf; targetDir needs a trailing separator because plain
			// concatenation is used.
			writeBinFile(in.readAllBytes(), (isXML(entry) ? targetDir : targetDir + wahlName + "/") + name);
		} finally {
			in.close();
		}
		return name;
	}

	/** Entpackt alle Eintraege und liefert den Namen der .xml-Datei. */
	public static String unzip(String sourceFile, String target, String wahlName) throws Exception {
		return unzip(sourceFile, target, wahlName, false);
	}

	/** Entpackt nur die .xml-Datei und liefert ihren Namen. */
	public static String unzipXML(String sourceFile, String target, String wahlName) throws Exception {
		return unzip(sourceFile, target, wahlName, true);
	}

	private static String unzip(String sourceFile, String target, String wahlName, boolean onlyXML) throws Exception {
		ZipFile zf = new ZipFile(sourceFile);
		try {
			String xmlFileName = null;
			Enumeration entries = zf.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				// Directory entries are skipped because saveEntry creates the parent directories
				// itself.
				if(entry.isDirectory() || (onlyXML && !isXML(entry)))
					continue;
				String name = saveEntry(zf, target, entry, wahlName);
				// When the archive holds several .xml files, the name of the last one read is
				// returned; with none the result is null.
				if(isXML(entry))
					xmlFileName = name;
			}
			return xmlFileName;
		} finally {
			zf.close();
		}
	}

	public static void zip(Vector fileNames, String wahlName, String zipFileName) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
		try {
			for(int i = 0; i < fileNames.size(); i++) {
				String fileName = (String)fileNames.get(i);
				// Entries get only the file name without its path, so two files with the same name
				// in different folders make ZipOutputStream throw a duplicate-entry ZipException.
				out.putNextEntry(new ZipEntry(new File(fileName).getName()));
				out.write(readBinFile(fileName));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/***** D A T E N S A E T Z E ***************************************************/

	/** Liest Datensaetze: eine Zeile je Satz, die Felder der Tabelle in ihrer Reihenfolge, getrennt durch ';'. */
	public static Vector get(FormularConfigDO fconf, String fileName) throws Exception {
		Vector pdfDOs = new Vector();
		List lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
		for(int i = 0; i < lines.size(); i++) {
			// The limit -1 keeps trailing empty values, so a;; gives three values and the fields
			// stay aligned. Empty values are left out of the PDFDO, and values beyond the field
			// count are ignored, as are fields that have no value left on the line.
			String[] values = ((String)lines.get(i)).split(";", -1);
			PDFDO pdfDO = new PDFDO();
			Iterator fields = fconf.getTableConfig().getFields().keySet().iterator();
			for(int j = 0; fields.hasNext() && j < values.length; j++) {
				String field = (String)fields.next();
				if(values[j].length() > 0)
					pdfDO.setFormValue(field, values[j]);
			}
			pdfDOs.add(pdfDO);
		}
		return pdfDOs;
	}

	public static boolean set(Vector pdfDOs, FormularConfigDO fconf, String fileName) throws Exception {
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < pdfDOs.size(); i++) {
			PDFDO pdfDO = (PDFDO)pdfDOs.get(i);
			Iterator fields = fconf.getTableConfig().getFields().keySet().iterator();
			while(fields.hasNext()) {
				String value = pdfDO.getFormValue((String)fields.next());
				// Every field is written, an unset one as an empty string, so each line has one
				// separator fewer than there are fields and get maps the values back to the same
				// fields. Example: fields NAME and ORT with only ORT set to Bonn give ;Bonn and a
				// newline.
				text.append(value != null ? value : "").append(fields.hasNext() ? ";" : "\n");
			}
		}
		writeBinFile(text.toString().getBytes(StandardCharsets.UTF_8), fileName);
		return true;
	}
}
