/*
 * Stand-in for the StateProgressBar view library (com.kofigyan.stateprogressbar), which no Maven
 * registry serves. Only what the app calls: numbered states in a row up to the current one, each
 * with its description below, and the colours of the complete / incomplete states.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] descriptions = new String[0];
    private StateNumber currentState = StateNumber.ONE;
    private int backgroundColor = Color.LTGRAY;
    private int foregroundColor = Color.DKGRAY;
    private int stateNumberBackgroundColor = Color.BLACK;
    private int stateNumberForegroundColor = Color.WHITE;
    private int currentStateDescriptionColor = Color.DKGRAY;
    private int stateDescriptionColor = Color.LTGRAY;

    public StateProgressBar(Context context, AttributeSet attrs) {
        // The XML attributes reach only View here; the library reads its colours, state count and
        // descriptions from its own attributes.
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions;
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentState = state;
        invalidate();
    }

    /** Colour of the states after the current one. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    /** Colour of the states up to the current one. */
    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setStateNumberBackgroundColor(int color) {
        stateNumberBackgroundColor = color;
        invalidate();
    }

    public void setStateNumberForegroundColor(int color) {
        stateNumberForegroundColor = color;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int color) {
        currentStateDescriptionColor = color;
        invalidate();
    }

    public void setStateDescriptionColor(int color) {
        stateDescriptionColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (64 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub always draws at least five states, or one per description when there are more.
        // The library draws as many as its max state number, which has no setter here.
        int count = Math.max(descriptions.length, StateNumber.values().length);
        float density = getResources().getDisplayMetrics().density;
        float radius = 12 * density;
        float step = getWidth() / (float) count;
        float cy = radius + 4 * density;
        paint.setTextSize(12 * density);
        paint.setStrokeWidth(4 * density);
        // the connecting lines first, so that the circles and their numbers lie over them
        for (int i = 1; i < count; i++) {
            float cx = step * i + step / 2;
            paint.setColor(i < currentState.getValue() ? foregroundColor : backgroundColor);
            canvas.drawLine(cx - step, cy, cx, cy, paint);
        }
        for (int i = 0; i < count; i++) {
            boolean complete = i < currentState.getValue();
            float cx = step * i + step / 2;
            paint.setColor(complete ? foregroundColor : backgroundColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(complete ? stateNumberForegroundColor : stateNumberBackgroundColor);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            if (i < descriptions.length) {
                paint.setColor(i == currentState.getValue() - 1 ? currentStateDescriptionColor : stateDescriptionColor);
                canvas.drawText(descriptions[i], cx, cy + radius + 16 * density, paint);
            }
        }
    }
}
