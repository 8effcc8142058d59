// Stand-in for the MaterialIntroView library's overlay view (not served by any registry): it
// covers the activity with the mask colour, leaves a hole (rectangle or circle) over the target
// view with a dot at its centre and shows the info text beside it. A view id is shown once; a tap
// on the target (or anywhere, with dismissOnTouch) dismisses it.
package materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import materialintro.shape.ShapeType;
import materialintro.MaterialIntroConfiguration;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro_preferences";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Rect target = new Rect();
    private final TextView infoView;
    private MaterialIntroConfiguration config;
    private boolean performClick;

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        infoView = new TextView(context);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void withConfig(MaterialIntroConfiguration configuration) {
        config = configuration;
        performClick = configuration.isPerformClick();
        infoView.setVisibility(configuration.isInfoEnabled() ? VISIBLE : GONE);
        infoView.setText(configuration.getInfoText());
        infoView.setTypeface(configuration.getInfoTextTypeface());
        infoView.setTextColor(configuration.getInfoTextColor() != null ? configuration.getInfoTextColor() : Color.WHITE);
        if (configuration.isHelpIconEnabled() && configuration.getHelpIconColor() != null) {
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setColor(configuration.getHelpIconColor());
            icon.setSize(32, 32);
            infoView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            infoView.setCompoundDrawablePadding(configuration.getPadding());
        }
    }

    public void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }

    /**
     * Adds the overlay to the activity's window after the configured delay; a view id already
     * shown is not shown again when the configuration says so.
     */
    public void show(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (config.getShowOnlyOnce() && preferences.getBoolean(config.getViewId(), false)) return;
        preferences.edit().putBoolean(config.getViewId(), true).apply();

        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        postDelayed(() -> {
            setVisibility(VISIBLE);
            if (config.isFadeInAnimationEnabled()) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(config.getFadeAnimationDurationMillis());
            }
        }, config.getDelayMillis());
    }

    public void dismiss() {
        if (config.isFadeOutAnimationEnabled() && getVisibility() == VISIBLE) {
            animate().alpha(0f).setDuration(config.getFadeAnimationDurationMillis())
                    .withEndAction(this::removeMaterialView);
        } else {
            removeMaterialView();
        }
    }

    public void removeMaterialView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void updateTarget() {
        View view = config.getTargetView();
        int[] overlay = new int[2];
        int[] location = new int[2];
        getLocationInWindow(overlay);
        view.getLocationInWindow(location);
        int left = location[0] - overlay[0] - config.getPadding();
        int top = location[1] - overlay[1] - config.getPadding();
        target.set(left, top, left + view.getWidth() + 2 * config.getPadding(),
                top + view.getHeight() + 2 * config.getPadding());
    }

    /**
     * The info text goes below the target, or above it when it does not fit below.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTarget();
        int height = infoView.getMeasuredHeight();
        int infoTop = target.bottom + height <= getHeight() ? target.bottom : target.top - height;
        infoView.layout(config.getPadding(), infoTop, config.getPadding() + infoView.getMeasuredWidth(),
                infoTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateTarget();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (config.getShapeType() == ShapeType.CIRCLE) {
            path.addCircle(target.exactCenterX(), target.exactCenterY(),
                    Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
        } else {
            path.addRect(new RectF(target), Path.Direction.CW);
        }
        paint.setColor(config.getMaskColor());
        canvas.drawPath(path, paint);

        if (config.isDotViewEnabled() && config.getDotIconColor() != null) {
            paint.setColor(config.getDotIconColor());
            // The dot is drawn as a still circle whose radius is the padding; the library's dot
            // view can pulse when its dot animation is enabled, which this stub never does.
            canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), config.getPadding(), paint);
        }
    }

    /**
     * Takes every touch while shown, so the screen below waits for the guide to be dismissed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onTarget = target.contains((int) event.getX(), (int) event.getY());
            if (onTarget || config.getDismissOnTouch()) {
                if (onTarget && performClick) config.getTargetView().performClick();
                dismiss();
            }
        }
        return true;
    }
}
