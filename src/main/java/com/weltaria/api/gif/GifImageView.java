package com.weltaria.api.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays an animated GIF ad, scaled to the view.
 */
public class GifImageView extends View {

    private Movie movie;
    private long start;
    private boolean playing;

    public GifImageView(Context context) {
        super(context);
        // Movie can only draw on a software layer, because hardware-accelerated canvases do not
        // render it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(byte[] gif) {
        // gif must not be null. A failed decode leaves movie null, and onDraw then draws nothing.
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        requestLayout();
    }

    public void play() {
        playing = true;
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        // A GIF without a duration loops at 1000, so the modulo below never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(playing ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        canvas.save();
        // Stretches without keeping the aspect: a 100x50 movie in a 300x300 view is scaled 3
        // across and 6 down.
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Keeps redrawing every frame while playing. A stopped view shows frame 0.
        if (playing) postInvalidateOnAnimation();
    }
}
