/*
 * Runs the SQL for the election tables over JDBC, reading the connection settings from
 * einstellungen.properties in the config directory on every connect. Table names come from a
 * TableConfigDO plus the election prefix. SQL text is built from the configured field names, while
 * values are bound as parameters. Most public methods open and close their own connection. execute
 * and query take an optional shared Connection, so inTransaction can run several statements on one
 * connection and commit or roll them back together. Rows come back as PDFDO objects keyed by
 * column label.
 */
package com.lanradex.ewahld.common.it;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.common.dataobjects.FormularConfigDO;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.dataobjects.PDFDO;
import com.lanradex.ewahld.common.dataobjects.TableConfigDO;
import com.lanradex.ewahld.common.dataobjects.TableUpdateDO;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Zugriff auf die Firebird-Datenbank. Stammdaten-Tabellen sind global, alle anderen Tabellen
 * einer Wahl tragen deren Kuerzel als Praefix (W3_BEWERBER).
 */
public class DBConnector {
	private static Logger log = Logger.getLogger(DBConnector.class);

	/**
	 * Unit of work for inTransaction; its int return value is passed back as the transaction's
	 * result.
	 */
	private interface Work {
		int run(Connection con) throws Exception;
	}

	public static Connection getDbConnection() throws Exception {
		Properties properties = new Properties();
		// The file is loaded again for every connection, so edits to it take effect on the next
		// call.
		FileInputStream fin = new FileInputStream(Const.getConfigDir() + "einstellungen.properties");
		try {
			properties.load(fin);
		} finally {
			fin.close();
		}
		// The keys DBUrl, DBUser and DBPassword are expected; a missing key is passed on as null.
		return DriverManager.getConnection(properties.getProperty("DBUrl"), properties.getProperty("DBUser"), properties.getProperty("DBPassword"));
	}

	private static boolean isStammdaten(TableConfigDO tconf) {
		// Any table whose name starts with STAMMDATEN is global: it gets no election prefix and is
		// never created, dropped or copied per election.
		return tconf.getTableName().startsWith("STAMMDATEN");
	}

	static String getTableName(TableConfigDO tconf, String wahlBez) {
		// Example: table BEWERBER with wahlBez W3 becomes W3_BEWERBER. A null or empty wahlBez, or
		// a STAMMDATEN table, keeps the plain name, which is how DBReader.getStammdaten reaches
		// the global tables.
		if(wahlBez == null || wahlBez.length() == 0 || isStammdaten(tconf))
			return tconf.getTableName();
		return wahlBez + "_" + tconf.getTableName();
	}

	static String getTableName(FormularConfigDO fconf, String wahlBez) {
		return getTableName(fconf.getTableConfig(), wahlBez);
	}

	static String where(String where) {
		// A null or blank condition yields no WHERE clause at all, so every row is affected; any
		// other text is inserted verbatim.
		return where == null || where.trim().length() == 0 ? "" : " WHERE " + where;
	}

