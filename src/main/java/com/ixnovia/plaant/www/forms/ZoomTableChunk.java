/*
 * Renders a field that holds a collection of primary keys as an HTML table previewing the rows of
 * the referenced detail desk, preceded by a zoom button. getZoomTableRepresentation resolves the
 * field, masks it when hidden, then gets a detail DeskModel and links it to the owner desk, record
 * and field. It loads and filters the key collection, writes the result back to the field, and
 * prints a header plus at most userTabviewLimit rows, with an ellipsis row when more keys exist.
 * appendPreview builds a static mock from the referenced object's definition instead of record
 * data.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.DeskTableModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * An item which is a table zoom accordingly to a DbObject 
 * 
 * 
 *
 */
public class ZoomTableChunk extends WebFormChunk
{
    /**
     * Recomputed on every render from the Table component's row count, so it holds the limit of
     * the most recent call.
     */
    private int userTabviewLimit; 
    
    public static int TABVIEW_LIMIT = 3;
    
	private String getZoomTableRepresentation(RecordConnector rc) throws Exception
	{
	    // A row count of 0 or less falls back to TABVIEW_LIMIT: rows 0 gives 3, rows 5 gives 5.
	    int tabviewRows = ((Table)dbFldComp).getRows();
	    if ( tabviewRows <= 0 )
	        userTabviewLimit = TABVIEW_LIMIT;
	    else
	        userTabviewLimit = tabviewRows;
	    
	    // ricavo l'ownerRecordConnector e il FieldConnector corrispondente al campo contenitore
		FieldConnector fc;
		// A null record or a field the record does not know yields null, which append turns into
		// no output at all.
		fc = rc == null ? null : rc.getFieldConnector(fldId);
		if ( fc == null )
			return null;
		
		// se l'item e' nascosto controllo il secondo caso o tutto o niente
		if ( SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc) )
			return "*****";        // se l'item e' nascosto non devo mai mostrare i dati
		
        String deskNameFull = dm.getRecordTableModel().getDeskName();
		
		// The detail desk name joins the owner desk name, field id and referenced desk id with
		// underscores, e.g. "orders", "lines", "orderLine" gives "orders_lines_orderLine".
		String innerDeskName = deskNameFull + String.valueOf('_') + fldId + String.valueOf('_') 
		        + ((Table)dbFldComp).getReferencedDeskId();
		
		DeskModel dmDetail = dm.getModelManager().getDeskModel(innerDeskName, "__zoomTable__");
		// The owner desk model, owner record table model, owner key and field id are all set
		// before the key collection is loaded, filtered and paged below.
		dmDetail.setOwnerDeskModel(dm);
		RecordTableModel rtmDetail = dmDetail.getRecordTableModel();
		rtmDetail.setOwnerRecordTableModel(dm.getRecordTableModel());
		rtmDetail.setOwnerPK(rc.getPrimaryKey());
		rtmDetail.setOwnerFieldId(fldId);
        
		PrimaryKeyCollection pkc = (PrimaryKeyCollection)fc.getValue();
		
		// Keys are fetched only when the field already holds a collection and the owner key's
		// isTransient reports false.
		if ( pkc != null && !rc.getPrimaryKey().isTransient())
		{
		    pkc.getPrimaryKeys(rtmDetail.getDesk(), rc.getPrimaryKey(), fldId, null);
		}
		
		// inner models hook
		pkc = dmDetail.getFilterModel().setInnerDeskFilter(deskNameFull, fldId, pkc, false, null);
		// The filtered collection replaces the field's value, and it is also the collection
		// counted for the ellipsis row below.
		fc.setValue(pkc);
		
		DeskTableModel pjtmDetail = dmDetail.getTableModel();
		    
		HashMap parameters = new HashMap();
        parameters.put("innerDeskName", innerDeskName);
        parameters.put("ownerUniqueKey",
                WebUtilities.getPukAsString(rc.getPrimaryKey()));
		
		// The zoom button is enabled only while the owner desk model reports no local changes.
		String urlBtnZoom = WebUtilities.createImageControl(!dm.isLocalChanges(), "bZoom" + fldId, "controls/zoomA",
	            bundle.getString("ButtonDescZoom"), "deskZoom", parameters, dm.getModelManager(), null, false, false);
		
