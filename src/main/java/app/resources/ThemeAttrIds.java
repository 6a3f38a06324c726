/*
 * Holds fixed tables of int ids together with int position constants; there are no methods. The
 * 308 INDEX constants are zero-based offsets from 0 to 28, and the 52 ARRAY fields are ordered int
 * lists that such offsets are read against, so a reader takes an id as ARRAY_n[INDEX_m]. Nothing
 * in the class ties an INDEX constant to a particular array, so the caller does the pairing and
 * must keep within that array's length. Every array is in strictly ascending order and none is
 * empty.
 */
package app.resources;

// Styleable attribute id arrays and the index constants into them.

public final class ThemeAttrIds {

    /**
     * Each INDEX constant is a compile-time constant, so javac copies its value into every class
     * that uses it; changing a value here has no effect on those classes until they are recompiled
     * as well. Values repeat freely, with 0 appearing many times, because a value only means
     * something relative to the array it is used with.
     */
    public static final int INDEX_1 = 11;

    public static final int INDEX_2 = 2;

    public static final int INDEX_3 = 9;

    public static final int INDEX_4 = 2;

    /**
     * A value of 0 is the one position valid for all 52 arrays, because the smallest arrays,
     * ARRAY_11, ARRAY_41 and ARRAY_52, each still hold a single entry.
     */
    public static final int INDEX_5 = 0;

    public static final int INDEX_6 = 3;

    public static final int INDEX_7 = 8;

    public static final int INDEX_8 = 12;

    public static final int INDEX_9 = 3;

    public static final int INDEX_10 = 10;

    public static final int INDEX_11 = 1;

    public static final int INDEX_12 = 4;

    public static final int INDEX_13 = 9;

    /**
     * A value of 13 needs an array of at least 14 entries. Of the arrays below, only ARRAY_4 (18),
     * ARRAY_13 (21), ARRAY_18 (16), ARRAY_43 (16), ARRAY_45 (20) and ARRAY_50 (29) are that long.
     */
    public static final int INDEX_14 = 13;

    public static final int INDEX_15 = 4;

    public static final int INDEX_16 = 12;

    public static final int INDEX_17 = 0;

    public static final int INDEX_18 = 5;

    public static final int INDEX_19 = 10;

    /**
     * 15 is the last slot of a 16-entry array such as ARRAY_18 or ARRAY_43, and it is out of range
     * for ARRAY_21, whose 13 entries stop at position 12.
     */
    public static final int INDEX_20 = 15;

    public static final int INDEX_21 = 5;

    public static final int INDEX_22 = 13;

    public static final int INDEX_23 = 1;

    public static final int INDEX_24 = 0;

    public static final int INDEX_25 = 6;

    public static final int INDEX_26 = 12;

    public static final int INDEX_27 = 16;

    public static final int INDEX_28 = 6;

    public static final int INDEX_29 = 15;

    public static final int INDEX_30 = 1;

    public static final int INDEX_31 = 13;

    public static final int INDEX_32 = 17;

    public static final int INDEX_33 = 7;

    public static final int INDEX_34 = 0;

    public static final int INDEX_35 = 2;

    public static final int INDEX_36 = 1;

    public static final int INDEX_37 = 14;

    public static final int INDEX_38 = 8;

    public static final int INDEX_39 = 0;

    public static final int INDEX_40 = 1;

    public static final int INDEX_41 = 3;

    public static final int INDEX_42 = 2;

    public static final int INDEX_43 = 15;

    public static final int INDEX_44 = 0;

    public static final int INDEX_45 = 9;

    public static final int INDEX_46 = 1;

    public static final int INDEX_47 = 2;

    public static final int INDEX_48 = 3;

    public static final int INDEX_49 = 16;

    public static final int INDEX_50 = 1;

    public static final int INDEX_51 = 10;

    public static final int INDEX_52 = 2;

    public static final int INDEX_53 = 3;

    public static final int INDEX_54 = 0;

