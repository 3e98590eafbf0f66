package app.res;

/** String resource ids; each name carries its id in hex. */
public final class StringIds {
	public static final int string7f100004;
	public static final int string7f100101 = 2131755265;
	public static final int string7f10010d = 2131755277;
	public static final int string7f10010e;

	static {
		// 0x7f100000 is 2131755008, and adding 4 gives this value.
		string7f100004 = 2131755012;
		string7f10010e = 2131755278;
	}
}
