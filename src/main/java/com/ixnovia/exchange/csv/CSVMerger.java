/*
 * Writes merged record closures as CSV. Metadata XML is required and fixes the desk name and the
 * leaf column list at construction. notifyStartMerge must be called first to write the desk line
 * and the column header row; mergeClosure then writes one row per closure from its root record,
 * and notifyEndMerge closes the writer. Each IOException is rethrown as a RuntimeException.
 */
package com.ixnovia.exchange.csv;

import com.ixnovia.exchange.Path;
import com.ixnovia.exchange.io.AbstractClosureMerger;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

public class CSVMerger extends AbstractClosureMerger {
	
	private final CSVWriter writer;
	private final CSV2Records convertor;
	private final String deskName;
	private final List<Path> columnList; 

	public CSVMerger(CSVWriter writer, InitialContext ctx, String metadataAsXml) 
	throws RemoteException, DbDefFormatException {
		this.writer = writer;
		// createValues takes only the converter manager from this metadata; the column view comes
		// from setColumns below.
		this.convertor = new CSV2Records(new ContainerMeta());
		if (metadataAsXml == null) {
			throw new RuntimeException("metadata = 'null'");
		}
		
		Metadata metadata = MetadataImpl.createFromXml(metadataAsXml, PlaantUtilities.getDbBrowserCtx(ctx));
		Domain domain = metadata.getDomain();
		this.deskName = domain.getQName();
		Columns columns = metadata.getColumns();
		List<Path> allColumnList = new ArrayList<Path>();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			Column column = columns.getColumn(i);
			// Dots in a column name mark nesting, e.g. customer.name becomes a two-segment path.
			Path path = Path.createPath(column.getColumnName(), ".");
			allColumnList.add(path);
		}
		this.columnList = convertor.setColumns(deskName, allColumnList);
	}

	@Override
	public void notifyStartMerge() {
		try {
			writer.writeDeskName(deskName);
			for (int i = 0; i < columnList.size(); i++) {
				Path path = (Path) columnList.get(i);
				writer.writeColumn(path.toString());
			}
			writer.writeNewLine();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void notifyEndMerge() {
		try {
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void mergeClosure(ClosureReferenceGetter closure) {
		try {
			Record root = closure.getRoot();
			Map<Path, String> values = convertor.createValues(((ExchangeRecord) root), closure);
			// Cells are written in header order, so each row lines up with the columns written by
			// notifyStartMerge.
			for (int i = 0; i < columnList.size(); i++) {
				Path path = (Path) columnList.get(i);
				// A column with no entry in the map is passed to writeColumn as null, and the
				// writer decides how that appears.
				String value = (String) values.get(path);
				writer.writeColumn(value);
			}
			writer.writeNewLine();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
