/*
 * Holds int arrays of values alongside int constants that give offsets into them. The offset
 * constants are compile-time constants copied into callers, while each array is one shared object
 * created when the class loads, so callers that change its contents affect every other user.
 */
package resourceids;

// Each attribute array is named after its first attribute id; each index after its array and position in it.
public final class StyleableIds {
    
    /**
     * INDEX_0 for this array sits further down; together the five constants 0 to 4 cover every
     * entry of ATTRS_7F040408.
     */
    public static final int ATTRS_7F040408_INDEX_1 = 1;
    
    public static final int ATTRS_7F040408_INDEX_2 = 2;
    
    public static final int ATTRS_7F040408_INDEX_3 = 3;
    
    public static final int ATTRS_7F040408_INDEX_4 = 4;
    
    /**
     * Seven offsets, 0 to 6, one for each entry of ATTRS_7F04039B.
     */
    public static final int ATTRS_7F04039B_INDEX_0 = 0;
    
    public static final int ATTRS_7F04039B_INDEX_1 = 1;
    
    public static final int ATTRS_7F04039B_INDEX_2 = 2;
    
    public static final int ATTRS_7F04039B_INDEX_3 = 3;
    
    public static final int ATTRS_7F04039B_INDEX_4 = 4;
    
    public static final int ATTRS_7F04039B_INDEX_5 = 5;
    
    public static final int ATTRS_7F04039B_INDEX_6 = 6;
    
    public static final int ATTRS_7F040200_INDEX_0 = 0;
    
    public static final int ATTRS_7F040200_INDEX_1 = 1;
    
    public static final int ATTRS_7F040200_INDEX_2 = 2;
    
    public static final int ATTRS_7F040200_INDEX_3 = 3;
    
    public static final int ATTRS_7F040200_INDEX_4 = 4;
    
    public static final int ATTRS_7F040395_INDEX_0 = 0;
    
    public static final int ATTRS_7F040395_INDEX_1 = 1;
    
    public static final int ATTRS_7F040395_INDEX_2 = 2;
    
    public static final int ATTRS_7F040395_INDEX_3 = 3;
    
    public static final int ATTRS_7F040056_INDEX_0 = 0;
    
    public static final int ATTRS_7F040056_INDEX_1 = 1;
    
    public static final int ATTRS_7F040056_INDEX_2 = 2;
    
    public static final int ATTRS_7F040056_INDEX_3 = 3;
    
    public static final int ATTRS_7F040056_INDEX_4 = 4;
    
    public static final int ATTRS_7F0403F9_INDEX_0 = 0;
    
    public static final int ATTRS_7F0403F9_INDEX_1 = 1;
    
    public static final int ATTRS_7F0403F9_INDEX_2 = 2;
    
    /**
     * ATTRS_7F0404BF has one entry, so 0 is its only valid offset.
     */
    public static final int ATTRS_7F0404BF_INDEX_0 = 0;
    
    /**
     * Ten offsets, 0 to 9, for ATTRS_01010119, the longest array here.
     */
    public static final int ATTRS_01010119_INDEX_0 = 0;
    
    public static final int ATTRS_01010119_INDEX_1 = 1;
    
    public static final int ATTRS_01010119_INDEX_2 = 2;
    
    public static final int ATTRS_01010119_INDEX_3 = 3;
    
    public static final int ATTRS_01010119_INDEX_4 = 4;
    
    public static final int ATTRS_01010119_INDEX_5 = 5;
    
    public static final int ATTRS_01010119_INDEX_6 = 6;
    
    public static final int ATTRS_01010119_INDEX_7 = 7;
    
    public static final int ATTRS_01010119_INDEX_8 = 8;
    
    public static final int ATTRS_01010119_INDEX_9 = 9;
    
    public static final int ATTRS_7F040408_INDEX_0 = 0;
    
    /**
     * Every array lists its values in ascending order; inserting a value shifts the offsets after
     * it, and each matching INDEX constant must move with it.
     */
    public static final int[] ATTRS_7F040056 = { 2130968662, 2130968663, 2130968665, 2130968932, 2130968933 };
    
    public static final int[] ATTRS_7F0403F9 = { 2130969593, 2130970260, 2130970494 };
    
    public static final int[] ATTRS_7F0404BF = { 2130969791 };
    
    /**
     * Has no INDEX constants; a zero-length array created once when the class loads.
     */
    public static final int[] ATTRS_EMPTY = new int[0];
    
    public static final int[] ATTRS_01010119 = { 16843033, 2130968614, 2130968636, 2130968638, 2130968639, 2130968646, 2130968651, 2130969572, 2130970330, 2130970514 };
    
    public static final int[] ATTRS_7F040408 = { 2130969608, 2130969840, 2130969936, 2130970015, 2130970016 };
    
    public static final int[] ATTRS_7F04039B = { 2130969499, 2130969797, 2130969817, 2130970256, 2130970263, 2130970496, 2130970529  };
    
    public static final int[] ATTRS_7F040200 = { 2130969088, 2130969127, 2130969128, 2130969131, 2130969146 };
    
    /**
     * Shares values with other arrays at other offsets: its entry at INDEX_1 is entry 0 of
     * ATTRS_7F040408, and its entry at INDEX_3 is entry 5 of ATTRS_7F04039B, so offsets cannot be
     * reused across arrays.
     */
    public static final int[] ATTRS_7F040395 = { 2130969493, 2130969608, 2130970015, 2130970496 };

   }
