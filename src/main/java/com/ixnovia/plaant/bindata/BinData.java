/*
 * Remote EJB interface for stored binary items keyed by a Number. Thumbnails, content, MIME type
 * and name can be read or written one at a time or as a whole BinaryData, and items are created,
 * updated and deleted by key. Every method declares RemoteException, as EJBObject remote calls
 * require.
 */
package com.ixnovia.plaant.bindata;

import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.rmi.RemoteException;

import javax.activation.MimeType;
import javax.ejb.EJBObject;

public interface BinData extends EJBObject {

	public static final String DEFAULT_BIN_OBJ_JNDI_NAME = "BinDataBean";

	byte[] getMediumThumbnail(Number nKey) throws RemoteException;
	byte[] getThumbnail(Number nKey) throws RemoteException;
	void setThumbnail(Number nKey, byte[] thumbnail) throws RemoteException;
	byte[] getContent(Number nKey) throws RemoteException;
	void setContent(Number nKey, byte[] content) throws RemoteException;

	BinaryData getBinaryData(Number nKey) throws RemoteException;
	void setBinaryData(Number nKey, BinaryData binData) throws RemoteException;
	MimeType getMimeType(Number nKey) throws RemoteException;
	void setMimeType(Number nKey, MimeType mimeType) throws RemoteException;
	String getName(Number nKey) throws RemoteException;
	void setName(Number nKey, String name) throws RemoteException;
	
	void update(Number nKey, BinaryData bd) throws RemoteException;
	/**
	 * Both create forms return the Number key that the other methods take.
	 */
	Number create(BinaryData bd) throws RemoteException;
	Number create(BinaryData bd, String name, PlaantUniqueKey removedPk) throws RemoteException;
	void delete(Number nKey) throws RemoteException;
	BinaryData processPicture(BinaryData bd) throws RemoteException;
}
