package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Nachricht des Servers an die Clients (Typ 1: neuer Vorgang, 2: Vorgang entfernt, 3: Formular frei).
 */
public class DataObject implements Serializable {
	private int type;
	private Hashtable values = new Hashtable();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue(String key) {
		return (String)values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}
}
