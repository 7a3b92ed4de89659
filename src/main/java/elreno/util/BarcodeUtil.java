package elreno.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.melrera.elreno.fan360.account.LoyaltyCardDisplay;
import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeType;

public final class BarcodeUtil {
    private static final String TAG = "BarcodeUtil";

    private BarcodeUtil() {}

    /**
     * Draws the card's barcode black on white at the given width: the barcode value (the card
     * number when there is none) in the card's barcode format (Code 128 when it has none). Linear
     * codes are half as tall as wide, 2D codes square. Returns null when there is nothing to
     * encode or the value does not fit the format.
     */
    public static Bitmap generateBitmapFromBarcode(LoyaltyCardDisplay cardDisplay, int width) {
        if (cardDisplay == null || width <= 0) {
            return null;
        }
        final String value = !TextUtils.isEmpty(cardDisplay.barcodeValue)
                ? cardDisplay.barcodeValue : cardDisplay.cardNumber;
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        final BarcodeFormat format = toZxingFormat(cardDisplay.barcodeType);
        final boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC;
        final int height = square ? width : Math.max(1, width / 2);

        final BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(value, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "Barcode value cannot be encoded as " + format, e);
            return null;
        }

        final int matrixWidth = matrix.getWidth();
        final int matrixHeight = matrix.getHeight();
        final int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            final int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * BarcodeType carries the scanner's (Play services vision) format constant; this maps it to
     * the matching writer format.
     */
    private static BarcodeFormat toZxingFormat(BarcodeType barcodeType) {
        if (barcodeType == null) {
            return BarcodeFormat.CODE_128;
        }
        switch (barcodeType.getBarcodeType()) {
            case Barcode.CODE_39:
                return BarcodeFormat.CODE_39;
            case Barcode.CODE_93:
                return BarcodeFormat.CODE_93;
            case Barcode.CODABAR:
                return BarcodeFormat.CODABAR;
            case Barcode.DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case Barcode.EAN_13:
                return BarcodeFormat.EAN_13;
            case Barcode.EAN_8:
                return BarcodeFormat.EAN_8;
            case Barcode.ITF:
                return BarcodeFormat.ITF;
            case Barcode.QR_CODE:
                return BarcodeFormat.QR_CODE;
            case Barcode.UPC_A:
                return BarcodeFormat.UPC_A;
            case Barcode.UPC_E:
                return BarcodeFormat.UPC_E;
            case Barcode.PDF417:
                return BarcodeFormat.PDF_417;
            case Barcode.AZTEC:
                return BarcodeFormat.AZTEC;
            case Barcode.CODE_128:
            default:
                return BarcodeFormat.CODE_128;
        }
    }
}
