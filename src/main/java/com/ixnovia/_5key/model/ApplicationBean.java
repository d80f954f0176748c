package com.ixnovia._5key.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The modules of an application with the mementos and recorded pages of their processes.
 * One instance lives in each HTTP session.
 */
public class ApplicationBean implements Serializable {
	public static final String SESSION_KEY = ApplicationBean.class.getName();

	private List modules = new ArrayList();
	/** process id -> List of Memento */
	private Map mementos = new HashMap();
	/** process id -> List of Memento */
	private Map recordedPages = new HashMap();

	/**
	 * Returns the bean of the request's session, creating it on first use.
	 */
	public static ApplicationBean getFromRequest(HttpServletRequest request) {
		HttpSession session = request.getSession(true);
		synchronized (session) {
			ApplicationBean bean = (ApplicationBean)session.getAttribute(SESSION_KEY);
			if (bean == null) {
				bean = new ApplicationBean();
				session.setAttribute(SESSION_KEY, bean);
			}
			return bean;
		}
	}

	public void addModule(Module module) {
		modules.add(module);
	}

	public void addMemento(Process process, Memento memento) {
		add(mementos, process, memento);
	}

	public void addRecordedPage(Process process, Memento page) {
		add(recordedPages, process, page);
	}

	private static void add(Map map, Process process, Memento m) {
		List l = (List)map.get(process.getId());
		if (l == null) {
			l = new ArrayList();
			map.put(process.getId(), l);
		}
		l.add(m);
	}

	/**
	 * Returns the modules sorted by name in the order of the given locale.
	 */
	public Module[] getModules(Locale locale) {
		Module[] result = (Module[])modules.toArray(new Module[modules.size()]);
		final Collator collator = Collator.getInstance(locale);
		Arrays.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				return collator.compare(((Module)o1).getName(), ((Module)o2).getName());
			}
		});
		return result;
	}

	public Memento[] getMementos(Process process) {
		return get(mementos, process);
	}

	public Memento[] getRecordedPages(Process process) {
		return get(recordedPages, process);
	}

	private static Memento[] get(Map map, Process process) {
		List l = (List)map.get(process.getId());
		if (l == null) {
			return new Memento[0];
		}
		return (Memento[])l.toArray(new Memento[l.size()]);
	}
}
