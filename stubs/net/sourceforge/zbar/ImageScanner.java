// Stand-in for zbar's scanner, handing the decoding on to ZXing: a code in the image's luminance
// plane is really decoded. Density settings are accepted; ZXing picks its own sampling.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();
    private final MultiFormatReader reader = new MultiFormatReader();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of symbols found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        Image y = image.bytes != null ? image : image.convert("Y800");
        if (y.bytes == null || y.bytes.length < image.width * image.height) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(y.bytes, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Symbol.QRCODE : Symbol.BARCODE;
            results.symbols.add(new Symbol(type, result.getText()));
        } catch (Exception e) {
            // nothing found
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
