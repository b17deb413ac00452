/*
 * Test harness that builds a fresh data directory under target/<name>: it deletes any earlier one,
 * copies data/config into it, writes the server password and RMI port into
 * einstellungen.properties, starts the server in-process with or without its window, and polls the
 * RMI registry until LoginService is bound. dataDir is static state set by start(), so settings(),
 * storeSettings() and testConfig() work only after start() has run. login() then turns the
 * LoginService into the admin's SecureServices.
 */
package com.lanradex.ewahld.server;

import com.lanradex.ewahld.common.bt.Crypter;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.it.ModulConfigReader;
import com.lanradex.ewahld.common.tp.LoginService;
import com.lanradex.ewahld.common.tp.SecureServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Comparator;
import java.util.Properties;

/**
 * Test harness: starts the server as users do (StartService, or StartServer for the window) on a copy
 * of data/ with a server password set, and logs in over RMI.
 */
public class ServiceStarter {
	public static final String PASSWORD = "geheim";
	public static final String TEST_CONFIG = "src/test/resources/Testwahl.data";
	public static String dataDir;

	public static LoginService start(String name, int rmiPort, boolean window) throws Exception {
		File dir = new File("target/" + name);
		if(dir.exists())
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		new File(dir, "config").mkdirs();
		// Only the direct entries of data/config are copied; listFiles is not recursive.
		for(File file : new File("data/config").listFiles())
			Files.copy(file.toPath(), new File(dir, "config/" + file.getName()).toPath());
		dataDir = dir.getPath();
		Properties settings = settings();
		settings.put("serverpassword", PASSWORD);
		settings.put("RMIPort", "" + rmiPort);
		storeSettings(settings);

		if(window)
			StartServer.main(new String[] {dataDir});
		else
			StartService.main(new String[] {dataDir});
		// Up to 101 lookups are tried, 200 ms apart, about 20 seconds in all; after the last
		// failure its exception is rethrown.
		for(int i = 0; ; i++) {
			try {
				return (LoginService)LocateRegistry.getRegistry("127.0.0.1", rmiPort).lookup("LoginService");
			} catch(Exception e) {
				if(i == 100)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	public static Properties settings() throws Exception {
		Properties settings = new Properties();
		settings.load(new FileInputStream(dataDir + "/config/einstellungen.properties"));
		return settings;
	}

	public static void storeSettings(Properties settings) throws Exception {
		FileOutputStream out = new FileOutputStream(dataDir + "/config/einstellungen.properties");
		try {
			settings.store(out, null);
		} finally {
			out.close();
		}
	}

	public static SecureServices login(LoginService loginService) throws Exception {
		// The password is the one start() wrote as serverpassword, passed through Crypter.encrypt
		// before it is sent.
		return loginService.login("admin", Crypter.encrypt(PASSWORD, true), 30);
	}

	/** The client's config: the test Wahl read into the Stammdaten. */
	public static ModulConfigDO testConfig() throws Exception {
		// The Stammdaten config is read first and passed in as the base when reading the test Wahl
		// config.
		return ModulConfigReader.getByFileName(TEST_CONFIG, ModulConfigReader.getByFileName(dataDir + "/config/Stammdaten.data", null, true), true);
	}

	/**
	 * Walks the cause chain and returns the first throwable of the given type, or null; a
	 * RemoteException wrapping an IllegalArgumentException yields the inner exception.
	 */
	public static Throwable cause(Throwable e, Class type) {
		while(e != null && !type.isInstance(e))
			e = e.getCause();
		return e;
	}
}
