/*
 * Keeps at most one progress dialog, held in a static field and guarded by the class lock through
 * the synchronized methods. showDialog replaces any open dialog, setProgress adds a step to its
 * bar, and hideDialog disposes it and clears the field.
 */
package com.lanradex.ewahld.server.pt;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Fortschrittsanzeige beim Starten und Stoppen; alle Methoden tun nichts, solange kein Dialog gezeigt wird.
 */
public class WaitDlg extends JDialog {
	private static WaitDlg dialog;

	/**
	 * Steps add up within 0 to 100; four steps of 25 fill the bar, and the bar's model keeps any
	 * larger total at 100.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 100);

	private WaitDlg(String text) {
		getContentPane().add(new JLabel(text), BorderLayout.NORTH);
		getContentPane().add(progressBar, BorderLayout.SOUTH);
		setSize(300, 80);
		setLocationRelativeTo(null);
	}

	public static synchronized void showDialog(String text) {
		hideDialog();
		dialog = new WaitDlg(text);
		// The JDialog built by the implicit super() is modeless, so setVisible returns at once
		// instead of blocking the caller.
		dialog.setVisible(true);
	}

	public static synchronized void setProgress(int step) {
		if(dialog != null)
			dialog.progressBar.setValue(dialog.progressBar.getValue() + step);
	}

	public static synchronized void hideDialog() {
		if(dialog != null) {
			dialog.dispose();
			dialog = null;
		}
	}
}
