package com.welvatix.fontUtils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.TypefaceCache;

/**
 * NATIVE graphics mode renders real pixels. Without it the bitmap would hold no glyphs and the
 * count below would stay 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutlineTextViewTest {

	@Test
	public void textMadeInCodeIsDrawnInItsFontAndFillColour() {
		Context context = RuntimeEnvironment.getApplication();
		ToonishTextView view = new ToonishTextView(context);
		view.setText("Hello");
		view.setTextSize(40);
		// The font must be the cached instance itself, not an equal copy.
		assertSame(TypefaceCache.getTypeface(context, "fonts/toonish.ttf"), view.getTypeface());
		assertNotSame(Typeface.DEFAULT, view.getTypeface());

		int fill = view.getCurrentTextColor();
		// UNSPECIFIED lets the view size itself to its text. A zero width or height would make
		// createBitmap throw.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		int filled = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == fill) {
					filled++;
				}
			}
		}
		// Only pixels exactly in the fill colour count. More than 20 allows for anti-aliased edges
		// and still fails when no glyph interior is drawn in that colour.
		assertTrue("fill 0x" + Integer.toHexString(fill) + " pixels: " + filled, filled > 20);
	}
}
