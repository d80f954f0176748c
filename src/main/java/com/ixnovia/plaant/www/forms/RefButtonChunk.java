package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.util.HashMap;

/**
 * Renders a reference field as a zoom button and a clear button side by side.
 */
public class RefButtonChunk extends WebFormChunk{
	/**
	 * Id of the refControl belonging to an empty reference.
	 * It is initiated in method: getRefButtonRepresentation
	 */	
	private String emptyRefId;

    /**
	 * Generates the representation of a Button Reference control
	 * @param rc Record instance whose values must be rendered
	 * @return Html representation of the two controls to zoom a reference and to clear it.
	 */
	private String getRefButtonRepresentation(RecordConnector rc) throws Exception{
		// Reset on each render so that an empty-reference id from a previous record is not
		// reported for this one.
		emptyRefId = null;
        String urlBtnRef, urlBtnRefClear;
		FieldConnector fc = (rc==null) ? null : rc.getFieldConnector(fldId);
        boolean editable = true;
		if (fc == null)
			return null;
        if (SecurityApplication.isStateDependentHidden(rc) ||
            SecurityApplication.isStateDependentHidden(fc))
			return "*****";
        /* editable is false if field is computed, has no edit access or has been protected by state machine */
        if (!dbFldComp.isComputed()) {
            if (! dbFldComp.hasEditAccess())
                editable = false;                   //field is naturally not editable
            else
                if (SecurityApplication.isStateDependentReadOnly(rc) || SecurityApplication.isStateDependentReadOnly(fc))
                    editable = false;				//field is currently state protected
        }
        else
              editable = false;

		Object val = fc.getValue();
		// Any value that is not a PlaantUniqueKey, null included, counts as an empty reference.
		// The id matches the zoom button id built below.
		if (!(val instanceof PlaantUniqueKey))
			//If it is not unique key then it is an empty reference
			//Setting an alternate Id for these empty references  
			emptyRefId = "bref" + fldId + WebUtilities.getPukAsString(rc.getPrimaryKey());

        /* Compose an inner desktable name for the zoom tab */
        String deskNameFull =
			this.dm.getRecordTableModel().getDeskName();
		// For desk "orders", field "client" and referenced desk "c1" this gives
		// "orders_client_c1".
		String innerDeskName = deskNameFull + '_' + this.fldId + '_'
                + ((ReferenceButton) dbFldComp).getReferencedDeskId();

        /* Modifies initial model of referenced desk so it can be used
         * for field representation */
        DeskModel dmDetail = this.dm.getModelManager().getDeskModel(
				innerDeskName, "__zoomTable__");
		// The detail model is given its owner field and owner desk before the buttons that open it
		// are built.
		dmDetail.getRecordTableModel().setOwnerFieldId(fldId);
		dmDetail.setReferencedDesk(true);
		dmDetail.setOwnerDeskModel(this.dm);
		this.dm.getModelManager().getResourcesUrl(null);

		StringBuffer buff = new StringBuffer();
		buff.append("<table><tr><td>");

		HashMap parameters;
		/* BUTTON REFERENCE control */
		parameters = new HashMap();
		parameters.put("innerDeskName", innerDeskName);
		parameters.put("referenceField", fldId);
        parameters.put("ownerUniqueKey", WebUtilities.getPukAsString(rc.getPrimaryKey()));
        // The zoom button's flag is true outside local changes, or when the field is editable.
        urlBtnRef = WebUtilities.createImageControl(!dm.isLocalChanges() || editable,
				"bref" + fldId + WebUtilities.getPukAsString(rc.getPrimaryKey()), "controls/zoomA",
                bundle.getString("ButtonDescRef"), "deskReference", parameters, dm.getModelManager(), null, false, false);
		buff.append(urlBtnRef);
		buff.append("</td><td>");
		/* REMOVE REFERENCE button*/
        urlBtnRefClear = WebUtilities.createImageControl((dm.isLocalChanges() && editable) ? true : false,
				"brefClear" + fldId + WebUtilities.getPukAsString(rc.getPrimaryKey()),
				"controls/removeRef", bundle.getString("ButtonDescRefClear"),
                "deskReferenceDelete", parameters, dm.getModelManager(), null, false, false);
		buff.append(urlBtnRefClear);
		buff.append("</td></tr></table>");
		return buff.toString();
	}

    /**
	 * @see WebFormChunk#append
	 */
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception{
		String val = getRefButtonRepresentation(rc);
		if (val != null) buff.append(val);
		return buff;
	}

    /**
	 * @see WebFormChunk#appendPreview
	 */
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception{

		buff.append("<table><tr><td>");
		buff.append("<img src=file:///" + resourceUrl + "/images/controls/zoomA.gif  border = 0>");
		buff.append("</td><td>");
		buff.append("<img src=file:///" + resourceUrl + "/images/controls/removeRef.gif  border = 0>");
		buff.append("</td></tr></table>");

		return buff;
	}
	/**
	 * Method that gets the attribute emptyRefId
	 * @return emptyRefId Id of refControl if its corresponding reference is empty
	 * or null if it belongs to a non-empty reference.
	 */
	public String getEmptyRefId() {
		return emptyRefId;
	}
}
