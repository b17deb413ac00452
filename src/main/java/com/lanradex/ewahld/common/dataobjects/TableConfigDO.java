package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Tabelle einer Modulkonfiguration: Name und Felder (Feldname -> SQL-Typ, in der Reihenfolge der Datei).
 */
public class TableConfigDO implements Serializable {
	private String tableName;
	private LinkedHashMap fields = new LinkedHashMap();

	public TableConfigDO(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public LinkedHashMap getFields() {
		return fields;
	}
}