    public static final int INDEX_55 = 4;

    public static final int INDEX_56 = 17;

    public static final int INDEX_57 = 3;

    public static final int INDEX_58 = 11;

    public static final int INDEX_59 = 4;

    public static final int INDEX_60 = 1;

    public static final int INDEX_61 = 5;

    public static final int INDEX_62 = 18;

    public static final int INDEX_63 = 12;

    public static final int INDEX_64 = 0;

    public static final int INDEX_65 = 5;

    public static final int INDEX_66 = 2;

    public static final int INDEX_67 = 6;

    public static final int INDEX_68 = 19;

    public static final int INDEX_69 = 0;

    public static final int INDEX_70 = 13;

    public static final int INDEX_71 = 1;

    public static final int INDEX_72 = 3;

    public static final int INDEX_73 = 7;

    /**
     * 20 is the last slot of ARRAY_13, which has 21 entries. ARRAY_45 has 20 entries and ends at
     * 19, so this value fits only ARRAY_13 and ARRAY_50.
     */
    public static final int INDEX_74 = 20;

    public static final int INDEX_75 = 1;

    public static final int INDEX_76 = 14;

    public static final int INDEX_77 = 2;

    public static final int INDEX_78 = 0;

    public static final int INDEX_79 = 8;

    /**
     * From 21 upward, as here and in INDEX_87, INDEX_92, INDEX_98, INDEX_105, INDEX_112 and
     * INDEX_119, a value fits only ARRAY_50, the one array longer than 21 entries. Used with any
     * other array it throws ArrayIndexOutOfBoundsException.
     */
    public static final int INDEX_80 = 21;

    public static final int INDEX_81 = 2;

    public static final int INDEX_82 = 15;

    public static final int INDEX_83 = 3;

    public static final int INDEX_84 = 1;

    public static final int INDEX_85 = 2;

    public static final int INDEX_86 = 9;

    public static final int INDEX_87 = 22;

    public static final int INDEX_88 = 16;

    public static final int INDEX_89 = 4;

    public static final int INDEX_90 = 4;

    public static final int INDEX_91 = 10;

    public static final int INDEX_92 = 23;

    public static final int INDEX_93 = 0;

    public static final int INDEX_94 = 17;

    public static final int INDEX_95 = 5;

    public static final int INDEX_96 = 0;

    public static final int INDEX_97 = 11;

    public static final int INDEX_98 = 24;

    public static final int INDEX_99 = 1;

    public static final int INDEX_100 = 18;

    public static final int INDEX_101 = 6;

    public static final int INDEX_102 = 1;

    public static final int INDEX_103 = 0;

    public static final int INDEX_104 = 12;

    public static final int INDEX_105 = 25;

    public static final int INDEX_106 = 2;

    public static final int INDEX_107 = 19;

    public static final int INDEX_108 = 7;

    public static final int INDEX_109 = 2;

    public static final int INDEX_110 = 1;

    public static final int INDEX_111 = 13;

    public static final int INDEX_112 = 27;

    public static final int INDEX_113 = 3;

    public static final int INDEX_114 = 20;

    public static final int INDEX_115 = 8;

    public static final int INDEX_116 = 3;

    public static final int INDEX_117 = 2;

    public static final int INDEX_118 = 14;

    /**
     * 28 is the largest value among the INDEX constants and the last slot of ARRAY_50: its 29
     * entries give positions 0 through 28, so ARRAY_50[28] reads 2130970518.
     */
    public static final int INDEX_119 = 28;

    public static final int INDEX_120 = 4;

    public static final int INDEX_121 = 9;

    public static final int INDEX_122 = 4;

    public static final int INDEX_123 = 3;

    public static final int INDEX_124 = 15;

    public static final int INDEX_125 = 5;

    public static final int INDEX_126 = 0;

    public static final int INDEX_127 = 5;

    public static final int INDEX_128 = 4;

    public static final int INDEX_129 = 16;

