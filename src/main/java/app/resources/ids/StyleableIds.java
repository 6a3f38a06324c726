/*
 * Holds int arrays of attribute ids and int constants that give positions inside those arrays.
 * Each constant named attrsXIndexN equals N and is meant for the array attrsX, so
 * attrs7f040178Index22 addresses the last of that array's 23 entries. Every array lists its ids in
 * ascending order, and the index constants rely on that order: inserting an id shifts all later
 * positions. The index constants are interleaved across arrays rather than grouped, so gather an
 * array's indices by their name prefix.
 */
package app.resources.ids;

// Attribute arrays, named after their first attribute id, and the indices into them.
public final class StyleableIds {
    /**
     * Three ids, addressed by attrs7f040195Index0 to Index2 further down.
     */
    public static final int[] attrs7f040195 = { 2130968981, 2130968983, 2130969943 };
    /**
     * Positions into attrs7f040178, declared below; its 23 entries make any value from 0 to 22
     * valid.
     */
    public static final int attrs7f040178Index4 = 4;
    public static final int attrs7f040178Index5 = 5;
    public static final int attrs7f040178Index6 = 6;
    public static final int attrs7f040178Index7 = 7;
    /**
     * Single-id arrays such as this one and the two after it pair with an Index0 constant, their
     * only valid position.
     */
    public static final int[] attrs7f04019a = { 2130968986 };
    public static final int attrs7f040178Index9 = 9;
    public static final int[] attrs7f040263 = { 2130969187 };
    public static final int[] attrs7f040297 = { 2130969239 };
    /**
     * Two ids, addressed by attrs7f0401dfIndex0 and Index1.
     */
    public static final int[] attrs7f0401df = { 2130969055, 2130969150 };
    public static final int[] attrs7f04025d = { 2130969181, 2130969183 };
    /**
     * The three smaller ids come first to keep ascending order; attrs01010024Index0 to Index4
     * cover all five slots.
     */
    public static final int[] attrs01010024 = { 16842788, 16842930, 16843256, 2130969715, 2130970017 };
    /**
     * Counting eight per row, attrs7f040178Index21 reads the sixth entry of the third row,
     * 2130970169, and Index22 reads the last, 2130970516.
     */
    public static final int[] attrs7f040178 = {
        2130968952, 2130968953, 2130969017, 2130969065, 2130969091, 2130969125, 2130969126, 2130969144,
        2130969202, 2130969315, 2130969317, 2130969339, 2130969450, 2130969452, 2130969586, 2130969587,
        2130969721, 2130969759, 2130969799, 2130969805, 2130969815, 2130970169, 2130970516 };
    /**
     * Three ids, valid positions 0 to 2.
     */
    public static final int[] attrs7f04036b = { 2130969451, 2130969803, 2130969813 };
    /**
     * Three consecutive ids, valid positions 0 to 2.
     */
    public static final int[] attrs7f040654 = { 2130970196, 2130970197, 2130970198 };
    public static final int[] attrs7f04036d = { 2130969453, 2130969454 };
    /**
     * Five ids; attrs7f04006dIndex0 to Index4 address each one.
     */
    public static final int[] attrs7f04006d = { 2130968685, 2130969508, 2130969820, 2130970275, 2130970530 };
    public static final int[] attrs7f0401e3 = { 2130969059, 2130969185, 2130969188, 2130969441 };
    public static final int[] attrs7f04047d = { 2130969725 };
    /**
     * Twenty-two ids laid out six per row, so position p sits on row p / 6 + 1, column p % 6 + 1;
     * the index constants for this array go no higher than 19.
     */
    public static final int[] attrs7f040172 = {
        2130968946, 2130968956, 2130969095, 2130969151, 2130969152, 2130969153,
        2130969154, 2130969179, 2130969180, 2130969228, 2130969229, 2130969230,
        2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
        2130969237, 2130969435, 2130969437, 2130969440 };
    /**
     * Ten ascending ids, valid positions 0 to 9.
     */
    public static final int[] attrs0101009c = { 16842908, 16842909, 16842910, 16842913, 16842919, 16843518, 16843547, 16843623, 16843624, 16843625 };
    public static final int[] attrs7f0402fc = { 2130969340 };
    /**
     * Position 15 of attrs7f040172 is row 3, column 4, which holds 2130969234.
     */
    public static final int attrs7f040172Index15 = 15;
    public static final int attrs7f04006dIndex1 = 1;
    public static final int attrs7f040195Index0 = 0;
    public static final int attrs7f040172Index16 = 16;
    public static final int attrs7f04006dIndex2 = 2;
    public static final int attrs7f040195Index1 = 1;
    public static final int attrs7f040172Index17 = 17;
    public static final int attrs7f04006dIndex3 = 3;
    public static final int attrs7f040195Index2 = 2;
    public static final int attrs7f040172Index18 = 18;
    public static final int attrs7f04006dIndex4 = 4;
    public static final int attrs7f040172Index19 = 19;
    public static final int attrs7f04019aIndex0 = 0;
    public static final int attrs7f040178Index10 = 10;
    public static final int attrs7f0401e3Index0 = 0;
    public static final int attrs7f040178Index11 = 11;
    public static final int attrs7f0401e3Index1 = 1;
    public static final int attrs7f040263Index0 = 0;
    public static final int attrs7f040178Index12 = 12;
    public static final int attrs7f0402fcIndex0 = 0;
    public static final int attrs7f0401e3Index2 = 2;
    public static final int attrs7f040178Index13 = 13;
    public static final int attrs7f0401e3Index3 = 3;
    public static final int attrs7f040178Index14 = 14;
    public static final int attrs7f040297Index0 = 0;
    public static final int attrs7f040178Index15 = 15;
    public static final int attrs7f04047dIndex0 = 0;
    public static final int attrs7f040178Index16 = 16;
    public static final int attrs7f0401dfIndex0 = 0;
    public static final int attrs7f0401dfIndex1 = 1;
    public static final int attrs7f040178Index17 = 17;
    public static final int attrs7f040172Index0 = 0;
    public static final int attrs7f040178Index18 = 18;
    public static final int attrs7f040172Index1 = 1;
    public static final int attrs7f04025dIndex0 = 0;
    /**
     * Index 20 of attrs7f040178 selects 2130969815, the fifth id on its third row.
     */
    public static final int attrs7f040178Index20 = 20;
    public static final int attrs7f040172Index2 = 2;
    public static final int attrs7f04025dIndex1 = 1;
    public static final int attrs7f040178Index21 = 21;
    public static final int attrs7f040172Index4 = 4;
    public static final int attrs7f040178Index22 = 22;
    public static final int attrs7f040172Index5 = 5;
    public static final int attrs01010024Index0 = 0;
    public static final int attrs7f040172Index6 = 6;
    public static final int attrs01010024Index1 = 1;
    public static final int attrs7f040172Index7 = 7;
    public static final int attrs01010024Index2 = 2;
    public static final int attrs7f040654Index0 = 0;
    public static final int attrs7f040172Index8 = 8;
    public static final int attrs01010024Index3 = 3;
    public static final int attrs7f040654Index1 = 1;
    public static final int attrs7f040172Index9 = 9;
    public static final int attrs01010024Index4 = 4;
    public static final int attrs7f040654Index2 = 2;
    public static final int attrs7f040172Index10 = 10;
    public static final int attrs7f040172Index11 = 11;
    public static final int attrs7f040178Index0 = 0;
    /**
     * Second of the two ids in attrs7f04036d, 2130969454.
     */
    public static final int attrs7f04036dIndex1 = 1;
    public static final int attrs7f040172Index12 = 12;
    public static final int attrs7f040178Index1 = 1;
    public static final int attrs7f040172Index13 = 13;
    public static final int attrs7f040178Index2 = 2;
    public static final int attrs7f04006dIndex0 = 0;
    public static final int attrs7f040172Index14 = 14;
}
