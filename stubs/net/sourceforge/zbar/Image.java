// Stand-in for zbar's image: "Y800" holds one luminance byte a pixel, "RGB4" one packed ARGB int a
// pixel (as Bitmap.getPixels gives); convert("Y800") turns the latter into luminance.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] bytes;
    int[] pixels;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.bytes = data;
    }

    public void setData(int[] data) {
        this.pixels = data;
    }

    public Image convert(String format) {
        Image out = new Image(width, height, format);
        if (pixels == null) {
            out.bytes = bytes;
            return out;
        }
        byte[] y = new byte[width * height];
        for (int i = 0; i < y.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            y[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        out.bytes = y;
        return out;
    }
}