    public static final int INDEX_130 = 6;

    public static final int INDEX_131 = 2;

    public static final int INDEX_132 = 0;

    public static final int INDEX_133 = 17;

    public static final int INDEX_134 = 0;

    public static final int INDEX_135 = 3;

    public static final int INDEX_136 = 1;

    public static final int INDEX_137 = 0;

    public static final int INDEX_138 = 0;

    public static final int INDEX_139 = 18;

    public static final int INDEX_140 = 0;

    public static final int INDEX_141 = 2;

    public static final int INDEX_142 = 1;

    public static final int INDEX_143 = 19;

    /**
     * From INDEX_144 to the end no value exceeds 15, so each of these fits any array of 16 or more
     * entries.
     */
    public static final int INDEX_144 = 1;

    public static final int INDEX_145 = 0;

    public static final int INDEX_146 = 3;

    public static final int INDEX_147 = 0;

    public static final int INDEX_148 = 2;

    public static final int INDEX_149 = 1;

    public static final int INDEX_150 = 4;

    public static final int INDEX_151 = 0;

    public static final int INDEX_152 = 1;

    public static final int INDEX_153 = 0;

    public static final int INDEX_154 = 3;

    public static final int INDEX_155 = 2;

    public static final int INDEX_156 = 5;

    public static final int INDEX_157 = 1;

    public static final int INDEX_158 = 2;

    public static final int INDEX_159 = 4;

    public static final int INDEX_160 = 5;

    public static final int INDEX_161 = 6;

    public static final int INDEX_162 = 2;

    public static final int INDEX_163 = 3;

    public static final int INDEX_164 = 0;

    public static final int INDEX_165 = 0;

    public static final int INDEX_166 = 5;

    public static final int INDEX_167 = 6;

    public static final int INDEX_168 = 7;

    public static final int INDEX_169 = 3;

    public static final int INDEX_170 = 4;

    public static final int INDEX_171 = 1;

    public static final int INDEX_172 = 1;

    public static final int INDEX_173 = 6;

    public static final int INDEX_174 = 7;

    public static final int INDEX_175 = 8;

    public static final int INDEX_176 = 4;

    public static final int INDEX_177 = 5;

    public static final int INDEX_178 = 2;

    public static final int INDEX_179 = 2;

    public static final int INDEX_180 = 7;

    public static final int INDEX_181 = 8;

    public static final int INDEX_182 = 9;

    public static final int INDEX_183 = 5;

    public static final int INDEX_184 = 6;

    public static final int INDEX_185 = 3;

    public static final int INDEX_186 = 3;

    public static final int INDEX_187 = 8;

    public static final int INDEX_188 = 10;

    public static final int INDEX_189 = 7;

    public static final int INDEX_190 = 4;

    public static final int INDEX_191 = 4;

    public static final int INDEX_192 = 9;

    public static final int INDEX_193 = 0;

    public static final int INDEX_194 = 11;

    public static final int INDEX_195 = 0;

    public static final int INDEX_196 = 5;

    public static final int INDEX_197 = 5;

    public static final int INDEX_198 = 1;

    public static final int INDEX_199 = 12;

    public static final int INDEX_200 = 1;

    public static final int INDEX_201 = 0;

    public static final int INDEX_202 = 6;

    public static final int INDEX_203 = 6;

    public static final int INDEX_204 = 0;

    public static final int INDEX_205 = 2;

    public static final int INDEX_206 = 1;

    public static final int INDEX_207 = 7;

    public static final int INDEX_208 = 7;

    public static final int INDEX_209 = 1;

    public static final int INDEX_210 = 3;

    public static final int INDEX_211 = 0;

    public static final int INDEX_212 = 0;

    public static final int INDEX_213 = 2;

    public static final int INDEX_214 = 8;

    public static final int INDEX_215 = 8;

    public static final int INDEX_216 = 4;

    public static final int INDEX_217 = 1;

    public static final int INDEX_218 = 2;

