/*
 * Plain target implementation whose two operations only print a fixed message to standard output.
 */
package com.lanradex.ewahld.server.tp;

import com.lanradex.ewahld.common.tp.SecureServer;

public class SecureServerImpl implements SecureServer
{
	public void doOperationA() 
	{ 
		System.out.println("Operation A!"); 
	} 
	public void doOperationB() 
	{
		System.out.println("Operation B!");
	} 
}
