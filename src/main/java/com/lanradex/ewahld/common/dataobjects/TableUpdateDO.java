/*
 * Collects the fields to add per table and creates a table's field map on its first addField.
 * LinkedHashMap keeps the order fields were added, which becomes the order of the ALTER TABLE
 * statements.
 */
package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * Neue Felder bestehender Tabellen: Tabellenname -> (Feldname -> SQL-Typ).
 */
public class TableUpdateDO implements Serializable {
	private Hashtable tables = new Hashtable();

	public void addField(String tableName, String fieldName, String type) {
		LinkedHashMap fields = (LinkedHashMap)tables.get(tableName);
		if(fields == null) {
			fields = new LinkedHashMap();
			tables.put(tableName, fields);
		}
		fields.put(fieldName, type);
	}

	public Hashtable getTables() {
		return tables;
	}
}
