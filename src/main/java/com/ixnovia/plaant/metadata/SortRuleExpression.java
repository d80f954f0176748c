/*
 * A sort rule built from an expression string instead of a real column. The constructor wraps the
 * string in a private column and field pair whose names, database name and help text all return
 * the expression itself, with string type and text-field representation. setColumn is overridden
 * to do nothing, so the expression column stays in place.
 */
package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;

import java.util.ResourceBundle;

/**
 * This class is a subclass of SortRule and is used to represent generic sortings other than by column.
 * E.g. sort by an expression like (column1+2).
 * 
 */

public class SortRuleExpression extends SortRule {

    static final long serialVersionUID = 1001;

    private String expression;

    public SortRuleExpression(String expression, boolean d) {
        // The SortRule constructor assigns the column field directly, so the no-op setColumn below
        // does not block this first assignment.
        super(new ExpressionColumn(expression), d);
        this.expression = expression;
    }

    /**
     * Ignores its argument, so a later setColumn cannot replace the expression column.
     */
    public void setColumn(Column col) {}

    public String getExpression() {
        return expression;
    }

    private static class ExpressionColumn extends Column {
        private String expression;

        ExpressionColumn(String expression) {
            this.expression = expression;
            setDbField(new ExpressionDbField(expression));
        }

        public String getColumnAlias() {
            return expression;
        }

        public String getColumnName() {
            return expression;
        }

        private static class ExpressionDbField extends DbField {
            private String expression;

            public ExpressionDbField(String expression) {
                this.expression = expression;
            }

            public String getDbName() {
                return expression;
            }

            public String getHumanName() {
                return expression;
            }

            /**
             * Both the localized clone and clone return this same object. Its only state is a
             * private String that is never reassigned, so sharing it between copies leaves nothing
             * to diverge.
             */
            public DbField getLocalizedClone(ResourceBundle bundle) {
                return this;
            }

            public Object clone() {
                return this;
            }

            public String getLocalizedHumanHelp(ResourceBundle resBundle) {
                return expression;
            }

            public String getLocalizedHumanName(ResourceBundle resBundle) {
                return expression;
            }

            public DbFieldType getType() {
                return DbFieldType.STRING_TYPE;
            }

            public DbFieldRepresentation getRepresentation() {
                return DbFieldRepresentation.TEXT_FIELD;
            }
        }
    }
}
