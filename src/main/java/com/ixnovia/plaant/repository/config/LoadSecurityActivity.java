/*
 * Reloads security definitions on the DbBrowser bean for a chosen set of roles. getInputTemplate
 * builds a marshalled form from the target document's roles: a "Notify clients" flag, then a list
 * with one Boolean per role, titled with the role name and defaulting to true. callDbBrowser
 * unmarshals the edited form, collects the titles of the checked entries and passes them to
 * reloadSecurity. Both methods rely on the same layout, with the role array at index 1 of the data
 * object.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.ArrayObjectEditStyle;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.DataObjectEditStyle;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.repository.RepositoryDocument;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoadSecurityActivity extends AbstractDbBrowserCall {

	public LoadSecurityActivity(JNDIConfig config) {
		super(config);
	}

	public InputStream getInputTemplate(Active target) throws ExecutableActivityException, MarshallingException {
		BooleanObject notifyClients = MarshallingUtils.getTrue();
		Style ncs = new Style();
		ncs.setTitle("Notify clients");
		notifyClients = (BooleanObject) ncs.annotate(notifyClients);

		// The target must be a RepositoryDocument, or the cast throws ClassCastException.
		RepositoryDocument doc = (RepositoryDocument) target;
		Set allRoles = doc.getRepositoryHandler().getSecurityAdministrator().getAllRoles();
        // The array is sized from the role set and filled in that set's iteration order; three
        // roles give three rows, all initially true.
        BooleanObject roles[] = new BooleanObject[allRoles.size()];
        int i=0;
		for (Iterator iterator = allRoles.iterator(); iterator.hasNext();) {
			String role = (String) iterator.next();
            roles[i] = MarshallingUtils.getTrue();
            Style st = new Style();
            st.setTitle(role);
            roles[i] = (BooleanObject) st.annotate(roles[i]);
            i++;
       	}
        ArrayObject rlist = MarshallingUtils.newArrayObject(BooleanObject. class, 1,roles);
        // Hiding the factory list, dimension and size controls leaves the user able to toggle
        // values only, so the array keeps one entry per role.
        ArrayObjectEditStyle aes = new ArrayObjectEditStyle();
        aes.setTitle("Affected roles list");
        aes.setAnnotationHeader("Roles");
        aes.setValuesHeader("Affected");
        aes.setShowFactoryList(false);
        aes.setShowDimension(false);
        aes.setShowSize(false);
        aes.setListName("");
        rlist = (ArrayObject) aes.annotate(rlist);

        DataObject struct = MarshallingUtils.newDataObject(new Object[]{notifyClients,rlist});
		DataObjectEditStyle des = new DataObjectEditStyle();
		des.setTitle(getName());
		des.setAnnotationHeader("Option");
		des.setValuesHeader("Value");
		struct = (DataObject) des.annotate(struct);
		return MarshallingUtils.createMarshallStream(struct);
	}

	/**
	 * Overrides the base default so the form from getInputTemplate is requested before execute
	 * runs.
	 */
	public boolean requiresInput(Active target) {
		return true;
	}

	protected void callDbBrowser(Active target, InputStream input, DbBrowser dbb) throws RemoteException, MarshallingException {
		DataObject params = (DataObject) UnmarshallFactory.newInstance().unmarshall(input);
		// Only the role list at index 1 is read here. The cast fails if the input does not follow
		// the template's layout.
		ArrayObject rolesArray = (ArrayObject) params.getData()[1];
		Object roleConfigs[] = rolesArray.getElements();

		Set reinitRoles = new HashSet();
		for (int i = 0; i < roleConfigs.length; i++) {
			BooleanObject roleConfig = (BooleanObject) roleConfigs[i];
			// A role is identified by its style title, as set in getInputTemplate. For example,
			// with admin checked and guest unchecked, the set is {admin}. If no role is checked,
			// an empty set is sent.
			if (roleConfig.getBoolean()) {
				String roleName = Style.getStyle(roleConfig).getTitle();
				reinitRoles.add(roleName);
			}
		}
		dbb.reloadSecurity(reinitRoles);
	}

	public String getName() {
		return "\"Reload security\"";
	}

	public String getDescription() {
		return "Reloads the security definitions.";
	}

	public String getId() {
		return "com.ixnovia.plaant.repository.config.ReloadSecurity";
	}
	
}
