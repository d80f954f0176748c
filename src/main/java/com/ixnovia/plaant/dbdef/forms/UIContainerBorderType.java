package com.ixnovia.plaant.dbdef.forms;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type of border drawing.
 */
public class UIContainerBorderType
    implements Serializable
{
    /**
     * Fixed so that streams written earlier can still be read; changing it makes those saved
     * instances fail to deserialize.
     */
    static final long serialVersionUID = 1001L;

    /**
     * Empty border. No border is drawn.
     */
    public static final UIContainerBorderType EMPTY = new UIContainerBorderType("empty");
    /**
     * Etched border. The border is drawn in etched form.
     */
    public static final UIContainerBorderType ETCHED = new UIContainerBorderType("etched");
    /**
     * Solid border. The border is drawn as solid.
     */
    public static final UIContainerBorderType SOLID = new UIContainerBorderType("solid");
    /**
     * Lowered border.
     */
    public static final UIContainerBorderType LOWERED = new UIContainerBorderType("lowered");
    /**
     * Raised border.
     */
    public static final UIContainerBorderType RAISED = new UIContainerBorderType("raised");

    /**
     * Order must match the declaration order of the constants above, since readResolve uses each
     * constant's ordinal as its index here.
     */
    public static UIContainerBorderType[] TYPES =
        {
            UIContainerBorderType.EMPTY,
            UIContainerBorderType.ETCHED,
            UIContainerBorderType.SOLID,
            UIContainerBorderType.LOWERED,
            UIContainerBorderType.RAISED
        };

    private String name;

    private UIContainerBorderType(String addName)
    {
        name = addName ;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static UIContainerBorderType getEqualType(String string)
    {
        if (string == null)
        {
            throw new NullPointerException("given argument is null");
        }
        int ll = TYPES.length;

        for (int i = 0; i < ll; i++)
        {
            // Input is lowercased and trimmed, so " Etched " gives ETCHED; an unknown name gives
            // null.
            if (TYPES[i].getName().equals(
                    string.toLowerCase().trim()))
            {
                return TYPES[i];
            }
        }

        return null;
    }

    /**
     * Reflection readResolve
     *
     * @return substitute field
     * @throws ObjectStreamException
     */
    Object readResolve()
        throws ObjectStreamException
    {
        // Swaps the deserialized copy for the shared constant so identity comparisons keep
        // working.
        return TYPES[ordinal];
    }

    /**
     * An increasing count of enumeration.
     */
    private static int nextOrdinal = 0;

    private final int ordinal = nextOrdinal++;
}
