package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Functions common to all report expressions: date2str, time2str and user. evaluate returns null
 * for a name it does not know, so a subclass can try its own names after it.
 */
public class FunctionPool {

	/**
	 * Unknown names and unfit arguments return null.
	 */
	public Object evaluate(String funcName, Object args[]) {
		if (funcName.compareTo("date2str") == 0)
			return date2str(args);
		else if (funcName.compareTo("time2str") == 0)
			return time2str(args);
		else if (funcName.compareTo("user") == 0)
			return user(args);
		return null;
	}

	/**
	 * date2str(date, style): the date in the client's locale; style is a DateFormat style
	 * (0 full, 1 long, 2 medium, 3 short).
	 */
	public Object date2str(Object[] args) {
		if (!isDateAndStyle(args))
			return null;
		DateFormat df = DateFormat.getDateInstance(((Integer) args[1]).intValue(),
				Environment.get().getLocale());
		return df.format((Date) args[0]);
	}

	/**
	 * time2str(time, style): the time of day in the client's locale, style as for date2str.
	 */
	public Object time2str(Object[] args) {
		if (!isDateAndStyle(args))
			return null;
		DateFormat df = DateFormat.getTimeInstance(((Integer) args[1]).intValue(),
				Environment.get().getLocale());
		return df.format((Date) args[0]);
	}

	private boolean isDateAndStyle(Object[] args) {
		return args != null && args.length == 2 && args[0] instanceof Date
				&& args[1] instanceof Integer;
	}

	/**
	 * The name of the logged-in user; takes no arguments.
	 */
	public Object user(Object args) {
		return Environment.get().getCurrentPrincipal();
	}
}
