/*
 * Loads two module configuration files through ModulConfigReader and compares them. It checks
 * whether a file's module name equals a given name, finds the fields an update adds to tables both
 * versions share, and finds the formulars that exist only in the new version. The results are a
 * TableUpdateDO and a map from table name to TableConfigDO. These match what
 * DBConnector.updateTables and DBConnector.createTables take.
 */
package com.lanradex.ewahld.common.bt;

import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;
import com.lanradex.ewahld.common.dataobjects.TableUpdateDO;
import com.lanradex.ewahld.common.it.ModulConfigReader;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Vergleicht die Modulkonfiguration einer installierten Wahl mit der eines Updates.
 */
public class WahlUpdateService {

	public static boolean isSameWahlVersion(String dataFile, String wahlName) throws Exception {
		return ModulConfigReader.getByFileName(dataFile, null, true).getName().equals(wahlName);
	}

	/** Je Tabelle, die beide haben, die Felder, die die neue Datei hat und die alte nicht. */
	public static TableUpdateDO findFieldChanges(String oldFile, String newFile) throws Exception {
		Hashtable oldTables = ModulConfigReader.getByFileName(oldFile, null, true).getTableConfigs();
		Hashtable newTables = ModulConfigReader.getByFileName(newFile, null, true).getTableConfigs();
		TableUpdateDO tuDO = new TableUpdateDO();
		Iterator it = newTables.values().iterator();
		while(it.hasNext()) {
			TableConfigDO newTable = (TableConfigDO)it.next();
			// Tables are matched by name, and tables that exist only in the new file are skipped
			// here; fields dropped in the new file are never reported, since only the new table's
			// fields are walked.
			TableConfigDO oldTable = (TableConfigDO)oldTables.get(newTable.getTableName());
			if(oldTable == null)
				continue;
			Iterator fields = newTable.getFields().entrySet().iterator();
			while(fields.hasNext()) {
				Map.Entry field = (Map.Entry)fields.next();
				// Only the field name is compared, so a changed SQL type of an existing field is
				// not reported. Example: old fields NAME and ORT against new fields NAME, ORT and
				// PLZ VARCHAR(5) yields PLZ -> VARCHAR(5).
				if(!oldTable.getFields().containsKey(field.getKey()))
					tuDO.addField(newTable.getTableName(), (String)field.getKey(), (String)field.getValue());
			}
		}
		return tuDO;
	}

	/** Tabellen der Formulare, die die neue Datei hat und die alte nicht: Name -> TableConfigDO. */
	public static Hashtable findNewFormulare(String oldFile, String newFile) throws Exception {
		ModulConfigDO oldConf = ModulConfigReader.getByFileName(oldFile, null, true);
		ModulConfigDO newConf = ModulConfigReader.getByFileName(newFile, null, true);
		Hashtable newTables = new Hashtable();
		Iterator it = newConf.getFormularConfigs().values().iterator();
		while(it.hasNext()) {
			FormularConfigDO fconf = (FormularConfigDO)it.next();
			// A formular counts as new when its name is missing from the old configuration; the
			// result is keyed by table name, so two new formulars on the same table yield one
			// entry.
			if(oldConf.getFormularConfig(fconf.getName()) == null)
				newTables.put(fconf.getTableConfig().getTableName(), fconf.getTableConfig());
		}
		return newTables;
	}
}
