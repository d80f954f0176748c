/*
 * Decides whether two memory containers hold matching records. They match when their maps are the
 * same size and every key of the first yields, in the second, a record whose connector equals the
 * first's.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;
import java.util.Set;

public class PlaantMemoryComparator {

	
	public static boolean isEquals(PlaantMemoryContainer first, PlaantMemoryContainer second) throws ContainerException{
		if (first == null){
			throw new NullPointerException("first argument cannot be null");
		}
		
		if (second == null){
			throw new NullPointerException("second argument cannot be null");
		}
		
		// The size check runs first, so once every key of the first is found in the second the two
		// key sets must be the same.
		if (first.data.size() != second.data.size()){
			return false;
		}
		
		Set keySet = first.data.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			UniqueKey uk = (UniqueKey) iter.next();
			PlaantRecord fRecord = (PlaantRecord) first.get(uk);
			PlaantRecord sRecord = (PlaantRecord) second.get(uk); 
			// A key missing from the second container ends the comparison at once with false.
			if (sRecord == null){
				return false;
			}
			
			if (!isEquals(fRecord, sRecord)) {
				return false;
			}
		}
	
		return true;
	}
	
	/**
	 * Record equality rests only on RecordConnector.equals, and the keys are not compared again.
	 */
	public static boolean isEquals(PlaantRecord first, PlaantRecord second){
		RecordConnector fconnector = first.getConnector();
		RecordConnector sconnector = second.getConnector();
		if (!fconnector.equals(sconnector)){
			return false;
		}
		
		return true;		
	}
}
