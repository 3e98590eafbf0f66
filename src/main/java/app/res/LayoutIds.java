/*
 * Holds layout ids as int fields for other code to read by name, mixing compile-time constants
 * with blank finals that get their values in the static block.
 */
package app.res;

/** Layout resource ids; each name carries its id in hex. */
public final class LayoutIds {
	public static final int layout7f0c0000 = 2131492864;
	public static final int layout7f0c0002 = 2131492866;
	public static final int layout7f0c0003 = 2131492867;
	public static final int layout7f0c0005 = 2131492869;
	/**
	 * Blank final, so reading it first initializes LayoutIds.
	 */
	public static final int layout7f0c000b;
	public static final int layout7f0c000c = 2131492876;
	public static final int layout7f0c000d;
	public static final int layout7f0c000e = 2131492878;
	public static final int layout7f0c000f = 2131492879;
	public static final int layout7f0c0010;
	public static final int layout7f0c0011 = 2131492881;
	public static final int layout7f0c0012;
	public static final int layout7f0c0013;
	public static final int layout7f0c0015 = 2131492885;
	public static final int layout7f0c0016 = 2131492886;
	public static final int layout7f0c0017 = 2131492887;
	public static final int layout7f0c0018 = 2131492888;
	public static final int layout7f0c0019 = 2131492889;
	public static final int layout7f0c001b;
	public static final int layout7f0c0059 = 2131492953;

	static {
		// The base is 0x7f0c0000, which is 2131492864 and the value of layout7f0c0000; 0xb is 11,
		// so layout7f0c000b gets 2131492875.
		layout7f0c000b = 2131492875;
		layout7f0c000d = 2131492877;
		layout7f0c0010 = 2131492880;
		layout7f0c0012 = 2131492882;
		layout7f0c0013 = 2131492883;
		layout7f0c001b = 2131492891;
	}
}