		StringBuffer buff = new StringBuffer();

	    buff.append(urlBtnZoom);
		
		buff.append("<table class=\"dataTable\">");
		buff.append("<tr>");
		// At most userTabviewLimit rows are requested from the detail table model.
		Iterator itRows = pjtmDetail.getPage(userTabviewLimit).iterator();
		Iterator itHdr = pjtmDetail.getTableHeader().iterator();
		while (itHdr.hasNext())
		{
		    buff.append("<th>"+itHdr.next()+"</th>");
		}
		buff.append("</tr>");
		int rowCount = 0;
		int fldCount = 0;
		while (itRows.hasNext())
		{
		    rowCount++;
		    fldCount = 0;
		    Collection row = (Collection)itRows.next();
		    buff.append("<tr>");
		    Iterator itFld = row.iterator();
		    while (itFld.hasNext())
		    {
		        Object oval = itFld.next();
		        String val = "-----"; // non dovrebbe mai succedere che il valore sia nullo
		        if (oval != null)
		        {
		            // Empty or single-space values keep the placeholder; other values pass through
		            // adjustStringField, Messages.filter and filterSpace in that order.
		            if (!oval.toString().equals("") && !oval.toString().equals(" ")) { // altrimenti resta "-----"
		                val = oval.toString();
                        val = PlaantTableFieldRenderer.adjustStringField(val);
			            val = Messages.filter(val) ;
			            val = Messages.filterSpace(val);
		            }
		        }
		        if (fldCount == 0)
	            {
	                buff.append("<td>");
	                buff.append(val);
	                buff.append("</td>");
	            } 
		        else 
		        {
		            buff.append("<td>");
		            buff.append(val);
		            buff.append("</td>");
		        }
		        fldCount++;
		    }
		    buff.append("</tr>");
		}
		
		// With 5 keys and a limit of 3, three rows print and then a "..." row spanning as many
		// columns as the last printed row had.
		if ( pkc.getPrimaryKeys() != null && pkc.getPrimaryKeys().size() > userTabviewLimit)
		{
		    buff.append("<tr>");
		    buff.append("<td colspan=\"").append(fldCount).append("\">");
		    buff.append("...");
		    buff.append("</td>");
		    buff.append("</tr>");
		}
		
		buff.append("</table>");
		
		return buff.toString();
	}	
	
	/**
	 * Returns the same buffer it was given, unchanged when the representation is null.
	 */
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception
	{
		String val = getZoomTableRepresentation(rc);
		if ( val != null )
			buff.append(val);
		return buff;
	}
	
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception
	{
		String val = "-----";
		// The preview is built from the referenced object's definition, with no record and one
		// placeholder row of "-----" cells.
		String innerDeskName = ((Table)dbFldComp).getReferencedDeskId();
		buff.append("<img src=file:///" + resourceUrl + "/images/controls/zoomA.gif  border = 0>");
		

		buff.append("<table class=\"dataTable\">");
		buff.append("<tr>");

		DbObject dbObject = dbb.findObject(innerDeskName);
		Iterator itMembers = dbObject.getMembers().iterator();

		int fldCount = 0;
		while (itMembers.hasNext())
		{
			DbField dbField = (DbField)itMembers.next();
			// Only members with no referenced class become columns, and fldCount counts them for
			// the placeholder cells and the colspan.
			if (dbField.getRefClass() == null)
			{
				fldCount++;
				buff.append("<th>"+dbField.getHumanName()+"</th>");
			}
		}
		
		buff.append("</tr>");
		buff.append("<tr>");
		for (int i = 0; i < fldCount; i++)
		{
			buff.append("<td>"+val+"</td>");
		}
		buff.append("</tr>");
		
		buff.append("<tr>");
		buff.append("<td colspan=\"").append(fldCount).append("\">");
		buff.append("...");
		buff.append("</td>");
		buff.append("</tr>");
		buff.append("</table>");
		
		return buff;
	}
}
