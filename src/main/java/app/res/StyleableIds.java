/*
 * Pairs each id array with constants that name positions in it: styleable7f040033Size6Index2 is 2,
 * and styleable7f040033Size6[2] is 2130968650, which is 0x7f040000 plus 0x4a. Index constants
 * given a value where they are declared are compile-time constants that callers copy in when they
 * are compiled. The others are blank finals; they and every array get their values in the static
 * block when the class is first initialized. Every array lists its ids in ascending order, with
 * any 0x0101 ids ahead of the 0x7f ids, so inserting an id moves every later position, and each
 * index constant past it must move with it.
 */
package app.res;

/**
 * Attribute id arrays and indices into them. Each array is named after its first
 * id in hex and its size; each index constant after its array and its value.
 */
public final class StyleableIds {
	/**
	 * Values 2 through 5 match positions in styleable7f040033Size6 only. styleable7f040033Size29
	 * shares just the first two ids, so position 2 there gives 2130968629 instead of 2130968650.
	 */
	public static final int styleable7f040033Size6Index2 = 2;
	/**
	 * Index0 and Index1 of styleable01010057Size127 pick its only two 0x0101 ids, 16842839 and
	 * 16842926; from position 2 on, that array holds 0x7f ids.
	 */
	public static final int styleable01010057Size127Index0 = 0;
	/**
	 * Blank final, not a constant variable: it is not inlined into callers and cannot be a switch
	 * case label, and reading it first initializes the class, which also builds every array.
	 */
	public static final int styleable01010002Size23Index1;
	public static final int styleable7f040033Size6Index3 = 3;
	public static final int styleable01010057Size127Index1 = 1;
	public static final int styleable01010002Size23Index2;
	/**
	 * Indices 0 to 4 cover all of styleable010100b2Size5. Position 4 holds 2130968779, which is
	 * also position 22 of styleable7f040033Size29 and position 17 of styleable010100afSize30, so
	 * an index gives the intended id only in its own array.
	 */
	public static final int styleable010100b2Size5Index0 = 0;
	/**
	 * Positions 0 to 2 of styleable010100d4Size3 hold 16842964, 2130968630 and 2130968631. These
	 * indices are blank finals, so they get their values only during class initialization.
	 */
	public static final int styleable010100d4Size3Index0;
	public static final int styleable7f040033Size6Index4 = 4;
	/**
	 * Counting the rows of eight in styleable01010057Size127, position 86 is the seventh entry of
	 * the eleventh row, 2130968775, which is 0x7f040000 plus 0xc7.
	 */
	public static final int styleable01010057Size127Index86 = 86;
	public static final int styleable01010002Size23Index3;
	public static final int styleable010100b2Size5Index1 = 1;
	public static final int styleable010100d4Size3Index1;
	public static final int styleable7f040033Size6Index5 = 5;
	/**
	 * Position 116 of styleable01010057Size127 holds 2130968863; the indices from 116 on run
	 * without a gap to the array's last slot.
	 */
	public static final int styleable01010057Size127Index116 = 116;
	public static final int styleable01010002Size23Index4;
	public static final int styleable010100b2Size5Index2 = 2;
	public static final int styleable010100d4Size3Index2;
	/**
	 * Blank, although its neighbours 116 and 118 are constants: callers read 117, which picks
	 * 2130968865, from the class at run time, but carry 116 and 118 as copied values, so changing
	 * either of those needs callers recompiled while changing this one does not.
	 */
	public static final int styleable01010057Size127Index117;
	public static final int styleable01010002Size23Index5;
	public static final int styleable010100b2Size5Index3 = 3;
	public static final int styleable01010057Size127Index118 = 118;
	public static final int styleable01010002Size23Index6;
	public static final int styleable010100b2Size5Index4 = 4;
	/**
	 * These are the three positions of styleable010100d0Size3. styleable010100d0Size2 starts with
	 * the same id, 16842960, but has no index constants, and its position 1 is 16843161, not
	 * 16842994.
	 */
	public static final int styleable010100d0Size3Index0 = 0;
	/**
	 * Indices 0 to 7 cover all of styleable010100f2Size8: position 0 is its only 0x0101 id,
	 * 16842994, and positions 1 to 7 are 0x7f ids.
	 */
	public static final int styleable010100f2Size8Index0 = 0;
	public static final int styleable01010057Size127Index119 = 119;
	public static final int styleable01010002Size23Index7;
	public static final int styleable010100d0Size3Index1 = 1;
	public static final int styleable010100f2Size8Index1 = 1;
	public static final int styleable01010057Size127Index120 = 120;
	public static final int styleable01010002Size23Index8;
	public static final int styleable010100d0Size3Index2 = 2;
	public static final int styleable010100f2Size8Index2 = 2;
	public static final int styleable01010057Size127Index121 = 121;
	public static final int styleable01010002Size23Index9;
	public static final int styleable010100f2Size8Index3 = 3;
	public static final int styleable01010057Size127Index122 = 122;
	public static final int styleable01010002Size23Index10;
	public static final int styleable010100f2Size8Index4 = 4;
	public static final int styleable01010057Size127Index123 = 123;
	public static final int styleable01010002Size23Index11;
	/**
	 * The indices here skip 3 to 9. Position 10 of styleable01010095Size16 is 16843692, and
	 * positions 12 to 15 hold 2130968709, 2130968718, 2130968822 and 2130968833, the same four ids
	 * that styleable01010034Size21 keeps at positions 15, 16, 19 and 20.
	 */
	public static final int styleable01010095Size16Index0;
	public static final int styleable010100f2Size8Index5 = 5;
	public static final int styleable01010057Size127Index124 = 124;
	public static final int styleable01010002Size23Index12;
	public static final int styleable01010095Size16Index1;
	public static final int styleable010100f2Size8Index6 = 6;
	public static final int styleable01010057Size127Index125 = 125;
	public static final int styleable01010002Size23Index13;
	public static final int styleable01010095Size16Index2;
	public static final int styleable010100f2Size8Index7 = 7;
	/**
	 * 126 is the largest index in this class and the last position of styleable01010057Size127,
	 * which holds 2130968874.
	 */
	public static final int styleable01010057Size127Index126 = 126;
	public static final int styleable01010002Size23Index14;
	public static final int styleable01010095Size16Index10;
	public static final int styleable01010002Size23Index15;
	public static final int styleable01010095Size16Index11;
	/**
	 * The only position in the one-element styleable7f040028Size1, holding 2130968616; any other
	 * index on that array throws ArrayIndexOutOfBoundsException.
	 */
	public static final int styleable7f040028Size1Index0 = 0;
	public static final int styleable01010002Size23Index16;
	public static final int styleable01010095Size16Index12;
	public static final int styleable01010002Size23Index17;
	public static final int styleable01010095Size16Index13;
	public static final int styleable01010002Size23Index18;
	public static final int styleable01010095Size16Index14;
	/**
	 * styleable01010119Size4 has indices 1 to 3 only; its position 0 holds its single 0x0101 id,
	 * 16843033.
	 */
	public static final int styleable01010119Size4Index1;
	public static final int styleable01010107Size4Index0;
	public static final int styleable01010002Size23Index19;
	public static final int styleable01010095Size16Index15;
	public static final int styleable01010119Size4Index2;
	public static final int styleable01010107Size4Index1;
	public static final int styleable01010002Size23Index20;
	public static final int styleable01010119Size4Index3;
	public static final int styleable01010107Size4Index2;
	public static final int styleable01010002Size23Index21;
	/**
	 * styleable010100afSize30 has an index for every position except 1, which holds 16843072. The
	 * run 2130968666 to 2130968671 at its positions 5 to 10 reappears at positions 3 to 8 of
	 * styleable7f040033Size29, under different indices.
	 */
	public static final int styleable010100afSize30Index0 = 0;
	public static final int styleable01010107Size4Index3;
	public static final int styleable01010002Size23Index22;
	public static final int styleable010100afSize30Index2 = 2;
	public static final int styleable01010142Size4Index0;
	public static final int styleable010100afSize30Index3 = 3;
	public static final int styleable01010142Size4Index1;
	/**
	 * styleable010100aeSize9 is indexed at 1, 5, 7 and 8 only. Position 1 is 16843052, position 5
	 * is 16843056, and 7 and 8 are its two 0x7f ids, 2130968781 and 2130968811.
	 */
	public static final int styleable010100aeSize9Index1 = 1;
	public static final int styleable010100afSize30Index4 = 4;
	public static final int styleable01010142Size4Index2;
	public static final int styleable010100aeSize9Index5 = 5;
	public static final int styleable010100afSize30Index5 = 5;
	public static final int styleable01010142Size4Index3;
	public static final int styleable010100aeSize9Index7 = 7;
	public static final int styleable010100afSize30Index6 = 6;
	public static final int styleable010100aeSize9Index8 = 8;
	public static final int styleable010100afSize30Index7 = 7;
	/**
	 * Indices for styleable7f040033Size29 are sparse: 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22 and
	 * 25 to 28. Only 0 to 2 are constant variables; the rest are blank finals.
	 */
	public static final int styleable7f040033Size29Index0 = 0;
	public static final int styleable01010034Size7Index0;
	public static final int styleable010100afSize30Index8 = 8;
	public static final int styleable7f040033Size29Index1 = 1;
	public static final int styleable01010034Size7Index1;
	/**
	 * styleable01010176Size3 is indexed at 0 and 2 only; position 2 holds its single 0x7f id,
	 * 2130968770.
	 */
	public static final int styleable01010176Size3Index0;
	public static final int styleable010100afSize30Index9 = 9;
	public static final int styleable7f040033Size29Index2 = 2;
	public static final int styleable01010034Size7Index2;
	public static final int styleable01010176Size3Index2;
	public static final int styleable010100afSize30Index10 = 10;
	public static final int styleable7f040033Size29Index3;
	public static final int styleable01010034Size7Index3;
	/**
	 * These nine indices belong to styleable010100afSize9, not styleable010100afSize30. Both
	 * arrays start with 16842927, so only the size in the name tells them apart, and position 5 is
	 * 2130968680 in the smaller array but 2130968666 in the larger one.
	 */
	public static final int styleable010100afSize9Index0;
	public static final int styleable010100afSize30Index11 = 11;
	public static final int styleable7f040033Size29Index7;
	public static final int styleable01010034Size7Index4;
	public static final int styleable010100afSize9Index1;
	public static final int styleable010100afSize30Index12 = 12;
	public static final int styleable7f040033Size29Index9;
	public static final int styleable01010034Size7Index5;
	public static final int styleable010100afSize9Index2;
	/**
	 * The two positions of styleable7f0400c3Size2, which hold 2130968771 and 2130968774.
	 */
	public static final int styleable7f0400c3Size2Index0 = 0;
	public static final int styleable010100afSize30Index13 = 13;
	public static final int styleable7f040033Size29Index10;
	public static final int styleable01010034Size7Index6;
	public static final int styleable010100afSize9Index3;
	public static final int styleable7f0400c3Size2Index1 = 1;
	public static final int styleable010100afSize30Index14 = 14;
	public static final int styleable7f040033Size29Index12;
	public static final int styleable010100afSize9Index4;
	public static final int styleable010100afSize30Index15 = 15;
	public static final int styleable7f040033Size29Index13;
	/**
	 * styleable01010034Size21 has no Index0 here, while styleable01010034Size7Index0 is 0. Both
	 * arrays start with 16842804, but position 1 is 2130968622 in the larger array and 16843117 in
	 * the smaller one.
	 */
	public static final int styleable01010034Size21Index1;
	public static final int styleable010100afSize9Index5;
	/**
	 * Indices 0 to 16 cover all of styleable010100daSize17: positions 0 to 3 hold 0x0101 ids, and
	 * positions 4 to 16 hold 0x7f ids, the last being 2130968864.
	 */
	public static final int styleable010100daSize17Index0 = 0;
	public static final int styleable010100afSize30Index16 = 16;
	public static final int styleable7f040033Size29Index14;
	public static final int styleable01010034Size21Index2;
	public static final int styleable010100afSize9Index6;
	public static final int styleable010100daSize17Index1 = 1;
	public static final int styleable010100afSize30Index17 = 17;
	public static final int styleable7f040033Size29Index15;
	public static final int styleable01010034Size21Index3;
	public static final int styleable010100afSize9Index7;
	public static final int styleable010100daSize17Index2 = 2;
	public static final int styleable010100afSize30Index18 = 18;
	public static final int styleable7f040033Size29Index17;
	public static final int styleable01010034Size21Index4;
	public static final int styleable010100afSize9Index8;
	public static final int styleable010100daSize17Index3 = 3;
	public static final int styleable010100afSize30Index19 = 19;
	public static final int styleable7f040033Size29Index20;
	public static final int styleable01010034Size21Index5;
	public static final int styleable010100daSize17Index4 = 4;
	public static final int styleable010100afSize30Index20 = 20;
	public static final int styleable7f040033Size29Index22;
	public static final int styleable01010034Size21Index6;
	public static final int styleable010100daSize17Index5 = 5;
	public static final int styleable010100afSize30Index21 = 21;
	public static final int styleable7f040033Size29Index25;
	public static final int styleable01010034Size21Index7;
	/**
	 * styleable010102acSize2 holds 16843436 and 16843437 at these two positions.
	 */
	public static final int styleable010102acSize2Index0;
	public static final int styleable010100daSize17Index6 = 6;
	public static final int styleable010100afSize30Index22 = 22;
	public static final int styleable7f040033Size29Index26;
	public static final int styleable01010034Size21Index8;
	public static final int styleable010102acSize2Index1;
	public static final int styleable010100daSize17Index7 = 7;
	public static final int styleable010100afSize30Index23 = 23;
	public static final int styleable7f040033Size29Index27;
	public static final int styleable01010034Size21Index9;
	public static final int styleable010100daSize17Index8 = 8;
	public static final int styleable010100afSize30Index24 = 24;
	public static final int styleable7f040033Size29Index28;
	public static final int styleable01010034Size21Index10;
	/**
	 * Indices 0 to 5 cover all of styleable0101000eSize6, whose six ids are all 0x0101 ids,
	 * starting at 16842766.
	 */
	public static final int styleable0101000eSize6Index0;
	public static final int styleable010100daSize17Index9 = 9;
	public static final int styleable010100afSize30Index25 = 25;
	public static final int styleable01010034Size21Index11;
	public static final int styleable0101000eSize6Index1;
	public static final int styleable010100daSize17Index10 = 10;
	public static final int styleable010100afSize30Index26 = 26;
	/**
	 * The only position of styleable010100b3Size1, holding 16842931. styleable010100b3Size4 starts
	 * with the same id, so this index reads 16842931 in both arrays, while higher positions exist
	 * only in the larger one.
	 */
	public static final int styleable010100b3Size1Index0;
	public static final int styleable01010034Size21Index12;
	public static final int styleable0101000eSize6Index2;
	public static final int styleable010100daSize17Index11 = 11;
	public static final int styleable010100afSize30Index27 = 27;
	public static final int styleable01010034Size21Index13;
	public static final int styleable0101000eSize6Index3;
	public static final int styleable010100daSize17Index12 = 12;
	public static final int styleable010100afSize30Index28 = 28;
	/**
	 * The only position of styleable0101013fSize1, holding 16843071.
	 */
	public static final int styleable0101013fSize1Index0 = 0;
	public static final int styleable01010034Size21Index14;
	public static final int styleable0101000eSize6Index4;
	public static final int styleable010100daSize17Index13 = 13;
	/**
	 * Last slot of the 30-element styleable010100afSize30, holding 2130968852; an index of 30 or
	 * more throws ArrayIndexOutOfBoundsException.
	 */
	public static final int styleable010100afSize30Index29 = 29;
	public static final int styleable01010034Size21Index17;
	public static final int styleable0101000eSize6Index5;
	public static final int styleable010100daSize17Index14 = 14;
	public static final int styleable01010034Size21Index18;
	public static final int styleable010100daSize17Index15 = 15;
	/**
	 * styleable01010000Size5 is indexed at its two ends only: position 0 reads 16842752 and
	 * position 4 reads 2130968834.
	 */
	public static final int styleable01010000Size5Index0;
	public static final int styleable7f040033Size6Index0 = 0;
	/**
	 * Set in the static block after Index1 to Index22 of the same array. No assignment there reads
	 * another field, so that order changes no value. Position 0 holds 16842754.
	 */
	public static final int styleable01010002Size23Index0;
	public static final int styleable010100daSize17Index16 = 16;
	public static final int styleable01010000Size5Index4;
	/**
	 * final fixes only the array reference. The elements of each array below are shared by all
	 * readers, so a write into one is seen by every later reader of that field.
	 */
	public static final int[] styleable7f040033Size29;
	public static final int[] styleable010100b3Size1;
	public static final int[] styleable0101013fSize1;
	/**
	 * Zero-length: a loop over it runs no times, and any index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] styleableEmpty;
	/**
	 * Starts with the same two ids as styleable7f040033Size29, 2130968627 and 2130968628, which is
	 * why both names carry the 7f040033 prefix and differ only by size.
	 */
	public static final int[] styleable7f040033Size6;
	public static final int[] styleable7f04007dSize2;
	public static final int[] styleable010100f2Size8;
	public static final int[] styleable0101011cSize6;
	public static final int[] styleable010100d0Size2;
	public static final int[] styleable01010199Size4;
	public static final int[] styleable01010119Size4;
	public static final int[] styleable01010142Size4;
	public static final int[] styleable01010034Size7;
	public static final int[] styleable01010034Size21;
	/**
	 * Largest array here. Its top id, 2130968874, is also the largest in the class and is still
	 * below Integer.MAX_VALUE (2147483647), so every value in these arrays is a positive int and
	 * ascending order as ints matches ascending hex.
	 */
	public static final int[] styleable01010057Size127;
	public static final int[] styleable7f040028Size1;
	public static final int[] styleable010101a5Size3;
	public static final int[] styleable01010107Size4;
	public static final int[] styleable7f04002bSize8;
	public static final int[] styleable7f040086Size7;
	public static final int[] styleable01010532Size10;
	public static final int[] styleable01010003Size3;
	public static final int[] styleable01010003Size2;
	public static final int[] styleable0101019dSize12;
	public static final int[] styleable010101a5Size2;
	public static final int[] styleable010100afSize9;
	public static final int[] styleable010100b3Size4;
	public static final int[] styleable010102acSize2;
	public static final int[] styleable0101000eSize6;
	public static final int[] styleable01010002Size23;
	public static final int[] styleable010100aeSize9;
	public static final int[] styleable01010176Size3;
	public static final int[] styleable7f0400eaSize1;
	public static final int[] styleable7f0400c3Size2;
	public static final int[] styleable010100daSize17;
	public static final int[] styleable010100b2Size5;
	// Same ids as styleable0101011cSize6.
	public static final int[] styleable0101011cSize6Copy;
	public static final int[] styleable01010199Size1;
	public static final int[] styleable01010124Size14;
	public static final int[] styleable01010095Size16;
	public static final int[] styleable010100afSize30;
	public static final int[] styleable01010000Size5;
	public static final int[] styleable010100d4Size3;
	public static final int[] styleable010100d0Size3;