    public static final int INDEX_219 = 3;

    public static final int INDEX_220 = 9;

    public static final int INDEX_221 = 9;

    public static final int INDEX_222 = 0;

    public static final int INDEX_223 = 5;

    public static final int INDEX_224 = 2;

    public static final int INDEX_225 = 3;

    public static final int INDEX_226 = 4;

    public static final int INDEX_227 = 10;

    public static final int INDEX_228 = 1;

    public static final int INDEX_229 = 6;

    public static final int INDEX_230 = 5;

    public static final int INDEX_231 = 5;

    public static final int INDEX_232 = 0;

    public static final int INDEX_233 = 2;

    public static final int INDEX_234 = 7;

    public static final int INDEX_235 = 0;

    public static final int INDEX_236 = 6;

    public static final int INDEX_237 = 1;

    public static final int INDEX_238 = 0;

    public static final int INDEX_239 = 3;

    public static final int INDEX_240 = 9;

    public static final int INDEX_241 = 3;

    public static final int INDEX_242 = 0;

    public static final int INDEX_243 = 7;

    public static final int INDEX_244 = 1;

    public static final int INDEX_245 = 10;

    public static final int INDEX_246 = 4;

    public static final int INDEX_247 = 1;

    public static final int INDEX_248 = 8;

    public static final int INDEX_249 = 2;

    public static final int INDEX_250 = 0;

    public static final int INDEX_251 = 9;

    public static final int INDEX_252 = 2;

    public static final int INDEX_253 = 10;

    public static final int INDEX_254 = 3;

    public static final int INDEX_255 = 0;

    public static final int INDEX_256 = 3;

    public static final int INDEX_257 = 11;

    public static final int INDEX_258 = 1;

    public static final int INDEX_259 = 0;

    public static final int INDEX_260 = 0;

    public static final int INDEX_261 = 0;

    public static final int INDEX_262 = 12;

    public static final int INDEX_263 = 0;

    public static final int INDEX_264 = 2;

    public static final int INDEX_265 = 1;

    public static final int INDEX_266 = 1;

    public static final int INDEX_267 = 1;

    public static final int INDEX_268 = 0;

    public static final int INDEX_269 = 13;

    public static final int INDEX_270 = 1;

    public static final int INDEX_271 = 3;

    public static final int INDEX_272 = 2;

    public static final int INDEX_273 = 2;

    public static final int INDEX_274 = 2;

    public static final int INDEX_275 = 1;

    public static final int INDEX_276 = 14;

    public static final int INDEX_277 = 2;

    public static final int INDEX_278 = 5;

    public static final int INDEX_279 = 3;

    public static final int INDEX_280 = 3;

    public static final int INDEX_281 = 3;

    public static final int INDEX_282 = 2;

    public static final int INDEX_283 = 15;

    public static final int INDEX_284 = 3;

    public static final int INDEX_285 = 6;

    public static final int INDEX_286 = 4;

    public static final int INDEX_287 = 4;

    public static final int INDEX_288 = 4;

    public static final int INDEX_289 = 3;

    public static final int INDEX_290 = 4;

    public static final int INDEX_291 = 7;

    public static final int INDEX_292 = 5;

    public static final int INDEX_293 = 4;

    public static final int INDEX_294 = 0;

    public static final int INDEX_295 = 5;

    public static final int INDEX_296 = 8;

    public static final int INDEX_297 = 0;

    public static final int INDEX_298 = 7;

    public static final int INDEX_299 = 0;

    public static final int INDEX_300 = 5;

    public static final int INDEX_301 = 1;

    public static final int INDEX_302 = 6;

    public static final int INDEX_303 = 9;

    public static final int INDEX_304 = 1;

    public static final int INDEX_305 = 8;

    public static final int INDEX_306 = 1;

    public static final int INDEX_307 = 2;

    /**
     * Position 7 exists only in arrays of at least 8 entries. For example, ARRAY_42[7] holds
     * 2130970224, while ARRAY_7 has 7 entries and stops at 6.
     */
    public static final int INDEX_308 = 7;

