package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Letter avatar stand-in (no registry serves the library): a round drawable of one colour showing
 * a letter, built by {@code a_2.a().b().a(width).b(height).a().c().a(letter, colour)}.
 */
public class a_2 extends ShapeDrawable {
    private final String letter;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2(String letter, int color, int width, int height) {
        super(new OvalShape());
        this.letter = letter;
        getPaint().setColor(color);
        setIntrinsicWidth(width);
        setIntrinsicHeight(height);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder a() {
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

    /** b() starts the size settings, a(int) and b(int) set width and height, a() ends them, c() makes it round. */
    public static final class Builder {
        private int width = -1;
        private int height = -1;

        public Builder b() {
            return this;
        }

        public Builder a(int width) {
            this.width = width;
            return this;
        }

        public Builder b(int height) {
            this.height = height;
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder c() {
            return this;
        }

        public a_2 a(String letter, int color) {
            return new a_2(letter, color, width, height);
        }
    }
}
