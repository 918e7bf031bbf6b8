package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the words of a sticker's text layers into bitmaps and writes them as PNG files.
 */
public class TextRenderer {

    private static final String TAG = TextRenderer.class.getSimpleName();

    /**
     * A style's font is the asset fonts/<style name>.ttf.
     */
    public static Typeface getTypeface(Context context, String styleName) {
        return TypefaceCache.getTypeface(context, "fonts/" + styleName + ".ttf");
    }

    /**
     * Draws the text centred on a bitmapWidth x bitmapHeight bitmap, at the largest size that fits
     * a textWidth x textHeight box (the whole bitmap when the box is not given).
     */
    public static Bitmap renderTextBitmap(Context context, int bitmapWidth, int bitmapHeight, String text,
                                          Typeface typeface, int color, int textWidth, int textHeight) {
        // A textWidth or textHeight of zero or less means no box on that side. A larger box is cut
        // down to the bitmap.
        int boxWidth = textWidth > 0 ? Math.min(textWidth, bitmapWidth) : bitmapWidth;
        int boxHeight = textHeight > 0 ? Math.min(textHeight, bitmapHeight) : bitmapHeight;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts with the text as tall as the box and shrinks it only when it is too wide. For
        // example, a 200x100 box and text measuring 400 wide at size 100 gives size 100 * 200 /
        // 400 = 50.
        paint.setTextSize(boxHeight);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        if (bounds.width() > boxWidth) {
            paint.setTextSize(boxHeight * (float) boxWidth / bounds.width());
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        // Subtracting exactCenterY puts the centre of the glyphs, not the baseline, at the
        // bitmap's middle.
        new Canvas(bitmap).drawText(text, bitmapWidth / 2f, bitmapHeight / 2f - bounds.exactCenterY(), paint);
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String pngPath) {
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            // PNG is lossless, so the quality of 100 is ignored. The stream is closed whether
            // compress succeeds or fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + e);
            return false;
        }
    }
}
