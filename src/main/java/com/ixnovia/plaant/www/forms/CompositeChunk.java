/*
 * Renders a composite field, whose value is a collection of primary keys into a referenced desk,
 * as a table that embeds one edit form for each of those inner records. For live rendering,
 * getCompositeFieldRepresentation builds the inner desk model, filters it to the keys held in the
 * field, and writes the filtered collection back into the field. It then renders each key that is
 * not deleted through that inner desk's own web form. appendPreview instead renders the referenced
 * desk's form definition once, with no record.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.model.DeskModel;

import java.util.Iterator;

public class CompositeChunk extends WebFormChunk
{
	private String getCompositeFieldRepresentation(RecordConnector rc) throws Exception 
	{	    
		FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);

	    // The hidden check runs before the null check, so a masked field shows the placeholder
	    // instead of its nested records.
	    if (SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc))
	        return "*****";
	    else {
		    if (fc == null)
		        return null;

		    String deskNameFull = dm.getRecordTableModel().getDeskName();
		    // The inner desk name joins outer desk, field and referenced desk with underscores,
		    // for example desk "Orders", field "lines" and referenced desk "Item" give
		    // "Orders_lines_Item".
		    String innerDeskName = deskNameFull + String.valueOf('_') + fldId + String.valueOf('_')
									+ ((CompositeForm)dbFldComp).getReferencedDeskId();
		    String compFormName = ((CompositeForm)dbFldComp).getFormName();
		    DeskModel dmDetail = dm.getModelManager().getDeskModel(innerDeskName, compFormName);
		    RecordTableModel rtmDetail = dmDetail.getRecordTableModel();
		    // The inner table shares the outer table's container layer model, so both work within
		    // the same container context.
		    rtmDetail.setContainerLayerModel(dm.getRecordTableModel().getContainerLayerModel());
		    // Narrows the inner desk to the keys held in the field, tied to this outer record's
		    // key; the returned collection replaces the field value on the next line so both refer
		    // to the same set.
		    PrimaryKeyCollection pkc = dmDetail.getFilterModel().setInnerDeskFilter(deskNameFull, fldId, (PrimaryKeyCollection)fc.getValue(), false, rc.getPrimaryKey());		    
		    
	        fc.setValue(pkc);
	        
	        dmDetail.getTableModel();
	        
		    
		    StringBuffer buff = new StringBuffer();
		    dm.getModelManager().getResourcesUrl(null);
		    
		    buff.append("<table class=compositeTable>");		    		    
		
		    int rowCount = 0;
		    for (Iterator it = pkc.getPrimaryKeys().iterator(); it.hasNext();)
		    {
		        PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
		        
		        // Keys marked deleted stay in the collection but get no row.
		        if (puk.isDeleted()) { 
		            continue;
		        }
		        rowCount++;
		        RecordConnector rcInner = rtmDetail.getRecordConnector(puk);	
		        WebForm webForm = dmDetail.getWebForm(puk);
		        
		        // The three-argument getEditForm renders the inner form against the inner record
		        // instead of the inner model's current record.
		        String subForm = webForm.getEditForm(dmDetail, response, rcInner);
		        buff.append("<tr>");
		        buff.append("<td>");
		        buff.append(subForm);
		        buff.append("</td>");		    
		        buff.append("</tr>");
		    } 
		    buff.append("</table>");
		    
		    return buff.toString();	
		    
	    }	    	    
	}

	
	@Override
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception
	{
		String val = getCompositeFieldRepresentation(rc);
		if (val != null)
			buff.append(val);
		return buff;
	}

	@Override
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception
	{
		// The preview works from definitions only: it looks up the referenced desk object and its
		// named form, then renders that form to preview markup.
		String innerDeskName = ((CompositeForm)dbFldComp).getReferencedDeskId();
	    String compFormName = ((CompositeForm)dbFldComp).getFormName();
		
		DbObject obj = dbb.findObject(innerDeskName);
		FormDescriptor descriptor = obj.getFormDescriptor(compFormName);
		Form form = descriptor.getForm();
		
		WebFormRenderer xfrm = new WebFormRenderer(form, Environment.get());			
		xfrm.setEnvironment(Environment.get());
		xfrm.setWebResourcesUrl(resourceUrl);
		WebForm wfrm = xfrm.produceForm();
		String subForm = wfrm.getPreviewForm(resourceUrl);
		
		buff.append("<table class=compositeTable>");			
		buff.append("<tr>");
		buff.append("<td>");
		buff.append(subForm);
		buff.append("</td>");
		buff.append("</tr>");
		buff.append("</table>");
		
		return buff;	
	}	
}
