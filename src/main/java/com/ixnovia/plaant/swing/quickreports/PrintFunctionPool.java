/*
 * Adds report functions to expression evaluation on a Page. evaluate first tries the base
 * FunctionPool and then dispatches by name to this class's functions. The Groupper aggregators
 * live in the page set's map, keyed by group name plus column name. This lets group() accumulate
 * values across pages while result(), count() and getGroupOp() read them back. Most functions
 * return null when the argument count or type doesn't match.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.metadata.Group;

public class PrintFunctionPool extends FunctionPool {
	Page fCurrentPage;
	TableIterator fIterator;

	public PrintFunctionPool(Page currPage, QuickReportConnector pc, TableIterator it) {
		fCurrentPage = currPage;
		fIterator = it;
	}

	public Object pgnum() {
		return new Integer(fCurrentPage.getPageNum());
	}

	Object summary(Object[] args) {
		if (args.length != 2)
			return null;

		Object idArg = args[0];
		Object globalArg = args[1];

		if ((idArg instanceof String) == false)
			return null;

		if ((globalArg instanceof Boolean) == false)
			return null;

		String id = (String) idArg;
		boolean global = ((Boolean) globalArg).booleanValue();

		// The global flag is passed through to the page, which chooses the scope of the summary.
		return fCurrentPage.getSummary(id, global);
	}

	Object id(Object args[]) {
		if (args.length != 1)
			return null;

		Object idArg = args[0];
		if ((idArg instanceof String) == false)
			return null;

		if (fIterator != null)
			return fIterator.getData(idArg.toString());

		return null;
	}

	Object group(Object[] args) {
		if (args.length != 4)
			return null;

		Object groupArg = args[0];
		Object funcArg = args[1];
		Object valueArg = args[2];
		Object colArg = args[3];

		// These arguments are cast without instanceof checks. A null column name keys the groupper
		// by the group name alone.
		String groupName = (String) groupArg;
		String groupFunc = (String) funcArg;
		String colName = (String) colArg;

		String compoundName;
		if (colName == null) {
			compoundName = groupName;
		} else {
			// Group "g1" with column "price" gives the key "g1price".
			compoundName = groupName + colName;
		}

		Groupper grp = (Groupper) fCurrentPage.getPageSet().getGrouppers().get(compoundName);
		if (grp == null) {
			// The first call fixes the function for this key. Later calls reuse the existing
			// Groupper whatever function they name.
			grp = new Groupper(groupFunc);
			fCurrentPage.getPageSet().getGrouppers().put(compoundName, grp);
		}

		grp.add(valueArg);

		// Returns the value unchanged, so the field still prints the row's own value while it is
		// being accumulated.
		return valueArg;
	}

	Object result(Object[] args) {
		if (args.length != 2)
			return null;

		Object groupArg = args[0];
		Object colArg = args[1];

		if ((groupArg instanceof String) == false)
			return null;

		String groupName = (String) groupArg;
		String colName = (String) colArg;

		// Looks up the Groupper by groupName plus colName (if any) and returns null if no group() call created
		// it.
		Groupper grp = (Groupper) fCurrentPage.getPageSet().getGrouppers().get(colName == null ? groupName : groupName + colName);
		if (grp == null)
			return null;

		// The Groupper's result is returned boxed as a Double.
		return new Double(grp.result());
	}

	Object count(Object[] args) {
		if (args.length != 2)
			return null;

		Object groupArg = args[0];
		Object colArg = args[1];

		if ((groupArg instanceof String) == false)
			return null;

		String groupName = (String) groupArg;
		String colName = (String) colArg;

		String compoundName;
		if (colName == null) {
			compoundName = groupName;
		} else {
			compoundName = groupName + colName;
		}

		Groupper grp = (Groupper) fCurrentPage.getPageSet().getGrouppers().get(compoundName);
		if (grp == null)
			return null;

		return new Integer(grp.count());
	}

	Object getGroupOp(Object[] args) {
		if (args.length != 2)
			return null;

		Object groupArg = args[0];
		Object colArg = args[1];

		if ((groupArg instanceof String) == false)
			return null;

		String groupName = (String) groupArg;
		String colName = (String) colArg;

		// The key is always group name plus column name, so a null column name appends the text
		// "null".
		Groupper grp = (Groupper) fCurrentPage.getPageSet().getGrouppers().get(groupName + colName);
		if (grp == null)
			return null;

		return Group.FUNC_NAMES_SHORT[grp.fFuncIdx];
	}

	public Object groupval(Object[] args) {
		// Ignores its arguments and returns the raw group value that PrintEngine stores on the
		// page set before printing a summary section.
		return fCurrentPage.getPageSet().getGroupValueRaw();
	}

	public Object evaluate(String funcName, Object args[]) {
		// Base functions take precedence. Only a null result from the base pool falls through to
		// the names below.
		Object result = super.evaluate(funcName, args);
		if (result != null)
			return result;

		if (funcName.compareTo("pgnum") == 0)
			return pgnum();
		else if (funcName.compareTo("group") == 0)
			return group(args);
		else if (funcName.compareTo("count") == 0)
			return count(args);
		else if (funcName.compareTo("result") == 0)
			return result(args);
		else if (funcName.compareTo("groupval") == 0)
			return groupval(args);
		else if (funcName.compareTo("summary") == 0)
			return summary(args);
		else if (funcName.compareTo("id") == 0)
			return id(args);

		return null;
	}
}
