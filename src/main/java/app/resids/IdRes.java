/*
 * Holds three integer identifier constants, each assigned once in the static initializer.
 */
package app.resids;

public final class IdRes {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131296372;
        secondId = 2131296834;
        thirdId = 2131296873;
    }
}
