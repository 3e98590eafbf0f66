/*
 * Exposes one theme style resource id as a static int field.
 */
package app.resource;

public final class ResourceIds {

    public final static int Theme_KTStyle;

    static {
        Theme_KTStyle = 2131296870;
    }
}
