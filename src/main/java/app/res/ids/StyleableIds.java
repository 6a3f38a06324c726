/*
 * Holds fixed attribute-id arrays and named positions into them, so a caller can read a value by
 * index from the array it was looked up with. Each index constant belongs to the array its name
 * starts with. It is only a position, so it stays correct only while that array keeps its order
 * and length. The values in every array run in ascending numeric order. Several arrays have no
 * index constants, and some groups skip positions, as themeAttrs does by naming only 3 and 10 of
 * its 16 slots.
 */
package app.res.ids;

/**
 * Styleable attribute arrays and the indices into them.
 */
public final class StyleableIds {

    // Indices into themeAttrs
    public static final int themeAttrsIndex3 = 3;
    /**
     * themeAttrs has 16 entries, so both named positions are in range; position 10 holds
     * 0x01010496.
     */
    public static final int themeAttrsIndex10 = 10;

    // Indices into themeOverlayAttrs
    public static final int themeOverlayAttrsIndex0 = 0;
    /**
     * These three positions cover all of themeOverlayAttrs, whose values equal themeAttrs
     * positions 3 to 5, so themeOverlayAttrsIndex0 and themeAttrsIndex3 pick out the same id in
     * their own arrays.
     */
    public static final int themeOverlayAttrsIndex1 = 1;
    public static final int themeOverlayAttrsIndex2 = 2;

    // Indices into sizeAttrs
    public static final int sizeAttrsIndex0 = 0;
    /**
     * sizeAttrs has 13 entries and every position 0 to 12 is named, so an id inserted anywhere but
     * the end shifts each later constant: one new id before position 2 would leave sizeAttrsIndex2
     * reading the new id instead of 0x7f0400c0.
     */
    public static final int sizeAttrsIndex1 = 1;
    public static final int sizeAttrsIndex2 = 2;
    public static final int sizeAttrsIndex3 = 3;
    public static final int sizeAttrsIndex4 = 4;
    public static final int sizeAttrsIndex5 = 5;
    public static final int sizeAttrsIndex6 = 6;
    public static final int sizeAttrsIndex7 = 7;
    public static final int sizeAttrsIndex8 = 8;
    public static final int sizeAttrsIndex9 = 9;
    public static final int sizeAttrsIndex10 = 10;
    public static final int sizeAttrsIndex11 = 11;
    public static final int sizeAttrsIndex12 = 12;

    // Indices into iconAttrs
    public static final int iconAttrsIndex0 = 0;
    /**
     * All eight iconAttrs slots are named, 0 through 7.
     */
    public static final int iconAttrsIndex1 = 1;
    public static final int iconAttrsIndex2 = 2;
    public static final int iconAttrsIndex3 = 3;
    public static final int iconAttrsIndex4 = 4;
    public static final int iconAttrsIndex5 = 5;
    public static final int iconAttrsIndex6 = 6;
    public static final int iconAttrsIndex7 = 7;

    // Indices into colorAttrs
    public static final int colorAttrsIndex0 = 0;
    /**
     * colorAttrs has 18 entries but only nine positions are named; 5 to 7, 9 to 12, 16 and 17 have
     * no constant. Position 4 holds 0x7f040369, the same id that tintAttrs holds alone.
     */
    public static final int colorAttrsIndex1 = 1;
    public static final int colorAttrsIndex2 = 2;
    public static final int colorAttrsIndex3 = 3;
    public static final int colorAttrsIndex4 = 4;
    public static final int colorAttrsIndex8 = 8;
    public static final int colorAttrsIndex13 = 13;
    public static final int colorAttrsIndex14 = 14;
    public static final int colorAttrsIndex15 = 15;

    // Indices into paddingAttrs
    public static final int paddingAttrsIndex0 = 0;
    /**
     * paddingAttrs has nine entries, all named; position 0 is its only value below 0x7f000000.
     */
    public static final int paddingAttrsIndex1 = 1;
    public static final int paddingAttrsIndex2 = 2;
    public static final int paddingAttrsIndex3 = 3;
    public static final int paddingAttrsIndex4 = 4;
    public static final int paddingAttrsIndex5 = 5;
    public static final int paddingAttrsIndex6 = 6;
    public static final int paddingAttrsIndex7 = 7;
    public static final int paddingAttrsIndex8 = 8;

    // Indices into textAttrs
    public static final int textAttrsIndex0 = 0;
    /**
     * All seven textAttrs slots are named; as in paddingAttrs, the one value below 0x7f000000
     * comes first because of the ascending order.
     */
    public static final int textAttrsIndex1 = 1;
    public static final int textAttrsIndex2 = 2;
    public static final int textAttrsIndex3 = 3;
    public static final int textAttrsIndex4 = 4;
    public static final int textAttrsIndex5 = 5;
    public static final int textAttrsIndex6 = 6;

