/*
 * Holds a module's name plus two maps: tables keyed by table name and formulars keyed by formular
 * name. The getters hand out the live Hashtables, so whoever fills the configuration adds to them
 * directly.
 */
package com.lanradex.ewahld.common.dataobjects;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Modulkonfiguration: Name, Tabellen und Formulare einer .data-Datei.
 */
public class ModulConfigDO implements Serializable {
	private String name;
	private Hashtable tableConfigs = new Hashtable();
	private Hashtable formularConfigs = new Hashtable();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Hashtable getTableConfigs() {
		return tableConfigs;
	}

	public FormularConfigDO getFormularConfig(String name) {
		return (FormularConfigDO)formularConfigs.get(name);
	}

	public Hashtable getFormularConfigs() {
		return formularConfigs;
	}
}
