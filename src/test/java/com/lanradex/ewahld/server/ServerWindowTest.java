package com.lanradex.ewahld.server;

import static org.junit.Assert.*;

import com.lanradex.ewahld.common.tp.CommonService;
import com.lanradex.ewahld.common.tp.SecureServices;
import com.lanradex.ewahld.server.bt.Server;
import com.lanradex.ewahld.server.pt.EWahlDServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs under Xvfb, as CI does. */
public class ServerWindowTest {
	private static SecureServices services;
	private static CommonService common;
	private static EWahlDServer window;

	@BeforeClass
	public static void start() throws Exception {
		services = ServiceStarter.login(ServiceStarter.start("ServerWindowTest", 1099, true));
		common = services.getCommonService();
		// The window is picked out by scanning every open frame for an EWahlDServer; if none is
		// open, window stays null and the tests fail on first use.
		for(Frame frame : Frame.getFrames())
			if(frame instanceof EWahlDServer)
				window = (EWahlDServer)frame;
	}

	/**
	 * Depth-first search that checks each child before descending into it and returns the first
	 * component of the given type, or null; a JTable nested inside a scroll pane is reached by
	 * recursing through the containers.
	 */
	private static Component find(Container container, Class type) {
		for(Component component : container.getComponents()) {
			Component found = type.isInstance(component) ? component : component instanceof Container ? find((Container)component, type) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/** The row of the test's own client: Client, Sachbearbeiter, Wahl, Formular. */
	private static String row() throws Exception {
		// An empty task run with invokeAndWait returns only after events queued before it on the
		// Swing thread have run, so table updates caused by the preceding server calls are applied
		// before the model is read.
		SwingUtilities.invokeAndWait(() -> {});
		TableModel clients = ((JTable)find(window.getContentPane(), JTable.class)).getModel();
		for(int i = 0; i < clients.getRowCount(); i++)
			if("127.0.0.1".equals(clients.getValueAt(i, 0)))
				return clients.getValueAt(i, 1) + "|" + clients.getValueAt(i, 2) + "|" + clients.getValueAt(i, 3);
		return null;
	}

	@Test
	public void clientRowFollowsTheSession() throws Exception {
		assertTrue(window.isShowing());
		assertFalse(window.splashScreen.isDisplayable());
		for(Window w : Window.getWindows())
			assertFalse(w.getClass().getSimpleName(), w != window && w.isShowing());
		assertTrue(((JTextArea)find(window.getContentPane(), JTextArea.class)).getText().contains("LoginService an Port 1099"));

		services.getDbService().getMaxIdCon(ServiceStarter.testConfig().getFormularConfig("StammdatenWahlen"), null);
		assertEquals("||", row());
		assertTrue(common.login("Meier", 30));
		common.openWahl("Testwahl");
		common.openFormular("W1", "Brief", "Meier");
		assertEquals("Meier|Testwahl|Brief", row());
		common.closeFormular("W1", "Brief");
		common.closeClient("Meier");
		assertEquals("||", row());
	}

	@Test
	public void sachbearbeiterLoggedInOnAnotherRowIsRefused() throws Exception {
		services.getFileService().readFileList(ServiceStarter.dataDir);
		Server server = Server.getInstance();
		// Registers a second client address, so setSachbearbeiter has a row other than the test's
		// own to assign.
		server.setClient("127.0.0.2");
		assertTrue(common.login("Schulz", 30));
		assertFalse(server.setSachbearbeiter("127.0.0.2", "Schulz"));
		common.closeClient("Schulz");
		assertTrue(server.setSachbearbeiter("127.0.0.2", "Schulz"));
	}
}