    // Indices into shapeAttrs
    public static final int shapeAttrsIndex0 = 0;
    /**
     * shapeAttrs has exactly two entries, so these constants cover it fully.
     */
    public static final int shapeAttrsIndex1 = 1;

    // Indices into borderAttrs
    public static final int borderAttrsIndex0 = 0;
    /**
     * The five borderAttrs positions 0 to 4 are all named.
     */
    public static final int borderAttrsIndex1 = 1;
    public static final int borderAttrsIndex2 = 2;
    public static final int borderAttrsIndex3 = 3;
    public static final int borderAttrsIndex4 = 4;

    // Indices into tintAttrs
    public static final int tintAttrsIndex0 = 0;

    // Indices into layoutAttrs
    public static final int layoutAttrsIndex1 = 1;
    /**
     * layoutAttrs has 26 entries; positions 0, 2, 15 and 21 to 24 have no constant.
     * layoutAttrsIndex25 reaches 0x7f0406be, the final entry, so adding any id in front of it
     * moves that id out of the slot.
     */
    public static final int layoutAttrsIndex3 = 3;
    public static final int layoutAttrsIndex4 = 4;
    public static final int layoutAttrsIndex5 = 5;
    public static final int layoutAttrsIndex6 = 6;
    public static final int layoutAttrsIndex7 = 7;
    public static final int layoutAttrsIndex8 = 8;
    public static final int layoutAttrsIndex9 = 9;
    public static final int layoutAttrsIndex10 = 10;
    public static final int layoutAttrsIndex11 = 11;
    public static final int layoutAttrsIndex12 = 12;
    public static final int layoutAttrsIndex13 = 13;
    public static final int layoutAttrsIndex14 = 14;
    public static final int layoutAttrsIndex16 = 16;
    public static final int layoutAttrsIndex17 = 17;
    public static final int layoutAttrsIndex18 = 18;
    public static final int layoutAttrsIndex19 = 19;
    public static final int layoutAttrsIndex20 = 20;
    public static final int layoutAttrsIndex25 = 25;

    // Indices into fontAttrs
    public static final int fontAttrsIndex0 = 0;
    /**
     * fontAttrs has 17 entries; positions 1, 2, 4, 5, 7, 14 and 16 are unnamed, so position 15
     * (0x7f040367) is the highest one read by constant, while 0x7f040368 after it has none.
     */
    public static final int fontAttrsIndex3 = 3;
    public static final int fontAttrsIndex6 = 6;
    public static final int fontAttrsIndex8 = 8;
    public static final int fontAttrsIndex9 = 9;
    public static final int fontAttrsIndex10 = 10;
    public static final int fontAttrsIndex11 = 11;
    public static final int fontAttrsIndex12 = 12;
    public static final int fontAttrsIndex13 = 13;
    public static final int fontAttrsIndex15 = 15;

    // Indices into listAttrs
    public static final int listAttrsIndex0 = 0;
    /**
     * listAttrs has ten entries; only position 3 has no constant.
     */
    public static final int listAttrsIndex1 = 1;
    public static final int listAttrsIndex2 = 2;
    public static final int listAttrsIndex4 = 4;
    public static final int listAttrsIndex5 = 5;
    public static final int listAttrsIndex6 = 6;
    public static final int listAttrsIndex7 = 7;
    public static final int listAttrsIndex8 = 8;
    public static final int listAttrsIndex9 = 9;

    // Indices into listItemAttrs
    public static final int listItemAttrsIndex0 = 0;
    /**
     * listItemAttrs holds the same ten ids as listAttrs in the same order but names a different
     * set, leaving out 2, 3 and 8, so listItemAttrsIndex9 and listAttrsIndex9 both land on
     * 0x7f0407a6.
     */
    public static final int listItemAttrsIndex1 = 1;
    public static final int listItemAttrsIndex4 = 4;
    public static final int listItemAttrsIndex5 = 5;
    public static final int listItemAttrsIndex6 = 6;
    public static final int listItemAttrsIndex7 = 7;
    public static final int listItemAttrsIndex9 = 9;

    // Indices into dividerAttrs
    public static final int dividerAttrsIndex0 = 0;

