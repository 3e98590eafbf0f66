/*
 * Holds view id values as int fields for other code to read by name, all sharing the prefix
 * 0x7f09. Most are compile-time constants copied into callers; seven are blank finals read at run
 * time.
 */
package app.res;

/** Id resource values; each name carries its id in hex. */
public final class ViewIds {
	/**
	 * Constant variables like this one are inlined where they are used, so a changed value reaches
	 * a caller only once that caller is recompiled; they can also serve as switch case labels.
	 */
	public static final int id7f09021d = 2131296797;
	public static final int id7f09021e = 2131296798;
	public static final int id7f09021f = 2131296799;
	public static final int id7f090220 = 2131296800;
	public static final int id7f090221 = 2131296801;
	public static final int id7f09023d = 2131296829;
	public static final int id7f090241 = 2131296833;
	public static final int id7f090243 = 2131296835;
	public static final int id7f090247 = 2131296839;
	public static final int id7f090248 = 2131296840;
	public static final int id7f090259 = 2131296857;
	public static final int id7f09025a = 2131296858;
	public static final int id7f09025c = 2131296860;
	public static final int id7f09025d = 2131296861;
	public static final int id7f09025e = 2131296862;
	public static final int id7f090260 = 2131296864;
	/**
	 * Blank final: it is not a constant expression, so no switch case can use it, and reading it
	 * first initializes ViewIds.
	 */
	public static final int id7f090027;
	public static final int id7f090028 = 2131296296;
	public static final int id7f090029;
	public static final int id7f09002c = 2131296300;
	public static final int id7f09002d = 2131296301;
	public static final int id7f09002f;
	public static final int id7f090033;
	public static final int id7f090035 = 2131296309;
	public static final int id7f090036 = 2131296310;
	public static final int id7f09003b = 2131296315;
	public static final int id7f090060 = 2131296352;
	public static final int id7f090066 = 2131296358;
	public static final int id7f090067 = 2131296359;
	public static final int id7f090068 = 2131296360;
	public static final int id7f090069 = 2131296361;
	public static final int id7f09006a;
	public static final int id7f09006f;
	public static final int id7f090075 = 2131296373;
	public static final int id7f0901f5;
	public static final int id7f090200 = 2131296768;
	public static final int id7f090215 = 2131296789;
	public static final int id7f090216 = 2131296790;
	public static final int id7f090217 = 2131296791;
	public static final int id7f09021a = 2131296794;
	public static final int id7f09021b = 2131296795;
	public static final int id7f09021c = 2131296796;

	static {
		// Each value is 0x7f090000 (2131296256) plus the name's last hex digits: 0x27 is 39,
		// giving 2131296295, and 0x1f5 is 501, giving 2131296757.
		id7f090027 = 2131296295;
		id7f090029 = 2131296297;
		id7f09002f = 2131296303;
		id7f090033 = 2131296307;
		id7f09006a = 2131296362;
		id7f09006f = 2131296367;
		id7f0901f5 = 2131296757;
	}
}
