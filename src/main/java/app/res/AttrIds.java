/*
 * Holds attribute ids as public int fields for other code to read by name; several of the same
 * values are entries of StyleableIds arrays, as attr7f040116 (2130968854) is position 112 of
 * styleable01010057Size127.
 */
package app.res;

/** Attribute resource ids; each name carries its id in hex. */
public final class AttrIds {
	/**
	 * Blank final: it is set only in the static block, so callers read it from this class at run
	 * time instead of having it copied in, and it cannot serve as a switch case label.
	 */
	public static final int attr7f04007b;
	public static final int attr7f04009a;
	/**
	 * Constant variable: callers compile its value in, so a changed value reaches a caller only
	 * after that caller is recompiled.
	 */
	public static final int attr7f0400af = 2130968751;
	public static final int attr7f0400c8 = 2130968776;
	public static final int attr7f0400d2;
	public static final int attr7f0400d3;
	public static final int attr7f0400da = 2130968794;
	public static final int attr7f0400db;
	public static final int attr7f0400e6 = 2130968806;
	public static final int attr7f040100;
	public static final int attr7f040116 = 2130968854;
	public static final int attr7f040117 = 2130968855;
	public static final int attr7f040002;
	public static final int attr7f040003 = 2130968579;
	public static final int attr7f040005;
	public static final int attr7f040007;
	public static final int attr7f040008;
	public static final int attr7f040009 = 2130968585;
	public static final int attr7f04000a;
	public static final int attr7f04000c;
	public static final int attr7f040018 = 2130968600;
	public static final int attr7f04001c = 2130968604;
	public static final int attr7f04001f;
	public static final int attr7f040020;
	public static final int attr7f040025 = 2130968613;
	public static final int attr7f040026 = 2130968614;
	public static final int attr7f040027;
	public static final int attr7f04002d;
	public static final int attr7f040043;
	public static final int attr7f040047;
	public static final int attr7f04004e;
	public static final int attr7f040050;
	public static final int attr7f040051;
	public static final int attr7f040052;
	public static final int attr7f040053;
	public static final int attr7f040057;
	public static final int attr7f040066;
	public static final int attr7f040077;

	static {
		// Each value is 0x7f040000 (2130968576) plus the last hex digits of the name, so 0x7b,
		// which is 123, gives 2130968699. Java requires each blank final to be assigned here
		// exactly once, or the class does not compile.
		attr7f04007b = 2130968699;
		attr7f04009a = 2130968730;
		attr7f0400d2 = 2130968786;
		attr7f0400d3 = 2130968787;
		attr7f0400db = 2130968795;
		attr7f040100 = 2130968832;
		attr7f040002 = 2130968578;
		attr7f040005 = 2130968581;
		attr7f040007 = 2130968583;
		attr7f040008 = 2130968584;
		attr7f04000a = 2130968586;
		attr7f04000c = 2130968588;
		attr7f04001f = 2130968607;
		attr7f040020 = 2130968608;
		attr7f040027 = 2130968615;
		attr7f04002d = 2130968621;
		attr7f040043 = 2130968643;
		attr7f040047 = 2130968647;
		attr7f04004e = 2130968654;
		attr7f040050 = 2130968656;
		attr7f040051 = 2130968657;
		attr7f040052 = 2130968658;
		attr7f040053 = 2130968659;
		attr7f040057 = 2130968663;
		attr7f040066 = 2130968678;
		attr7f040077 = 2130968695;
	}
}
