// Stand-in for zbar's decoded symbol: its symbology (QRCODE, or another barcode) and its text.
package net.sourceforge.zbar;

public class Symbol {
    public static final int BARCODE = 1;
    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
