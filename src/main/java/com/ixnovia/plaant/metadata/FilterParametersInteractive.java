package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardContextClientSystem;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.util.GenericPlaantValuesConvertor;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

/**
 *
 * FilterParametersInteractive implements all the logic of working for wizard
 * which updates the values of interactive filter parameters
 * 
 */
public class FilterParametersInteractive implements WizardModel {

	private WizardContextClientSystem wcs;
	private ResourceBundle bundle;
	

	/**
	* @see WizardModel#setWizardContext
	*/
	public void setWizardContext(WizardContextClient wc) {
		// The context passed in must be a WizardContextClientSystem; any other WizardContextClient
		// fails this cast with a ClassCastException.
		this.wcs = (WizardContextClientSystem)wc;
	}
	
	/**
	* @see WizardModel#startWizard
	*/
	public WizardMessage startWizard() throws WizardException {
		
		// The bundle has to be loaded before createParametersPanel runs, because the panel title
		// and the criterion labels are read from it.
		bundle = ResourceBundle.getBundle(wcs.getEnvironment().getClientBundleName(), wcs.getEnvironment().getLocale());
		
		// get current metadata
		Metadata mtd = wcs.getMetadataDirty();
		Filter flt = mtd.getFilter();
		
		// create panel
		createParametersPanel();
				
		// fill fields with values from filter
        for (int i = 0; i < flt.getRulesCount(); i++) {
			FilterRule rule = flt.getRule(i);
			if (rule.isInteractive()) {
			    DbField dbf = rule.getColumn().getDbField();
				Object value = rule.getValue();
				// The field key is the db field name plus the rule index, e.g. "PRICE" in rule 3
				// gives "PRICE3". It must match the name given to the panel field in
				// createParametersPanel.
				// The rule keeps the Long or Double its editor parsed; the field takes BigDecimal
				// for NUM and Integer for INT.
				wcs.getWizardRecord().getSimpleField(dbf.getName()+String.valueOf(i)).setValue(
						GenericPlaantValuesConvertor.convertFromPlaant(value, dbf.getType()));
			}
		}			
		return null;
	}

	/**
	* @see WizardModel#panelLeave
	*/
	public WizardMessage panelLeave(String panelName) throws ValidationException, WizardException {
		return null;
	}
	
	/**
	* @see WizardModel#runBusinessMethod
	*/
	public WizardMessage runBusinessMethod() throws WizardException, ValidationException {
		// get current metadata
		Metadata mtd = wcs.getMetadataDirty();
		Filter flt = mtd.getFilter();
		
		// fill filter parameters with values from fields
        for (int i = 0; i < flt.getRulesCount(); i++) {
			FilterRule rule = flt.getRule(i);
			if (rule.isInteractive()) {
			    DbField dbf = rule.getColumn().getDbField();
				// This reads back through the same name-plus-index key used when the panel was
				// built, so the rule order must not change between startWizard and this call.
				Object val = wcs.getWizardRecord().getSimpleField(dbf.getName()+String.valueOf(i)).getValue();
				rule.setValue(val);
			}
		}
	

		// for web - notify that metadata was changed
		if (wcs.getEnvironment().getClientType().equals("web")) {			
			try {
				wcs.metadataChanged(mtd);	
			}
			catch (QueryException e) {
				// The QueryException is wrapped, so callers only see WizardException.
				throw new WizardException(e);
			}
 		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Private methods
	//////////////////////////////////////////////////////////////////////////////////	

	// creates interactive parameters panel
	private void createParametersPanel() throws WizardException {
		Metadata mtd = wcs.getMetadataDirty();
		Filter flt = mtd.getFilter();

        WizardUI wui = new WizardUI();
		WizardUI.WizardPanel wp = wui.createWizardPanel(
							"flt", 
							ResourceBundleHelper.getString(bundle, "InteractiveFilterFieldsInput"), 
							null, 
							flt.getStringRepresentation(bundle));
        for (int i = 0; i < flt.getRulesCount(); i++) {
            FilterRule rule = flt.getRule(i);
			if (rule.isInteractive()) {
                DbField dbf = rule.getColumn().getDbField();
				DbField dbf1 = (DbField) dbf.clone();
                if (dbf1 != null) {

                    // The criterion code is used directly as an index into CRIT_NAMES, so a code
                    // outside the array throws ArrayIndexOutOfBoundsException.
                    String crit = Filter.CRIT_NAMES[rule.getCriterium()];

                    String humanName = dbf.getHumanName();
                    humanName += " " + ResourceBundleHelper.getString(bundle, crit);

					// The rule index is appended so that two interactive rules on the same column
					// get distinct panel fields.
					dbf1.setName(dbf.getName()+String.valueOf(i));
					dbf1.setHumanName(humanName);

                    wp.addPanelField(dbf1);
				}
			}
		}
		
		// The new UI has to be set on the business method before rebuildWizard, otherwise the
		// rebuild does not show the interactive fields.
		wcs.getBusinessMethod().setWizardUI(wui);
		wcs.getWizardController().rebuildWizard();
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////////	

	/**
	 * Default constructor, does nothing
	 */	
	public FilterParametersInteractive(){
		super();
	}

}