    /**
     * Every array is listed in strictly ascending numeric order, with no id repeated inside one
     * array. INDEX constants refer to positions, so inserting or removing an entry shifts every
     * later position and changes what any index past that point reads, without any error. ARRAY_1
     * has 9 entries, positions 0 to 8. The final keyword fixes only the reference; the elements
     * themselves can still be assigned, and all readers share them.
     */
    public static final int[] ARRAY_1 = { 
        16842994, 2130968756, 2130968757, 2130969864, 2130969944, 2130969945, 2130970062, 2130970262, 2130970268
    };

    /**
     * Has 11 entries, positions 0 to 10. Its first id, 16842927, also opens ARRAY_43 and ARRAY_50,
     * each time at position 0, because it is smaller than every other id in those arrays.
     */
    public static final int[] ARRAY_2 = { 
        16842927, 2130968918, 2130968919, 2130969474, 2130969723, 2130969798, 2130969802, 2130969804, 2130969810, 2130969816, 2130970581
    };

    public static final int[] ARRAY_3 = { 
        2130970010, 2130970019
    };

    /**
     * Has 18 entries, positions 0 to 17. The id at position 3, 2130968745, is position 0 of
     * ARRAY_21, and the id at position 7, 2130969511, is position 12 there, so one id can sit at
     * different positions in different arrays.
     */
    public static final int[] ARRAY_4 = { 
        16842904, 2130968635, 2130968637, 2130968745, 2130968829, 2130968849, 2130969260, 2130969511, 2130969543, 2130969546, 2130969605, 2130969814, 2130969957, 2130970071, 2130970174, 2130970175, 2130970315, 2130970316
    };

    /**
     * Has 4 entries, positions 0 to 3.
     */
    public static final int[] ARRAY_5 = { 
        2130968747, 2130968751, 2130969699, 2130970563
    };

    public static final int[] ARRAY_6 = { 
        2130968954, 2130968970, 2130968988
    };

    public static final int[] ARRAY_7 = { 
        2130968992, 2130968995, 2130968996, 2130968997, 2130968998, 2130969002, 2130969003
    };

    public static final int[] ARRAY_8 = { 
        2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969012, 2130969014, 2130969015, 2130969016
    };

    public static final int[] ARRAY_9 = { 
        2130969018, 2130969090
    };

    public static final int[] ARRAY_10 = { 
        2130969585, 2130970040, 2130970301, 2130970328
    };

    /**
     * Has a single entry, so 0 is its only valid position; the same holds for ARRAY_41 and
     * ARRAY_52.
     */
    public static final int[] ARRAY_11 = { 
        2130969765
    };

    /**
     * Has 5 entries, positions 0 to 4.
     */
    public static final int[] ARRAY_12 = { 
        2130969517, 2130969518, 2130969523, 2130969524, 2130969722
    };

    /**
     * Has 21 entries, positions 0 to 20, the second-longest array here. Its two smaller ids sort
     * ahead of the rest, which puts them at positions 0 and 1.
     */
    public static final int[] ARRAY_13 = { 
        16842906, 16843088, 2130968853, 2130968854, 2130968939, 2130968957, 2130969061, 2130969064, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969077, 2130969096, 2130969109, 2130969110, 2130969335, 2130969336, 2130970190, 2130970199
    };

    public static final int[] ARRAY_14 = { 
        2130969083, 2130969084, 2130969085, 2130969086
    };

    public static final int[] ARRAY_15 = { 
        16842994, 2130968664, 2130968727, 2130969098, 2130969099, 2130969101, 2130969102, 2130969103, 2130969603
    };

    /**
     * ARRAY_16 and ARRAY_17 hold the same 11 ids in the same order but are separate array objects.
     * An edit to one leaves the other as it was, so both must be edited together for them to stay
     * equal.
     */
    public static final int[] ARRAY_16 = { 
        2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130969120, 2130969444, 2130969709, 2130970011, 2130970027, 2130970283
    };

