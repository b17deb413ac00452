/*
 * Ties a formular's name and PDF file name to the TableConfigDO of its table, all set only in the
 * constructor; DBConnector derives table names and columns from that table config.
 */
package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;

/**
 * Formular einer Modulkonfiguration: Name, PDF-Datei und Tabelle.
 */
public class FormularConfigDO implements Serializable {
	private String name;
	private String pdfFileName;
	private TableConfigDO tableConfig;

	public FormularConfigDO(String name, String pdfFileName, TableConfigDO tableConfig) {
		this.name = name;
		this.pdfFileName = pdfFileName;
		this.tableConfig = tableConfig;
	}

	public String getName() {
		return name;
	}

	public String getPdfFileName() {
		return pdfFileName;
	}

	public TableConfigDO getTableConfig() {
		return tableConfig;
	}
}