    // Indices into motionAttrs
    public static final int motionAttrsIndex0 = 0;
    /**
     * motionAttrs has 31 entries, and only positions 4, 17 and 28 go unnamed. Its ids skip some
     * values, such as 0x7f0402c7 and 0x7f0402d3, which sit in shapeAttrs instead, so a position
     * here cannot be worked out from the id values.
     */
    public static final int motionAttrsIndex1 = 1;
    public static final int motionAttrsIndex2 = 2;
    public static final int motionAttrsIndex3 = 3;
    public static final int motionAttrsIndex5 = 5;
    public static final int motionAttrsIndex6 = 6;
    public static final int motionAttrsIndex7 = 7;
    public static final int motionAttrsIndex8 = 8;
    public static final int motionAttrsIndex9 = 9;
    public static final int motionAttrsIndex10 = 10;
    public static final int motionAttrsIndex11 = 11;
    public static final int motionAttrsIndex12 = 12;
    public static final int motionAttrsIndex13 = 13;
    public static final int motionAttrsIndex14 = 14;
    public static final int motionAttrsIndex15 = 15;
    public static final int motionAttrsIndex16 = 16;
    public static final int motionAttrsIndex18 = 18;
    public static final int motionAttrsIndex19 = 19;
    public static final int motionAttrsIndex20 = 20;
    public static final int motionAttrsIndex21 = 21;
    public static final int motionAttrsIndex22 = 22;
    public static final int motionAttrsIndex23 = 23;
    public static final int motionAttrsIndex24 = 24;
    public static final int motionAttrsIndex25 = 25;
    public static final int motionAttrsIndex26 = 26;
    public static final int motionAttrsIndex27 = 27;
    public static final int motionAttrsIndex29 = 29;
    public static final int motionAttrsIndex30 = 30;

    // Indices into spacingAttrs
    public static final int spacingAttrsIndex0 = 0;
    public static final int spacingAttrsIndex1 = 1;
    public static final int spacingAttrsIndex2 = 2;
    public static final int spacingAttrsIndex3 = 3;

    // Indices into strokeAttrs
    public static final int strokeAttrsIndex0 = 0;
    public static final int strokeAttrsIndex1 = 1;
    public static final int strokeAttrsIndex2 = 2;

    // Indices into iconStyleAttrs
    public static final int iconStyleAttrsIndex0 = 0;
    /**
     * iconStyleAttrs has 17 entries and every position 0 to 16 is named, though the ids skip
     * 0x7f040354 and 0x7f040356; position 12 is 0x7f040355.
     */
    public static final int iconStyleAttrsIndex1 = 1;
    public static final int iconStyleAttrsIndex2 = 2;
    public static final int iconStyleAttrsIndex3 = 3;
    public static final int iconStyleAttrsIndex4 = 4;
    public static final int iconStyleAttrsIndex5 = 5;
    public static final int iconStyleAttrsIndex6 = 6;
    public static final int iconStyleAttrsIndex7 = 7;
    public static final int iconStyleAttrsIndex8 = 8;
    public static final int iconStyleAttrsIndex9 = 9;
    public static final int iconStyleAttrsIndex10 = 10;
    public static final int iconStyleAttrsIndex11 = 11;
    public static final int iconStyleAttrsIndex12 = 12;
    public static final int iconStyleAttrsIndex13 = 13;
    public static final int iconStyleAttrsIndex14 = 14;
    public static final int iconStyleAttrsIndex15 = 15;
    public static final int iconStyleAttrsIndex16 = 16;

    // Attribute arrays
    public static final int[] themeAttrs = {
            0x0101012f, 0x0101017c, 0x0101017d, 0x0101033d,
            0x0101033f, 0x01010340, 0x0101034b, 0x0101034c,
            0x01010494, 0x01010495, 0x01010496, 0x01010497, 0x01010498, 0x01010499,
            0x0101049a, 0x010104b3
    };

    /**
     * Its length is 3, so any index above 2 read against it is out of range.
     */
    public static final int[] themeOverlayAttrs = {
            0x0101033d, 0x0101033f, 0x01010340
    };

    /**
     * The first two ids are below 0x7f000000 and the remaining eleven above it, which keeps the
     * array ascending.
     */
    public static final int[] sizeAttrs = {
            0x0101013f, 0x01010140, 0x7f0400c0,
            0x7f0400c1, 0x7f0400c2, 0x7f0400c8, 0x7f0400cb, 0x7f0400cc,
            0x7f040158, 0x7f040159, 0x7f04015b, 0x7f04015c, 0x7f04015e
    };

    public static final int[] iconAttrs = {
            0x7f0400d6, 0x7f0400d9, 0x7f0400e1, 0x7f0400e8,
            0x7f0403a8, 0x7f0405ea, 0x7f0407b9, 0x7f0407ba
    };

    /**
     * Only half of these eighteen ids are read by name, because of the gaps in the index
     * constants.
     */
    public static final int[] colorAttrs = {
            0x7f040081, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
            0x7f040369, 0x7f040389, 0x7f04038b, 0x7f04038c,
            0x7f0403f5, 0x7f04047f, 0x7f040481, 0x7f040485, 0x7f0404c0,
            0x7f040599, 0x7f0405a8, 0x7f0406ae, 0x7f0407df, 0x7f0407e0
    };

