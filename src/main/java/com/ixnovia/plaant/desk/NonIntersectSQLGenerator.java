/*
 * Builds the filter part of a query from subselects. Each rule that is not for sorting becomes a
 * condition that the first column of the query model is IN that rule's subselect. The condition is
 * wrapped in the rule's parentheses and stored in the query model with its AND or OR operator.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;

import java.util.List;

/**
 * The non intersecting SQL processor extension of default.
 *
 */
public class NonIntersectSQLGenerator extends DefaultSQLGenerator {
	
	protected void processFilterSubselect(EntityDescriptor desc,
			Metadata metadata, List subdescriptors, String currentPrincipal,
			QueryInfo qi, StringBuffer query) {
		
		if (metadata.hasFilter()) {
			Filter flt = metadata.getFilter();
			for (int i = 0; i < flt.getRulesCount(); i++) {
				FilterRule rule = flt.getRule(i);
				// rules meant for sorting are skipped
				
				if (!rule.isForSort()) {
					String logOp;
		            // The operator comes from the first rule of a merged group and joins the whole
		            // entry to the preceding filter.
		            if( rule.getLogicalOp() == Filter.AND_OP ) logOp = " AND ";
		            else logOp = " OR ";
				
					StringBuffer buff = new StringBuffer(" (");
                    if (rule.getLeftParenthesis() > 0) {
                        for (int j = 0; j < rule.getLeftParenthesis(); j++)
                        { buff.append("("); }
                    }
					// For rules A OR B AND C with no parentheses, this yields one entry, (col IN
					// (subA UNION subB)), followed by a separate entry for C.
					buff.append(qi.model.getColumnList().get(0));
					buff.append(" IN (").append(
							getFilterRuleSubselectStatement(desc, metadata,
									subdescriptors, currentPrincipal, rule));
					
					// following ORed rules without parentheses are merged by UNION
					for (int k = i; k < flt.getRulesCount() - 1; k++) {
						FilterRule currentRule = flt.getRule(k);
						FilterRule nextRule = flt.getRule(k + 1);
						if (!nextRule.isForSort()
								&& nextRule.getLogicalOp() == Filter.OR_OP
								&& currentRule.getRightParenthesis() == 0
								&& nextRule.getLeftParenthesis() == 0) {
							buff.append(" UNION ").append(getFilterRuleSubselectStatement(desc,
											metadata, subdescriptors, currentPrincipal, nextRule));
							// Advancing i makes the outer loop skip the merged rule, and holding
							// it in rule makes its right parentheses close the group.
							i++;
							rule = nextRule;
						} else {
							break;
						}
					}
					
					buff.append(")");
					
                    if (rule.getRightParenthesis() != 0) {
                        for (int j = 0; j < rule.getRightParenthesis(); j++) {
                            buff.append(")");
                        }
                    }

                    buff.append(")");

                    qi.model.addFilter(new FilterQueryModel(buff.toString(), logOp));
				}
			}
		}
	}

}
