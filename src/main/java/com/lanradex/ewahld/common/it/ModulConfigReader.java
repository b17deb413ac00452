/*
 * Reads a module configuration XML file into a ModulConfigDO. The root element's name attribute
 * becomes the module name, each table element becomes a TableConfigDO keyed by its name with field
 * names mapped to field types, and each formular element becomes a FormularConfigDO tied to the
 * table its table attribute names. Tables are read before formulars so that this lookup can find
 * them. getByWahlBez only builds the path from the Wahlen directory and the Wahl name and
 * delegates.
 */
package com.lanradex.ewahld.common.it;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Liest eine Modulkonfiguration (.data, XML) in ein ModulConfigDO.
 * Das Flag scrambled wird durchgereicht und hat keine Wirkung: die Dateien sind einfaches XML.
 */
public class ModulConfigReader {

	public static ModulConfigDO getByWahlBez(String wahlBez, ModulConfigDO mconf, boolean scrambled) throws Exception {
		return getByFileName(Const.getWahlenDir() + wahlBez + ".data", mconf, scrambled);
	}

	public static ModulConfigDO getByFileName(String fileName, ModulConfigDO mconf, boolean scrambled) throws Exception {
		// A given mconf is extended rather than replaced: entries are put into its existing maps,
		// and an entry with the same name overwrites the old one; null starts an empty
		// configuration.
		if(mconf == null)
			mconf = new ModulConfigDO();

		Element modul = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
		mconf.setName(modul.getAttribute("name"));

		// getElementsByTagName matches all descendants, not only direct children, so nested table
		// or field elements are picked up as well.
		NodeList tables = modul.getElementsByTagName("table");
		for(int i = 0; i < tables.getLength(); i++) {
			Element table = (Element)tables.item(i);
			TableConfigDO tconf = new TableConfigDO(table.getAttribute("name"));
			NodeList fields = table.getElementsByTagName("field");
			for(int j = 0; j < fields.getLength(); j++) {
				Element field = (Element)fields.item(j);
				tconf.getFields().put(field.getAttribute("name"), field.getAttribute("type"));
			}
			mconf.getTableConfigs().put(tconf.getTableName(), tconf);
		}

		NodeList formulare = modul.getElementsByTagName("formular");
		for(int i = 0; i < formulare.getLength(); i++) {
			Element formular = (Element)formulare.item(i);
			// The table is looked up among everything mconf holds, including tables it had before
			// this call; a formular naming no known table gets a null table config, because
			// Hashtable.get returns null for a missing key.
			TableConfigDO tconf = (TableConfigDO)mconf.getTableConfigs().get(formular.getAttribute("table"));
			mconf.getFormularConfigs().put(formular.getAttribute("name"), new FormularConfigDO(formular.getAttribute("name"), formular.getAttribute("pdf"), tconf));
		}
		return mconf;
	}
}