	/** Fuehrt die Arbeit in einer Transaktion aus; bei einem Fehler wird alles zurueckgerollt. */
	private static int inTransaction(Work work) throws Exception {
		Connection con = getDbConnection();
		try {
			// Auto-commit is turned off so all statements of the work form one unit; any exception
			// rolls back and is rethrown unchanged, and the connection is closed in every case.
			con.setAutoCommit(false);
			int result = work.run(con);
			con.commit();
			return result;
		} catch(Exception e) {
			con.rollback();
			throw e;
		} finally {
			con.close();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws Exception {
		log.debug(sql);
		PreparedStatement ps = con.prepareStatement(sql);
		// JDBC parameters are 1-based, hence i + 1; a null params array binds nothing.
		for(int i = 0; params != null && i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	/** con null: eigene Verbindung */
	static int execute(Connection con, String sql, Object[] params) throws Exception {
		// With con null, a fresh connection in auto-commit mode is used and closed afterwards; a
		// connection passed in is left open for its owner.
		Connection c = con != null ? con : getDbConnection();
		try {
			PreparedStatement ps = prepare(c, sql, params);
			try {
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			if(con == null)
				c.close();
		}
	}

	/** Zeilen als PDFDO (Spalte -> Wert, ohne null-Werte); one: nur die erste. */
	static Vector query(Connection con, String sql, Object[] params, boolean one) throws Exception {
		Connection c = con != null ? con : getDbConnection();
		try {
			PreparedStatement ps = prepare(c, sql, params);
			try {
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData meta = rs.getMetaData();
				Vector rows = new Vector();
				// With one set, the loop ends after the first row has been added; rs.next is
				// evaluated first, so the cursor advances once more but that row is not read.
				while(rs.next() && !(one && rows.size() > 0)) {
					PDFDO row = new PDFDO();
					// Columns are read as strings and keyed by their label, so a SELECT alias
					// becomes the key; SQL NULL values are left out, so a missing key means NULL.
					for(int i = 1; i <= meta.getColumnCount(); i++) {
						String value = rs.getString(i);
						if(value != null)
							row.setFormValue(meta.getColumnLabel(i), value);
					}
					rows.add(row);
				}
				return rows;
			} finally {
				ps.close();
			}
		} finally {
			if(con == null)
				c.close();
		}
	}

	/** Erste Spalte der ersten Zeile, 0 wenn es keine gibt. */
	private static int queryInt(Connection con, String sql, Object[] params) throws Exception {
		Vector rows = query(con, sql, params, true);
		// MAX over an empty table returns one row holding NULL, which query drops, leaving an
		// empty PDFDO; that case and the no-row case both give 0. The value is the map's first
		// entry whatever its key, so only single-column queries give a defined result.
		if(rows.isEmpty() || ((PDFDO)rows.get(0)).getFormValues().isEmpty())
			return 0;
		return Integer.parseInt((String)((PDFDO)rows.get(0)).getFormValues().values().iterator().next());
	}

	private static int insert(Connection con, TableConfigDO tconf, PDFDO pdfDO, String wahlBez) throws Exception {
		String table = getTableName(tconf, wahlBez);
		String id = pdfDO.getFormValue("ID");
		// A non-empty ID is used as given; otherwise the ID is MAX(ID) + 1, for example 1 for an
		// empty table and 8 when the highest ID is 7.
		int newId = id != null && id.length() > 0 ? Integer.parseInt(id) : queryInt(con, "SELECT MAX(ID) FROM " + table, null) + 1;
		StringBuffer columns = new StringBuffer("ID");
		StringBuffer marks = new StringBuffer("?");
		Vector params = new Vector();
		params.add(Integer.valueOf(newId));
		// Only fields that the table config knows and the PDFDO has a value for become columns, in
		// the config's order; ID was added first and is skipped here. Example: fields ID, NAME and
		// ORT with only NAME set give INSERT INTO t (ID, NAME) VALUES (?, ?).
		Iterator fields = tconf.getFields().keySet().iterator();
		while(fields.hasNext()) {
			String field = (String)fields.next();
			String value = pdfDO.getFormValue(field);
			if(!"ID".equals(field) && value != null) {
				columns.append(", " + field);
				marks.append(", ?");
				params.add(value);
			}
		}
		execute(con, "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", params.toArray());
		return newId;
	}

	private static int update(Connection con, TableConfigDO tconf, PDFDO pdfDO, String where, Object[] whereParams, String wahlBez) throws Exception {
		StringBuffer sets = new StringBuffer();
		Vector params = new Vector();
		Iterator fields = tconf.getFields().keySet().iterator();
		while(fields.hasNext()) {
			String field = (String)fields.next();
			String value = pdfDO.getFormValue(field);
			// ID is never changed, and fields without a value keep their current content, because
			// an absent key means not given rather than NULL.
			if(!"ID".equals(field) && value != null) {
				sets.append((sets.length() > 0 ? ", " : "") + field + " = ?");
				params.add(value);
			}
		}
		// With nothing to set it returns 0 without touching the database, since an empty SET
		// clause would be invalid SQL.
		if(sets.length() == 0)
			return 0;
		// The where parameters go after the SET values because their ? marks come later in the
		// statement; a null whereParams throws a NullPointerException.
		params.addAll(Arrays.asList(whereParams));
		return execute(con, "UPDATE " + getTableName(tconf, wahlBez) + " SET " + sets + where(where), params.toArray());
	}

	/***** D A T E N S A E T Z E ***************************************************/

	public static int set(FormularConfigDO fconf, PDFDO pdfDO, Connection con, String wahlBez) throws Exception {
		// Always inserts through the caller's connection, so the insert joins the caller's
		// transaction; returns the new ID.
		return insert(con, fconf.getTableConfig(), pdfDO, wahlBez);
	}

	public static int set(FormularConfigDO fconf, PDFDO pdfDO, String where, String wahlBez) throws Exception {
		// A null where inserts and returns the new ID. Any non-null where, even an empty one,
		// updates and returns the number of changed rows, and an empty condition updates every
		// row.
		if(where == null)
			return insert(null, fconf.getTableConfig(), pdfDO, wahlBez);
		return update(null, fconf.getTableConfig(), pdfDO, where, new Object[0], wahlBez);
	}

	public static int delete(FormularConfigDO fconf, String where, String wahlBez) throws Exception {
		// A null or blank where deletes every row of the table.
		return execute(null, "DELETE FROM " + getTableName(fconf, wahlBez) + where(where), null);
	}

	public static int getMaxIdCon(FormularConfigDO fconf, String wahlBez) throws Exception {
		return queryInt(null, "SELECT MAX(ID) FROM " + getTableName(fconf, wahlBez), null);
	}

	public static Vector get(FormularConfigDO fconf, String where, String wahlBezirk, String wahlBez, boolean one, ModulConfigDO mconf, String wahlArt, String parteiId, String wahlkreisName) throws Exception {
		// WHERE 1 = 1 lets every later condition start with AND, whichever comes first; the free
		// where text is wrapped in parentheses so an OR inside it cannot escape the AND filters.
		StringBuffer sql = new StringBuffer("SELECT * FROM " + getTableName(fconf, wahlBez) + " WHERE 1 = 1");
		if(where != null && where.trim().length() > 0)
			sql.append(" AND (" + where + ")");
		String[] columns = {"WAHLBEZIRK", "WAHLART", "PARTEI", "WAHLKREIS"};
		String[] values = {wahlBezirk, wahlArt, parteiId, wahlkreisName};
		Vector params = new Vector();
		// Each non-null filter adds an equality on its column as a bound parameter. For example,
		// wahlBezirk 12 and parteiId 3 add AND WAHLBEZIRK = ? AND PARTEI = ? with those values.
		for(int i = 0; i < columns.length; i++) {
			if(values[i] != null) {
				sql.append(" AND " + columns[i] + " = ?");
				params.add(values[i]);
			}
		}
		return query(null, sql.toString(), params.toArray(), one);
	}

	/***** T A B E L L E N *********************************************************/

	public static boolean hasTables(String prefix, FormularConfigDO fconf) throws Exception {
		// RDB$RELATIONS is the database's catalog of tables. The backslash escapes the underscore,
		// which LIKE would otherwise treat as any single character, so prefix w3 matches only
		// names starting with W3_.
		return queryInt(null, "SELECT COUNT(*) FROM RDB$RELATIONS WHERE RDB$RELATION_NAME LIKE ? ESCAPE '\\'", new Object[] {prefix.toUpperCase() + "\\_%"}) > 0;
	}

	public static void createTables(Hashtable tconfs, String wahlBez) throws Exception {
		// Passing null makes each CREATE run on its own connection.
		createTables(tconfs, wahlBez, null);
	}

	public static void createTables(Hashtable tconfs, String wahlBez, Connection con) throws Exception {
		Iterator it = tconfs.values().iterator();
		while(it.hasNext()) {
			TableConfigDO tconf = (TableConfigDO)it.next();
			// STAMMDATEN tables are shared by all elections and are not created per election.
			if(isStammdaten(tconf))
				continue;
			// ID INTEGER is always the first column, and a configured ID field is skipped below so
			// it is not declared twice. Example: W3 and BEWERBER with NAME VARCHAR(80) give CREATE
			// TABLE W3_BEWERBER (ID INTEGER, NAME VARCHAR(80)).
			StringBuffer sql = new StringBuffer("CREATE TABLE " + getTableName(tconf, wahlBez) + " (ID INTEGER");
			Iterator fields = tconf.getFields().entrySet().iterator();
			while(fields.hasNext()) {
				Map.Entry field = (Map.Entry)fields.next();
				if(!"ID".equals(field.getKey()))
					sql.append(", " + field.getKey() + " " + field.getValue());
			}
			// With con null each table is created on its own connection, so a failure partway
			// leaves the tables created before it in place.
			execute(con, sql + ")", null);
		}
	}

	public static void deleteTables(Hashtable tconfs, String wahlBez) throws Exception {
		Iterator it = tconfs.values().iterator();
		while(it.hasNext()) {
			TableConfigDO tconf = (TableConfigDO)it.next();
			// Each DROP runs on its own connection; an error stops the loop, and the tables
			// dropped before it stay dropped.
			if(!isStammdaten(tconf))
				execute(null, "DROP TABLE " + getTableName(tconf, wahlBez), null);
		}
	}

	public static void copyTable(TableConfigDO tconf, String sourceWahlBez, String targetWahlBez) throws Exception {
		if(isStammdaten(tconf))
			return;
		StringBuffer columns = new StringBuffer("ID");
		Iterator fields = tconf.getFields().keySet().iterator();
		while(fields.hasNext()) {
			String field = (String)fields.next();
			if(!"ID".equals(field))
				columns.append(", " + field);
		}
		// A single INSERT ... SELECT copies all rows including their IDs; the target table has to
		// exist with these columns.
		execute(null, "INSERT INTO " + getTableName(tconf, targetWahlBez) + " (" + columns + ") SELECT " + columns
				+ " FROM " + getTableName(tconf, sourceWahlBez), null);
	}

	public static void updateTables(TableUpdateDO tableUpdateDO, String wahlBez, Connection con) throws Exception {
		Iterator tables = tableUpdateDO.getTables().entrySet().iterator();
		while(tables.hasNext()) {
			Map.Entry table = (Map.Entry)tables.next();
			Iterator fields = ((Map)table.getValue()).entrySet().iterator();
			while(fields.hasNext()) {
				Map.Entry field = (Map.Entry)fields.next();
				// A throwaway TableConfigDO carries only the name, which is enough for
				// getTableName to add the prefix or recognize a STAMMDATEN table; each field
				// becomes its own ALTER TABLE ... ADD statement.
				execute(con, "ALTER TABLE " + getTableName(new TableConfigDO((String)table.getKey()), wahlBez)
						+ " ADD " + field.getKey() + " " + field.getValue(), null);
			}
		}
	}

	/***** R E I H E N F O L G E ***************************************************/

	/**
	 * Tauscht den Wert von column des Datensatzes id mit dem naechstkleineren (hoch) bzw.
	 * naechstgroesseren Wert unter den Zeilen, die filter erfuellen; ohne Nachbarn bleibt alles.
	 */
	private static void swap(FormularConfigDO fconf, String wahlBez, final String column, final int id, final int value, boolean hoch, String filter, Object[] filterParams) throws Exception {
		final String table = getTableName(fconf, wahlBez);
		Vector params = new Vector();
		params.add(Integer.valueOf(value));
		// The filter parameters follow the value because their ? marks come after the column
		// comparison; filter must be empty or start with AND.
		params.addAll(Arrays.asList(filterParams));
		// Finds the nearest neighbour. For hoch it takes the largest value below via < and DESC,
		// otherwise the smallest value above via > and ascending order. Example: values 1, 3 and 5
		// with 3 moving up pick the row holding 1, and then the two rows trade 3 and 1.
		Vector rows = query(null, "SELECT ID, " + column + " FROM " + table + " WHERE " + column + (hoch ? " < ?" : " > ?") + filter
				+ " ORDER BY " + column + (hoch ? " DESC" : ""), params.toArray(), true);
		if(rows.isEmpty())
			return;
		final PDFDO neighbour = (PDFDO)rows.get(0);
		// Both updates share one transaction, so a failure cannot leave the two rows holding the
		// same value.
		inTransaction(con -> {
			execute(con, "UPDATE " + table + " SET " + column + " = ? WHERE ID = ?", new Object[] {neighbour.getFormValue(column), Integer.valueOf(id)});
			return execute(con, "UPDATE " + table + " SET " + column + " = ? WHERE ID = ?", new Object[] {Integer.valueOf(value), neighbour.getFormValue("ID")});
		});
	}

	public static int getMaxOnr(FormularConfigDO fconf, String wahlBez) throws Exception {
		return queryInt(null, "SELECT MAX(ONR) FROM " + getTableName(fconf, wahlBez), null);
	}

	public static void schiebHoch(int id, int onr, FormularConfigDO fconf, String wahlBez) throws Exception {
		swap(fconf, wahlBez, "ONR", id, onr, true, "", new Object[0]);
	}

	public static void schiebRunter(int id, int onr, FormularConfigDO fconf, String wahlBez) throws Exception {
		swap(fconf, wahlBez, "ONR", id, onr, false, "", new Object[0]);
	}

	public static void schiebTOWHoch(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws Exception {
		// Limits the swap to rows with the same TEILORT and PARTEI, so the order is kept within
		// each such pair.
		swap(fconf, wahlBez, "ONR", id, onr, true, " AND TEILORT = ? AND PARTEI = ?", new Object[] {teilort, partei});
	}

	public static void schiebTOWRunter(int id, int onr, String teilort, String partei, FormularConfigDO fconf, String wahlBez) throws Exception {
		swap(fconf, wahlBez, "ONR", id, onr, false, " AND TEILORT = ? AND PARTEI = ?", new Object[] {teilort, partei});
	}

	public static int getMaxSortId(FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws Exception {
		return queryInt(null, "SELECT MAX(SORTID) FROM " + getTableName(fconf, wahlBez) + " WHERE WAHLBEZIRK = ?", new Object[] {wahlbezirk});
	}

	private static void schiebSortId(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez, boolean hoch) throws Exception {
		// The current SORTID is read first because callers pass only the ID; a row without a
		// SORTID gives 0.
		int sortId = queryInt(null, "SELECT SORTID FROM " + getTableName(fconf, wahlBez) + " WHERE ID = ?", new Object[] {Integer.valueOf(id)});
		swap(fconf, wahlBez, "SORTID", id, sortId, hoch, " AND WAHLBEZIRK = ?", new Object[] {wahlbezirk});
	}

	public static void schiebSortIdHoch(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws Exception {
		schiebSortId(id, fconf, wahlbezirk, wahlBez, true);
	}

	public static void schiebSortIdRunter(int id, FormularConfigDO fconf, String wahlbezirk, String wahlBez) throws Exception {
		schiebSortId(id, fconf, wahlbezirk, wahlBez, false);
	}

	/** Nummeriert ONR von 1 bis n in der Reihenfolge von ONR, dann ID. */
	public static void resetBewerberONs(FormularConfigDO fconf, String wahlBez) throws Exception {
		final String table = getTableName(fconf, wahlBez);
		inTransaction(con -> {
			// ORDER BY ONR, ID breaks ties by ID. For example, ONR 1, 1 and 4 for IDs 5, 2 and 9
			// become 1, 2 and 3 for IDs 2, 5 and 9.
			Vector rows = query(con, "SELECT ID FROM " + table + " ORDER BY ONR, ID", null, false);
			for(int i = 0; i < rows.size(); i++)
				execute(con, "UPDATE " + table + " SET ONR = ? WHERE ID = ?", new Object[] {Integer.valueOf(i + 1), ((PDFDO)rows.get(i)).getFormValue("ID")});
			return rows.size();
		});
	}

	/***** V O R G A E N G E *******************************************************/

	public static int setVorgang(FormularConfigDO fconfVorgang, FormularConfigDO fconfFormular, PDFDO vorgangDO, PDFDO formularDO, String where, String wahlBez) throws Exception {
		// Without an address list exactly one formular row is written along with the Vorgang.
		return setSerienVorgang(fconfVorgang, fconfFormular, null, vorgangDO, formularDO, null, where, wahlBez, 0);
	}

	/**
	 * Speichert einen Vorgang und seine Formularzeilen in einer Transaktion; addrIds null: eine Zeile
	 * aus formularDO, sonst eine Zeile je Adresse, gefuellt aus der Adresszeile. Liefert die ID des Vorgangs.
	 */
	public static int setSerienVorgang(FormularConfigDO fconfVorgang, final FormularConfigDO fconfFormular, final FormularConfigDO fconfAddr,
			final PDFDO vorgangDO, final PDFDO formularDO, final Vector addrIds, final String where, final String wahlBez, final int addrArt) throws Exception {
		final TableConfigDO vconf = fconfVorgang.getTableConfig();
		final TableConfigDO tconf = fconfFormular.getTableConfig();
		return inTransaction(con -> {
			int id;
			String oldBez = null;
			if(where != null) {
				// With a where, the existing Vorgang is loaded first to keep its ID and old BEZ;
				// firstElement throws when no row matches, which rolls back the transaction.
				PDFDO old = (PDFDO)query(con, "SELECT ID, BEZ FROM " + getTableName(vconf, wahlBez) + where(where), null, true).firstElement();
				id = Integer.parseInt(old.getFormValue("ID"));
				oldBez = old.getFormValue("BEZ");
				update(con, vconf, vorgangDO, where, new Object[0], wahlBez);
			}
			else
				id = insert(con, vconf, vorgangDO, wahlBez);
			// Formular rows are linked to their Vorgang by BEZ in the VORGANG column; if the
			// update gives no new BEZ, the old one stays in use.
			String bez = vorgangDO.getFormValue("BEZ") != null ? vorgangDO.getFormValue("BEZ") : oldBez;
			formularDO.setFormValue("VORGANG", bez);

			if(addrIds == null) {
				// On update, the formular row is found by the old BEZ, and the VORGANG value set
				// above moves it to the new BEZ when the Vorgang was renamed.
				if(where != null)
					update(con, tconf, formularDO, "VORGANG = ?", new Object[] {oldBez}, wahlBez);
				else
					insert(con, tconf, formularDO, wahlBez);
				return id;
			}
			// Serial mode replaces all rows: the rows under the old BEZ, or under the new one on
			// insert, are deleted before one row per address is written.
			execute(con, "DELETE FROM " + getTableName(tconf, wahlBez) + " WHERE VORGANG = ?", new Object[] {oldBez != null ? oldBez : bez});
			for(int i = 0; i < addrIds.size(); i++) {
				PDFDO row = new PDFDO();
				// Each row starts as a copy of formularDO without ID, so insert gives every row a
				// fresh MAX(ID) + 1 on the same connection, for example 10, 11 and 12.
				row.getFormValues().putAll(formularDO.getFormValues());
				row.getFormValues().remove("ID");
				PDFDO addr = (PDFDO)query(con, "SELECT * FROM " + getTableName(fconfAddr, wahlBez) + " WHERE ID = ?", new Object[] {addrIds.get(i).toString()}, true).firstElement();
				Iterator fields = tconf.getFields().keySet().iterator();
				while(fields.hasNext()) {
					String field = (String)fields.next();
					// Address values overwrite formular values for every shared field except ID
					// and VORGANG, which keeps the link to the Vorgang intact.
					if(!"ID".equals(field) && !"VORGANG".equals(field) && addr.getFormValue(field) != null)
						row.setFormValue(field, addr.getFormValue(field));
				}
				row.setFormValue("ADRESSE", addrIds.get(i).toString());
				// ADRESSE and ADRART are set after the address values so the address row cannot
				// override them.
				row.setFormValue("ADRART", "" + addrArt);
				insert(con, tconf, row, wahlBez);
			}
			return id;
		});
	}

	/***** U M B E N E N N E N *****************************************************/

	/**
	 * Aendert die Zeilen der Tabelle column, die where erfuellen, und ersetzt in allen Tabellen der
	 * Wahl mit einer Spalte column den alten NAME durch den neuen.
	 */
	private static void rename(final String column, final PDFDO newDO, final PDFDO oldDO, ModulConfigDO mconf, final String wahlBez, final String where) throws Exception {
		final Hashtable tconfs = mconf.getTableConfigs();
		inTransaction(con -> {
			// The table of the renamed entries is looked up under the same name as the column that
			// refers to them, for example TEILORT.
			update(con, (TableConfigDO)tconfs.get(column), newDO, where, new Object[0], wahlBez);
			Iterator it = tconfs.values().iterator();
			while(it.hasNext()) {
				TableConfigDO tconf = (TableConfigDO)it.next();
				// Every table with such a column has its references moved from the old NAME to the
				// new one inside the same transaction, so an error leaves neither the entry nor
				// its references changed.
				if(tconf.getFields().containsKey(column))
					execute(con, "UPDATE " + getTableName(tconf, wahlBez) + " SET " + column + " = ? WHERE " + column + " = ?",
							new Object[] {newDO.getFormValue("NAME"), oldDO.getFormValue("NAME")});
			}
			return 0;
		});
	}

	public static void renameTeilort(PDFDO teilortDO, PDFDO alterTeilortDO, ModulConfigDO mconf, String wahlBez, String where) throws Exception {
		rename("TEILORT", teilortDO, alterTeilortDO, mconf, wahlBez, where);
	}

	public static void renamePartei(PDFDO parteiDO, PDFDO alteParteiDO, ModulConfigDO mconf, String wahlBez, String where) throws Exception {
		rename("PARTEI", parteiDO, alteParteiDO, mconf, wahlBez, where);
	}
}
