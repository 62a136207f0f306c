// Stand-in for the Audience Network SDK's internal debug overlay (an ad service, not rebuilt): a
// drawable that, while switched on, prints what AdView told it about the ad over the ad's view.
package com.facebook.ads.internal.view.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import com.facebook.ads.internal.protocol.f;

public class c extends android.graphics.drawable.Drawable {
    private final Paint paint = new Paint();
    private String placementId;
    private String packageName;
    private f format;
    private ViewabilityChecker viewabilityChecker;
    private boolean on;

    public void a(String placementId) {
        this.placementId = placementId;
    }

    public void b(String packageName) {
        this.packageName = packageName;
    }

    public void a(f format) {
        this.format = format;
    }

    public void a(ViewabilityChecker viewabilityChecker) {
        this.viewabilityChecker = viewabilityChecker;
    }

    /** Switches the overlay on or off. */
    public void a(boolean on) {
        this.on = on;
        invalidateSelf();
    }

    public boolean a() {
        return on;
    }

    /** Lets go of the ad when its view is destroyed. */
    public void b() {
        on = false;
        viewabilityChecker = null;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!on) {
            return;
        }
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(getBounds(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        String[] lines = {
                "placement: " + placementId,
                "app: " + packageName,
                "format: " + format,
                "shown: " + (viewabilityChecker != null && viewabilityChecker.isShown())};
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], getBounds().left + 8, getBounds().top + 28 * (i + 1), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
