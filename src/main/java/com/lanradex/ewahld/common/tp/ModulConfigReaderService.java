/*
 * Remote access to a Wahl's module configuration by name; LoginTest expects it to extend the
 * passed mconf.
 */
package com.lanradex.ewahld.common.tp;

import com.lanradex.ewahld.common.dataobjects.ModulConfigDO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ModulConfigReaderService extends Remote {
	public ModulConfigDO get(String wahlBez, ModulConfigDO mconf, boolean scrambled) throws RemoteException;
}
