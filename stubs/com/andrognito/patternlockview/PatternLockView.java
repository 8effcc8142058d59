// Stand-in for the PatternLockView library's view (com.andrognito.patternlockview, not served by
// any registry): a 3x3 grid of dots; a touch path through them is the pattern, reported to the
// listeners while drawing and when the finger is lifted. Colours and sizes come through ResourceUtils.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.gmail.gmaniliapp.R;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    public static final int DOT_COUNT = 3;

    /** The view modes that setViewMode takes. */
    public interface PatternViewMode {
        int CORRECT = 0;
        /**
         * The library also defines AUTO_DRAW as 1; this stub has no such mode.
         */
        int WRONG = 2;
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Apart from this width, the stub reads no XML attributes: dot size and colours come from
        // fixed app resources in onDraw, where the library takes them from its own view
        // attributes.
        pathPaint.setStrokeWidth(ResourceUtils.getDimensionInPx(context, R.dimen.pattern_path_width));
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener listener : listeners) listener.onCleared();
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public int getViewMode() {
        return viewMode;
    }

    private float centerX(int column) {
        return getWidth() * (column + 0.5f) / DOT_COUNT;
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / DOT_COUNT;
    }

    // the dot whose cell's inner part holds the point, or null
    private Dot dotAt(float x, float y) {
        int column = (int) (x * DOT_COUNT / getWidth());
        int row = (int) (y * DOT_COUNT / getHeight());
        if (row < 0 || column < 0 || row >= DOT_COUNT || column >= DOT_COUNT) return null;
        float radius = Math.min(getWidth(), getHeight()) / (DOT_COUNT * 3f);
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) return null;
        return new Dot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener listener : listeners) listener.onStarted();
                // falls through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                // Only the dot under the finger is added. The library also adds a dot that the
                // path skips over between two chosen ones.
                Dot dot = dotAt(event.getX(), event.getY());
                if (dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) listener.onProgress(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) listener.onComplete(new ArrayList<>(pattern));
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = ResourceUtils.getColor(getContext(), viewMode == PatternViewMode.WRONG ? R.color.wrong_password : R.color.primary_color);
        float radius = ResourceUtils.getDimensionInPx(getContext(), R.dimen.pattern_dot_size) / 2;
        pathPaint.setColor(color);
        Path path = new Path();
        for (int i = 0; i < pattern.size(); i++) {
            Dot dot = pattern.get(i);
            if (i == 0) path.moveTo(centerX(dot.column), centerY(dot.row));
            else path.lineTo(centerX(dot.column), centerY(dot.row));
        }
        canvas.drawPath(path, pathPaint);
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = pattern.contains(new Dot(row, column));
                dotPaint.setColor(selected ? color : ResourceUtils.getColor(getContext(), R.color.progress_neutral_));
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius * 2 : radius, dotPaint);
            }
        }
    }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * DOT_COUNT + column;
        }
    }
}
