package app.zoom;

// Attribute ids of the zoom view's styleable
public final class StyleableAttrs {
    /**
     * Order must match the styleable's attribute order, since lookups go by index.
     */
    public static final int[] attrIds = {2130903956, 2130903957, 2130903958, 2130903959, 2130903960, 2130903961,
            2130903962, 2130903963};
}
