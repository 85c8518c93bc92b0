// Stand-in for the animated GIF drawable (the served one needs a native decoder Robolectric cannot
// load): draws the resource's ordinary drawable and keeps a running flag and a frame index.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private final Drawable frame;
    private boolean running;
    private int currentFrame;

    public GifDrawable(Resources res, int id) throws IOException {
        try {
            // A missing resource surfaces as IOException here, not as the library's
            // NotFoundException.
            frame = res.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            throw new IOException(e);
        }
        if (frame == null) {
            throw new IOException("cannot decode resource " + id);
        }
        running = true;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Only the index is kept; draw paints the same static image, unlike the library, which renders
     * that frame.
     */
    public void seekToFrame(int frameIndex) {
        currentFrame = frameIndex;
        invalidateSelf();
    }


    @Override
    public void draw(Canvas canvas) {
        frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
