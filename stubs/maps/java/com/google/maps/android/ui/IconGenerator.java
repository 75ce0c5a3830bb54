// Stand-in: a small working replacement of android-maps-utils' IconGenerator for running this app
// on a JVM: draws the text, centred in white, on the background into a square bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class IconGenerator {

    private final Context mContext;
    private Drawable mBackground;

    public IconGenerator(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Bitmap makeIcon(CharSequence text) {
        float density = mContext.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int size = (int) (Math.max(paint.measureText(text.toString()), paint.getTextSize()) + 24 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackground != null) {
            mBackground.setBounds(0, 0, size, size);
            mBackground.draw(canvas);
        }
        canvas.drawText(text.toString(), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
