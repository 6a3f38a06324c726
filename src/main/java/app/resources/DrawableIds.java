/*
 * Declares 315 int constants and no code that reads them, so every value is fixed at compile time.
 * Each name combines case, a letter and an optional digit suffix. Ordering the constants by suffix
 * (none, then 0 through 5), then lowercase before uppercase, then letter, lists the values in
 * strictly ascending order, so no two constants share a value.
 */
package app.resources;

/**
 * Each field is a static final int with a constant initializer, so javac copies its value into
 * every class that reads it; a changed number reaches those callers only when they are recompiled
 * too.
 */
public final class DrawableIds {
    /**
     * The unsuffixed series starts here at 2131165337 and climbs through the alphabet to resUpperZ
     * at 2131165516, one below resLowerA0 at 2131165517.
     */
    public static final int resLowerA = 2131165337;
    /**
     * The 0 series runs from 2131165517 here up to resUpperZ0 at 2131165604; the 1 series then
     * starts at resLowerA1, 2131165606.
     */
    public static final int resLowerA0 = 2131165517;
    /**
     * The 1 series runs from 2131165606 here to resUpperZ1 = 2131165967, one below resLowerA2 =
     * 2131165968.
     */
    public static final int resLowerA1 = 2131165606;
    /**
     * The 2 series runs from 2131165968 here to resUpperZ2 = 2131166225, one below resLowerA3 =
     * 2131166226.
     */
    public static final int resLowerA2 = 2131165968;
    /**
     * The 3 series runs from 2131166226 here to resUpperZ3 = 2131166453; the 4 series starts
     * higher, at resLowerA4 = 2131166475.
     */
    public static final int resLowerA3 = 2131166226;
    /**
     * The 4 series runs from 2131166475 here to resUpperZ4 = 2131167370, one below resLowerA5.
     */
    public static final int resLowerA4 = 2131166475;
    /**
     * Suffix 5 exists only for lowercase A, B and C, valued 2131167371 to 2131167373 in that
     * order; these are the largest values in the class.
     */
    public static final int resLowerA5 = 2131167371;
    /**
     * Each letter block repeats the layout above, unsuffixed first and then 0 to 4, so the values
     * inside one block are far apart: B's unsuffixed and 0 values are 2131165338 and 2131165518.
     */
    public static final int resLowerB = 2131165338;
    public static final int resLowerB0 = 2131165518;
    public static final int resLowerB1 = 2131165607;
    public static final int resLowerB2 = 2131165969;
    public static final int resLowerB3 = 2131166227;
    public static final int resLowerB4 = 2131166476;
    /**
     * resLowerB5 = 2131167372 is exactly one above resLowerA5, and resLowerC5 is one above this,
     * so the 5 series has no gaps.
     */
    public static final int resLowerB5 = 2131167372;
    /**
     * Steps between neighbouring letters vary: resLowerC = 2131165340 is two above resLowerB,
     * while resLowerC0 is only one above resLowerB0.
     */
    public static final int resLowerC = 2131165340;
    public static final int resLowerC0 = 2131165519;
    public static final int resLowerC1 = 2131165608;
    public static final int resLowerC2 = 2131165970;
    public static final int resLowerC3 = 2131166228;
    public static final int resLowerC4 = 2131166477;
    public static final int resLowerC5 = 2131167373;
    /**
     * Lowercase D has no 5 member, unlike A to C; resLowerD4 at 2131166478 closes its block.
     */
    public static final int resLowerD = 2131165341;
    public static final int resLowerD0 = 2131165520;
    public static final int resLowerD1 = 2131165609;
    /**
     * resLowerD2 = 2131165973 is three above resLowerC2 = 2131165970; only the ascending order
     * holds across letters, not a fixed stride.
     */
    public static final int resLowerD2 = 2131165973;
    public static final int resLowerD3 = 2131166229;
    public static final int resLowerD4 = 2131166478;
    /**
     * resLowerE = 2131165362 is 21 above resLowerD = 2131165341, the widest step so far in the
     * unsuffixed series.
     */
    public static final int resLowerE = 2131165362;
    public static final int resLowerE0 = 2131165521;
    /**
     * resLowerE1 = 2131165748 is 139 above resLowerD1 = 2131165609, a much larger step than the
     * earlier ones of one in this series.
     */
    public static final int resLowerE1 = 2131165748;
    public static final int resLowerE2 = 2131165978;
    public static final int resLowerE3 = 2131166230;
    public static final int resLowerE4 = 2131166479;
    public static final int resLowerF = 2131165363;
    public static final int resLowerF0 = 2131165522;
    public static final int resLowerF1 = 2131165750;
    public static final int resLowerF2 = 2131165983;
    public static final int resLowerF3 = 2131166231;
    public static final int resLowerF4 = 2131166480;
    public static final int resLowerG = 2131165366;
    public static final int resLowerG0 = 2131165523;
    public static final int resLowerG1 = 2131165764;
    public static final int resLowerG2 = 2131165995;
    public static final int resLowerG3 = 2131166232;
    public static final int resLowerG4 = 2131166482;
    /**
     * resLowerH = 2131165412 is 46 above resLowerG = 2131165366.
     */
    public static final int resLowerH = 2131165412;
    public static final int resLowerH0 = 2131165524;
    public static final int resLowerH1 = 2131165768;
    public static final int resLowerH2 = 2131165996;
    public static final int resLowerH3 = 2131166233;
    public static final int resLowerH4 = 2131166483;
    public static final int resLowerI = 2131165413;
    public static final int resLowerI0 = 2131165526;
    public static final int resLowerI1 = 2131165769;
    public static final int resLowerI2 = 2131165998;
    public static final int resLowerI3 = 2131166234;
    public static final int resLowerI4 = 2131166484;
    public static final int resLowerJ = 2131165415;
    public static final int resLowerJ0 = 2131165527;
    public static final int resLowerJ1 = 2131165778;
    public static final int resLowerJ2 = 2131165999;
    public static final int resLowerJ3 = 2131166235;
    public static final int resLowerJ4 = 2131166485;
    public static final int resLowerK = 2131165416;
    public static final int resLowerK0 = 2131165528;
    public static final int resLowerK1 = 2131165779;
    public static final int resLowerK2 = 2131166007;
    public static final int resLowerK3 = 2131166236;
    public static final int resLowerK4 = 2131166486;
    public static final int resLowerL = 2131165418;
    public static final int resLowerL0 = 2131165529;
    public static final int resLowerL1 = 2131165780;
    public static final int resLowerL2 = 2131166021;
    public static final int resLowerL3 = 2131166237;
    public static final int resLowerL4 = 2131166487;
    public static final int resLowerM = 2131165424;
    public static final int resLowerM0 = 2131165530;
    public static final int resLowerM1 = 2131165781;
    public static final int resLowerM2 = 2131166022;
    public static final int resLowerM3 = 2131166238;
    public static final int resLowerM4 = 2131166488;
    public static final int resLowerN = 2131165426;
    public static final int resLowerN0 = 2131165531;
    public static final int resLowerN1 = 2131165782;
    public static final int resLowerN2 = 2131166025;
    public static final int resLowerN3 = 2131166239;
    public static final int resLowerN4 = 2131166491;
    public static final int resLowerO = 2131165428;
    public static final int resLowerO0 = 2131165532;
    public static final int resLowerO1 = 2131165784;
    public static final int resLowerO2 = 2131166026;
    public static final int resLowerO3 = 2131166240;
    public static final int resLowerO4 = 2131166492;
    public static final int resLowerP = 2131165429;
    public static final int resLowerP0 = 2131165533;
    public static final int resLowerP1 = 2131165785;
    public static final int resLowerP2 = 2131166028;
    public static final int resLowerP3 = 2131166241;
    public static final int resLowerP4 = 2131166493;
    public static final int resLowerQ = 2131165430;
    public static final int resLowerQ0 = 2131165534;
    public static final int resLowerQ1 = 2131165852;
    public static final int resLowerQ2 = 2131166029;
    public static final int resLowerQ3 = 2131166242;
    /**
     * resLowerQ4 = 2131166675 is 182 above resLowerP4 = 2131166493, so the 4 series leaves a wide
     * range between them unused here.
     */
    public static final int resLowerQ4 = 2131166675;
    public static final int resLowerR = 2131165433;
    public static final int resLowerR0 = 2131165535;
    public static final int resLowerR1 = 2131165854;
    public static final int resLowerR2 = 2131166030;
    public static final int resLowerR3 = 2131166243;
    public static final int resLowerR4 = 2131166677;
    public static final int resLowerS = 2131165436;
    public static final int resLowerS0 = 2131165536;
    public static final int resLowerS1 = 2131165864;
    public static final int resLowerS2 = 2131166031;
    public static final int resLowerS3 = 2131166244;
    public static final int resLowerS4 = 2131166679;
    public static final int resLowerT = 2131165437;
    public static final int resLowerT0 = 2131165537;
    public static final int resLowerT1 = 2131165892;
    public static final int resLowerT2 = 2131166034;
    public static final int resLowerT3 = 2131166248;
    public static final int resLowerT4 = 2131166680;
    public static final int resLowerU = 2131165438;
    public static final int resLowerU0 = 2131165542;
    public static final int resLowerU1 = 2131165893;
    public static final int resLowerU2 = 2131166067;
    public static final int resLowerU3 = 2131166253;
    public static final int resLowerU4 = 2131166681;
    public static final int resLowerV = 2131165439;
    public static final int resLowerV0 = 2131165543;
    public static final int resLowerV1 = 2131165895;
    public static final int resLowerV2 = 2131166068;
    public static final int resLowerV3 = 2131166254;
    /**
     * resLowerV4 = 2131167133 is 452 above resLowerU4 = 2131166681, the largest step between
     * lowercase neighbours in the 4 series.
     */
    public static final int resLowerV4 = 2131167133;
    public static final int resLowerW = 2131165440;
    public static final int resLowerW0 = 2131165544;
    public static final int resLowerW1 = 2131165896;
    /**
     * resLowerW2 = 2131166140 is 72 above resLowerV2 = 2131166068.
     */
    public static final int resLowerW2 = 2131166140;
    public static final int resLowerW3 = 2131166255;
    public static final int resLowerW4 = 2131167246;
    public static final int resLowerX = 2131165442;
    public static final int resLowerX0 = 2131165567;
    public static final int resLowerX1 = 2131165897;
    public static final int resLowerX2 = 2131166142;
    public static final int resLowerX3 = 2131166256;
    public static final int resLowerX4 = 2131167297;
    public static final int resLowerY = 2131165443;
    public static final int resLowerY0 = 2131165568;
    public static final int resLowerY1 = 2131165898;
    public static final int resLowerY2 = 2131166144;
    public static final int resLowerY3 = 2131166260;
    public static final int resLowerY4 = 2131167298;
    public static final int resLowerZ = 2131165444;
    public static final int resLowerZ0 = 2131165571;
    public static final int resLowerZ1 = 2131165899;
    public static final int resLowerZ2 = 2131166150;
    public static final int resLowerZ3 = 2131166261;
    public static final int resLowerZ4 = 2131167300;
    /**
     * resUpperA = 2131165445 is one above resLowerZ; in every series the first uppercase value
     * lies above the last lowercase one, which is why lowercase sorts first in the ordering.
     */
    public static final int resUpperA = 2131165445;
    public static final int resUpperA0 = 2131165572;
    public static final int resUpperA1 = 2131165900;
    public static final int resUpperA2 = 2131166153;
    public static final int resUpperA3 = 2131166263;
    /**
     * resUpperA4 = 2131167301 is one above resLowerZ4 = 2131167300, so the 4 series crosses from
     * lowercase to uppercase without a gap.
     */
    public static final int resUpperA4 = 2131167301;
    public static final int resUpperB = 2131165448;
    public static final int resUpperB0 = 2131165573;
    public static final int resUpperB1 = 2131165903;
    public static final int resUpperB2 = 2131166156;
    public static final int resUpperB3 = 2131166271;
    public static final int resUpperB4 = 2131167302;
    public static final int resUpperC = 2131165451;
    public static final int resUpperC0 = 2131165580;
    public static final int resUpperC1 = 2131165904;
    public static final int resUpperC2 = 2131166157;
    public static final int resUpperC3 = 2131166283;
    public static final int resUpperC4 = 2131167303;
    /**
     * resUpperD = 2131165460 is 9 above resUpperC = 2131165451.
     */
    public static final int resUpperD = 2131165460;
    public static final int resUpperD0 = 2131165581;
    public static final int resUpperD1 = 2131165905;
    public static final int resUpperD2 = 2131166158;
    public static final int resUpperD3 = 2131166285;
    public static final int resUpperD4 = 2131167304;
    public static final int resUpperE = 2131165461;
    public static final int resUpperE0 = 2131165582;
    public static final int resUpperE1 = 2131165906;
    public static final int resUpperE2 = 2131166159;
    public static final int resUpperE3 = 2131166286;
    public static final int resUpperE4 = 2131167334;
    public static final int resUpperF = 2131165462;
    public static final int resUpperF0 = 2131165584;
    public static final int resUpperF1 = 2131165907;
    public static final int resUpperF2 = 2131166162;
    public static final int resUpperF3 = 2131166290;
    public static final int resUpperF4 = 2131167335;
    public static final int resUpperG = 2131165463;
    public static final int resUpperG0 = 2131165585;
    public static final int resUpperG1 = 2131165908;
    public static final int resUpperG2 = 2131166163;
    /**
     * resUpperG3 = 2131166392 is 102 above resUpperF3 = 2131166290.
     */
    public static final int resUpperG3 = 2131166392;
    public static final int resUpperG4 = 2131167346;
    public static final int resUpperH = 2131165466;
    public static final int resUpperH0 = 2131165586;
    public static final int resUpperH1 = 2131165909;
    public static final int resUpperH2 = 2131166164;
    public static final int resUpperH3 = 2131166395;
    public static final int resUpperH4 = 2131167347;
    public static final int resUpperI = 2131165473;
    public static final int resUpperI0 = 2131165587;
    public static final int resUpperI1 = 2131165910;
    public static final int resUpperI2 = 2131166165;
    public static final int resUpperI3 = 2131166396;
    public static final int resUpperI4 = 2131167348;
    public static final int resUpperJ = 2131165474;
    public static final int resUpperJ0 = 2131165588;
    public static final int resUpperJ1 = 2131165911;
    public static final int resUpperJ2 = 2131166166;
    public static final int resUpperJ3 = 2131166397;
    public static final int resUpperJ4 = 2131167349;
    public static final int resUpperK = 2131165475;
    public static final int resUpperK0 = 2131165589;
    public static final int resUpperK1 = 2131165912;
    public static final int resUpperK2 = 2131166168;
    public static final int resUpperK3 = 2131166398;
    public static final int resUpperK4 = 2131167350;
    public static final int resUpperL = 2131165476;
    public static final int resUpperL0 = 2131165590;
    public static final int resUpperL1 = 2131165913;
    public static final int resUpperL2 = 2131166171;
    public static final int resUpperL3 = 2131166399;
    public static final int resUpperL4 = 2131167351;
    public static final int resUpperM = 2131165477;
    public static final int resUpperM0 = 2131165591;
    public static final int resUpperM1 = 2131165914;
    public static final int resUpperM2 = 2131166172;
    public static final int resUpperM3 = 2131166400;
    public static final int resUpperM4 = 2131167352;
    public static final int resUpperN = 2131165478;
    public static final int resUpperN0 = 2131165592;
    public static final int resUpperN1 = 2131165919;
    /**
     * resUpperN2 = 2131166213 is 41 above resUpperM2 = 2131166172.
     */
    public static final int resUpperN2 = 2131166213;
    public static final int resUpperN3 = 2131166401;
    public static final int resUpperN4 = 2131167355;
    public static final int resUpperO = 2131165479;
    public static final int resUpperO0 = 2131165593;
    public static final int resUpperO1 = 2131165923;
    public static final int resUpperO2 = 2131166214;
    public static final int resUpperO3 = 2131166402;
    public static final int resUpperO4 = 2131167356;
    public static final int resUpperP = 2131165480;
    public static final int resUpperP0 = 2131165594;
    public static final int resUpperP1 = 2131165927;
    public static final int resUpperP2 = 2131166215;
    public static final int resUpperP3 = 2131166403;
    public static final int resUpperP4 = 2131167360;
    public static final int resUpperQ = 2131165481;
    public static final int resUpperQ0 = 2131165595;
    public static final int resUpperQ1 = 2131165930;
    public static final int resUpperQ2 = 2131166216;
    public static final int resUpperQ3 = 2131166404;
    public static final int resUpperQ4 = 2131167361;
    /**
     * resUpperR = 2131165491 is 10 above resUpperQ = 2131165481.
     */
    public static final int resUpperR = 2131165491;
    public static final int resUpperR0 = 2131165596;
    public static final int resUpperR1 = 2131165931;
    public static final int resUpperR2 = 2131166217;
    public static final int resUpperR3 = 2131166405;
    public static final int resUpperR4 = 2131167362;
    public static final int resUpperS = 2131165492;
    public static final int resUpperS0 = 2131165597;
    public static final int resUpperS1 = 2131165932;
    public static final int resUpperS2 = 2131166218;
    public static final int resUpperS3 = 2131166406;
    public static final int resUpperS4 = 2131167363;
    public static final int resUpperT = 2131165493;
    public static final int resUpperT0 = 2131165598;
    public static final int resUpperT1 = 2131165933;
    public static final int resUpperT2 = 2131166219;
    public static final int resUpperT3 = 2131166407;
    public static final int resUpperT4 = 2131167364;
    public static final int resUpperU = 2131165494;
    public static final int resUpperU0 = 2131165599;
    public static final int resUpperU1 = 2131165951;
    public static final int resUpperU2 = 2131166220;
    /**
     * resUpperU3 = 2131166439 is 32 above resUpperT3 = 2131166407.
     */
    public static final int resUpperU3 = 2131166439;
    public static final int resUpperU4 = 2131167365;
    public static final int resUpperV = 2131165495;
    public static final int resUpperV0 = 2131165600;
    public static final int resUpperV1 = 2131165957;
    public static final int resUpperV2 = 2131166221;
    public static final int resUpperV3 = 2131166440;
    public static final int resUpperV4 = 2131167366;
    public static final int resUpperW = 2131165496;
    public static final int resUpperW0 = 2131165601;
    public static final int resUpperW1 = 2131165959;
    public static final int resUpperW2 = 2131166222;
    public static final int resUpperW3 = 2131166441;
    public static final int resUpperW4 = 2131167367;
    public static final int resUpperX = 2131165497;
    public static final int resUpperX0 = 2131165602;
    public static final int resUpperX1 = 2131165962;
    public static final int resUpperX2 = 2131166223;
    public static final int resUpperX3 = 2131166442;
    public static final int resUpperX4 = 2131167368;
    public static final int resUpperY = 2131165498;
    public static final int resUpperY0 = 2131165603;
    public static final int resUpperY1 = 2131165964;
    public static final int resUpperY2 = 2131166224;
    public static final int resUpperY3 = 2131166443;
    public static final int resUpperY4 = 2131167369;
    /**
     * resUpperZ = 2131165516 is 18 above resUpperY and is the largest unsuffixed value, one below
     * resLowerA0.
     */
    public static final int resUpperZ = 2131165516;
    public static final int resUpperZ0 = 2131165604;
    public static final int resUpperZ1 = 2131165967;
    public static final int resUpperZ2 = 2131166225;
    public static final int resUpperZ3 = 2131166453;
    /**
     * resUpperZ4 = 2131167370 closes the 4 series one below resLowerA5; every value here stays
     * below Integer.MAX_VALUE, 2147483647, so each literal fits in an int without overflow.
     */
    public static final int resUpperZ4 = 2131167370;
}