	static {
		// Each line sets a blank final declared above exactly once, as Java requires; leaving one
		// out or assigning it twice fails compilation. The block runs once, on first active use of
		// the class, and no array exists before it finishes.
		styleable01010002Size23Index1 = 1;
		styleable01010002Size23Index2 = 2;
		styleable010100d4Size3Index0 = 0;
		styleable01010002Size23Index3 = 3;
		styleable010100d4Size3Index1 = 1;
		styleable01010002Size23Index4 = 4;
		styleable010100d4Size3Index2 = 2;
		styleable01010057Size127Index117 = 117;
		styleable01010002Size23Index5 = 5;
		styleable01010002Size23Index6 = 6;
		styleable01010002Size23Index7 = 7;
		styleable01010002Size23Index8 = 8;
		styleable01010002Size23Index9 = 9;
		styleable01010002Size23Index10 = 10;
		styleable01010002Size23Index11 = 11;
		styleable01010095Size16Index0 = 0;
		styleable01010002Size23Index12 = 12;
		styleable01010095Size16Index1 = 1;
		styleable01010002Size23Index13 = 13;
		styleable01010095Size16Index2 = 2;
		styleable01010002Size23Index14 = 14;
		styleable01010095Size16Index10 = 10;
		styleable01010002Size23Index15 = 15;
		styleable01010095Size16Index11 = 11;
		styleable01010002Size23Index16 = 16;
		styleable01010095Size16Index12 = 12;
		styleable01010002Size23Index17 = 17;
		styleable01010095Size16Index13 = 13;
		styleable01010002Size23Index18 = 18;
		styleable01010095Size16Index14 = 14;
		styleable01010119Size4Index1 = 1;
		styleable01010107Size4Index0 = 0;
		styleable01010002Size23Index19 = 19;
		styleable01010095Size16Index15 = 15;
		styleable01010119Size4Index2 = 2;
		styleable01010107Size4Index1 = 1;
		styleable01010002Size23Index20 = 20;
		styleable01010119Size4Index3 = 3;
		styleable01010107Size4Index2 = 2;
		styleable01010002Size23Index21 = 21;
		styleable01010107Size4Index3 = 3;
		styleable01010002Size23Index22 = 22;
		styleable01010142Size4Index0 = 0;
		styleable01010142Size4Index1 = 1;
		styleable01010142Size4Index2 = 2;
		styleable01010142Size4Index3 = 3;
		styleable01010034Size7Index0 = 0;
		styleable01010034Size7Index1 = 1;
		styleable01010176Size3Index0 = 0;
		styleable01010034Size7Index2 = 2;
		styleable01010176Size3Index2 = 2;
		styleable7f040033Size29Index3 = 3;
		styleable01010034Size7Index3 = 3;
		styleable010100afSize9Index0 = 0;
		styleable7f040033Size29Index7 = 7;
		styleable01010034Size7Index4 = 4;
		styleable010100afSize9Index1 = 1;
		styleable7f040033Size29Index9 = 9;
		styleable01010034Size7Index5 = 5;
		styleable010100afSize9Index2 = 2;
		styleable7f040033Size29Index10 = 10;
		styleable01010034Size7Index6 = 6;
		styleable010100afSize9Index3 = 3;
		styleable7f040033Size29Index12 = 12;
		styleable010100afSize9Index4 = 4;
		styleable7f040033Size29Index13 = 13;
		styleable01010034Size21Index1 = 1;
		styleable010100afSize9Index5 = 5;
		styleable7f040033Size29Index14 = 14;
		styleable01010034Size21Index2 = 2;
		styleable010100afSize9Index6 = 6;
		styleable7f040033Size29Index15 = 15;
		styleable01010034Size21Index3 = 3;
		styleable010100afSize9Index7 = 7;
		styleable7f040033Size29Index17 = 17;
		styleable01010034Size21Index4 = 4;
		styleable010100afSize9Index8 = 8;
		styleable7f040033Size29Index20 = 20;
		styleable01010034Size21Index5 = 5;
		styleable7f040033Size29Index22 = 22;
		styleable01010034Size21Index6 = 6;
		styleable7f040033Size29Index25 = 25;
		styleable01010034Size21Index7 = 7;
		styleable010102acSize2Index0 = 0;
		styleable7f040033Size29Index26 = 26;
		styleable01010034Size21Index8 = 8;
		styleable010102acSize2Index1 = 1;
		styleable7f040033Size29Index27 = 27;
		styleable01010034Size21Index9 = 9;
		styleable7f040033Size29Index28 = 28;
		styleable01010034Size21Index10 = 10;
		styleable0101000eSize6Index0 = 0;
		styleable01010034Size21Index11 = 11;
		styleable0101000eSize6Index1 = 1;
		styleable010100b3Size1Index0 = 0;
		styleable01010034Size21Index12 = 12;
		styleable0101000eSize6Index2 = 2;
		styleable01010034Size21Index13 = 13;
		styleable0101000eSize6Index3 = 3;
		styleable01010034Size21Index14 = 14;
		styleable0101000eSize6Index4 = 4;
		styleable01010034Size21Index17 = 17;
		styleable0101000eSize6Index5 = 5;
		styleable01010034Size21Index18 = 18;
		styleable01010000Size5Index0 = 0;
		styleable01010002Size23Index0 = 0;
		styleable01010000Size5Index4 = 4;
		// Entries are in ascending order. Position 22 is 2130968779, and the last, position 28, is
		// 2130968853, which is also the last entry of styleable7f040033Size6.
		styleable7f040033Size29 = new int[]{2130968627, 2130968628, 2130968629, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
				2130968671, 2130968673, 2130968679, 2130968680, 2130968700, 2130968722, 2130968723, 2130968724,
				2130968725, 2130968726, 2130968731, 2130968734, 2130968760, 2130968768, 2130968779, 2130968782,
				2130968783, 2130968813, 2130968816, 2130968844, 2130968853};
		styleable010100b3Size1 = new int[]{16842931};
		styleable0101013fSize1 = new int[]{16843071};
		styleableEmpty = new int[0];
		// Its last three ids, 2130968722, 2130968816 and 2130968853, also appear in
		// styleable7f040033Size29, at positions 13, 26 and 28.
		styleable7f040033Size6 = new int[]{2130968627, 2130968628, 2130968650, 2130968722, 2130968816, 2130968853};
		styleable7f04007dSize2 = new int[]{2130968701, 2130968732};
		styleable010100f2Size8 = new int[]{16842994, 2130968641, 2130968642, 2130968749, 2130968750, 2130968765, 2130968801, 2130968802};
		// Built as its own array. styleable0101011cSize6Copy gets a separate array with equal
		// contents, so == between the two is false and a write to one leaves the other unchanged.
		styleable0101011cSize6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		styleable010100d0Size2 = new int[]{16842960, 16843161};
		styleable01010199Size4 = new int[]{16843161, 16843849, 16843850, 16843851};
		styleable01010119Size4 = new int[]{16843033, 2130968808, 2130968842, 2130968843};
		styleable01010142Size4 = new int[]{16843074, 2130968839, 2130968840, 2130968841};
		styleable01010034Size7 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		// Rows hold eight ids: positions 0 to 7 are on the first line, 8 to 15 on the second and
		// 16 to 20 on the third. So Index17 reads 2130968741 and Index18 reads 2130968744.
		styleable01010034Size21 = new int[]{16842804, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968685, 2130968686,
				2130968687, 2130968688, 2130968690, 2130968691, 2130968692, 2130968693, 2130968707, 2130968709,
				2130968718, 2130968741, 2130968744, 2130968822, 2130968833};
		// 127 ids in rows of eight, with seven in the last row; positions 0 and 1 are the only
		// 0x0101 ids. AttrIds values 2130968854 and 2130968855 sit at positions 112 and 113.
		styleable01010057Size127 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
				2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
				2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
				2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
				2130968607, 2130968608, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968621,
				2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968643, 2130968644,
				2130968647, 2130968648, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659,
				2130968660, 2130968661, 2130968662, 2130968663, 2130968672, 2130968676, 2130968677, 2130968678,
				2130968681, 2130968683, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968724,
				2130968730, 2130968745, 2130968746, 2130968747, 2130968748, 2130968751, 2130968752, 2130968753,
				2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968775, 2130968776,
				2130968777, 2130968778, 2130968780, 2130968786, 2130968787, 2130968788, 2130968789, 2130968794,
				2130968795, 2130968796, 2130968797, 2130968805, 2130968806, 2130968820, 2130968823, 2130968824,
				2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832,
				2130968854, 2130968855, 2130968856, 2130968857, 2130968863, 2130968865, 2130968866, 2130968867,
				2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874};
		styleable7f040028Size1 = new int[]{2130968616};
		styleable010101a5Size3 = new int[]{16843173, 16843551, 2130968617};
		styleable01010107Size4 = new int[]{16843015, 2130968639, 2130968645, 2130968646};
		styleable7f04002bSize8 = new int[]{2130968619, 2130968620, 2130968632, 2130968653, 2130968689, 2130968720, 2130968804, 2130968835};
		// Seven consecutive ids, 2130968710 through 2130968716.
		styleable7f040086Size7 = new int[]{2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716};
		// 2130968718 is at position 7 here, at 16 in styleable01010034Size21 and at 13 in
		// styleable01010095Size16, so an index constant for one of these arrays picks a different
		// id in another.
		styleable01010532Size10 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968708, 2130968717, 2130968718, 2130968719,
				2130968862};
		// styleable01010003Size2 is this array without its middle id 16842960, so position 1 means
		// 16842960 here but 16842961 in the two-element array.
		styleable01010003Size3 = new int[]{16842755, 16842960, 16842961};
		styleable01010003Size2 = new int[]{16842755, 16842961};
		// All twelve ids are 0x0101 ids; there is no 0x7f entry.
		styleable0101019dSize12 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		styleable010101a5Size2 = new int[]{16843173, 16844052};
		styleable010100afSize9 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968680, 2130968682, 2130968763, 2130968799};
		styleable010100b3Size4 = new int[]{16842931, 16842996, 16842997, 16843137};
		styleable010102acSize2 = new int[]{16843436, 16843437};
		styleable0101000eSize6 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		// Positions 0 to 12 hold 0x0101 ids and 13 to 22 hold 0x7f ids: Index12 reads 16843375,
		// and Index13 reads 2130968589, the first 0x7f entry.
		styleable01010002Size23 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968618, 2130968665,
				2130968727, 2130968728, 2130968769, 2130968798, 2130968858};
		styleable010100aeSize9 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968781, 2130968811};
		styleable01010176Size3 = new int[]{16843126, 16843465, 2130968770};
		styleable7f0400eaSize1 = new int[]{2130968810};
		styleable7f0400c3Size2 = new int[]{2130968771, 2130968774};
		styleable010100daSize17 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968649, 2130968664, 2130968674, 2130968721,
				2130968729, 2130968742, 2130968784, 2130968785, 2130968792, 2130968793, 2130968812, 2130968817,
				2130968864};
		styleable010100b2Size5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130968779};
		styleable0101011cSize6Copy = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		// Holds just 16843161, which is the first id of styleable01010199Size4 and the second of
		// styleable010100d0Size2.
		styleable01010199Size1 = new int[]{16843161};
		// Three 0x0101 ids at positions 0 to 2, then eleven 0x7f ids; position 2, 16843074, is
		// also the first id of styleable01010142Size4.
		styleable01010124Size14 = new int[]{16843044, 16843045, 16843074, 2130968800, 2130968807, 2130968818, 2130968819, 2130968821,
				2130968836, 2130968837, 2130968838, 2130968859, 2130968860, 2130968861};
		// Positions 3 to 9, which have no index constants, hold 16842904, 16842906, 16842907 and
		// 16843105 to 16843108.
		styleable01010095Size16 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130968709, 2130968718, 2130968822, 2130968833};
		styleable010100afSize30 = new int[]{16842927, 16843072, 2130968640, 2130968651, 2130968652, 2130968666, 2130968667, 2130968668,
				2130968669, 2130968670, 2130968671, 2130968760, 2130968761, 2130968762, 2130968764, 2130968766,
				2130968767, 2130968779, 2130968813, 2130968814, 2130968815, 2130968844, 2130968845, 2130968846,
				2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852};
		styleable01010000Size5 = new int[]{16842752, 16842970, 2130968772, 2130968773, 2130968834};
		styleable010100d4Size3 = new int[]{16842964, 2130968630, 2130968631};
		// Its first id, 16842960, also opens styleable010100d0Size2. The same id is position 1 of
		// styleable0101000eSize6 and of styleable01010003Size3, and position 2 of
		// styleable01010002Size23.
		styleable010100d0Size3 = new int[]{16842960, 16842994, 16842995};
	}
}
