/*
 * A span that draws and measures text in a given Typeface, faking bold or italic when the typeface
 * itself lacks them.
 */
package com.zensatia.rewardevent.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface type) {
        // The family name is not used, since both state updates set the typeface directly.
        super("");
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = (old == null) ? Typeface.NORMAL : old.getStyle();
        // These are the style bits the text asks for but tf lacks; e.g. BOLD_ITALIC text over a
        // NORMAL tf fakes both bold and skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