    public static final int[] ARRAY_17 = { 
        2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130969120, 2130969444, 2130969709, 2130970011, 2130970027, 2130970283
    };

    /**
     * Has 16 entries, positions 0 to 15. The ids at positions 7 and 9, 2130969116 and 2130969118,
     * are also the last two entries of ARRAY_38, at positions 2 and 3.
     */
    public static final int[] ARRAY_18 = { 
        2130969056, 2130969066, 2130969080, 2130969107, 2130969111, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969157, 2130969158, 2130969186, 2130969325, 2130969326
    };

    public static final int[] ARRAY_19 = { 
        2130969121, 2130969122, 2130969124
    };

    /**
     * Has 10 entries, positions 0 to 9; ARRAY_23 and ARRAY_47 have the same length.
     */
    public static final int[] ARRAY_20 = { 
        2130969057, 2130969068, 2130969087, 2130969088, 2130969089, 2130969108, 2130969127, 2130969131, 2130969214, 2130969414
    };

    public static final int[] ARRAY_21 = { 
        2130968745, 2130969132, 2130969133, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969337, 2130969402, 2130969403, 2130969405, 2130969511
    };

    /**
     * ARRAY_22's three ids reappear as positions 1 to 3 of ARRAY_37, one place later, because
     * ARRAY_37 starts with the smaller 2130969249. An index meant for one of these arrays is off
     * by one in the other.
     */
    public static final int[] ARRAY_22 = { 
        2130969264, 2130969265, 2130969266
    };

    public static final int[] ARRAY_23 = { 
        2130969060, 2130969164, 2130969184, 2130969241, 2130969329, 2130969456, 2130969457, 2130969458, 2130969460, 2130969955
    };

    public static final int[] ARRAY_24 = { 
        2130969166, 2130969167, 2130969168, 2130969172, 2130969173
    };

    public static final int[] ARRAY_25 = { 
        2130969175, 2130969176, 2130969178
    };

    public static final int[] ARRAY_26 = { 
        2130970221, 2130970222
    };

    /**
     * ARRAY_27, ARRAY_29, ARRAY_31 and ARRAY_35 are equal element for element. ARRAY_28, ARRAY_30,
     * ARRAY_32 and ARRAY_36 likewise form an equal group of two-entry arrays. Each field is its
     * own object.
     */
    public static final int[] ARRAY_27 = { 
        2130969710, 2130969811, 2130970121, 2130970125, 2130970140, 2130970141
    };

    public static final int[] ARRAY_28 = { 
        2130969924, 2130969928
    };

    public static final int[] ARRAY_29 = { 
        2130969710, 2130969811, 2130970121, 2130970125, 2130970140, 2130970141
    };

    public static final int[] ARRAY_30 = { 
        2130969924, 2130969928
    };

    public static final int[] ARRAY_31 = { 
        2130969710, 2130969811, 2130970121, 2130970125, 2130970140, 2130970141
    };

    public static final int[] ARRAY_32 = { 
        2130969924, 2130969928
    };

    /**
     * Matches the six-entry group above except at position 0, where 2130969163 takes the place of
     * 2130969710; positions 1 to 5 read the same ids in both.
     */
    public static final int[] ARRAY_33 = { 
        2130969163, 2130969811, 2130970121, 2130970125, 2130970140, 2130970141
    };

    /**
     * Shares positions 1 to 3 with that group and ends there. Positions 4 and 5, which are valid
     * for ARRAY_27, are out of range here.
     */
    public static final int[] ARRAY_34 = { 
        2130969248, 2130969811, 2130970121, 2130970125
    };

    public static final int[] ARRAY_35 = { 
        2130969710, 2130969811, 2130970121, 2130970125, 2130970140, 2130970141
    };

    public static final int[] ARRAY_36 = { 
        2130969924, 2130969928
    };

