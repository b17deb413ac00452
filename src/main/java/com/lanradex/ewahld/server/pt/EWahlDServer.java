/*
 * Main window of the server. It shows a table with one row per connected client (address,
 * Sachbearbeiter, Wahl, Formular) above a read-only log, and has a menu item for setting the
 * server password. The constructor opens the wait dialog and starts the Server singleton with this
 * window. Callers address clients by row index, and this class only ever appends rows. Closing the
 * window stops the server and ends the JVM.
 */
package com.lanradex.ewahld.server.pt;

import com.lanradex.ewahld.server.bt.Server;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Fenster des Servers: die verbundenen Clients und das Protokoll.
 */
public class EWahlDServer extends JFrame {
	/**
	 * Set from outside before the window opens; it is disposed when the frame first opens, so the
	 * splash stays up until then. If it is null, nothing is disposed.
	 */
	public SplashScreen splashScreen;

	/**
	 * The setters below use column indices 1 to 3 of this model; the table starts with no rows.
	 */
	private DefaultTableModel clients = new DefaultTableModel(new Object[] {"Client", "Sachbearbeiter", "Wahl", "Formular"}, 0);
	private JTextArea logging = new JTextArea();

	public EWahlDServer() {
		super("EWahlD-Server");

		JMenuItem passwordItem = new JMenuItem("Serverpasswort setzen...");
		passwordItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPasswordField password = new JPasswordField();
				// Only OK saves the password; Cancel or closing the dialog leaves it unchanged.
				if(JOptionPane.showConfirmDialog(EWahlDServer.this, password, "Serverpasswort", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
					Server.savePassword(new String(password.getPassword()));
			}
		});
		JMenu menu = new JMenu("Server");
		menu.add(passwordItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		setJMenuBar(menuBar);

		logging.setEditable(false);
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(clients)), new JScrollPane(logging)), BorderLayout.CENTER);
		setSize(700, 500);
		// DO_NOTHING_ON_CLOSE hands shutdown to windowClosing, which stops the server before
		// System.exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				if(splashScreen != null)
					splashScreen.dispose();
			}

			public void windowClosing(WindowEvent e) {
				Server.getInstance().stopServer();
				System.exit(0);
			}
		});

		// showDialog first disposes any wait dialog still open, and because the dialog is modeless
		// the constructor continues at once.
		WaitDlg.showDialog("Der Server wird gestartet...");
		Server.getInstance(this).start();
	}

	public void addClient(String clientIP) {
		clients.addRow(new Object[] {clientIP, "", "", ""});
	}

	/** @return der bisherige Sachbearbeiter der Zeile */
	public String setSachbearbeiter(String sachbearbeiter, int row) {
		// The old value is read before it is overwritten; for a row fresh from addClient it is the
		// empty text. An index past the last row throws ArrayIndexOutOfBoundsException.
		String alterSachbearbeiter = (String)clients.getValueAt(row, 1);
		clients.setValueAt(sachbearbeiter, row, 1);
		return alterSachbearbeiter;
	}

	public void setWahlname(String wahlname, int row) {
		clients.setValueAt(wahlname, row, 2);
	}

	public void setFormularName(String formular, int row) {
		clients.setValueAt(formular, row, 3);
	}

	public void addLogging(String text) {
		// Each call adds exactly one line to the log.
		logging.append(text + "\n");
	}
}
