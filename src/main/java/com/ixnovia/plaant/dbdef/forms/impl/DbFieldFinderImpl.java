/*
 * Resolves a dotted field path such as "customer.address.city" against the DbObject of a desk,
 * following reference fields from one DbObject to the next. Each resolving method splits the path
 * at its first dot, looks up the first segment as a member, takes that member's referenced class
 * as the next desk id and recurses on the rest. The walk ends at a segment without a dot, where
 * the method returns a help text, a label or the DbField itself. All DbObjects come from the
 * holder given to the constructor.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.DbObjectsHolder;
import com.ixnovia.util.Log;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.EJBException;

public class DbFieldFinderImpl implements DbFieldFinder {
	private DbObjectsHolder holder;
	public DbFieldFinderImpl(DbObjectsHolder holder) {
		this.holder = holder;
	}

	/**
	 * With id "customer.address.city" on desk "order", the first pass finds "customer" in order's
	 * DbObject and recurses with its ref class and "address.city"; the text is read from the
	 * bundle of the object owning the final field, fetched for the locale.
	 */
	public String getLocalizedFieldHelp(String deskId, String id,
			ResourceBundle resourcebundle, Locale locale, String user) {
		DbObject baseObj = holder.getDbObject(deskId, null, null);
		int idx = id.indexOf('.');
		if (idx < 0) {
			DbField dbfield = baseObj.getMember(id);
			if (dbfield == null) {
				throw new IllegalStateException("cannot find field '" + id + "' in '" + baseObj.getClassName() + "'");
			}
			return dbfield.getLocalizedHumanHelp(baseObj.getBundle(locale));
		}
		String baseId = id.substring(0, idx);
		String subId = id.substring(idx + 1);
		DbField baseField = baseObj.getMember(baseId);
		if (baseField != null) {
			String ref = baseField.getRefClass();
			// A first segment with no referenced class cannot be walked into, so the path is
			// rejected rather than resolved against the wrong object.
			if (ref == null) {
				Log.err("Not a ref field:" + id);
				throw new EJBException("Not a ref field:" + id);
			}
			return getLocalizedFieldHelp(ref, subId, resourcebundle, locale, user);
		}
		throw new EJBException("Unable to find id " + id + " in DbObject " + baseObj);
	}

	public DbField findDbField(String domain, String name, Locale loc,
			String user) {
		return null;
	}

	public String getLocalizedFieldHelp(String deskId, String fieldName,
			Locale loc, String user, Locale locale) {
		return null;
	}

	public String getLocalizedFieldLabel(String deskId, String id, ResourceBundle resourceBundle,
			Locale locale, String user) {
		DbObject baseObj = holder.getDbObject(deskId, null, null);
		int idx = id.indexOf('.');
		if (idx < 0) {
			ResourceBundle resbundle = baseObj.getBundle(locale);
			DbField member = baseObj.getMember(id);
			if (member == null) {
				throw new IllegalStateException("cannot find field '" + id + "' in '" + baseObj.getClassName() + "'");
			}
			return member.getLocalizedHumanName(resbundle);
		}
		String baseId = id.substring(0, idx);
		String subId = id.substring(idx + 1);
		DbField baseField = baseObj.getMember(baseId);
		if (baseField != null) {
			String ref = baseField.getRefClass();
			if (ref == null) {
				Log.err("Not a ref field:" + id);
				throw new EJBException("Not a ref field:" + id);
			}
			return getLocalizedFieldLabel(ref, subId, resourceBundle, locale, user);
		}
		throw new EJBException("Unable to find id " + id + " in DbObject " + baseObj);
	}

	public DbField getField(String deskId, String id, Locale locale, String user) {
		DbObject baseObj = holder.getDbObject(deskId, null, null);
		if(baseObj==null)throw new NullPointerException("cannot find desk '" + deskId + "'");
		if(id==null)throw new NullPointerException("id cannot be null !");
		int idx = id.indexOf('.');
		// A plain name returns whatever getMember gives, so an unknown last segment yields null,
		// while an unknown first segment of a dotted path throws below.
		if(idx<0)return baseObj.getMember(id);
		String baseId = id.substring(0, idx);
		String subId = id.substring(idx + 1);
		DbField baseField = baseObj.getMember(baseId);
		if(baseField!=null) {
			String ref = baseField.getRefClass();
			if(ref==null) {
				Log.err("Not a ref field:" + id);
				throw new IllegalStateException("Not a ref field:" + baseObj.getClassName()  + "." + id);
			}
			return getField(ref, subId, locale, user);
		}
		throw new IllegalStateException("Unable to find id " + id + " in DbObject " + baseObj);
	}

	

}