    public static final int[] ARRAY_37 = { 
        2130969249, 2130969264, 2130969265, 2130969266
    };

    public static final int[] ARRAY_38 = { 
        2130968633, 2130968634, 2130969116, 2130969118
    };

    /**
     * Has 5 entries, positions 0 to 4.
     */
    public static final int[] ARRAY_39 = { 
        2130970344, 2130970345, 2130970350, 2130970351, 2130970359
    };

    /**
     * Has 7 entries, positions 0 to 6, as do ARRAY_44 and ARRAY_49.
     */
    public static final int[] ARRAY_40 = { 
        2130968959, 2130969105, 2130969106, 2130969259, 2130969439, 2130969806, 2130970273
    };

    public static final int[] ARRAY_41 = { 
        2130969262
    };

    public static final int[] ARRAY_42 = { 
        2130969268, 2130969269, 2130969703, 2130969704, 2130969788, 2130969789, 2130970078, 2130970224
    };

    /**
     * Every id of ARRAY_42 appears here, but at a later position. For example, 2130969703 sits at
     * position 2 in ARRAY_42 and at 7 here, so indexes for the two arrays are not interchangeable.
     * This array has 16 entries, positions 0 to 15.
     */
    public static final int[] ARRAY_43 = { 
        16842927, 2130968754, 2130969268, 2130969269, 2130969271, 2130969272, 2130969275, 2130969703, 2130969704, 2130969787, 2130969788, 2130969789, 2130970077, 2130970078, 2130970223, 2130970224
    };

    public static final int[] ARRAY_44 = { 
        2130969059, 2130969185, 2130969188, 2130969330, 2130969331, 2130969333, 2130969441
    };

    /**
     * Has 20 entries, positions 0 to 19. Ids that follow one another numerically, such as
     * 2130970108 through 2130970113, still each take their own position.
     */
    public static final int[] ARRAY_45 = { 
        2130968696, 2130968697, 2130968701, 2130968830, 2130969783, 2130969784, 2130969785, 2130969786, 2130969956, 2130970108, 2130970109, 2130970110, 2130970111, 2130970112, 2130970113, 2130970471, 2130970472, 2130970473, 2130970474, 2130970475
    };

    public static final int[] ARRAY_46 = { 
        16843288, 2130969937
    };

    public static final int[] ARRAY_47 = { 
        2130968950, 2130968951, 2130968958, 2130969081, 2130969261, 2130969341, 2130969380, 2130969399, 2130969400, 2130969401
    };

    /**
     * 16843288 is at position 1 here but at position 0 in ARRAY_46, so the same id's position
     * depends on the array it is read from.
     */
    public static final int[] ARRAY_48 = { 
        16842804, 16843288
    };

    /**
     * Has 7 entries, positions 0 to 6. The last two ids, 2130970589 and 2130970590, are at
     * positions 5 and 6.
     */
    public static final int[] ARRAY_49 = { 
        2130969082, 2130969147, 2130969800, 2130969801, 2130970303, 2130970589, 2130970590
    };

    /**
     * Has 29 entries, positions 0 to 28. It is the longest array and the only one that INDEX
     * values from 21 to 28 fit.
     */
    public static final int[] ARRAY_50 = { 
        16842927, 2130970030, 2130970341, 2130970342, 2130970343, 2130970346, 2130970347, 2130970348, 2130970349, 2130970352, 2130970353, 2130970354, 2130970355, 2130970356, 2130970358, 2130970360, 2130970361, 2130970362, 2130970363, 2130970364, 2130970365, 2130970366, 2130970367, 2130970368, 2130970369, 2130970370, 2130970371, 2130970497, 2130970518
    };

    /**
     * Has two entries, positions 0 and 1.
     */
    public static final int[] ARRAY_51 = { 
        16843465, 2130970357
    };

    /**
     * Has one entry, so any index other than 0 used with it throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARRAY_52 = { 
        2130970206
    };

}
