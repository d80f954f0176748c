/*
 * Reads connection settings from a classpath properties file, opens an ExternalContextServer with
 * them, applies Customer metadata and prints every returned record.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Record;

import java.util.Properties;

public class SimpleExternalClient {

	public static void main(String[] args) {
		try {
			Properties props = new Properties();
			// A missing resource yields a null stream, making load throw; that and every later
			// failure reach the single catch and are printed.
			props.load(SimpleExternalClient.class.getClassLoader().getResourceAsStream("plaantExternal/plaantTest.properties"));

			ExternalContextServer ec = new ExternalContextServer(props);

			Metadata newMetadata = (Metadata)ec.getFactory(Metadata.class).create("com.ixnovia.erp.customer.Customer");
			RecordsIterator rIt = ec.applyMetadata(newMetadata);
			while (rIt.hasMoreRecords()) {
				Record rec = rIt.nextRecord();
				System.out.println(rec);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
