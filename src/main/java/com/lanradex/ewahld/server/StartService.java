/*
 * Starts the server without a window: the first argument becomes Const.DATA_PATH, and the Server
 * singleton is created with a null dialog and started as a thread; errors are only printed.
 */
package com.lanradex.ewahld.server;

import com.lanradex.ewahld.common.Const;
import com.lanradex.ewahld.server.bt.Server;

public class StartService {

  public static void main(String [] args) {
	    try {
    
	        if(args == null || args.length <=0)
	          throw new Exception("Der Parameter f\u00FCr das Daten-Verzeichnis fehlt");
	      
	        Const.DATA_PATH = args[0];
	        Server.getInstance(null).start();
	    }
	    catch(Exception e) {
	      	e.printStackTrace();
	    }
	  }	  
}
