/*
 * Renders a repeated-table field as an HTML data table with a header row, then one row per
 * non-deleted child record. Each row holds a zoom button, the formatted column values, a remove
 * button and a main-row radio button. A div below the table holds the add and settings buttons.
 * The private renderer puts the child desk model into repeated table mode, links its record table
 * model to the owner and sets the inner desk filter, and only then reads rows. appendPreview
 * builds the header and one placeholder row from the referenced desk's field definitions alone.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.SubRecordTableModelWebImpl;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.DeskTableModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents repeating table in a generated html form.
 */
public class RepeatedTableChunk extends WebFormChunk {

	/**
	 * Returns null when there is no record or no connector for fldId, so append adds nothing.
	 * Returns five asterisks when the record or the field is hidden by state-dependent security.
	 */
	private String getRepeatedTextFieldRepresentation(RecordConnector rc) throws Exception {
		FieldConnector fc = rc == null ? null : rc.getFieldConnector(fldId);
		if (fc == null)
			return null;

		if (!SecurityApplication.isStateDependentHidden(rc) && !SecurityApplication.isStateDependentHidden(fc)) {
			
			String deskNameFull = dm.getRecordTableModel().getDeskName();
			String innerDeskDbName = ((RepeatedTable) dbFldComp).getReferencedDeskId();
			
			// Owner desk name, field id and referenced desk id are joined by underscores: orders,
			// items and line give orders_items_line. All buttons send this name back as
			// innerDeskName.
			String innerDeskNameFull = deskNameFull + Character.valueOf('_') + fldId + Character.valueOf('_') + innerDeskDbName;
			DbObject dbObject = dbb.findObject(PlaantUtilities.getDeskOriginalName(innerDeskNameFull));

			// The detail model is requested without a form name and switched to repeated table
			// mode. The form name still becomes the current panel and the record table model's
			// repeated form name.
			DeskModel dmDetail = dm.getModelManager().getDeskModel(innerDeskNameFull, null);
			String repFormName = ((RepeatedTable) dbFldComp).getFormName();
			dmDetail.setOwnerDeskModel(dm);
			dmDetail.setRepeatedTableMode(true);
			dmDetail.setViewType("form");
			dmDetail.setCurrentPanelName(repFormName);

			RecordTableModel rtmDetail = dmDetail.getRecordTableModel();
			// The cast below needs a SubRecordTableModelWebImpl, so a detail model that already
			// holds another record table model type is rejected.
			if (!(rtmDetail instanceof SubRecordTableModelWebImpl))
				throw new UnsupportedOperationException("Nalezen pro opakovane pole jiz rozjety desk s jinym typem RTM new Sub...");

			rtmDetail.setContainerLayerModel(dm.getRecordTableModel().getContainerLayerModel());
			rtmDetail.setOwnerRecordTableModel(dm.getRecordTableModel());
			rtmDetail.setOwnerFieldId(fldId);
			rtmDetail.setOwnerPK(rc.getPrimaryKey());
			((SubRecordTableModelWebImpl)rtmDetail).setRepeatedFormName(repFormName);
			
			// The returned collection becomes the field's value and supplies both the row data and
			// the row keys below.
			PrimaryKeyCollection pkc = dmDetail.getFilterModel().setInnerDeskFilter(deskNameFull, fldId, 
					(PrimaryKeyCollection) fc.getValue(), false, rc.getPrimaryKey());
			//filter na potomka rozbiju vzdycky, musim tu kolekci nastavit poli
			fc.setValue(pkc);
			
			DeskTableModel pjtmDetail = dmDetail.getTableModel();

			StringBuffer buff = new StringBuffer();
			dm.getModelManager().getResourcesUrl(null);

			buff.append("<table class=\"dataTable\">");
			buff.append("<tr>");
			buff.append("<th>&nbsp;</th>");
			
			// Row data is requested for every key in the collection, while the row keys are taken
			// only from the non-deleted list built next.
			Iterator itRows = pjtmDetail.getAllRows(pkc.getPrimaryKeys()).iterator();
			
			// keys of the rows that are not deleted, paired with the table rows below
			ArrayList primaryKeysVisible = new ArrayList();
			Iterator itPkc = pkc.getPrimaryKeys().iterator();
			PlaantUniqueKey puk;
			while (itPkc.hasNext()) {
				puk = (PlaantUniqueKey) itPkc.next();
				if (!puk.isDeleted())
					primaryKeysVisible.add(puk);
			}
			itPkc = primaryKeysVisible.iterator();

			// Column titles are written only when at least one row exists. An empty table gets
			// just the three blank header cells.
			if (itRows.hasNext()) {
				Iterator itHdr = pjtmDetail.getTableHeader().iterator();
				while (itHdr.hasNext())
					buff.append("<th>" + itHdr.next() + "</th>");
			}
			
			buff.append("<th>&nbsp;</th>");
			buff.append("<th>&nbsp;</th>");
			buff.append("</tr>");

			int rowCount = 0;
			// Rows and visible keys are read in step, so each row pairs with the key at the same
			// position. If there are more rows than non-deleted keys, itPkc.next() throws
			// NoSuchElementException.
			while (itRows.hasNext()) {
				rowCount++;
				puk = (PlaantUniqueKey) itPkc.next();
				RecordConnector rcDetail = rtmDetail.getRecordConnector(puk);
				Collection row = ((Collection) itRows.next());

				buff.append("<tr>");
					buff.append("<td>");
					HashMap parameters = new HashMap();
					parameters.put("innerDeskName", innerDeskNameFull);
					parameters.put("uniqueKey", WebUtilities.getPukAsString(puk));

					// Zoom is always enabled, so a row can be opened even without local changes.
					// Its parameters map, holding the inner desk name and the row key, is reused
					// by the remove button.
					String urlBtnZoom = WebUtilities.createImageControl(
							true, 
							"bzoomRep" + fldId + String.valueOf(rowCount), "controls/zoomA",
							bundle.getString("ButtonRepeatedEdit"), "deskRepeatedTableEdit",  parameters, dm.getModelManager(), null, false, false);
					
					buff.append(urlBtnZoom);
					buff.append("</td>");

					Iterator itFld = row.iterator();
					int fldCount = 0;
					while (itFld.hasNext()) {
						Object oval = itFld.next();
						String val = "-----";
						
						// Null, empty or single-space values show as five dashes. Any other value
						// passes through the field renderer's string adjustment and then both
						// message filters, in that order.
						if (!(oval == null || oval.toString().equals("") || oval.toString().equals(" "))) {
							val = oval.toString();
	
							val = PlaantTableFieldRenderer.adjustStringField(val);
							val = Messages.filter(val);
							val = Messages.filterSpace(val);
						}

						if (fldCount == 0) {
							buff.append("<td>");
							buff.append(val);
							buff.append("</td>");
						}
						else {
							buff.append("<td>");
							buff.append(val);
							buff.append("</td>");
						}
						fldCount++;
					}
					buff.append("<td>");
					
					// Remove is enabled only when the record's state allows removal, the child
					// desk has delete access and the owner desk has local changes. The id ends in
					// the one-based row number, so field 5, row 2 gives bremoveRep52.
					String urlBtnRemove = WebUtilities.createImageControl(
						(!SecurityApplication.isStateDependentRemoveForbidden(rcDetail)) && dbObject.isDeleteAccess() && dm.isLocalChanges(), 
						"bremoveRep" + fldId + String.valueOf(rowCount), "controls/removeA",
						bundle.getString("ButtonRepeatedRemove"), "deskRepeatedTableRemove", parameters, dm.getModelManager(), null, false, false);
				
					buff.append(urlBtnRemove);
					buff.append("</td>");
					
					buff.append("<td>");
						buff.append("<input type=radio name=");
						buff.append("fld_" + fldId);
						buff.append(" value=");
						// Radio values are zero-based among visible rows. The row whose value
						// equals the collection's main index is checked, and all radios are
						// disabled without local changes.
						buff.append(rowCount - 1);
						String checked = "";
						if (pkc.getMainIndex() == (rowCount - 1))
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
			buff.append("</table>");
			
			buff.append("<div>");

			HashMap parameters = new HashMap();
			parameters.put("innerDeskName", innerDeskNameFull);
			parameters.put("ownerUniqueKey", WebUtilities.getPukAsString(rc.getPrimaryKey()));

			// Add and settings carry the owner's key. Add needs create access and local changes,
			// while settings is enabled only when there are no local changes.
			String urlZoomCreate = WebUtilities.createImageControl(
				dbObject.isCreateAccess() && dm.isLocalChanges(), 
				"bcreateRep" + fldId, "controls/createA",
				bundle.getString("ButtonRepeatedAdd"), "deskRepeatedTableCreate", parameters, dm.getModelManager(), null, false, false);
		
			buff.append(urlZoomCreate);
			
			String urlMetadata = WebUtilities.createImageControl(!dm.isLocalChanges(), 
				"bmetadata" + fldId, "controls/sort",
				bundle.getString("ButtonSettings"), "deskRepeatedMetadata", parameters, dm.getModelManager(), null, false, true);
		
			buff.append(urlMetadata);
			
			buff.append("</div>");
			
			return buff.toString();
		} else
			return "*****";
	}
	
	@Override
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
		String val = getRepeatedTextFieldRepresentation(rc); 
		if (val != null) buff.append(val);
		return buff;
	}
	
