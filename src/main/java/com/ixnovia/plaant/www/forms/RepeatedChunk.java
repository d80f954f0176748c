/*
 * Renders a repeated-form field as an HTML table with one row per non-deleted child record: the
 * record's embedded edit form, a remove button and a radio button marking the main row, then a
 * last row with add and settings buttons. append calls the private renderer, which sets up the
 * child desk model and its record table model from the owner desk before it builds any row.
 * appendPreview needs no record and draws a fixed one-row mock, with images taken from
 * resourceUrl.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.SubRecordTableModelWebImpl;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents repeating form in a generated html form.
 */
public class RepeatedChunk extends WebFormChunk {
	
	/**
	 * Returns null when there is no record or no connector for fldId, so append writes nothing.
	 * Returns five asterisks when the record or the field is hidden by state-dependent security.
	 */
	private String getRepeatedTextFieldRepresentation(RecordConnector rc) throws Exception {
		FieldConnector fc = rc == null ? null : rc.getFieldConnector(fldId);
		if (fc == null)
			return null;

		if (!SecurityApplication.isStateDependentHidden(rc) && !SecurityApplication.isStateDependentHidden(fc)) {
			String deskNameFull =  dm.getRecordTableModel().getDeskName();
			// Joins the owner desk name, the field id and the referenced desk id with underscores:
			// owner orders, field items and referenced desk line give orders_items_line. Every
			// button sends this name back as innerDeskName.
			String innerDeskName = deskNameFull + Character.valueOf('_') + fldId + Character.valueOf('_') + 
				((RepeatedForm)dbFldComp).getReferencedDeskId();
			DbObject dbObject = dbb.findObject(PlaantUtilities.getDeskOriginalName(innerDeskName));
			String repFormName = ((RepeatedForm)dbFldComp).getFormName();
			// The detail model is set to a single-form view on the repeated form's panel, with
			// repeated table mode off, before its record table model is read and linked to the
			// owner.
			DeskModel dmDetail = dm.getModelManager().getDeskModel(innerDeskName, repFormName);
			dmDetail.setOwnerDeskModel(dm);
			dmDetail.setRepeatedTableMode(false);
			dmDetail.setViewType("form");
			dmDetail.setCurrentPanelName(repFormName);
			
			RecordTableModel rtmDetail = dmDetail.getRecordTableModel();
			// The cast below needs a SubRecordTableModelWebImpl, so a detail model that already
			// holds another type is rejected here.
			if (!(rtmDetail instanceof SubRecordTableModelWebImpl))
				throw new UnsupportedOperationException("Nalezen pro opakovane pole jiz rozjety desk s jinym typem RTM new Sub...");
				
			rtmDetail.setContainerLayerModel(dm.getRecordTableModel().getContainerLayerModel());
			rtmDetail.setOwnerRecordTableModel(dm.getRecordTableModel());
			rtmDetail.setOwnerPK(rc.getPrimaryKey());
			rtmDetail.setOwnerFieldId(fldId);		
			((SubRecordTableModelWebImpl)rtmDetail).setRepeatedFormName(repFormName);
			
			// The collection returned by the filter is stored as the field's value, and its keys
			// are the rows drawn below.
			PrimaryKeyCollection pkc = dmDetail.getFilterModel().setInnerDeskFilter(deskNameFull, 
				fldId, (PrimaryKeyCollection)fc.getValue(), false, rc.getPrimaryKey());
			//filter na potomka rozbiju vzdycky, musim tu kolekci nastavit poli
			fc.setValue(pkc);
			
			StringBuffer buff = new StringBuffer();
			dm.getModelManager().getResourcesUrl(null);
			
			buff.append("<table class=repeatedTable>");
			Iterator it = pkc.getPrimaryKeys().iterator();
			PlaantUniqueKey puk;
			int rowCount = 0;
			while(it.hasNext()) {
				puk = (PlaantUniqueKey)it.next();
				// Deleted keys produce no row and do not advance rowCount, so control ids and
				// radio values count only visible rows.
				if (puk.isDeleted()) {
					continue;
				}

				rowCount++;
				RecordConnector rcInner = rtmDetail.getRecordConnector(puk);

				WebForm webForm = dmDetail.getWebForm(puk);
				String subForm = webForm.getEditForm(dmDetail, response, rcInner);
			
				buff.append("<tr>");
					buff.append("<td>");
						buff.append(subForm);
					buff.append("</td>");
					buff.append("<td>");
						HashMap parameters = new HashMap();
						parameters.put("innerDeskName",innerDeskName);
						parameters.put("uniqueKey",WebUtilities.getPukAsString(puk));
						
						// Remove is enabled only when the inner record's state allows removal, the
						// child desk has delete access and the owner desk has local changes. The
						// id ends in the one-based row number: field 5, second visible row gives
						// bremoveRep52.
						String urlBtnRemove = WebUtilities.createImageControl(
							(!SecurityApplication.isStateDependentRemoveForbidden(rcInner)) && dbObject.isDeleteAccess() && dm.isLocalChanges(), 
							"bremoveRep" + fldId + String.valueOf(rowCount), "controls/removeA",
							bundle.getString("ButtonRepeatedRemove"), "deskRepeatedRemove", parameters, dm.getModelManager(), null, false, false);
						buff.append(urlBtnRemove);
					buff.append("</td>");
					buff.append("<td>");
						buff.append("<input type=radio name=");
						buff.append("fld_");
						buff.append(fldId);
						buff.append(" value=");
						// Radio values are zero-based among visible rows. With keys A (deleted), B
						// and C, B gets 0 and C gets 1, and the row equal to the main index is
						// checked.
						buff.append(rowCount-1);
						String checked = "";
						if (pkc.getMainIndex() == (rowCount-1))
							checked = " CHECKED";
						buff.append(checked);
						if (!dm.isLocalChanges()) {
							buff.append(" DISABLED ");
						}
						buff.append(" title=");
						buff.append("mainFlag>");
					buff.append("</td>");
				buff.append("</tr>");
			}
			buff.append("<tr>");
			HashMap parameters = new HashMap();
			parameters.put("innerDeskName", innerDeskName);
			parameters.put("ownerUniqueKey", WebUtilities.getPukAsString(rc.getPrimaryKey()));
						
			// Add and settings carry the owner's key instead of a row key. Add needs create access
			// and local changes, while settings is enabled only when there are no local changes.
			String urlCreate = WebUtilities.createImageControl(
				dbObject.isCreateAccess() && dm.isLocalChanges(), 
				"bcreateRep" + fldId, "controls/createA",
				bundle.getString("ButtonRepeatedAdd"), "deskRepeatedCreate", parameters, dm.getModelManager(), null, false, false);
			
				
			String urlMetadata = WebUtilities.createImageControl(
			!dm.isLocalChanges(), 
			"bmetadata" + fldId, "controls/sort",
			bundle.getString("ButtonSettings"), "deskRepeatedMetadata", parameters, dm.getModelManager(), null, false, true);
			
			buff.append("<td>");
				buff.append(urlCreate);
				buff.append(urlMetadata);
			buff.append("</td>");
			buff.append("<td>");
			buff.append("</td>");
				
			buff.append("</tr>");
			
			buff.append("</table>");
			return buff.toString();
		}
		else
			return "*****";
	}

