/*
 * Launches the windowed server. It shows a splash screen centred on the screen and requires the
 * data directory as the first argument, which it stores in Const.DATA_PATH. After three seconds it
 * opens the EWahlDServer window and hands it the splash screen. A missing argument or any failure
 * is only printed, and the splash screen stays shown.
 */
package com.lanradex.ewahld.server;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.server.pt.EWahlDServer;
import com.lanradex.ewahld.server.pt.SplashScreen;

import java.awt.Dimension;
import java.awt.Toolkit;

public class StartServer {

	  public static void main(String [] args) {
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    SplashScreen splashScreen = new SplashScreen();
	    Dimension splashScreenSize = splashScreen.getSize();
	    // Clamping to the screen keeps both offsets non-negative; for example, a 900-pixel-high
	    // splash on a 768-pixel screen is placed at y 0.
	    if (splashScreenSize.height > screenSize.height) {
	      splashScreenSize.height = screenSize.height;
	    }
	    if (splashScreenSize.width > screenSize.width) {
	      splashScreenSize.width = screenSize.width;
	    }
	    splashScreen.setLocation( (screenSize.width - splashScreenSize.width) / 2,
	                             (screenSize.height - splashScreenSize.height) / 2);
	    splashScreen.setVisible(true);
	    
	    try {
	      if(args == null || args.length <=0)
	        throw new Exception("Der Parameter f\u00FCr das Daten-Verzeichnis fehlt");
	      
	      Const.DATA_PATH = args[0];
	      Thread.sleep(3000);
	      EWahlDServer server = new EWahlDServer();
	      server.splashScreen = splashScreen;
          server.setVisible(true);
	    }
	    catch (InterruptedException ie) {
	    	ie.printStackTrace();
	    }
	    catch(Exception e) {
	      	e.printStackTrace();
	    }
	  }

}
