/*
 * Groups fixed integer arrays with small mode and orientation index constants, all assigned once
 * in the static initializer. Only the array references are final, so their elements can still be
 * changed. Nothing in this class reads these values.
 */
package app.resids;

public final class StyleableRes {
    public static final int[] attrsCompound;
    public static final int[] attrsLayout;
    public static final int[] attrsMenu;
    public static final int[] attrsPadding;
    public static final int[] attrsSimple;
    public static final int[] attrsText;
    public static final int[] attrsImage;
    public static final int modeFirst;
    public static final int modeSecond;
    public static final int modeThird;
    public static final int orientationFirst;
    public static final int orientationSecond;

    static {
        // The mode constants run 0 to 2 and the orientation constants 0 to 1, so each starts at
        // zero.
        modeFirst = 0;
        modeSecond = 1;
        modeThird = 2;
        orientationFirst = 0;
        orientationSecond = 1;
        attrsCompound = new int[]{16843173, 16843551, 2130968617};
        attrsLayout = new int[]{2130968710, 2130968711, 2130968712, 2130968713,
                2130968714, 2130968715, 2130968716};
        attrsMenu = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968708,
                2130968717, 2130968718, 2130968719, 2130968862};
        attrsPadding = new int[]{16842755, 16842960, 16842961};
        // Holds the first and third entries of attrsPadding, in the same order.
        attrsSimple = new int[]{16842755, 16842961};
        attrsText = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        // Its first entry equals the first entry of attrsCompound.
        attrsImage = new int[]{16843173, 16844052};
    }
}
