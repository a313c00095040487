/*
 * Renders text as a QR code bitmap through one process-wide instance. Its fluent setters store
 * content, error correction and margin, and getBitmap encodes whatever they last set. The output
 * size is fixed once from the display of the first Context given to getInstance and is never
 * recalculated. That Context is used only for sizing and is not kept. Because the settings are
 * shared, callers should set all of them before each getBitmap; any they skip keep earlier values.
 */
package com.seldatix.driver.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {


    private static QrCodeGenerator instance;

    /**
     * text to encode.
     */
    private String content;

    /**
     * rendered size.
     */
    private int height;
    private int width;

    private ErrorCorrectionLevel errorCorrection;

    /**
     * rendered margin.
     */
    private int margin;

    private QrCodeGenerator(Context context) {
        // On a 1080x1920 screen this gives height 1920 / 2.4 = 800 and width 1080 / 1.3 = 830
        // after truncation.
        height = (int) (context.getResources().getDisplayMetrics().heightPixels / 2.4);
        width = (int) (context.getResources().getDisplayMetrics().widthPixels/1.3);
        Log.e("Dimension = %s", height+"");
        Log.e("Dimension = %s", width+"");
    }

    private Bitmap renderQrCode() {
        Map<EncodeHintType, Comparable> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        // margin is 0 until setMargin is called.
        hints.put(EncodeHintType.MARGIN, margin);

        try {
            BitMatrix result = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // Row-major buffer: module (x, y) is stored at y * width + x, so (3, 2) lands at 2 *
            // width + 3.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (result.get(x, y)) {
                        pixels[y * width + x] = 0xFFFFFFFF; // white
                    } else pixels[y * width + x] = 0xFF282946;
                }
            }

            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure yields null, so callers must handle a missing bitmap.
            return null;
        }
    }

    public static QrCodeGenerator getInstance(Context context) {
        if (instance == null) instance = new QrCodeGenerator(context);
        return instance;
    }

    public Bitmap getBitmap() {
        return renderQrCode();
    }


    public QrCodeGenerator setContent(String content) {
        this.content = content;
        return this;
    }

    public QrCodeGenerator setErrorCorrection(ErrorCorrectionLevel errorCorrection) {
        this.errorCorrection = errorCorrection;
        return this;
    }

    public QrCodeGenerator setMargin(int margin) {
        this.margin = margin;
        return this;
    }

}
