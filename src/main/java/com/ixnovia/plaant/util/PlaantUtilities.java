/*
 * Static helpers for the plaant client side: enterprise bean lookups, desk name parsing, record
 * copying, image decoding, date and time patterns, dotted field resolution and exception cause
 * search. Each bean has two entry points: a Ctx method that looks up a home in a given
 * InitialContext and calls create, and a Properties method that builds its own InitialContext,
 * delegates to the Ctx method and closes the context afterwards. Checked naming, remote and create
 * failures are rethrown as RuntimeException with the original as cause. The static initializer
 * runs once, when the class is first loaded.
 */
package com.ixnovia.plaant.util;

import com.ixnovia.mail.Mailer;
import com.ixnovia.mail.MailerHome;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.InvalidNumSeriesException;
import com.ixnovia.plaant.NumSeriesHome;
import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.bindata.BinDataHome;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskHome;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.history.HistoryHome;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import javax.activation.MimeType;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.ImageIcon;

public final class PlaantUtilities {

	static {
		// Runs only in the thread that triggers class initialization, so the context class loader
		// of every other thread stays as it was.
		if (PlaantUtilities.class.getClassLoader() != Thread.currentThread().getContextClassLoader()) {
			Thread.currentThread().setContextClassLoader(PlaantUtilities.class.getClassLoader());
		}
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private PlaantUtilities() {
	}

	/**
	 * Returns the text after the last underscore, e.g. "A_f_B" gives "B", a name without an
	 * underscore comes back unchanged and "A_" gives an empty string.
	 */
	public static String getDeskOriginalName(String deskName) {
		if (deskName == null) {
			return null;
		}
		int pos = deskName.lastIndexOf('_');
		if (pos == -1) {
			return deskName;
		} else {
			return deskName.substring(pos + 1);
		}
	}

	/**
	 * Performs shallow copy of plaant record. Creates new record from provided one with specified new primary key.
	 * Note: the new record shares the container of the original record.
	 */
	public static PlaantRecord createShallowCopy(PlaantRecord from, PlaantUniqueKey newKey) {
		from.getConnector();
		// The new connector is filled field by field from the source record, so the copy gets its
		// own connector while the container stays shared.
		RecordConnector connectorTo = new RecordConnectorImpl();
		Field[] flds = from.getFields();
		for (int i = 0; i < flds.length; i++) {
			if (flds[i].getType() == Field.TABLE || flds[i].getType() == Field.COMPOSITE) {
				// key fields get an empty key collection instead of the original values
				FieldConnector fcon = new FieldConnectorImpl(flds[i].getLocalName(), new PrimaryKeyCollection());
				connectorTo.addFieldConnector(fcon);
			} else {
				Field pfield = flds[i];
				FieldConnector fcon = new FieldConnectorImpl(pfield.getLocalName(), pfield.getValue());
				connectorTo.addFieldConnector(fcon);
			}
		}
		// The new key is set only after all field connectors are added, then the record is built
		// with the source's desk name and db object.
		connectorTo.setPrimaryKey(newKey);
		return PlaantRecordFactory.createPlainRecord(from.getDeskName(), connectorTo, from.getDbObject(), from
				.getContainer());
	}

	/**
	 * Names alternate desk and field tokens separated by underscores; each desk token yields a
	 * Domain for the prefix up to and including it. For "A_f_B": A gives lastIndex 1 and prefix
	 * "A"; f adds 1 + 2 (itself plus both underscores) to reach 4; B adds 1 to give 5 and prefix
	 * "A_f_B". Offsets match only when every separator is a single underscore, because
	 * StringTokenizer collapses runs of delimiters. An empty name yields an empty array.
	 */
	public static Domain[] getDomains(String fullDeskName) {
		List list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(fullDeskName, "_");
		int lastIndex = 0;
		int counter = 0;
		while (tokenizer.hasMoreTokens()) {
			if (counter % 2 == 0) {
				String deskName = tokenizer.nextToken();
				lastIndex += deskName.length();
				String subPath = fullDeskName.substring(0, lastIndex);
				list.add(new DomainImpl(subPath));
			} else {
				String field = tokenizer.nextToken();
				lastIndex += field.length() + 2;
			}
			counter++;
		}
		return (Domain[]) list.toArray(new Domain[list.size()]);
	}

	/**
	 * Concatenates the millisecond clock and a random long with no separator; the random part may
	 * be negative, so 1000 and -5 give "1000-5".
	 */
	public static String generateUniqueIdentifier() {
		long currentTimeMillis = System.currentTimeMillis();
		long randomNumber = new Random().nextLong();
		return currentTimeMillis + "" + randomNumber;
	}

	/**
	 * Only the exact lowercase subtype "tiff" is re-encoded: JAI decodes the bytes and writes them
	 * as JPEG, which ImageIcon can decode, and the JPEG bytes then replace the input.
	 */
	public static Image getImageFromBytes(MimeType type, byte[] contData) throws IOException {
		if (type.getSubType().equals("tiff")) {
			RenderedOp src = JAI.create("stream", new ByteArraySeekableStream(contData));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			JAI.create("encode", src, stream, "JPEG", null);
			contData = stream.toByteArray();
			stream.close();
		}

		ImageIcon source = new ImageIcon(contData);
		return source.getImage();

	}

	/**
	 * A localized string under the key from the browser wins; with no browser or no string, the
	 * fallback depends only on the locale's country, so any locale with country "CZ" gets
	 * "dd.MM.yyyy" and all others "yyyy/MM/dd". The locale must be non-null when the fallback is
	 * reached.
	 */
	public static String getDefaultDatePattern(DbBrowser dbBrowser, Locale locale) {

		final String DEFAULT_DATE_PATTERN_KEY = "DefaultDatePatternKey";
		final String DEFAULT_DATE_PATTERN = "yyyy/MM/dd";
		final String DEFAULT_DATE_PATTERN_CZ = "dd.MM.yyyy";

		Locale czechLocale = new Locale("cs", "CZ", "");
		try {
			String pattern = null;
			if (dbBrowser != null) {
				pattern = dbBrowser.getLocalizedString(null, DEFAULT_DATE_PATTERN_KEY);
			}
			if (pattern == null) {
				if (locale.getCountry().equals(czechLocale.getCountry())) {
					pattern = DEFAULT_DATE_PATTERN_CZ;
				} else {
					pattern = DEFAULT_DATE_PATTERN;
				}
			}
			return pattern;
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both fallbacks are "H:mm:ss", so the result differs only when the browser supplies a
	 * localized pattern; the locale is still dereferenced when it does not.
	 */
	public static String getDefaultTimePattern(DbBrowser dbBrowser, Locale locale) {

		final String DEFAULT_TIME_PATTERN = "H:mm:ss";
		final String DEFAULT_TIME_PATTERN_CZ = "H:mm:ss";
		final String DEFAULT_TIME_PATTERN_KEY = "DefaultTimePatternKey";

		Locale czechLocale = new Locale("cs", "CZ", "");
		try {
			String pattern = null;
			if (dbBrowser != null) {
				pattern = dbBrowser.getLocalizedString(null, DEFAULT_TIME_PATTERN_KEY);
			}
			if (pattern == null) {
				if (locale.getCountry().equals(czechLocale.getCountry())) {
					pattern = DEFAULT_TIME_PATTERN_CZ;
				} else {
					pattern = DEFAULT_TIME_PATTERN;
				}
			}
			return pattern;
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Casts the looked-up object directly to the home type, where the other Ctx methods pass it
	 * through PortableRemoteObject.narrow first.
	 */
	public static DbBrowserI getDbBrowserCtx(InitialContext initialContex) {
		try {
			DbBrowserHome home = (DbBrowserHome) initialContex.lookup("DbBrowserBean");
			return home.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The bean is created before the finally block closes the context, and the context is closed
	 * on success and failure alike; the Properties methods below follow the same shape.
	 */
	public static DbBrowserI getDbBrowser(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getDbBrowserCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * ctx is null when the InitialContext constructor threw. A NamingException from close is
	 * dropped so it cannot replace the returned bean or the exception already in flight.
	 */
	private static void closeContext(InitialContext ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				// the bean has already been obtained; nothing more to release
			}
		}
	}

	/**
	 * narrow throws ClassCastException when the bound object is not a BinDataHome; that is wrapped
	 * like the checked failures.
	 */
	public static BinData getBinDataCtx(InitialContext initialContex) {
		try {
			BinDataHome home = (BinDataHome) PortableRemoteObject.narrow(initialContex.lookup("BinDataBean"),
					BinDataHome.class);
			return home.create();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		} catch (ClassCastException e) {
			throw new RuntimeException(e);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}

	public static BinData getBinData(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getBinDataCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Same lookup, narrow and create sequence under the name "UserTreeBean".
	 */
	public static UserTree getUserTreeCtx(InitialContext initialContext) {
		try {
			Object objref = initialContext.lookup("UserTreeBean");
			UserTreeHome uthome = (UserTreeHome) PortableRemoteObject.narrow(objref, UserTreeHome.class);
			return uthome.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public static UserTree getUserTree(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getUserTreeCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * create can also fail with InvalidNumSeriesException, which is wrapped together with the
	 * naming, remote and create failures.
	 */
	public static NumSeriesI getNumericSeriesCtx(InitialContext initialContext) {
		try {
			Object objref = initialContext.lookup("NumSeriesBean");
			NumSeriesHome numSeriesHome = (NumSeriesHome) PortableRemoteObject.narrow(objref, NumSeriesHome.class);
			return numSeriesHome.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		} catch (InvalidNumSeriesException e) {
			throw new RuntimeException(e);
		}
	}

	public static NumSeriesI getNumericSeries(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getNumericSeriesCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Same lookup, narrow and create sequence under the name "MailerBean".
	 */
	public static Mailer getMailerCtx(InitialContext initialContext) {
		try {
			Object objref = initialContext.lookup("MailerBean");
			MailerHome mhome = (MailerHome) PortableRemoteObject.narrow(objref, MailerHome.class);
			return mhome.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public static Mailer getMailer(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getMailerCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Same lookup, narrow and create sequence under the name "HistoryBean".
	 */
	public static History getHistoryCtx(InitialContext initialContext) {
		try {
			Object objref = initialContext.lookup("HistoryBean");
			HistoryHome hhome = (HistoryHome) PortableRemoteObject.narrow(objref, HistoryHome.class);
			return hhome.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public static History getHistory(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getHistoryCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Bound under the fully qualified interface name rather than a "...Bean" name, and a failed
	 * narrow is wrapped as well.
	 */
	public static Desk getDeskCtx(InitialContext initialContext) {
		try {
			DeskHome home = (DeskHome) PortableRemoteObject.narrow(initialContext.lookup("com.ixnovia.plaant.desk.Desk"),
					DeskHome.class);
			return home.create();
		} catch (ClassCastException e) {
			throw new RuntimeException(e);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public static Desk getDesk(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getDeskCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Same lookup, narrow and create sequence under the name "PrefsBean".
	 */
	public static PrefsI getPrefsCtx(InitialContext initialContext) {
		try {
			Object objref = initialContext.lookup("PrefsBean");
			PrefsHome phome = (PrefsHome) PortableRemoteObject.narrow(objref, PrefsHome.class);
			return phome.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public static PrefsI getPrefs(Properties properties) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(properties);
			return PlaantUtilities.getPrefsCtx(ctx);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * The desk is resolved through findSecureObject. A missing form is logged and raised as an
	 * unchecked EJBException, while a RemoteException is wrapped in RuntimeException.
	 */
	public static Form lookUpForm(DbBrowser dbBrowser, String deskName, String formName) {
		try {
			DbObject dbObject = dbBrowser.findSecureObject(deskName);
			FormDescriptor fdesc = dbObject.getFormDescriptor(formName);
			if (fdesc == null) {
				Log.err("Form descriptor " + formName + " not found in desk " + dbObject.getClassName());
				throw new EJBException("Form descriptor " + formName + " not found in desk " + dbObject.getClassName());
			}
			return fdesc.getForm();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves a dotted path one step per call by splitting at the first dot: for
	 * "customer.address.city" it reads member customer on the base object, loads its referenced
	 * class with findObject and recurses with "address.city" until no dot remains.
	 */
	public static DbField getRealField(DbBrowser dbBrowser, DbObject baseObj, String id) {
		try {
			int idx = id.indexOf('.');
			if (idx < 0) {
				return baseObj.getMember(id);
			} else {
				String baseId = id.substring(0, idx);
				String subId = id.substring(idx + 1);
				DbField baseField = baseObj.getMember(baseId);
				String ref = baseField.getRefClass();
				DbObject rObj = dbBrowser.findObject(ref);
				return getRealField(dbBrowser, rObj, subId);
			}
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks the cause chain starting below exc itself, so exc is never returned even when it is a
	 * RecordNotFoundException. EJBException links are followed through getCausedByException,
	 * others through getCause; the first RecordNotFoundException is returned, or null when the
	 * chain ends without one.
	 */
	public static RecordNotFoundException getRecordNotFoundException(Throwable exc) {
		boolean found = false;
		Throwable cause;
		if (exc instanceof EJBException) {
			cause = ((EJBException) exc).getCausedByException();
		} else {
			cause = exc.getCause();
		}
		while (cause != null) {
			if (cause instanceof RecordNotFoundException) {
				found = true;
				break;
			}
			if (cause instanceof EJBException) {
				cause = ((EJBException) cause).getCausedByException();
				continue;
			}
			cause = cause.getCause();
		}
		if (found) {
			return (RecordNotFoundException) cause;
		} else {
			return null;
		}
	}

}