	@Override
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
		String val = getRepeatedTextFieldRepresentation(rc);
		if (val != null)
			buff.append(val);
		return buff;
	}
	
	@Override
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {		
		// Looks the referenced desk up by its id alone and renders its form with a new
		// WebFormRenderer.
		String innerDeskName = ((RepeatedForm)dbFldComp).getReferencedDeskId();
		String compFormName = ((RepeatedForm)dbFldComp).getFormName();
		
		DbObject obj = dbb.findObject(innerDeskName);
		FormDescriptor descriptor = obj.getFormDescriptor(compFormName);

		Form form = descriptor.getForm();
		WebFormRenderer xfrm = new WebFormRenderer(form, Environment.get());
		xfrm.setEnvironment(Environment.get());
		xfrm.setWebResourcesUrl(resourceUrl);
		WebForm wfrm = xfrm.produceForm();
		String subForm = wfrm.getPreviewForm(resourceUrl);
		
		buff.append("<table class=repeatedTable>");
			buff.append("<tr>");
				buff.append("<td>");
					buff.append(subForm);
				buff.append("</td>");
				buff.append("<td>");
					buff.append("<img src=file:///" + resourceUrl + "/images/controls/removeRef.gif  border = 0>");
				buff.append("</td>");
				buff.append("<td>");
					buff.append("<input type=radio name=");
					buff.append(fldId);
					buff.append(" value=1");
					buff.append(" title=");
					buff.append("mainFlag>");
				buff.append("</td>");
			buff.append("</tr>");
			buff.append("<tr>");
				buff.append("<td>");
					buff.append("<img src=file:///" + resourceUrl + "/images/controls/createA.gif  border = 0>" +
						"<img src=file:///" + resourceUrl + "/images/controls/sort.gif  border = 0>");
				buff.append("</td>");
				buff.append("<td>");
				buff.append("</td>");
			buff.append("</tr>");
		buff.append("</table>");
		return buff;
	}
}
