/*
 * Reads CSV rows and hands them as records to a RecordVisitor. The desk name and column paths come
 * first from optional XML metadata, then from the file header, which may begin with a one-cell
 * line of the form #desk. Each data row is wrapped in a MyCSVValues lookup from column path to
 * cell and passed to CSV2Records, and the records of the resulting closure are visited in
 * iteration order, with the visitor's returned data threaded from one call to the next.
 */
package com.ixnovia.exchange.csv;

import com.ixnovia.exchange.Path;
import com.ixnovia.exchange.io.RecordsClosure;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

public class CSVExporter implements Exporter {

	/**
	 * Compile-time switch; while false, non-empty metadata XML is read in the constructor.
	 */
	private static final boolean IGNORE_METADATA = false;
	private final CSV2Records convertor;
	private final CSVReader reader;
	private String deskName = null;
	/**
	 * Leaf column paths; a path's index in this list is its cell index in every row.
	 */
	private List<Path> columnList = null; 
	
	public CSVExporter(CSVReader reader, InitialContext ctx, String metadataAsXml) 
	throws RemoteException, DbDefFormatException {
		this.reader = reader;
		this.convertor = new CSV2Records(ctx);
		// Without metadata, deskName and columnList stay null and initHeader fills them from the
		// file.
		if (!IGNORE_METADATA && metadataAsXml != null && !"".equals(metadataAsXml)) {
			Metadata metadata = MetadataImpl.createFromXml(metadataAsXml, PlaantUtilities.getDbBrowserCtx(ctx));
			Domain domain = metadata.getDomain();
			if (domain != null) {
				this.deskName = domain.getQName();
			}
			Columns columns = metadata.getColumns();
			if (columns != null && columns.getColumnCount() > 0) {
				List<Path> allColumnList = new ArrayList<Path>();
				for (int i = 0; i < columns.getColumnCount(); i++) {
					Column column = columns.getColumn(i);
					String columnName = column.getColumnName();
					Path path = Path.createPath(columnName, ".");
					allColumnList.add(path);
				}
				this.columnList = convertor.setColumns(deskName, allColumnList);
			}			
		}
	}
	
	/**
	 * Consumes the header lines. An empty file leaves an empty column list. A single header cell
	 * starting with # names the desk, and the next line then holds the column names, e.g. a line
	 * "#desk.name" followed by "id;customer.name".
	 */
	private void initHeader() throws IOException {
		String desk = null;
		List<String> headers = reader.readLine();
		if (headers == null) {
			if (this.columnList == null) {
				this.columnList = new ArrayList<Path>();
			}
			return;
		}
		if (headers.size() == 1) {
			String firstHeader = headers.get(0);
			if (firstHeader.charAt(0) == '#') {
				desk = firstHeader.substring(1);
				headers = reader.readLine();
			}
		}
		// Header columns are used only when the metadata gave no desk name or no columns, and then
		// they replace any metadata columns.
		if (this.deskName == null || this.columnList == null) {
			// A desk name from the metadata takes precedence over the one in the file.
			if (this.deskName == null && desk != null) {
				this.deskName = desk;
			}
			List<Path> allColumnList = new ArrayList<Path>();
			for (String header : headers) {
				Path path = Path.createPath(header, ".");
				allColumnList.add(path);
			}
			this.columnList = convertor.setColumns(deskName, allColumnList);
		}

	}

	/**
	 * Maps each column path to its position, so cell lookups follow the order of columnList.
	 */
	private MyCSVValues createCSVValues() {
		Map<Path, Integer> pathToIndex = new HashMap<Path, Integer>();
		for(int i = 0; i < columnList.size(); i++) {
			pathToIndex.put(columnList.get(i), new Integer(i));
		}
		return new MyCSVValues(pathToIndex);
	}
	
	/**
	 * Reads the header on each call, then one row at a time; every row gets a fresh closure, so
	 * records from different rows never share one. I/O failures surface as ContainerException.
	 */
	public Object accept(RecordVisitor rv, Object data) throws ContainerException {
		try {
			initHeader();
			MyCSVValues csvValues = createCSVValues();
			while (true) {
				List<String> line = reader.readLine();
				if (line == null) {
					break;
				}
				// The same lookup object is reused; only its current row is swapped.
				csvValues.setValues(line);
				RecordsClosure closure = convertor.createClosure(csvValues);
				Iterator<Record> iterator = closure.iterator();
				while(iterator.hasNext()) {
					Record record = iterator.next();
					data = rv.visit(record, data);
				}
			}
		} catch (IOException e) {
			throw new ContainerException(e);
		}
		return data;
	}

	/**
	 * Keyed lookup is not offered here and always returns null.
	 */
	public Record get(UniqueKey key) {
		return null;
	}
	
	/**
	 * Cell lookup for the current row: a path with no column, or an index past the end of a short
	 * row, gives null instead of failing; e.g. a row of 3 cells returns null for a path mapped to
	 * index 4.
	 */
	static class MyCSVValues implements CSVValues {
		private Map<Path, Integer> paths;
		private List<String> values;
		
		public MyCSVValues(Map<Path, Integer> pathToIndex) {
			this.paths= pathToIndex;
		}

		private void setValues(List<String> values) {
			this.values = values;
		}

		public String get(Path path) {
			if(values != null) {
				Integer index = paths.get(path);
				if(index != null) {
					int intValue = index.intValue();
					if(intValue >= 0 && intValue < values.size()) {
						return values.get(intValue);
					}
				}
			}
			return null;
		}
	}
}
