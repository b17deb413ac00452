package com.lanradex.ewahld.server.pt;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Startbild des Servers: ein Fenster fester Groesse mit einer schlichten Beschriftung.
 */
public class SplashScreen extends JWindow {

	public SplashScreen() {
		getContentPane().add(new JLabel("EWahlD-Server", SwingConstants.CENTER));
		setSize(400, 250);
	}
}
