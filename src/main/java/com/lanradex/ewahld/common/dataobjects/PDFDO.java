/*
 * Maps field or column names to string values. Hashtable rejects null values, so an unset field is
 * absent rather than stored as null, and getFormValues exposes the live map.
 */
package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Werte eines Formulars bzw. eines Datensatzes, nach Feldnamen.
 */
public class PDFDO implements Serializable {
	private Hashtable formValues = new Hashtable();

	public String getFormValue(String name) {
		return (String)formValues.get(name);
	}

	public void setFormValue(String name, String value) {
		formValues.put(name, value);
	}

	public Hashtable getFormValues() {
		return formValues;
	}
}
