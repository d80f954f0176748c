package com.ixnovia.plaant.desk;

import java.util.Iterator;

/**
 * Oracle 8 SQL generator
 *
 */
public class Oracle8SQLGenerator extends DefaultSQLGenerator {
	
	// oracle (+) notation used for joins
	protected void processQueryFromClause(QueryInfo qi, StringBuffer query) {
		
		QueryModel model = qi.model;
		query.append(syntax.getFromClause());

		// re-sort joins for proper application of parenthesis in (+) notation
		StringBuffer tablebuff = new StringBuffer();
		Iterator it = model.getJoinList().iterator();
		while (it.hasNext()) {
			JoinModel jm = (JoinModel)it.next();
			// Inserting at the front reverses the joins. J1 and J2 yield "root r, J2 a2, J1 a1".
			tablebuff.insert(0, jm.getTable() + " " + jm.getAlias());
			tablebuff.insert(0, ", ");
		}
		tablebuff.insert(0, qi.desc.getTableName() + " " + qi.rootAlias); // insert root table
		query.append(tablebuff);

		// WHERE is added only when some condition follows it.
		if (model.getJoinList().size() > 0 || model.getFilterList().size() > 0
				|| model.getInheritanceCondition() != null) {
			query.append(syntax.getWhereClause());
		}

		if (model.getInheritanceCondition() != null) {
			query.append(model.getInheritanceCondition());
			// AND is needed only when join conditions come next.
			if (model.getJoinList().size() > 0) {
				query.append(syntax.getAndClause());
			}
		}

		it = model.getJoinList().iterator();
		while (it.hasNext()) {
			query.append(((JoinModel)it.next()).getCondition());
			if (it.hasNext()) {
				query.append(syntax.getAndClause());
			}
		}

		// (+) notation rules:
		// - after using "(+)" you can't specify more values in the same table
		// in the ANDed statement. So all ORs on a primary table should be in a parenthesis
        if ((model.getJoinList().size() > 0 || model.getInheritanceCondition() != null)
                && model.getFilterList().size() > 0) {
            // Filters after joins or the inheritance condition are wrapped in parentheses, so
            // their ORs do not bind with the (+) join conditions.
            query.append(syntax.getAndClause());
            query.append("(");
        }

		boolean first = true;
		for (it = model.getFilterList().iterator(); it.hasNext(); ) {
			FilterQueryModel fqm = (FilterQueryModel)it.next();
			// The first filter's logical op is left out.
			if (!first) {
				query.append(fqm.getLogicalOp());
			}
			query.append(fqm.getExpression());
			first = false;
			
		}

        if ((model.getJoinList().size() > 0 || model.getInheritanceCondition() != null)
                && model.getFilterList().size() > 0) {
            query.append(")");
        }
	}
}
