/*
 * Builds the config, log, temp and wahlen directory paths by appending a fixed subfolder to
 * DATA_PATH. DATA_PATH is read on every call, so it has to be set first; left unset, the paths
 * start with the text null.
 */
package com.lanradex.ewahld.common;

public class Const {
	/**Daten-Verzeichnis, erster Parameter des Starts*/
	public static String DATA_PATH;

	public static String getConfigDir() {
		return DATA_PATH + "/config/";
	}

	public static String getLogDir() {
		return DATA_PATH + "/log/";
	}

	public static String getTempDir() {
		return DATA_PATH + "/temp/";
	}

	public static String getWahlenDir() {
		return DATA_PATH + "/wahlen/";
	}
}
