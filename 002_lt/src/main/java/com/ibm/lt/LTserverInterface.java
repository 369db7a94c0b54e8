package com.ibm.lt;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of LTserver.
 */
public interface LTserverInterface extends Remote {

	String getServices() throws RemoteException;
}
