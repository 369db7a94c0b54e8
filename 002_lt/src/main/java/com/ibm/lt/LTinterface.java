package com.ibm.lt;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote translation interface, served by every engine, by LTrmi on the server and by the
 * LTengine client.
 */
public interface LTinterface extends Remote {

	Object jltBeginTranslation(String properties) throws RemoteException;

	void jltEndTranslation(Object handle) throws RemoteException;

	String jltTranslate(Object handle, String text) throws RemoteException;

	byte[] jltbTranslate(Object handle, byte[] data, int off, int length) throws RemoteException;

	String jltExtTranslate(Object handle, String text) throws RemoteException;

	byte[] jltbExtTranslate(Object handle, byte[] data, int off, int length) throws RemoteException;

	int jltFile(Object handle, String inputFile, String outputFile) throws RemoteException;

	String jltInformation(Object handle, String request, String encoding) throws RemoteException;
}
