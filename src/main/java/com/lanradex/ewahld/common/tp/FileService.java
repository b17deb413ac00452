/*
 * Remote interface for file work on the server: copying, renaming, deleting and listing files and
 * directories, reading and writing whole files as bytes, packing files into a Wahl archive and
 * unpacking it, and storing records of a formular as lines of a text file. FileServiceTest fixes
 * the layouts that unzip and set produce.
 */
package com.lanradex.ewahld.common.tp;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public interface FileService extends Remote {
	public void copy(String src, String dest) throws RemoteException;

	public void createDir(String dirName) throws RemoteException;

	public void fileCopy(String inDir, String inFile, String outDir, String outFile) throws RemoteException;

	public void fileDelete(String fileName) throws RemoteException;

	public void fileRename(String inDir, String inFile, String outDir, String outFile) throws RemoteException;

	/**
	 * Reads the file written by set back into records; FileServiceTest expects empty fields to
	 * come back as null.
	 */
	public Vector get(FormularConfigDO fconf, String filename) throws RemoteException;

	public byte[] readBinFile(String src) throws RemoteException;

	public String[] readFileList(String dirName) throws RemoteException;

	public String saveEntry(ZipFile zf, String entryPath, ZipEntry entry, String wahlName) throws RemoteException;

	/**
	 * Writes one line per record, fields in table order and separated by semicolons, with an empty
	 * text for each missing value.
	 */
	public boolean set(Vector pdfDOs, FormularConfigDO fconf, String filename) throws RemoteException;

	/**
	 * Returns the XML file's name, which it places directly in target; the other entries go into a
	 * subdirectory named wahlName.
	 */
	public String unzip(String sourceFile, String target, String wahlName) throws RemoteException;

	public String unzipXML(String sourceFile, String target, String wahlName) throws RemoteException;

	public void writeBinFile(byte[] source, String dest) throws RemoteException;

	public void zip(Vector fileNames, String wahlName, String zipFileName) throws RemoteException;
}
