/*
 * Gathers integer positions and integer identifier arrays in one holder that declares no methods.
 * Each int constant is a zero-based position, and each int[] field lists identifiers in strictly
 * ascending numeric order, with no value repeated inside one array. Callers pair an array with the
 * positions that index into it. Nothing here records which constant belongs to which array, so the
 * code that reads them keeps that pairing.
 */
package app.resources;

/**
 * The int fields are compile-time constants, so any class that reads one copies the number into
 * itself when compiled. After a value changes here, every class that reads it must be recompiled,
 * or it keeps using the old position.
 */
public final class Styleable {
	/**
	 * A position works only if it is below the length of the array it is applied to. The value 6
	 * here needs an array of at least seven entries; applied to attrsA, which has eight, it would
	 * select 0x7f0402dc.
	 */
	public static final int attrA = 6;
	public static final int attrA0 = 16;
	public static final int attrA1 = 1;
	public static final int attrA2 = 11;
	/**
	 * Values repeat across names: 0 appears here and again at attrC1 and attrE. A number has
	 * meaning only together with the array it is applied to, so two equal constants do not name
	 * the same attribute.
	 */
	public static final int attrA3 = 0;
	public static final int attrA4 = 1;
	public static final int attrA6 = 49;
	public static final int attrB = 7;
	public static final int attrB0 = 17;
	public static final int attrB2 = 12;
	public static final int attrB3 = 1;
	public static final int attrB4 = 2;
	public static final int attrB5 = 0;
	public static final int attrB6 = 50;
	public static final int attrC = 8;
	public static final int attrC0 = 18;
	public static final int attrC1 = 0;
	public static final int attrC2 = 13;
	public static final int attrC3 = 2;
	public static final int attrC4 = 3;
	public static final int attrC6 = 51;
	/**
	 * Names are not ordered by value, and some letter and digit combinations have no field, such
	 * as attrB1 or a plain attrD. A constant's value therefore cannot be worked out from its
	 * neighbours and has to be read where it is declared.
	 */
	public static final int attrD0 = 19;
	public static final int attrD1 = 1;
	public static final int attrD2 = 14;
	public static final int attrD4 = 4;
	public static final int attrD5 = 0;
	public static final int attrD6 = 52;
	public static final int attrE = 0;
	public static final int attrE0 = 20;
	public static final int attrE1 = 2;
	public static final int attrE2 = 15;
	public static final int attrE3 = 0;
	public static final int attrE4 = 5;
	public static final int attrE5 = 1;
	public static final int attrE6 = 53;
	public static final int attrF = 1;
	public static final int attrF0 = 21;
	public static final int attrF1 = 3;
	public static final int attrF2 = 16;
	public static final int attrF3 = 1;
	public static final int attrF4 = 6;
	public static final int attrF5 = 2;
	public static final int attrF6 = 54;
	public static final int attrG = 2;
	public static final int attrG0 = 22;
	public static final int attrG1 = 4;
	public static final int attrG2 = 19;
	public static final int attrG3 = 2;
	public static final int attrG4 = 7;
	public static final int attrG5 = 3;
	public static final int attrG6 = 57;
	public static final int attrH = 3;
	public static final int attrH0 = 23;
	public static final int attrH1 = 5;
	public static final int attrH2 = 20;
	public static final int attrH5 = 4;
	public static final int attrH6 = 58;
	public static final int attrI = 4;
	public static final int attrI0 = 24;
	public static final int attrI1 = 6;
	public static final int attrI3 = 0;
	public static final int attrI4 = 0;
	public static final int attrI5 = 5;
	public static final int attrI6 = 59;
	public static final int attrJ = 5;
	public static final int attrJ0 = 25;
	public static final int attrJ1 = 7;
	public static final int attrJ2 = 0;
	public static final int attrJ3 = 1;
	public static final int attrJ4 = 1;
	public static final int attrJ5 = 6;
	public static final int attrJ6 = 60;
	public static final int attrK = 6;
	public static final int attrK0 = 26;
	public static final int attrK1 = 8;
	public static final int attrK2 = 1;
	public static final int attrK3 = 2;
	public static final int attrK4 = 2;
	public static final int attrK5 = 7;
	public static final int attrK6 = 61;
	public static final int attrL = 7;
	public static final int attrL0 = 27;
	public static final int attrL1 = 9;
	public static final int attrL2 = 2;
	public static final int attrL5 = 8;
	public static final int attrL6 = 62;
	public static final int attrM = 8;
	public static final int attrM0 = 28;
	public static final int attrM1 = 10;
	public static final int attrM3 = 0;
	public static final int attrM4 = 0;
	public static final int attrM5 = 9;
	public static final int attrM6 = 63;
	public static final int attrN = 9;
	public static final int attrN0 = 29;
	public static final int attrN1 = 11;
	public static final int attrN2 = 1;
	public static final int attrN3 = 1;
	public static final int attrN4 = 1;
	public static final int attrN5 = 10;
	/**
	 * At 64, this is the largest value among the constants. It equals the last position of
	 * attrsC5, the longest array here with 65 entries, so any higher value would be out of range
	 * for every array in this class.
	 */
	public static final int attrN6 = 64;
	public static final int attrO = 10;
	public static final int attrO0 = 30;
	public static final int attrO1 = 12;
	public static final int attrO2 = 2;
	public static final int attrO3 = 2;
	public static final int attrO4 = 2;
	public static final int attrO5 = 11;
	public static final int attrP0 = 31;
	public static final int attrP1 = 15;
	public static final int attrP2 = 3;
	public static final int attrP3 = 3;
	public static final int attrP4 = 3;
	public static final int attrP5 = 12;
	public static final int attrP6 = 0;
	public static final int attrQ = 0;
	public static final int attrQ0 = 32;
	public static final int attrQ1 = 16;
	public static final int attrQ2 = 4;
	public static final int attrQ3 = 4;
	public static final int attrQ4 = 4;
	public static final int attrQ5 = 13;
	public static final int attrQ6 = 1;
	public static final int attrR = 1;
	public static final int attrR0 = 33;
	public static final int attrR2 = 6;
	public static final int attrR3 = 5;
	public static final int attrR4 = 5;
	public static final int attrR5 = 14;
	public static final int attrR6 = 2;
	public static final int attrS = 2;
	public static final int attrS0 = 34;
	public static final int attrS1 = 0;
	public static final int attrS2 = 7;
	public static final int attrS3 = 6;
	public static final int attrS4 = 6;
	public static final int attrS5 = 15;
	public static final int attrT = 3;
	public static final int attrT0 = 35;
	public static final int attrT2 = 8;
	public static final int attrT3 = 7;
	public static final int attrT4 = 7;
	public static final int attrT5 = 16;
	public static final int attrU = 4;
	public static final int attrU0 = 36;
	public static final int attrU1 = 0;
	public static final int attrU2 = 9;
	public static final int attrU3 = 8;
	public static final int attrU4 = 8;
	public static final int attrU5 = 17;
	public static final int attrV = 5;
	public static final int attrV0 = 37;
	public static final int attrV1 = 1;
	public static final int attrV3 = 9;
	public static final int attrV4 = 9;
	public static final int attrV5 = 18;
	public static final int attrW = 6;
	public static final int attrW0 = 39;
	public static final int attrW2 = 0;
	public static final int attrW3 = 10;
	public static final int attrW4 = 10;
	public static final int attrW5 = 19;
	public static final int attrX = 7;
	public static final int attrX0 = 40;
	public static final int attrX1 = 0;
	public static final int attrX2 = 1;
	public static final int attrX3 = 11;
	public static final int attrX4 = 11;
	public static final int attrX5 = 20;
	public static final int attrY = 8;
	public static final int attrY0 = 41;
	public static final int attrY1 = 1;
	public static final int attrY2 = 2;
	public static final int attrY3 = 12;
	public static final int attrY4 = 12;
	public static final int attrY5 = 21;
	public static final int attrZ = 9;
	public static final int attrZ1 = 2;
	public static final int attrZ2 = 3;
	public static final int attrZ3 = 13;
	public static final int attrZ4 = 13;
	public static final int attrZ5 = 22;
	public static final int attr_a0 = 10;
	public static final int attr_a1 = 0;
	public static final int attr_a3 = 4;
	public static final int attr_a4 = 14;
	public static final int attr_a5 = 14;
	public static final int attr_a6 = 23;
	public static final int attr_b = 0;
	public static final int attr_b0 = 11;
	public static final int attr_b1 = 1;
	public static final int attr_b2 = 0;
	public static final int attr_b3 = 5;
	public static final int attr_b4 = 15;
	public static final int attr_b5 = 15;
	public static final int attr_b6 = 24;
	public static final int attr_c = 1;
	public static final int attr_c0 = 12;
	public static final int attr_c1 = 2;
	public static final int attr_c2 = 1;
	public static final int attr_c3 = 6;
	public static final int attr_c4 = 16;
	public static final int attr_c5 = 16;
	public static final int attr_c6 = 25;
	public static final int attr_d = 2;
	public static final int attr_d0 = 13;
	public static final int attr_d1 = 3;
	public static final int attr_d2 = 2;
	public static final int attr_d3 = 7;
	public static final int attr_d4 = 17;
	public static final int attr_d5 = 17;
	public static final int attr_d6 = 26;
	public static final int attr_e = 3;
	public static final int attr_e0 = 14;
	public static final int attr_e1 = 4;
	public static final int attr_e3 = 8;
	public static final int attr_e4 = 18;
	public static final int attr_e5 = 18;
	public static final int attr_e6 = 27;
	public static final int attr_f = 4;
	public static final int attr_f0 = 15;
	public static final int attr_f1 = 5;
	public static final int attr_f2 = 0;
	public static final int attr_f3 = 9;
	public static final int attr_f4 = 19;
	public static final int attr_f5 = 19;
	public static final int attr_f6 = 28;
	public static final int attr_g = 5;
	public static final int attr_g0 = 16;
	public static final int attr_g1 = 6;
	public static final int attr_g2 = 1;
	public static final int attr_g4 = 20;
	public static final int attr_g5 = 20;
	public static final int attr_g6 = 29;
	public static final int attr_h = 6;
	public static final int attr_h3 = 0;
	public static final int attr_h5 = 21;
	public static final int attr_h6 = 30;
	public static final int attr_i = 7;
	public static final int attr_i0 = 3;
	public static final int attr_i1 = 0;
	public static final int attr_i2 = 0;
	public static final int attr_i3 = 1;
	public static final int attr_i4 = 0;
	public static final int attr_i5 = 22;
	public static final int attr_i6 = 31;
	public static final int attr_j1 = 1;
	public static final int attr_j2 = 1;
	public static final int attr_j3 = 2;
	public static final int attr_j5 = 23;
	public static final int attr_j6 = 32;
	public static final int attr_k = 0;
	public static final int attr_k0 = 0;
	public static final int attr_k1 = 2;
	public static final int attr_k2 = 2;
	public static final int attr_k3 = 3;
	public static final int attr_k4 = 0;
	public static final int attr_k5 = 24;
	public static final int attr_k6 = 33;
	public static final int attr_l = 1;
	public static final int attr_l0 = 1;
	public static final int attr_l2 = 3;
	public static final int attr_l3 = 4;
	public static final int attr_l5 = 25;
	public static final int attr_l6 = 34;
	public static final int attr_m0 = 2;
	public static final int attr_m1 = 0;
	public static final int attr_m3 = 5;
	public static final int attr_m4 = 0;
	public static final int attr_m6 = 35;
	public static final int attr_n = 0;
	public static final int attr_n0 = 3;
	public static final int attr_n1 = 1;
	public static final int attr_n2 = 0;
	public static final int attr_n3 = 6;
	public static final int attr_n5 = 0;
	public static final int attr_n6 = 36;
	public static final int attr_o = 1;
	public static final int attr_o0 = 4;
	public static final int attr_o3 = 10;
	public static final int attr_o4 = 0;
	public static final int attr_o5 = 1;
	public static final int attr_o6 = 37;
	public static final int attr_p = 2;
	public static final int attr_p0 = 5;
	public static final int attr_p1 = 0;
	public static final int attr_p2 = 0;
	public static final int attr_p3 = 11;
	public static final int attr_p4 = 1;
	public static final int attr_p5 = 2;
	public static final int attr_p6 = 38;
	public static final int attr_q = 3;
	public static final int attr_q0 = 6;
	public static final int attr_q1 = 1;
	public static final int attr_q2 = 1;
	public static final int attr_q4 = 2;
	public static final int attr_q5 = 3;
	public static final int attr_q6 = 39;
	public static final int attr_r = 4;
	public static final int attr_r0 = 7;
	public static final int attr_r1 = 2;
	public static final int attr_r2 = 2;
	public static final int attr_r3 = 0;
	public static final int attr_r4 = 3;
	public static final int attr_r5 = 4;
	public static final int attr_r6 = 40;
	public static final int attr_s = 5;
	public static final int attr_s0 = 8;
	public static final int attr_s2 = 3;
	public static final int attr_s3 = 1;
	public static final int attr_s4 = 4;
	public static final int attr_s5 = 5;
	public static final int attr_s6 = 41;
	public static final int attr_t = 6;
	public static final int attr_t0 = 9;
	public static final int attr_t1 = 0;
	public static final int attr_t2 = 4;
	public static final int attr_t4 = 5;
	public static final int attr_t5 = 6;
	public static final int attr_t6 = 42;
	public static final int attr_u0 = 10;
	public static final int attr_u1 = 2;
	public static final int attr_u2 = 5;
	public static final int attr_u3 = 0;
	public static final int attr_u4 = 6;
	public static final int attr_u5 = 7;
	public static final int attr_u6 = 43;
	public static final int attr_v = 1;
	public static final int attr_v0 = 11;
	public static final int attr_v1 = 3;
	public static final int attr_v2 = 6;
	public static final int attr_v3 = 1;
	public static final int attr_v4 = 7;
	public static final int attr_v5 = 8;
	public static final int attr_v6 = 44;
	public static final int attr_w = 2;
	public static final int attr_w0 = 12;
	public static final int attr_w1 = 4;
	public static final int attr_w2 = 7;
	public static final int attr_w4 = 8;
	public static final int attr_w5 = 9;
	public static final int attr_w6 = 45;
	public static final int attr_x = 3;
	public static final int attr_x0 = 13;
	public static final int attr_x1 = 5;
	public static final int attr_x2 = 8;
	public static final int attr_x3 = 0;
	public static final int attr_x4 = 9;
	public static final int attr_x5 = 10;
	public static final int attr_x6 = 46;
	public static final int attr_y = 4;
	public static final int attr_y0 = 14;
	public static final int attr_y2 = 9;
	public static final int attr_y3 = 1;
	public static final int attr_y5 = 12;
	public static final int attr_y6 = 47;
	public static final int attr_z = 5;
	public static final int attr_z0 = 15;
	public static final int attr_z1 = 0;
	public static final int attr_z2 = 10;
	public static final int attr_z4 = 0;
	public static final int attr_z5 = 14;
	public static final int attr_z6 = 48;
	/**
	 * Identifiers in each array run in ascending order, with values beginning 0x0101 placed before
	 * those beginning 0x7f04. The position constants depend on this layout: inserting an entry
	 * shifts every later element, so each constant that pointed at or past the insertion point
	 * must rise by one. This array's eight entries give positions 0 to 7, with 0x7f040429 last at
	 * 7.
	 */
	public static final int[] attrsA = { 0x010100d4, 0x0101048f, 0x01010540, 0x7f0401af, 0x7f0401c7, 0x7f0402db, 0x7f0402dc, 0x7f040429 };
	/**
	 * There are two entries, so only positions 0 and 1 are valid, and any larger index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] attrs_j = { 0x7f0402d7, 0x7f0402d8 };
	/**
	 * The final modifier fixes only the field's reference, not the array's elements. Every reader
	 * gets the same array object, so code that reads these arrays must not assign into them, since
	 * any write would be seen by all other readers.
	 */
	public static final int[] attrsM = { 0x7f040046, 0x7f040051, 0x7f040053, 0x7f040223, 0x7f04031d, 0x7f04038b, 0x7f0404d9 };
	public static final int[] attrsU = { 0x01010139, 0x7f040218, 0x7f04023e, 0x7f04032a, 0x7f0403fa, 0x7f0403fc, 0x7f0404b7, 0x7f0404ba, 0x7f0404bc };
	public static final int[] attrsD = { 0x7f04004f, 0x7f0401af, 0x7f0401d3, 0x7f0401d4, 0x7f0401d5, 0x7f0401d6, 0x7f0401d7, 0x7f04021b, 0x7f040398, 0x7f04039a, 0x7f04039b };
	/**
	 * The same identifier can sit at different positions in different arrays. For example,
	 * 0x7f0403f1 is at position 16 in this array, at 17 in attrs_o2 and at 0 in attrs_w3, so a
	 * position worked out for one array cannot be reused with another.
	 */
	public static final int[] attrsP = { 0x0101011f, 0x01010440, 0x7f04004f, 0x7f04005a, 0x7f04005b, 0x7f04005c, 0x7f04005d, 0x7f04005e, 0x7f040060, 0x7f040061,
			0x7f040062, 0x7f04020c, 0x7f040398, 0x7f04039a, 0x7f04039b, 0x7f04039e, 0x7f0403f1, 0x7f0403f4 };
	public static final int[] attrs_h0 = { 0x0101013f, 0x01010140, 0x7f040091, 0x7f040092, 0x7f040093, 0x7f040097, 0x7f040098, 0x7f04009b, 0x7f040139, 0x7f04013a,
			0x7f04013c, 0x7f04013d, 0x7f04013f };
	/**
	 * The forty-two entries span four source lines, so valid positions run from 0 to 41. The first
	 * seven values begin with 0x0101, which puts the first 0x7f04 identifier, 0x7f0400db, at
	 * position 7.
	 */
	public static final int[] attrs_j0 = { 0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f0400db, 0x7f0400dc, 0x7f0400df,
			0x7f0400e0, 0x7f0400e2, 0x7f0400e3, 0x7f0400e4, 0x7f0400e6, 0x7f0400e7, 0x7f0400e8, 0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400f1,
			0x7f0400f2, 0x7f0400f3, 0x7f0400f5, 0x7f040104, 0x7f040105, 0x7f040106, 0x7f040107, 0x7f040108, 0x7f040109, 0x7f04010a, 0x7f0401bb, 0x7f040219,
			0x7f040228, 0x7f04022f, 0x7f0403dd, 0x7f0403f1, 0x7f0403f4, 0x7f040401, 0x7f04047b, 0x7f040485 };
	public static final int[] attrsZ0 = { 0x7f0400da, 0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0403ee, 0x7f040408, 0x7f040409 };
	public static final int[] attrs_h1 = { 0x7f04023f, 0x7f040241, 0x7f040242 };
	public static final int[] attrs_l1 = { 0x7f040100, 0x7f040103 };
	public static final int[] attrs_o1 = { 0x7f040101, 0x7f040313, 0x7f0403ef };
	public static final int[] attrs_s1 = { 0x7f04010e, 0x7f0401af, 0x7f0401d0, 0x7f040219, 0x7f040401, 0x7f040406 };
	public static final int[] attrs_y1 = { 0x7f040058, 0x7f040059 };
	/**
	 * There are seventeen entries, at positions 0 to 16. The first entry, 0x0101000e, is also the
	 * first entry of attrsC5, so position 0 reads the same value from both arrays.
	 */
	public static final int[] attrsB1 = { 0x0101000e, 0x7f04004f, 0x7f040050, 0x7f040066, 0x7f0401af, 0x7f0401bb, 0x7f0401d8, 0x7f0401d9, 0x7f040219, 0x7f040225,
			0x7f04031f, 0x7f0403be, 0x7f0403dd, 0x7f0403f1, 0x7f0403f4, 0x7f040401, 0x7f0404d4 };
	/**
	 * The single entry equals the first element of attrs_y1, so position 0 yields 0x7f040058 from
	 * either array, while position 1 exists only in attrs_y1.
	 */
	public static final int[] attrsR1 = { 0x7f040058 };
	public static final int[] attrsT1 = { 0x7f040268, 0x7f0402df };
	public static final int[] attrsW1 = { 0x01010109, 0x01010200, 0x7f040207 };
	/**
	 * These four values are the same run found at positions 12 to 15 of attrsP. Position 0 here
	 * therefore reads the value that attrsP holds at 12, and each later position is offset by 12
	 * in the same way.
	 */
	public static final int[] attrs_a2 = { 0x7f040398, 0x7f04039a, 0x7f04039b, 0x7f04039e };
	public static final int[] attrs_e2 = { 0x7f04023c, 0x7f040240 };
	public static final int[] attrs_h2 = { 0x7f040048, 0x7f040049, 0x7f04004a, 0x7f04004b };
	/**
	 * With a single entry, only position 0 is valid here.
	 */
	public static final int[] attrs_m2 = { 0x01010220 };
	/**
	 * There are twenty-one entries, at positions 0 to 20. Five values beginning with 0x0101 come
	 * first, so 0x7f04004f sits at position 6, after 0x010101e5 at 5.
	 */
	public static final int[] attrs_o2 = { 0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f04004f, 0x7f040050, 0x7f040149, 0x7f0401af,
			0x7f040226, 0x7f04022a, 0x7f04022c, 0x7f04022d, 0x7f040230, 0x7f040231, 0x7f0403dd, 0x7f0403f1, 0x7f0403f4, 0x7f04042b, 0x7f04042c };
	public static final int[] attrsI2 = { 0x7f0400d9, 0x7f0403ee, 0x7f040409 };
	public static final int[] attrsM2 = { 0x0101020d, 0x7f040165, 0x7f040166, 0x7f040167, 0x7f040168, 0x7f04035a, 0x7f0403c8, 0x7f0404f8, 0x7f0404f9, 0x7f0404fa };
	public static final int[] attrsV2 = { 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f040258, 0x7f040261, 0x7f040262, 0x7f040269, 0x7f04026a, 0x7f04026e };
	public static final int[] attrs_g3 = { 0x010101e5, 0x7f040094, 0x7f0400db, 0x7f0400dd, 0x7f0400de, 0x7f0400df, 0x7f0403dd, 0x7f0403f1, 0x7f0403f4, 0x7f040425,
			0x7f04042b, 0x7f04042c };
	/**
	 * attrs_q3 and attrs_t3 hold the same two values but are separate objects. Comparing them with
	 * == gives false, while Arrays.equals gives true, and a write to one leaves the other
	 * unchanged.
	 */
	public static final int[] attrs_q3 = { 0x7f040084, 0x7f0404d5 };
	public static final int[] attrs_t3 = { 0x7f040084, 0x7f0404d5 };
	public static final int[] attrs_w3 = { 0x7f0403f1, 0x7f0403f4 };
	/**
	 * attrs_z3 and attrsD3 differ only in their first element. Position 0 gives 0x010104b6 here
	 * and 0x01010034 there, while positions 1 and 2 read the same values from both arrays.
	 */
	public static final int[] attrs_z3 = { 0x010104b6, 0x0101057f, 0x7f0402de };
	public static final int[] attrsD3 = { 0x01010034, 0x0101057f, 0x7f0402de };
	public static final int[] attrsH3 = { 0x7f040354, 0x7f040430, 0x7f04049f };
	/**
	 * The twenty-three entries give positions 0 to 22, with 0x7f0403f4 last at 22 and 0x7f0403f1
	 * just before it at 21.
	 */
	public static final int[] attrsL3 = { 0x010100d4, 0x010100dd, 0x0101011f, 0x7f0401af, 0x7f040212, 0x7f040257, 0x7f040259, 0x7f04025b, 0x7f04025c, 0x7f04025d,
			0x7f04025e, 0x7f040261, 0x7f040262, 0x7f040263, 0x7f040264, 0x7f040265, 0x7f040266, 0x7f040267, 0x7f04026b, 0x7f04026e, 0x7f040325, 0x7f0403f1,
			0x7f0403f4 };
	public static final int[] attrs_h4 = { 0x7f040313 };
	public static final int[] attrs_j4 = { 0x7f040244 };
	public static final int[] attrs_l4 = { 0x7f04005f };
	/**
	 * This array holds ten entries, and 0x7f040149 is not among them. As a result 0x7f04014a sits
	 * at position 5 rather than 6, and each later value is one place lower than its distance from
	 * 0x7f040144 suggests.
	 */
	public static final int[] attrs_n4 = { 0x7f040144, 0x7f040145, 0x7f040146, 0x7f040147, 0x7f040148, 0x7f04014a, 0x7f04014b, 0x7f04014c, 0x7f04014d, 0x7f04014e };
	public static final int[] attrs_y4 = { 0x0101011f, 0x7f040025, 0x7f040035, 0x7f04004c, 0x7f04004f, 0x7f040050, 0x7f0401af, 0x7f04031b };
	public static final int[] attrsH4 = { 0x01010002, 0x010100f2, 0x0101014f };
	/**
	 * The twenty-six entries run consecutively from 0x7f04043c to 0x7f040452 at positions 0 to 22,
	 * then continue with 0x7f040454 to 0x7f040456. Because 0x7f040453 is absent, 0x7f040454 sits
	 * at position 23 rather than 24, and 0x7f040456 closes the array at 25.
	 */
	public static final int[] attrsL4 = { 0x7f04043c, 0x7f04043d, 0x7f04043e, 0x7f04043f, 0x7f040440, 0x7f040441, 0x7f040442, 0x7f040443, 0x7f040444, 0x7f040445,
			0x7f040446, 0x7f040447, 0x7f040448, 0x7f040449, 0x7f04044a, 0x7f04044b, 0x7f04044c, 0x7f04044d, 0x7f04044e, 0x7f04044f, 0x7f040450, 0x7f040451,
			0x7f040452, 0x7f040454, 0x7f040455, 0x7f040456 };
	/**
	 * There are sixteen entries. The twelve values beginning with 0x0101 fill positions 0 to 11,
	 * and the four values beginning with 0x7f04 fill positions 12 to 15.
	 */
	public static final int[] attrsM5 = { 0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 0x01010163, 0x01010164,
			0x010103ac, 0x01010585, 0x7f0401fb, 0x7f040204, 0x7f04045c, 0x7f04047f };
	public static final int[] attrsA5 = { 0x7f04047d };
	/**
	 * The sixty-five entries span six source lines and give positions 0 to 64, making this the
	 * longest array here. Five values beginning with 0x0101 come first, so 0x7f04006c is at
	 * position 5, and 0x7f040436 closes the array at 64.
	 */
	public static final int[] attrsC5 = { 0x0101000e, 0x0101009a, 0x0101011f, 0x0101013f, 0x01010150, 0x7f04006c, 0x7f04006d, 0x7f04006e, 0x7f04006f, 0x7f040070,
			0x7f040071, 0x7f040072, 0x7f040073, 0x7f040074, 0x7f040075, 0x7f040076, 0x7f04014f, 0x7f040150, 0x7f040151, 0x7f040152, 0x7f040153, 0x7f040154,
			0x7f0401b3, 0x7f0401b4, 0x7f0401b5, 0x7f0401b6, 0x7f0401b7, 0x7f0401b8, 0x7f0401be, 0x7f0401bf, 0x7f0401c0, 0x7f0401c1, 0x7f0401c2, 0x7f0401c3,
			0x7f0401c4, 0x7f0401c8, 0x7f040214, 0x7f040215, 0x7f040216, 0x7f040217, 0x7f04021d, 0x7f04021e, 0x7f04021f, 0x7f040220, 0x7f0403a2, 0x7f0403a3,
			0x7f0403a4, 0x7f0403a5, 0x7f0403a6, 0x7f0403b0, 0x7f0403b1, 0x7f0403b2, 0x7f0403ba, 0x7f0403bb, 0x7f0403bc, 0x7f0403f1, 0x7f0403f4, 0x7f04041d,
			0x7f04041e, 0x7f04041f, 0x7f040420, 0x7f040421, 0x7f040434, 0x7f040435, 0x7f040436 };
	/**
	 * There are three entries. Its first value, 0x01010034, is also the first value of attrs_j0
	 * and attrsD3, so position 0 reads the same identifier from all three arrays.
	 */
	public static final int[] attrsO6 = { 0x01010034, 0x7f0401b9, 0x7f0401ba };
}
