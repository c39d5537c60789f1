/*
 * Draws a coloured oval with one centred white letter, sized by the builder.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Letter avatar stand-in (no registry serves the library): a round drawable of one colour showing
 * a letter, built by {@code TextDrawable.builder().beginConfig().width(w).height(h).endConfig()
 * .round().build(letter, colour)}.
 */
public class TextDrawable extends ShapeDrawable {
    private final String letter;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String letter, int color, int width, int height) {
        super(new OvalShape());
        this.letter = letter;
        getPaint().setColor(color);
        setIntrinsicWidth(width);
        setIntrinsicHeight(height);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float size = Math.min(getBounds().width(), getBounds().height());
        textPaint.setTextSize(size / 2);
        canvas.drawText(letter, getBounds().exactCenterX(),
                getBounds().exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * beginConfig() starts the size settings, width(int) and height(int) set them, endConfig()
     * ends them, round() makes it round.
     */
    public static final class Builder {
        private int width = -1;
        private int height = -1;

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * This does nothing, since the shape is an oval even without it, whereas the library draws
         * a rectangle unless round() is chosen.
         */
        public Builder round() {
            return this;
        }

        public TextDrawable build(String letter, int color) {
            return new TextDrawable(letter, color, width, height);
        }
    }
}