	@Override
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
		// The referenced desk is looked up by its id alone, so the preview needs no record, desk
		// model or filter.
		String innerDeskName = ((RepeatedTable)dbFldComp).getReferencedDeskId();
		String val = "-----";
		
		DbObject dbObject = dbb.findObject(innerDeskName);
		buff.append("<table class=\"dataTable\">");
		buff.append("<tr>");
		buff.append("<th>&nbsp;</th>");
		
		Iterator itMembers = dbObject.getMembers().iterator(); 
		
		int fldCount = 0;
		while (itMembers.hasNext()) {
			DbField dbField = (DbField) itMembers.next();
			
			// Only fields with no referenced class are counted, and fldCount sets both the header
			// titles and the number of dash cells, so the header and the sample row stay the same
			// width.
			if (dbField.getRefClass() == null) { 
				fldCount++;
				buff.append("<th>" + dbField.getHumanName() + "</th>");
			}
		}
		
		
		buff.append("<th>&nbsp;</th>");
		buff.append("<th>&nbsp;</th>");
		buff.append("</tr>");
		
		
		buff.append("<tr>");
			buff.append("<td>");
				buff.append("<img src=file:///");
				buff.append(resourceUrl);
				buff.append("/images/controls/zoomA.gif  border = 0>");
			buff.append("</td>");
			for (int i = 0; i < fldCount; i++) {
				buff.append("<td>" + val + "</td>");
			}
			
			buff.append("<td>");
			buff.append("<img src=file:///" +	resourceUrl + "/images/controls/removeA.gif  border = 0>");			
			buff.append("</td>");
			buff.append("<td>");
				buff.append("<input type=radio name=");
				buff.append(fldId);
				buff.append(" value=1 ");	
				buff.append(" title=");
				buff.append("mainFlag>");
			buff.append("</td>");
		buff.append("</tr>");
		buff.append("</table>");
		
		buff.append("<div>");
		buff.append("<img src=file:///" +	resourceUrl + "/images/controls/createA.gif  border = 0>" +
			"<img src=file:///" + resourceUrl + "/images/controls/sort.gif  border = 0>");
		buff.append("</div>");
		return buff;
	}
}
