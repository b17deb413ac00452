/*
 * Named permission that the server checks for each guarded operation, using the method name as the
 * permission name.
 */
package com.lanradex.ewahld.server.tp;

import java.security.BasicPermission;

public class SecureServerPermission extends BasicPermission 
{ 
	public SecureServerPermission(String name) 
	{ 
		super(name);
	} 
	public SecureServerPermission(String name, String actions) 
	{ 
		super(name, actions);
	}
}
