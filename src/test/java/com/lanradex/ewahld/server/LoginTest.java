/*
 * Tests for login and access control: the start of the service, password and version checks,
 * refusal when no hash is stored, rejection of calls from a Subject that is not logged in, reading
 * a Wahl's module configuration through the remote service, and the error message when the data
 * directory parameter is missing. The server is started once on its own port, and each test logs
 * in through ServiceStarter as it needs.
 */
package com.lanradex.ewahld.server;

import static org.junit.Assert.*;

import com.lanradex.ewahld.common.bt.Crypter;
import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;
import com.lanradex.ewahld.common.it.ModulConfigReader;
import com.lanradex.ewahld.common.tp.CommonService;
import com.lanradex.ewahld.common.tp.DBService;
import com.lanradex.ewahld.common.tp.LoginService;
import com.lanradex.ewahld.common.tp.SecureServices;
import com.lanradex.ewahld.server.tp.CommonServiceImpl;
import com.lanradex.ewahld.server.tp.DBServiceImpl;
import com.lanradex.ewahld.server.tp.RemoteCallbackHandler;
import com.lanradex.ewahld.server.tp.SecureServerImpl;
import com.lanradex.ewahld.server.tp.SecureServerProxy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
	private static LoginService loginService;

	@BeforeClass
	public static void start() throws Exception {
		// another port than the default, as the setting says
		loginService = ServiceStarter.start("LoginTest", 1199, false);
	}

	@Test
	public void startStoresOnlyTheHashOfThePassword() throws Exception {
		Properties settings = ServiceStarter.settings();
		// After the start, the plain password entry is emptied and only its MD5 is kept.
		assertEquals("", settings.getProperty("serverpassword"));
		assertEquals(Crypter.createMD5(ServiceStarter.PASSWORD), settings.getProperty("encryptedserverpassword"));
	}

	@Test
	public void loginChecksPasswordAndVersion() throws Exception {
		SecureServices services = ServiceStarter.login(loginService);
		assertNotNull(services.getCommonService());
		assertNotNull(services.getDbService());
		assertNotNull(services.getFileService());
		assertNotNull(services.getModulConfigReaderService());

		// The password travels encrypted with Crypter.encrypt; a wrong one yields null rather than
		// an exception.
		assertNull(loginService.login("admin", Crypter.encrypt("falsch", true), 30));
		try {
			// The right password with version 29 has to fail with a RemoteException naming
			// VERSIONSFEHLER.
			loginService.login("admin", Crypter.encrypt(ServiceStarter.PASSWORD, true), 29);
			fail();
		} catch(RemoteException e) {
			assertTrue(e.getMessage().contains("VERSIONSFEHLER"));
		}
	}

	@Test
	public void noPasswordSetRefusesEveryLogin() throws Exception {
		Properties settings = ServiceStarter.settings();
		String hash = settings.getProperty("encryptedserverpassword");
		// An empty hash makes SecureLoginModule refuse any password; the finally block restores
		// the hash so that later logins work.
		settings.put("encryptedserverpassword", "");
		ServiceStarter.storeSettings(settings);
		try {
			assertNull(ServiceStarter.login(loginService));
		} finally {
			settings.put("encryptedserverpassword", hash);
			ServiceStarter.storeSettings(settings);
		}
	}

	@Test
	public void onlyALoggedInSubjectMayCall() throws Exception {
		// The call goes through the RMI stub, so the SecurityException arrives wrapped in a
		// RemoteException and is searched for among its causes.
		DBService notLoggedIn = (DBService)RemoteObject.toStub(new DBServiceImpl(new Subject()));
		try {
			notLoggedIn.getMaxIdCon(ServiceStarter.testConfig().getFormularConfig("StammdatenWahlen"), null);
			fail();
		} catch(RemoteException e) {
			assertNotNull(ServiceStarter.cause(e, SecurityException.class));
		}
		try {
			((CommonService)RemoteObject.toStub(new CommonServiceImpl(new Subject()))).readPDF("Brief.pdf", "W1");
			fail();
		} catch(RemoteException e) {
			assertNotNull(ServiceStarter.cause(e, SecurityException.class));
		}
		try {
			// A direct proxy call has no RMI layer, so the SecurityException is thrown as it is.
			new SecureServerProxy(new Subject(), new SecureServerImpl()).doOperationA();
			fail();
		} catch(SecurityException e) {
		}
		// Logging in through SecureLogin fills the Subject, after which the proxy allows both
		// operations.
		LoginContext lc = new LoginContext("SecureLogin", new RemoteCallbackHandler("admin", ServiceStarter.PASSWORD));
		lc.login();
		SecureServerProxy proxy = new SecureServerProxy(lc.getSubject(), new SecureServerImpl());
		proxy.doOperationA();
		proxy.doOperationB();
	}

	@Test
	public void modulConfigReaderReadsAWahlIntoTheStammdaten() throws Exception {
		Files.createDirectories(Paths.get(ServiceStarter.dataDir, "wahlen"));
		// The test configuration is copied into the wahlen directory as W99.data, where the
		// service is expected to find it by the name W99.
		Files.copy(Paths.get(ServiceStarter.TEST_CONFIG), Paths.get(ServiceStarter.dataDir, "wahlen", "W99.data"));
		ModulConfigDO stammdaten = ModulConfigReader.getByFileName(ServiceStarter.dataDir + "/config/Stammdaten.data", null, true);

		// The Stammdaten are read locally and then extended remotely, so the result holds both
		// StammdatenWahlen and the Wahl's Brief.
		ModulConfigDO mconf = ServiceStarter.login(loginService).getModulConfigReaderService().get("W99", stammdaten, true);
		assertEquals("Testwahl", mconf.getName());
		assertNotNull(mconf.getFormularConfig("StammdatenWahlen"));
		assertEquals("BRIEF", mconf.getFormularConfig("Brief").getTableConfig().getTableName());
		// The field names are expected in exactly this order, the same column order
		// FileServiceTest sees.
		assertEquals("[ID, VORGANG, ADRESSE, ADRART, NAME, TEXT]", mconf.getFormularConfig("Brief").getTableConfig().getFields().keySet().toString());
	}

	@Test
	public void startWithoutDataDirReportsIt() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is captured with autoflush and restored in finally, even if main throws.
		System.setErr(new PrintStream(out, true));
		try {
			// With no arguments, main must return normally and only report the missing parameter
			// on System.err.
			StartService.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("Der Parameter f\u00FCr das Daten-Verzeichnis fehlt"));
	}
}
