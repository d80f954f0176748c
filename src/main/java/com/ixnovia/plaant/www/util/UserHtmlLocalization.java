/*
 * Lets FreeMarker templates read localized strings as a hash. Each key lookup asks the DbBrowser
 * for its translation, passing null as the first argument, and wraps the result as a string
 * scalar. A RemoteException becomes an unchecked RuntimeException. isEmpty always answers false.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.DbBrowser;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.rmi.RemoteException;

/**
 * Used for freemarker resource bundles
 */
public class UserHtmlLocalization implements TemplateHashModel {
	
	private DbBrowser browser;

	public UserHtmlLocalization(DbBrowser browser){
		this.browser = browser;
	}

	public boolean isEmpty() {
		return false;
	}

	public TemplateModel get(String key) throws TemplateModelException {
		
		try {
			String keyTranslated = browser.getLocalizedString(null, key);
			return new SimpleScalar(keyTranslated);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	

}
