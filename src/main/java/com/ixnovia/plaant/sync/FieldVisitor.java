package com.ixnovia.plaant.sync;

/**
 * Visitor to the <a href="http://en.wikipedia.org/wiki/Internal_iterator">internal iterator</a> for fields.
 *
 * @see com.ixnovia.plaant.sync.FieldArray#acceptFields(FieldVisitor, Object)
 */
public interface FieldVisitor {

    /**
     * There is one overload per Field subtype; each field's accept selects the overload for its
     * own type.
     */
    Object visit(SimpleField field, Object param);

    Object visit(ReferenceField field, Object param);

    Object visit(TableField field, Object param);

    Object visit(CompositeField field, Object param);

    Object visit(BinaryField field, Object param);
}