    public static final int[] paddingAttrs = {
            0x0101000e, 0x7f04041d, 0x7f040422, 0x7f040427, 0x7f040428,
            0x7f040429, 0x7f04042b, 0x7f04056a, 0x7f04056b
    };

    public static final int[] textAttrs = {
            0x01010119, 0x7f04041c, 0x7f040423, 0x7f040424, 0x7f040425, 0x7f040426, 0x7f0406b5
    };

    public static final int[] shapeAttrs = {
            0x7f0402c7, 0x7f0402d3
    };

    public static final int[] borderAttrs = {
            0x7f040205, 0x7f04027b, 0x7f04027f, 0x7f0402a2, 0x7f0402fa
    };

    /**
     * A one-element array; tintAttrsIndex0 is its only valid position.
     */
    public static final int[] tintAttrs = {
            0x7f040369
    };

    /**
     * The row breaks here do not mark index boundaries, so count entries rather than rows when
     * matching a constant to a value.
     */
    public static final int[] layoutAttrs = {
            0x7f040104, 0x7f040209, 0x7f040239, 0x7f040265, 0x7f040266,
            0x7f040273, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285,
            0x7f040286, 0x7f040287,
            0x7f040366, 0x7f0403f4, 0x7f040454, 0x7f0404c1, 0x7f0404c2, 0x7f0404c3,
            0x7f0404c4, 0x7f0405e1,
            0x7f0405e3, 0x7f04067f, 0x7f040680, 0x7f0406be
    };

    public static final int[] fontAttrs = {
            0x7f0401a1, 0x7f0401e7, 0x7f040243, 0x7f040244,
            0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a,
            0x7f040274, 0x7f040275, 0x7f040276, 0x7f040278, 0x7f0402e2,
            0x7f0402e6, 0x7f040365, 0x7f040367, 0x7f040368
    };

    /**
     * Nine consecutive ids from 0x7f0403b7 to 0x7f0403bf, then 0x7f0407a6.
     */
    public static final int[] listAttrs = {
            0x7f0403b7, 0x7f0403b8, 0x7f0403b9, 0x7f0403ba, 0x7f0403bb,
            0x7f0403bc, 0x7f0403bd, 0x7f0403be, 0x7f0403bf, 0x7f0407a6
    };

    public static final int[] listItemAttrs = {
            0x7f0403b7, 0x7f0403b8, 0x7f0403b9, 0x7f0403ba, 0x7f0403bb,
            0x7f0403bc, 0x7f0403bd, 0x7f0403be, 0x7f0403bf, 0x7f0407a6
    };

    /**
     * A single entry, read through dividerAttrsIndex0.
     */
    public static final int[] dividerAttrs = {
            0x7f040288
    };

    /**
     * Zero length, so no index is valid and any positional read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] emptyAttrs = {
    };

    public static final int[] motionAttrs = {
            0x7f0402bf, 0x7f0402c0, 0x7f0402c1, 0x7f0402c2, 0x7f0402c3,
            0x7f0402c4, 0x7f0402c5, 0x7f0402c6,
            0x7f0402c8, 0x7f0402c9, 0x7f0402ca, 0x7f0402cb,
            0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0,
            0x7f0402d1, 0x7f0402d2, 0x7f0402d4, 0x7f0402d5,
            0x7f0402d6, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9,
            0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de,
            0x7f0402df, 0x7f0402e0, 0x7f0402e1
    };

    public static final int[] spacingAttrs = {
            0x7f0401a2, 0x7f040206, 0x7f04027a, 0x7f04029f
    };

    public static final int[] strokeAttrs = {
            0x7f0402ef, 0x7f040392, 0x7f0406a5
    };

    public static final int[] iconStyleAttrs = {
            0x7f040348, 0x7f040349, 0x7f04034a, 0x7f04034b,
            0x7f04034c, 0x7f04034d, 0x7f04034e, 0x7f04034f,
            0x7f040350, 0x7f040351, 0x7f040352, 0x7f040353, 0x7f040355, 0x7f040357,
            0x7f040358, 0x7f040359, 0x7f04035a
    };

    /**
     * A single-entry array with no index constant; position 0 is its only slot.
     */
    public static final int[] checkAttrs = {
            0x7f0406a9
    };

    public static final int[] toggleAttrs = {
            0x7f04033e
    };

    /**
     * Ten ascending ids with no index constants; every value is below 0x7f000000, unlike most
     * arrays here.
     */
    public static final int[] stateAttrs = {
            0x0101009c, 0x0101009d, 0x0101009e, 0x010100a1, 0x010100a7,
            0x010102fe, 0x0101031b, 0x01010367, 0x01010368, 0x01010369
    };
}
