package app.qrcode;

import java.util.Vector;

/**
 * Format groups built once at class load. ONE_D_FORMATS holds the four product formats followed by
 * four more, so its capacity is PRODUCT_FORMATS.size() + 4.
 */
public final class BarcodeFormats {
    public static final Vector<m2.a_2> PRODUCT_FORMATS;
    public static final Vector<m2.a_2> ONE_D_FORMATS;
    public static final Vector<m2.a_2> QR_CODE_FORMATS;
    public static final Vector<m2.a_2> DATA_MATRIX_FORMATS;

    static {
        PRODUCT_FORMATS = new Vector<m2.a_2>(5);
        PRODUCT_FORMATS.add(m2.a_2.UPC_A);
        PRODUCT_FORMATS.add(m2.a_2.UPC_E);
        PRODUCT_FORMATS.add(m2.a_2.EAN_13);
        PRODUCT_FORMATS.add(m2.a_2.EAN_8);
        ONE_D_FORMATS = new Vector<m2.a_2>(PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(m2.a_2.CODE_39);
        ONE_D_FORMATS.add(m2.a_2.CODE_93);
        ONE_D_FORMATS.add(m2.a_2.CODE_128);
        ONE_D_FORMATS.add(m2.a_2.ITF);

        QR_CODE_FORMATS = new Vector<m2.a_2>(1);
        QR_CODE_FORMATS.add(m2.a_2.QR_CODE);

        DATA_MATRIX_FORMATS = new Vector<m2.a_2>(1);
        DATA_MATRIX_FORMATS.add(m2.a_2.DATA_MATRIX);
    }

}
