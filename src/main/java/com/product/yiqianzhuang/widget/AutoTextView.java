/*
 * Provides a TextSwitcher whose text changes animate as a 3D flip about the horizontal centre
 * line. The constructor reads the text size from the auto3d style attributes and stores the
 * context before calling init. init registers the view itself as the factory, so the switcher
 * builds its single-line TextViews, and installs the enter and exit flips. Each Rotate3dAnimation
 * interpolates an X-axis angle and a camera depth frame by frame, then pivots the resulting matrix
 * on the switcher's centre.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.product.yiqianzhuang.R;

/**
 * 3D翻转自动更新TextView内容
 *
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * Text size in pixels: it is read from the attribute as a dimension and applied with
     * COMPLEX_UNIT_PX, so no further scaling happens.
     */
    private float textSize;
    private Rotate3dAnimation inAnimation, outAnimation, reverseInAnimation, reverseOutAnimation;

    /* 创建新试图，这里是一个TextView */
    public View makeView() {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setMaxLines(1);
        return t;
    }

    /**
     * Context that makeView uses to build each TextView.
     */
    private Context context;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        // The 14 applies only when the attribute is absent.
        textSize = a.getDimension(R.styleable.auto3d_textSize, 14);//默认14px
        a.recycle();
        // Both the size and the context must be assigned before init, because setFactory calls
        // makeView at once and the new TextViews need them.
        this.context = context;
        init();

    }

    /**
     * Builds one half of a flip: 500 ms, accelerating, and not held at its end frame, so the view
     * returns to an untransformed state once the half finishes.
     */
    private Rotate3dAnimation createRotateAnimation(float start, float end, boolean visibility, boolean turnAround) {
        Rotate3dAnimation a = new Rotate3dAnimation(this, start, end, visibility, turnAround);
        a.setDuration(500);
        a.setFillAfter(false);
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }

    private void init() {
        // 设置翻转动画
        setFactory(this);

        // The incoming view turns from -90 to 0 degrees while the outgoing one turns from 0 to 90,
        // so the two halves meet edge-on and read as one continuous flip; the reverse pair mirrors
        // the signs and turnAround.
        inAnimation = createRotateAnimation(-90, 0, true, true);
        outAnimation = createRotateAnimation(0, 90, false, true);
        reverseInAnimation = createRotateAnimation(90, 0, true, false);
        reverseOutAnimation = createRotateAnimation(0, -90, false, false);

        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    /**
     * 绕水平中线翻转的动画：visibility 为 true 时是进入的一半（翻回正面），turnAround 决定翻转方向
     */
    private static class Rotate3dAnimation extends Animation {
        private final AutoTextView view;
        private final float fromDegrees, toDegrees;
        private final boolean visibility, turnAround;
        private float centerX, centerY;
        private Camera camera;

        Rotate3dAnimation(AutoTextView view, float fromDegrees, float toDegrees, boolean visibility, boolean turnAround) {
            this.view = view;
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.visibility = visibility;
            this.turnAround = turnAround;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // The pivot is the switcher's own centre, taken from its size at the time the
            // animation is initialized.
            centerX = view.getWidth() / 2f;
            centerY = view.getHeight() / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: for the entering half (-90 to 0) at interpolatedTime 0.5, degrees = -90 +
            // 90 * 0.5 = -45 and depth = centerY * 0.5; turnAround is true, so the camera rotates
            // by -45.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            // save and restore keep this frame's translate and rotate from piling up on the Camera
            // across frames.
            camera.save();
            // 进入的一半从远处翻回，退出的一半翻向远处
            float depth = visibility ? centerY * (1.0f - interpolatedTime) : centerY * interpolatedTime;
            camera.translate(0, 0, depth);
            camera.rotateX(turnAround ? degrees : -degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the centre to the origin before the camera matrix and back after it makes the
            // rotation pivot on the centre rather than the top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
