/*
 * Keeps two kinds of fixed data side by side: arrays of integer ids, and int constants that give
 * positions inside those arrays. No code here runs at call time. The int constants are
 * compile-time constants, so javac copies their values into each class that uses them, and a
 * changed value here reaches a caller only when that caller is recompiled. The arrays are built
 * once when the class initialises and are always read through this class. No field records which
 * array an index constant belongs to, so each pairing holds only while the constant's value
 * matches that array's layout.
 */
package app.ui.resources;

// Attribute id arrays for styled views and the attribute index constants used with them.
public final class ResourceIds {
   /**
    * Twenty-nine ids in ascending order, so valid positions are 0 to 28. A reader takes an entry
    * as RES_ARRAY_a[i]: position 12 holds 2130969566, and positions 3 to 8 hold the run 2130968912
    * to 2130968917. The final modifier fixes only the reference. The elements can still be
    * written, and every reader shares this one instance, so a write to an element would change
    * what all users of the field see.
    */
   public static final int[] RES_ARRAY_a = new int[] {2130968678, 2130968686, 2130968687, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130969478, 2130969514, 2130969515, 2130969566, 2130969734, 2130969742, 2130969748, 2130969749, 2130969755, 2130969775, 2130969829, 2130969958, 2130970066, 2130970155, 2130970184, 2130970186, 2130970325, 2130970333, 2130970496, 2130970517};
   /**
    * Index constants begin here. RES_A0 through RES_Z0 step by one from 6 up to 31, so an array
    * read with the highest of them needs at least 32 entries. Each constant is a plain position,
    * not an id, and has meaning only against the array whose layout it matches.
    */
   public static final int RES_A0 = 6;
   /**
    * RES_A1 through RES_W1 take the values 0 to 22 in letter order with no gap, so an array read
    * with the whole run needs at least 23 entries. RES_Y1 and RES_Z1 start again at 0 and 1.
    */
   public static final int RES_A1 = 0;
   /**
    * Values repeat freely: RES_A2, RES_A3 and RES_A4 are all 2, because separate arrays each have
    * their own position 2. Equal values do not make two constants interchangeable, since the same
    * position holds different ids in different arrays.
    */
   public static final int RES_A2 = 2;
   public static final int RES_A3 = 2;
   public static final int RES_A4 = 2;
   /**
    * This group is not contiguous. RES_A6 to RES_D6 are 7 to 10, then RES_E6 is 12 and RES_F6 is
    * 14, skipping 11 and 13. RES_H6 and RES_J6 are both 0.
    */
   public static final int RES_A6 = 7;
   /**
    * At 43 this position lies past the end of RES_ARRAY_a, whose last index is 28, and of
    * RES_ARRAY_u0, whose last index is 41. Reading either array with it throws
    * ArrayIndexOutOfBoundsException, so it only fits an array of at least 44 entries.
    */
   public static final int RES_A7 = 43;
   public static final int RES_B0 = 7;
   public static final int RES_B1 = 1;
   public static final int RES_B3 = 3;
   public static final int RES_B4 = 3;
   public static final int RES_B5 = 0;
   public static final int RES_B6 = 8;
   public static final int RES_B7 = 44;
   public static final int RES_C0 = 8;
   public static final int RES_C1 = 2;
   public static final int RES_C3 = 4;
   public static final int RES_C4 = 4;
   public static final int RES_C6 = 9;
   public static final int RES_C7 = 45;
   public static final int RES_D0 = 9;
   public static final int RES_D1 = 3;
   public static final int RES_D3 = 6;
   public static final int RES_D6 = 10;
   public static final int RES_D7 = 46;
   /**
    * RES_E through RES_P hold 0 to 11 in letter order, one apart. RES_T and RES_U then restart at
    * 0 and 1, and RES_W through RES_Z at 0 to 3, so a constant's value alone does not show which
    * run, or which array, it belongs to.
    */
   public static final int RES_E = 0;
   public static final int RES_E0 = 10;
   public static final int RES_E1 = 4;
   public static final int RES_E3 = 7;
   public static final int RES_E5 = 0;
   public static final int RES_E6 = 12;
   public static final int RES_E7 = 47;
   public static final int RES_F = 1;
   public static final int RES_F0 = 11;
   public static final int RES_F1 = 5;
   public static final int RES_F3 = 8;
   public static final int RES_F5 = 1;
   public static final int RES_F6 = 14;
   public static final int RES_F7 = 48;
   public static final int RES_G = 2;
   public static final int RES_G0 = 12;
   public static final int RES_G1 = 6;
   public static final int RES_G3 = 9;
   public static final int RES_G5 = 2;
   public static final int RES_G7 = 49;
   public static final int RES_H = 3;
   public static final int RES_H0 = 13;
   public static final int RES_H1 = 7;
   public static final int RES_H2 = 3;
   public static final int RES_H5 = 3;
   public static final int RES_H6 = 0;
   public static final int RES_H7 = 50;
   public static final int RES_I = 4;
   public static final int RES_I0 = 14;
   public static final int RES_I1 = 8;
   public static final int RES_I2 = 4;
   public static final int RES_I3 = 0;
   public static final int RES_I5 = 4;
   public static final int RES_I7 = 51;
   public static final int RES_J = 5;
   public static final int RES_J0 = 15;
   public static final int RES_J1 = 9;
   public static final int RES_J2 = 5;
   public static final int RES_J3 = 1;
   public static final int RES_J5 = 5;
   public static final int RES_J6 = 0;
   public static final int RES_J7 = 52;
   public static final int RES_K = 6;
   public static final int RES_K0 = 16;
   public static final int RES_K1 = 10;
   public static final int RES_K3 = 2;
   public static final int RES_K5 = 6;
   public static final int RES_K6 = 1;
   public static final int RES_K7 = 53;
   public static final int RES_L = 7;
   public static final int RES_L0 = 17;
   public static final int RES_L1 = 11;
   public static final int RES_L3 = 3;
   public static final int RES_L5 = 7;
   public static final int RES_L6 = 2;
   public static final int RES_L7 = 54;
   public static final int RES_M = 8;
   public static final int RES_M0 = 18;
   public static final int RES_M1 = 12;
   public static final int RES_M3 = 4;
   public static final int RES_M5 = 8;
   public static final int RES_M6 = 3;
   public static final int RES_M7 = 55;
   public static final int RES_N = 9;
   public static final int RES_N0 = 19;
   public static final int RES_N1 = 13;
   public static final int RES_N3 = 5;
   /**
    * RES_N4 through RES_R4 count 0 to 4, and RES_T4 through RES_Z4 count 0 to 6. RES_A4, RES_B4
    * and RES_C4 sit at 2, 3 and 4, overlapping both runs.
    */
   public static final int RES_N4 = 0;
   public static final int RES_N5 = 9;
   public static final int RES_N6 = 4;
   public static final int RES_N7 = 56;
   public static final int RES_O = 10;
   public static final int RES_O0 = 20;
   public static final int RES_O1 = 14;
   public static final int RES_O3 = 6;
   public static final int RES_O4 = 1;
   public static final int RES_O6 = 5;
   /**
    * The uppercase run from RES_A7 rises one per letter from 43 to RES_N7 at 56, then jumps to 59
    * here. No constant in the class takes 57 or 58, so those positions of any array read through
    * this run are never selected by name.
    */
   public static final int RES_O7 = 59;
   public static final int RES_P = 11;
   public static final int RES_P0 = 21;
   public static final int RES_P1 = 15;
   public static final int RES_P3 = 7;
   public static final int RES_P4 = 2;
   /**
    * RES_E5 through RES_N5 ran 0 to 9, and RES_P5 starts again at 0. Within the new run RES_V5 is
    * 6 and RES_W5 jumps to 9, so no uppercase constant in this group names 7 or 8.
    */
   public static final int RES_P5 = 0;
   public static final int RES_P6 = 6;
   public static final int RES_P7 = 60;
   public static final int RES_Q0 = 22;
   public static final int RES_Q1 = 16;
   public static final int RES_Q3 = 8;
   public static final int RES_Q4 = 3;
   public static final int RES_Q5 = 1;
   public static final int RES_Q6 = 7;
   public static final int RES_Q7 = 61;
   public static final int RES_R0 = 23;
   public static final int RES_R1 = 17;
   public static final int RES_R3 = 9;
   public static final int RES_R4 = 4;
   public static final int RES_R5 = 2;
   public static final int RES_R6 = 8;
   public static final int RES_R7 = 62;
   public static final int RES_S0 = 24;
   public static final int RES_S1 = 18;
   public static final int RES_S5 = 3;
   public static final int RES_S6 = 9;
   public static final int RES_S7 = 63;
   public static final int RES_T = 0;
   public static final int RES_T0 = 25;
   public static final int RES_T1 = 19;
   public static final int RES_T3 = 0;
   public static final int RES_T4 = 0;
   public static final int RES_T5 = 4;
   public static final int RES_T6 = 10;
   public static final int RES_T7 = 64;
   public static final int RES_U = 1;
   public static final int RES_U0 = 26;
   public static final int RES_U1 = 20;
   public static final int RES_U3 = 1;
   public static final int RES_U4 = 1;
   public static final int RES_U5 = 5;
   public static final int RES_U6 = 11;
   public static final int RES_U7 = 65;
   public static final int RES_V0 = 27;
   public static final int RES_V1 = 21;
   public static final int RES_V3 = 2;
   public static final int RES_V4 = 2;
   public static final int RES_V5 = 6;
   public static final int RES_V6 = 12;
   /**
    * This is the largest index value in the class, so an array read with it needs at least 67
    * entries. RES_ARRAY_C, with well over a hundred ids, is long enough. RES_ARRAY_a and
    * RES_ARRAY_u0 are not.
    */
   public static final int RES_V7 = 66;
   public static final int RES_W = 0;
   public static final int RES_W0 = 28;
   public static final int RES_W1 = 22;
   public static final int RES_W3 = 3;
   public static final int RES_W4 = 3;
   public static final int RES_W5 = 9;
   public static final int RES_W6 = 13;
   public static final int RES_X = 1;
   public static final int RES_X0 = 29;
   public static final int RES_X2 = 0;
   public static final int RES_X3 = 4;
   public static final int RES_X4 = 4;
   public static final int RES_X5 = 10;
   public static final int RES_X6 = 14;
   /**
    * RES_X7, RES_Y7 and RES_Z7 are 0, 1 and 2. The lowercase RES_a7 through RES_z7 run from 17 to
    * 42, and RES_A7 continues at 43. In this group the lowercase names come first in value and the
    * uppercase ones follow, so letter order alone does not order the values.
    */
   public static final int RES_X7 = 0;
   public static final int RES_Y = 2;
   public static final int RES_Y0 = 30;
   public static final int RES_Y1 = 0;
   public static final int RES_Y2 = 1;
   public static final int RES_Y3 = 5;
   public static final int RES_Y4 = 5;
   public static final int RES_Y6 = 15;
   public static final int RES_Y7 = 1;
   public static final int RES_Z = 3;
   public static final int RES_Z0 = 31;
   public static final int RES_Z1 = 1;
   public static final int RES_Z2 = 2;
   public static final int RES_Z3 = 6;
   public static final int RES_Z4 = 6;
   public static final int RES_Z6 = 16;
   public static final int RES_Z7 = 2;
   /**
    * RES_a0 through RES_q0 run 4 to 20 without gaps and start lower than RES_A0 at 6. The
    * lowercase and uppercase names with the same digit form separate sequences whose values
    * overlap.
    */
   public static final int RES_a0 = 4;
   /**
    * RES_a1 through RES_i1 run from 32 to 41 but skip 38: RES_f1 is 37 and RES_g1 is 39.
    */
   public static final int RES_a1 = 32;
   public static final int RES_a4 = 7;
   public static final int RES_a5 = 7;
   public static final int RES_a7 = 17;
   public static final int RES_b0 = 5;
   public static final int RES_b1 = 33;
   public static final int RES_b3 = 0;
   public static final int RES_b4 = 11;
   public static final int RES_b5 = 8;
   public static final int RES_b6 = 0;
   public static final int RES_b7 = 18;
   public static final int RES_c0 = 6;
   public static final int RES_c1 = 34;
   public static final int RES_c3 = 1;
   public static final int RES_c4 = 12;
   public static final int RES_c5 = 9;
   public static final int RES_c6 = 1;
   public static final int RES_c7 = 19;
   public static final int RES_d0 = 7;
   public static final int RES_d1 = 35;
   public static final int RES_d3 = 2;
   public static final int RES_d5 = 10;
   public static final int RES_d6 = 2;
   public static final int RES_d7 = 20;
   public static final int RES_e0 = 8;
   public static final int RES_e1 = 36;
   public static final int RES_e3 = 3;
   public static final int RES_e4 = 0;
   public static final int RES_e5 = 11;
   public static final int RES_e6 = 3;
   public static final int RES_e7 = 21;
   public static final int RES_f0 = 9;
   public static final int RES_f1 = 37;
   public static final int RES_f3 = 4;
   public static final int RES_f4 = 1;
   public static final int RES_f5 = 12;
   public static final int RES_f6 = 4;
   public static final int RES_f7 = 22;
   public static final int RES_g0 = 10;
   public static final int RES_g1 = 39;
   public static final int RES_g3 = 5;
   public static final int RES_g4 = 2;
   public static final int RES_g5 = 13;
   public static final int RES_g6 = 5;
   public static final int RES_g7 = 23;
   public static final int RES_h0 = 11;
   public static final int RES_h1 = 40;
   public static final int RES_h3 = 6;
   public static final int RES_h6 = 6;
   public static final int RES_h7 = 24;
   public static final int RES_i0 = 12;
   public static final int RES_i1 = 41;
   public static final int RES_i3 = 7;
   public static final int RES_i5 = 0;
   public static final int RES_i6 = 7;
   public static final int RES_i7 = 25;
   public static final int RES_j0 = 13;
   public static final int RES_j3 = 8;
   public static final int RES_j4 = 0;
   public static final int RES_j5 = 1;
   public static final int RES_j7 = 26;
   public static final int RES_k0 = 14;
   /**
    * RES_k1 through RES_q1 start again at 0 and count up to 6, while RES_t1 and RES_w1 are 0
    * again. Three separate runs in this lowercase group therefore all claim position 0.
    */
   public static final int RES_k1 = 0;
   public static final int RES_k3 = 9;
   public static final int RES_k4 = 1;
   public static final int RES_k5 = 2;
   public static final int RES_k7 = 27;
   public static final int RES_l = 0;
   public static final int RES_l0 = 15;
   public static final int RES_l1 = 1;
   public static final int RES_l3 = 10;
   public static final int RES_l5 = 3;
   public static final int RES_l7 = 28;
   public static final int RES_m = 1;
   public static final int RES_m0 = 16;
   public static final int RES_m1 = 2;
   public static final int RES_m3 = 11;
   public static final int RES_m4 = 0;
   public static final int RES_m5 = 4;
   public static final int RES_m7 = 29;
   public static final int RES_n = 2;
   public static final int RES_n0 = 17;
   public static final int RES_n1 = 3;
   public static final int RES_n2 = 0;
   public static final int RES_n3 = 12;
   public static final int RES_n4 = 1;
   public static final int RES_n7 = 30;
   public static final int RES_o = 3;
   public static final int RES_o0 = 18;
   public static final int RES_o1 = 4;
   public static final int RES_o2 = 1;
   public static final int RES_o3 = 13;
   public static final int RES_o7 = 31;
   public static final int RES_p = 4;
   public static final int RES_p0 = 19;
   public static final int RES_p1 = 5;
   public static final int RES_p3 = 14;
   public static final int RES_p4 = 0;
   public static final int RES_p7 = 32;
   public static final int RES_q = 5;
   public static final int RES_q0 = 20;
   public static final int RES_q1 = 6;
   public static final int RES_q3 = 15;
   public static final int RES_q4 = 1;
   public static final int RES_q7 = 33;
   public static final int RES_r = 6;
   public static final int RES_r2 = 0;
   public static final int RES_r3 = 16;
   public static final int RES_r4 = 2;
   public static final int RES_r7 = 34;
   public static final int RES_s = 7;
   /**
    * The lowercase run from RES_b3 counts 0 up to RES_r3 at 16, then jumps to 19 here. Within this
    * run no constant names 17 or 18, and RES_t3 ends it at 20.
    */
   public static final int RES_s3 = 19;
   public static final int RES_s7 = 35;
   public static final int RES_t0 = 3;
   public static final int RES_t1 = 0;
   public static final int RES_t2 = 0;
   public static final int RES_t3 = 20;
   public static final int RES_t4 = 0;
   public static final int RES_t6 = 0;
   public static final int RES_t7 = 36;
   public static final int RES_u1 = 1;
   public static final int RES_u2 = 1;
   public static final int RES_u4 = 1;
   public static final int RES_u5 = 0;
   public static final int RES_u6 = 1;
   public static final int RES_u7 = 37;
   public static final int RES_v = 0;
   public static final int RES_v0 = 0;
   public static final int RES_v3 = 0;
   public static final int RES_v4 = 2;
   public static final int RES_v6 = 2;
   public static final int RES_v7 = 38;
   public static final int RES_w = 1;
   public static final int RES_w0 = 1;
   public static final int RES_w1 = 0;
   public static final int RES_w3 = 1;
   public static final int RES_w6 = 3;
   public static final int RES_w7 = 39;
   public static final int RES_x = 2;
   public static final int RES_x0 = 3;
   public static final int RES_x1 = 1;
   public static final int RES_x3 = 2;
   public static final int RES_x6 = 4;
   public static final int RES_x7 = 40;
   public static final int RES_y0 = 4;
   public static final int RES_y1 = 2;
   public static final int RES_y2 = 0;
   public static final int RES_y4 = 0;
   public static final int RES_y6 = 5;
   public static final int RES_y7 = 41;
   public static final int RES_z0 = 5;
   public static final int RES_z2 = 1;
   public static final int RES_z3 = 1;
   public static final int RES_z4 = 1;
   public static final int RES_z5 = 0;
   public static final int RES_z6 = 6;
   public static final int RES_z7 = 42;
   /**
    * A one-element array, so its only valid position is 0. The same id, 16842931, also opens
    * RES_ARRAY_h2, RES_ARRAY_R2 and RES_ARRAY_n5, where it likewise sits at position 0.
    */
   public static final int[] RES_ARRAY_b = new int[] {16842931};
   /**
    * One element, 16843071. RES_ARRAY_s0 starts with this id as well, followed by 16843072.
    * Position 0 therefore reads the same id from both arrays, while position 1 exists only in
    * RES_ARRAY_s0.
    */
   public static final int[] RES_ARRAY_c = new int[] {16843071};
   /**
    * Zero length. A loop over it runs no times, and reading any position, even 0, throws
    * ArrayIndexOutOfBoundsException. It is an empty array, not null, so its length can be read and
    * it can be passed wherever an int array is expected.
    */
   public static final int[] RES_ARRAY_d = new int[0];
   /**
    * Six ids, five of which also occur in RES_ARRAY_a but at other positions. For example,
    * 2130969734 is RES_ARRAY_e[3] but RES_ARRAY_a[13], so an index constant laid out for one of
    * these arrays returns a different id when used on the other.
    */
   public static final int[] RES_ARRAY_e = new int[] {2130968678, 2130968686, 2130968848, 2130969734, 2130970333, 2130970517};
   public static final int[] RES_ARRAY_f = new int[] {2130969604, 2130969781};
   /**
    * Eight entries: one smaller id at position 0 and seven larger ones after it. Many arrays below
    * share this layout, with smaller ids at the front. Valid positions here are 0 to 7.
    */
   public static final int[] RES_ARRAY_g = new int[] {16842994, 2130968756, 2130968757, 2130969944, 2130969945, 2130970062, 2130970262, 2130970268};
   /**
    * Holds exactly the same six ids in the same order as RES_ARRAY_l6, yet the two are separate
    * objects. RES_ARRAY_h == RES_ARRAY_l6 is false while java.util.Arrays.equals on them is true,
    * and writing an element of one leaves the other unchanged.
    */
   public static final int[] RES_ARRAY_h = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   /**
    * Here 16843161 is at position 1, but it is at position 0 in RES_ARRAY_j and RES_ARRAY_m6. One
    * id can therefore need a different index constant for each array that holds it.
    */
   public static final int[] RES_ARRAY_i = new int[] {16842960, 16843161};
   public static final int[] RES_ARRAY_j = new int[] {16843161, 16843849, 16843850, 16843851};
   public static final int[] RES_ARRAY_k = new int[] {16842964, 16843919, 16844096, 2130969566, 2130969609, 2130969932, 2130969933, 2130970312};
   public static final int[] RES_ARRAY_t = new int[] {2130970305, 2130970306, 2130970309, 2130970310};
   /**
    * Three consecutive ids, 2130969929 to 2130969931, at positions 0, 1 and 2.
    */
   public static final int[] RES_ARRAY_u = new int[] {2130969929, 2130969930, 2130969931};
   public static final int[] RES_ARRAY_y = new int[] {16843033, 2130970293, 2130970492, 2130970495};
   public static final int[] RES_ARRAY_z = new int[] {16843074, 2130970488, 2130970489, 2130970490};
   /**
    * Seven ids, all from the smaller numeric range that appears at the front of the mixed arrays.
    * None of the larger ids appear here.
    */
   public static final int[] RES_ARRAY_A = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
   /**
    * Twenty-two entries: one small id at position 0 followed by twenty-one larger ones, so
    * positions 1 to 21 all hold ids of 2130968672 or more.
    */
   public static final int[] RES_ARRAY_B = new int[] {16842804, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130969542, 2130969544, 2130969545, 2130969547, 2130969549, 2130969550, 2130969551, 2130969552, 2130969570, 2130969653, 2130969687, 2130969696, 2130969860, 2130969935, 2130970417, 2130970466};
   /**
    * The longest array in the class, with well over a hundred ids, and long enough for the highest
    * index constants such as RES_V7 at 66. Its first two ids are small, and every later one is
    * 2130968579 or greater, in ascending order.
    */
   public static final int[] RES_ARRAY_C = new int[] {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968618, 2130968621, 2130968622, 2130968623, 2130968624, 2130968671, 2130968722, 2130968746, 2130968748, 2130968749, 2130968750, 2130968752, 2130968758, 2130968759, 2130968789, 2130968802, 2130968864, 2130968865, 2130968866, 2130968868, 2130968869, 2130968870, 2130968871, 2130968888, 2130968890, 2130968900, 2130968930, 2130969500, 2130969505, 2130969506, 2130969519, 2130969526, 2130969556, 2130969557, 2130969561, 2130969562, 2130969564, 2130969748, 2130969771, 2130969939, 2130969940, 2130969941, 2130969942, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130970126, 2130970130, 2130970131, 2130970154, 2130970156, 2130970191, 2130970193, 2130970194, 2130970195, 2130970227, 2130970234, 2130970237, 2130970238, 2130970285, 2130970287, 2130970380, 2130970440, 2130970442, 2130970443, 2130970444, 2130970446, 2130970447, 2130970448, 2130970449, 2130970455, 2130970456, 2130970521, 2130970522, 2130970524, 2130970525, 2130970566, 2130970578, 2130970579, 2130970580, 2130970582, 2130970583, 2130970584, 2130970585, 2130970586, 2130970587, 2130970588};
   /**
    * Twelve ids, all 2130968679 or greater, so valid positions run 0 to 11.
    */
   public static final int[] RES_ARRAY_D = new int[] {2130968679, 2130968690, 2130968691, 2130968693, 2130968694, 2130968695, 2130969750, 2130969751, 2130970008, 2130970079, 2130970564, 2130970565};
   public static final int[] RES_ARRAY_Q = new int[] {16843065, 2130969739, 2130969776, 2130970026, 2130970252, 2130970254, 2130970536, 2130970539, 2130970541};
   /**
    * Its last three ids, 2130970117, 2130970119 and 2130970120, also appear in RES_ARRAY_V and
    * RES_ARRAY_G2. They sit at positions 9 to 11 here, 16 to 18 in RES_ARRAY_V and 3 to 5 in
    * RES_ARRAY_G2.
    */
   public static final int[] RES_ARRAY_R = new int[] {2130968688, 2130969566, 2130969626, 2130969627, 2130969630, 2130969631, 2130969632, 2130969743, 2130970065, 2130970117, 2130970119, 2130970120};
   public static final int[] RES_ARRAY_S = new int[] {16843072, 2130969823};
   public static final int[] RES_ARRAY_V = new int[] {16843039, 16843040, 16843840, 2130968688, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130969706, 2130969965, 2130969966, 2130969967, 2130970117, 2130970119, 2130970120, 2130970124, 2130970245, 2130970248};
   public static final int[] RES_ARRAY_r0 = new int[] {2130968628};
   /**
    * Thirteen ids: the two small ids 16843071 and 16843072 first, then eleven larger ones, so
    * valid positions are 0 to 12.
    */
   public static final int[] RES_ARRAY_s0 = new int[] {16843071, 16843072, 2130968768, 2130968769, 2130968770, 2130968776, 2130968779, 2130968780, 2130968920, 2130968921, 2130968923, 2130968924, 2130968926};
   /**
    * Forty-two ids, so valid positions are 0 to 41. RES_z7 at 42, and every constant above it,
    * falls outside this array.
    */
   public static final int[] RES_ARRAY_u0 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968794, 2130968795, 2130968799, 2130968800, 2130968809, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968824, 2130968825, 2130968826, 2130968828, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130969592, 2130969741, 2130969756, 2130969762, 2130970207, 2130970245, 2130970248, 2130970257, 2130970457, 2130970467};
   public static final int[] RES_ARRAY_j1 = new int[] {2130968792, 2130968820, 2130968821, 2130968822, 2130970241, 2130970269, 2130970271};
   public static final int[] RES_ARRAY_r1 = new int[] {2130969777, 2130969779, 2130969780};
   public static final int[] RES_ARRAY_s1 = new int[] {2130968837, 2130968840};
   public static final int[] RES_ARRAY_v1 = new int[] {2130968838, 2130969996, 2130970242};
   public static final int[] RES_ARRAY_z1 = new int[] {2130968855, 2130968856, 2130968857, 2130968927, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969625, 2130969698, 2130970013, 2130970218, 2130970220, 2130970313, 2130970496, 2130970499, 2130970501, 2130970511, 2130970519};
   public static final int[] RES_ARRAY_X1 = new int[] {2130969871, 2130969872};
   public static final int[] RES_ARRAY_a2 = new int[] {16843173, 16843551, 16844359, 2130968629, 2130969853};
   public static final int[] RES_ARRAY_b2 = new int[] {16843015, 2130968753, 2130968763, 2130968764};
   /**
    * More than a hundred ids, opening with a block of small ids and then large ones. RES_ARRAY_d2,
    * RES_ARRAY_f2 and RES_ARRAY_P2 repeat long stretches of it at shifted positions.
    */
   public static final int[] RES_ARRAY_c2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968658, 2130968702, 2130968703, 2130968704, 2130968783, 2130968907, 2130969541, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130970056, 2130970057, 2130970137, 2130970147, 2130970545, 2130970547, 2130970567};
   public static final int[] RES_ARRAY_d2 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968702, 2130968703, 2130968704, 2130968783, 2130968904, 2130968907, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969865, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969927};
   public static final int[] RES_ARRAY_e2 = new int[] {2130968909, 2130970152};
   /**
    * Close to RES_ARRAY_c2, but it inserts 16843189 and 16843190 after position 12, adds
    * 2130969498, and lacks c2's final id 2130970567. The insertions move every later shared id:
    * 16843551 is RES_ARRAY_c2[13] but RES_ARRAY_f2[15], so index constants cannot be reused
    * between the two.
    */
   public static final int[] RES_ARRAY_f2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968658, 2130968702, 2130968703, 2130968704, 2130968783, 2130968907, 2130969498, 2130969541, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130970056, 2130970057, 2130970137, 2130970147, 2130970545, 2130970547};
   public static final int[] RES_ARRAY_g2 = new int[] {2130969851, 2130970311};
   public static final int[] RES_ARRAY_h2 = new int[] {16842931, 2130969868, 2130969869, 2130969870, 2130969915, 2130969925, 2130969926};
   public static final int[] RES_ARRAY_i2 = new int[] {2130968670, 2130969471, 2130969472, 2130969473, 2130969475, 2130969476, 2130969477, 2130969479, 2130969480};
   public static final int[] RES_ARRAY_j2 = new int[] {2130968668, 2130968669, 2130968698, 2130968863, 2130969548, 2130969705, 2130970284, 2130970476};
   /**
    * One element, 2130969566. RES_ARRAY_a holds that id at position 12, RES_ARRAY_R at position 1
    * and RES_ARRAY_a6 at position 6.
    */
   public static final int[] RES_ARRAY_k2 = new int[] {2130969566};
   public static final int[] RES_ARRAY_l2 = new int[] {2130968852, 2130969566, 2130969619, 2130969741, 2130970257, 2130970264};
   public static final int[] RES_ARRAY_m2 = new int[] {2130968706, 2130968707};
   public static final int[] RES_ARRAY_p2 = new int[] {16842766, 2130968688, 2130968689, 2130968718, 2130969566, 2130969592, 2130969633, 2130969642, 2130969741, 2130969752, 2130970012, 2130970176, 2130970207, 2130970245, 2130970248, 2130970257, 2130970558};
   /**
    * Position 0 reads 2130968706 both here and in RES_ARRAY_m2. Position 1 exists only in
    * RES_ARRAY_m2, where it holds 2130968707.
    */
   public static final int[] RES_ARRAY_q2 = new int[] {2130968706};
   public static final int[] RES_ARRAY_s2 = new int[] {2130969840, 2130969936};
   public static final int[] RES_ARRAY_v2 = new int[] {2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694};
   public static final int[] RES_ARRAY_w2 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969686, 2130969695, 2130969696, 2130969697, 2130970552};
   public static final int[] RES_ARRAY_x2 = new int[] {16843017, 16843264, 2130969700};
   /**
    * Adds 16842960 between the two ids of RES_ARRAY_C2, so 16842961 is at position 2 here but at
    * position 1 there.
    */
   public static final int[] RES_ARRAY_B2 = new int[] {16842755, 16842960, 16842961};
   public static final int[] RES_ARRAY_C2 = new int[] {16842755, 16842961};
   public static final int[] RES_ARRAY_D2 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static final int[] RES_ARRAY_E2 = new int[] {16843173, 16844052};
   public static final int[] RES_ARRAY_F2 = new int[] {2130968631, 2130968745, 2130968929, 2130969468, 2130970115, 2130970208, 2130970209, 2130970217, 2130970569};
   public static final int[] RES_ARRAY_G2 = new int[] {2130969965, 2130969966, 2130969967, 2130970117, 2130970119, 2130970120, 2130970124};
   /**
    * Positions 1 to 11 hold the same ids as RES_ARRAY_c8 positions 0 to 10, an offset of one. For
    * example, 16843552 is RES_ARRAY_K2[1] and RES_ARRAY_c8[0].
    */
   public static final int[] RES_ARRAY_K2 = new int[] {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969470, 2130969702, 2130970056, 2130970058, 2130970545, 2130970547};
   /**
    * Same length, 20, and same first sixteen ids as RES_ARRAY_N2. They differ only in the tail:
    * position 16 holds 2130970571 here but 2130970570 in RES_ARRAY_N2, and positions 17 to 19 each
    * differ by one in the same way.
    */
   public static final int[] RES_ARRAY_L2 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969470, 2130969702, 2130970056, 2130970058, 2130970545, 2130970547, 2130970571, 2130970572, 2130970573, 2130970574};
   public static final int[] RES_ARRAY_M2 = new int[] {2130969470, 2130969541, 2130969702, 2130969849, 2130970058, 2130970137, 2130970139, 2130970142, 2130970143, 2130970144, 2130970272, 2130970545};
   public static final int[] RES_ARRAY_N2 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969470, 2130969702, 2130970056, 2130970058, 2130970545, 2130970547, 2130970570, 2130970571, 2130970572, 2130970573};
   public static final int[] RES_ARRAY_O2 = new int[] {2130969702, 2130970058, 2130970059, 2130970060, 2130970084, 2130970086, 2130970087, 2130970549, 2130970550, 2130970551};
   public static final int[] RES_ARRAY_P2 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968702, 2130968703, 2130968704, 2130968783, 2130968907, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130970010, 2130970019, 2130970025, 2130970033};
   public static final int[] RES_ARRAY_Q2 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130969515, 2130969522, 2130970020, 2130970255};
   public static final int[] RES_ARRAY_R2 = new int[] {16842931, 16842996, 16842997, 16843137};
   public static final int[] RES_ARRAY_S2 = new int[] {2130969774, 2130969778};
   public static final int[] RES_ARRAY_T2 = new int[] {16843436, 16843437};
   public static final int[] RES_ARRAY_U2 = new int[] {2130968680, 2130968681, 2130968682, 2130968683};
   public static final int[] RES_ARRAY_V2 = new int[] {2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973};
   public static final int[] RES_ARRAY_W2 = new int[] {16843296, 2130970266, 2130970267};
   public static final int[] RES_ARRAY_a3 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968688, 2130968689, 2130968939, 2130969566, 2130969755, 2130969757, 2130969758, 2130969760, 2130969763, 2130969764, 2130970207, 2130970245, 2130970248, 2130970315, 2130970316};
   /**
    * Shares 2130970241 and 2130970271 with RES_ARRAY_j1. They sit at positions 1 and 2 here but at
    * positions 4 and 6 there.
    */
   public static final int[] RES_ARRAY_u3 = new int[] {2130968791, 2130970241, 2130970271};
   public static final int[] RES_ARRAY_y3 = new int[] {16843277, 2130969482, 2130969485, 2130969486, 2130969487, 2130970076, 2130970192, 2130970593, 2130970594, 2130970595};
   public static final int[] RES_ARRAY_H3 = new int[] {16843191, 16843192, 16843193, 16843194, 2130969821, 2130969833, 2130969834, 2130969841, 2130969842, 2130969846};
   public static final int[] RES_ARRAY_S3 = new int[] {16843237, 2130968771, 2130968794, 2130968796, 2130968797, 2130968798, 2130968799, 2130970207, 2130970245, 2130970248, 2130970307, 2130970315, 2130970316};
   /**
    * 2130970559 is at position 2 here, position 1 in RES_ARRAY_i4 and position 0 in RES_ARRAY_p6.
    * Each position follows from the ids placed before it in that array.
    */
   public static final int[] RES_ARRAY_d4 = new int[] {2130968763, 2130968782, 2130970559};
   public static final int[] RES_ARRAY_h4 = new int[] {2130969516, 2130969520, 2130969521, 2130969525, 2130969861};
   public static final int[] RES_ARRAY_i4 = new int[] {2130968763, 2130970559};
   /**
    * These two ids, 2130970245 and 2130970248, also appear next to each other inside longer arrays
    * such as RES_ARRAY_u0, RES_ARRAY_a3, RES_ARRAY_S3, RES_ARRAY_O5 and RES_ARRAY_I6, each time at
    * a different position.
    */
   public static final int[] RES_ARRAY_l4 = new int[] {2130970245, 2130970248};
   /**
    * Differs from RES_ARRAY_s4 only at position 0, which holds 16843958 here and 16842804 there.
    * Positions 1 and 2 hold the same ids in both arrays.
    */
   public static final int[] RES_ARRAY_o4 = new int[] {16843958, 16844159, 2130969935};
   public static final int[] RES_ARRAY_s4 = new int[] {16842804, 16844159, 2130969935};
   public static final int[] RES_ARRAY_w4 = new int[] {2130968839, 2130969850};
   public static final int[] RES_ARRAY_x4 = new int[] {2130969959, 2130969961, 2130970065, 2130970326, 2130970498};
   public static final int[] RES_ARRAY_D4 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
   public static final int[] RES_ARRAY_E4 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968593, 2130968613, 2130968616, 2130968630, 2130968910, 2130969763, 2130969764, 2130970082, 2130970253, 2130970527};
   public static final int[] RES_ARRAY_F4 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130970173, 2130970319};
   public static final int[] RES_ARRAY_G4 = new int[] {2130970034, 2130970035, 2130970036, 2130970037, 2130970038, 2130970039};
   public static final int[] RES_ARRAY_H4 = new int[] {2130968658, 2130969541, 2130970055, 2130970057, 2130970137, 2130970545};
   public static final int[] RES_ARRAY_I4 = new int[] {2130970085, 2130970088};
   public static final int[] RES_ARRAY_J4 = new int[] {2130968666, 2130969469, 2130969865, 2130970041, 2130970056, 2130970258};
   public static final int[] RES_ARRAY_K4 = new int[] {2130969488, 2130969866};
   public static final int[] RES_ARRAY_L4 = new int[] {2130970413, 2130970414, 2130970415};
   public static final int[] RES_ARRAY_M4 = new int[] {16843093, 16843097, 16843173, 2130969964, 2130970245};
   public static final int[] RES_ARRAY_S4 = new int[] {2130968688, 2130969566, 2130969818, 2130969819, 2130969825, 2130969826, 2130969830, 2130969831, 2130969832, 2130969844, 2130969845, 2130969846, 2130969859, 2130970021};
   public static final int[] RES_ARRAY_h5 = new int[] {2130969728, 2130969828, 2130970022, 2130970117, 2130970124};
   /**
    * Thirty-five ids, so valid positions are 0 to 34. It opens with four small ids, then runs
    * through ascending larger ones, including the pair 2130970245 and 2130970248.
    */
   public static final int[] RES_ARRAY_n5 = new int[] {16842931, 16842964, 16842973, 16843039, 2130968730, 2130969520, 2130969521, 2130969554, 2130969566, 2130969728, 2130969819, 2130969822, 2130969824, 2130969825, 2130969826, 2130969827, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969843, 2130969846, 2130969847, 2130970021, 2130970245, 2130970248, 2130970320, 2130970321, 2130970322, 2130970323, 2130970528};
   public static final int[] RES_ARRAY_o5 = new int[] {2130968835, 2130970412};
   public static final int[] RES_ARRAY_p5 = new int[] {2130969536, 2130969537, 2130969538, 2130969934, 2130970005, 2130970018, 2130970061, 2130970074, 2130970089, 2130970531, 2130970532, 2130970533};
   public static final int[] RES_ARRAY_q5 = new int[] {16843126, 16843465, 2130970114};
   public static final int[] RES_ARRAY_r5 = new int[] {2130970304};
   public static final int[] RES_ARRAY_s5 = new int[] {16842972, 16843551, 2130969904, 2130970056, 2130970567};
   /**
    * A single id, 2130969996, which RES_ARRAY_v1 holds at position 1.
    */
   public static final int[] RES_ARRAY_t5 = new int[] {2130969996};
   public static final int[] RES_ARRAY_v5 = new int[] {2130970028, 2130970562};
   public static final int[] RES_ARRAY_w5 = new int[] {2130970116, 2130970123};
   public static final int[] RES_ARRAY_x5 = new int[] {16842948, 16842987, 16842993, 2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969867, 2130970205, 2130970282, 2130970294};
   public static final int[] RES_ARRAY_y5 = new int[] {2130969790};
   public static final int[] RES_ARRAY_A5 = new int[] {2130968713};
   public static final int[] RES_ARRAY_C5 = new int[] {16842970, 16843039, 16843296, 16843364, 2130968841, 2130968903, 2130969489, 2130969707, 2130969766, 2130969863, 2130970187, 2130970188, 2130970225, 2130970226, 2130970324, 2130970337, 2130970568};
   public static final int[] RES_ARRAY_D5 = new int[] {2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944};
   public static final int[] RES_ARRAY_O5 = new int[] {2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130970245, 2130970248, 2130970315, 2130970316};
   public static final int[] RES_ARRAY_Y5 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130969719, 2130969720, 2130969854, 2130969857, 2130970477, 2130970478, 2130970479, 2130970480, 2130970481, 2130970485, 2130970486, 2130970487, 2130970491, 2130970536, 2130970537, 2130970538, 2130970540};
   public static final int[] RES_ARRAY_Z5 = new int[] {2130970278, 2130970279, 2130970280};
   public static final int[] RES_ARRAY_a6 = new int[] {16843039, 2130968615, 2130968659, 2130968684, 2130968688, 2130968689, 2130969566, 2130970006};
   public static final int[] RES_ARRAY_j6 = new int[] {16842930, 16843126, 16843131, 16843362, 2130970155};
   public static final int[] RES_ARRAY_k6 = new int[] {16842960, 2130968908};
   /**
    * Element for element equal to RES_ARRAY_h but a separate instance, so an identity comparison
    * between the two fails while a content comparison succeeds.
    */
   public static final int[] RES_ARRAY_l6 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] RES_ARRAY_m6 = new int[] {16843161};
   public static final int[] RES_ARRAY_n6 = new int[] {2130969491};
   public static final int[] RES_ARRAY_o6 = new int[] {16843044, 16843045, 16843074, 2130970261, 2130970292, 2130970376, 2130970377, 2130970381, 2130970482, 2130970483, 2130970484, 2130970535, 2130970542, 2130970543};
   public static final int[] RES_ARRAY_p6 = new int[] {2130970559};
   public static final int[] RES_ARRAY_q6 = new int[] {16842754, 16842994, 16843087};
   /**
    * Twenty-six ids counting up from 2130970384 to 2130970411, with 2130970406 and 2130970408
    * absent. Up to position 21 each entry is 2130970384 plus its position; from position 22 that
    * rule breaks, since position 22 holds 2130970407 rather than 2130970406.
    */
   public static final int[] RES_ARRAY_r6 = new int[] {2130970384, 2130970385, 2130970386, 2130970387, 2130970388, 2130970389, 2130970390, 2130970391, 2130970392, 2130970393, 2130970394, 2130970395, 2130970396, 2130970397, 2130970398, 2130970399, 2130970400, 2130970401, 2130970402, 2130970403, 2130970404, 2130970405, 2130970407, 2130970409, 2130970410, 2130970411};
   public static final int[] RES_ARRAY_s6 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969687, 2130969696, 2130970417, 2130970466};
   public static final int[] RES_ARRAY_G6 = new int[] {2130970461};
   public static final int[] RES_ARRAY_I6 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969610, 2130969735, 2130969736, 2130969737, 2130969738, 2130969744, 2130969745, 2130969746, 2130969747, 2130970132, 2130970133, 2130970134, 2130970135, 2130970136, 2130970149, 2130970150, 2130970151, 2130970170, 2130970171, 2130970172, 2130970245, 2130970248, 2130970296, 2130970297, 2130970298, 2130970299, 2130970300, 2130970334, 2130970335, 2130970336};
   public static final int[] RES_ARRAY_W7 = new int[] {16842804, 2130969590, 2130969591};
   /**
    * Thirty ids. Positions 5 to 10 hold 2130968912 to 2130968917, the same run that RES_ARRAY_a
    * keeps at positions 3 to 8.
    */
   public static final int[] RES_ARRAY_a8 = new int[] {16842927, 16843072, 2130968755, 2130968850, 2130968851, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130969958, 2130969960, 2130970007, 2130970021, 2130970063, 2130970064, 2130970155, 2130970325, 2130970331, 2130970332, 2130970496, 2130970505, 2130970506, 2130970507, 2130970508, 2130970509, 2130970510, 2130970515, 2130970516};
   public static final int[] RES_ARRAY_b8 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968688};
   /**
    * Eleven small ids, the same as RES_ARRAY_K2 without its first entry, so each shared id sits
    * one position lower here.
    */
   public static final int[] RES_ARRAY_c8 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
   public static final int[] RES_ARRAY_d8 = new int[] {16842960, 2130968677, 2130968905, 2130968906, 2130969559, 2130969866, 2130970053, 2130970137, 2130970295, 2130970544, 2130970546};
   public static final int[] RES_ARRAY_e8 = new int[] {2130968908, 2130970201, 2130970202, 2130970203, 2130970204};
   public static final int[] RES_ARRAY_f8 = new int[] {16842752, 16842970, 2130970118, 2130970122, 2130970469};
   public static final int[] RES_ARRAY_g8 = new int[] {16842964, 2130968688, 2130968689};
   /**
    * One element, 16842948. That id also opens RES_ARRAY_c2, RES_ARRAY_d2, RES_ARRAY_f2,
    * RES_ARRAY_P2 and RES_ARRAY_x5, and sits at position 1 in RES_ARRAY_Q2.
    */
   public static final int[] RES_ARRAY_h8 = new int[] {16842948};
   /**
    * Three small ids. The first, 16842960, also begins RES_ARRAY_i, RES_ARRAY_k6 and RES_ARRAY_d8,
    * and sits at position 1 in RES_ARRAY_B2.
    */
   public static final int[] RES_ARRAY_i8 = new int[] {16842960, 16842994, 16842995};
}
