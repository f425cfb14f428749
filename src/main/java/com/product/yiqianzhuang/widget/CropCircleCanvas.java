package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap under a dark overlay with a circular window around a rectangular choose area.
 * Corner handles resize the area and a drag inside it moves it.
 */
public class CropCircleCanvas extends View {
    private Bitmap bitmap = null;
    private RectF imageBounds = null;
    private RectF chooseArea = null;
    private Paint borderPaint = null;
    private int lastX = 0;
    private int lastY = 0;
    private boolean dragging = false;
    private boolean ready = false;
    /**
     * -1 means no handle. 0 is bottom-left, 1 top-left, 2 bottom-right and 3 top-right, as set by
     * selectHandle and read by dragChooseArea.
     */
    private int dragMode = -1;
    /**
     * When true, the next onDraw puts the choose area back to its default square.
     */
    private boolean needsReset = false;
    /* Corner dragging handles. */
    private RectF topLeftHandle = null;
    private RectF topRightHandle = null;
    private RectF bottomLeftHandle = null;
    private RectF bottomRightHandle = null;
    /* Shaded areas around the choose area. */
    private RectF leftShade = null;
    private RectF rightShade = null;
    private RectF topShade = null;
    private RectF bottomShade = null;
    private Paint maskPaint = null;
    private Path clipPath;

    public CropCircleCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropCircleCanvas(Context context){
        super(context);
        init();
    }

    /**
     * The circle is centred with a radius of half the width, so a bitmap taller than it is wide
     * loses its top and bottom. SRC_IN keeps bitmap pixels only where the circle was drawn; the
     * rest stays transparent.
     */
    private Bitmap circleCrop(Bitmap bm) {
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bm.getWidth()/2, bm.getHeight()/2, bm.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        return output;
    }

    /**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent event) {
        borderPaint.setColor(Color.RED);
        // user just pressed their finger, see what they are interacting with
        if (event.getAction() == MotionEvent.ACTION_DOWN && ready) {
            /*
             * Get the X and Y for where the user first touched the screen. When
			 * they next move, see if they are dragging the choose area.
			 */
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            // A touch more than 10 px inside the area starts a move. Handles are checked only
            // outside that inset.
            if (isInChooseArea((float) lastX, (float) lastY)) {
                dragging = true;
                borderPaint.setColor(Color.GREEN);
                invalidate();
                return true;
            } else {
                if (this.selectHandle((int) event.getX(), (int) event.getY())) {
                    dragging = true;
                    borderPaint.setColor(Color.RED);
					/* Return true to say we are handling the event. */
                    return true;
                }
            }
        }

        // dragChooseArea returns false when no handle is selected, which turns the drag into a
        // move of the whole area.
        if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
			/*
			 * If a corner handle is selected, resize the choose area with it.
			 */
            if (this.dragChooseArea((int) event.getX(), (int) event.getY())) {
				/* Returning true in dragChooseArea. */
                return true;
            }// otherwise move the choose area to follow the finger
            else if (chooseArea.left == imageBounds.left && chooseArea.top == imageBounds.top
                    && chooseArea.right == imageBounds.right && chooseArea.bottom == imageBounds.bottom) {

			} else {
                // Offsets are relative to the previous event, so lastX and lastY are updated after
                // each move.
                this.moveChooseArea((int) event.getX() - lastX, (int) event.getY() - lastY);
                lastX = (int) event.getX();
                lastY = (int) event.getY();
            }
        }


		/* User let go of the screen. */
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing dragMode keeps the next drag from resizing with a handle picked earlier.
            dragMode = -1;
            invalidate();
            dragging = false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * If this is assigned to a cropped ImageView, then only return the cropped
     * image. Also resets the UI so onDraw will put a red mask and choose area
     * around the image
     *
     * @return the current cropped image
     */
    public Bitmap getSubsetBitmap() {
		/* To get the crop bounds convert coords and send it off. */
        float differX = chooseArea.right - chooseArea.left;
        float differY = chooseArea.bottom - chooseArea.top;
        // The radius is half the diagonal, so the circle passes through the area's corners. For a
        // 100 px square at 100: radius 70.71, x = (int)79.29 = 79 and width = (int)220.71 = 220.
        // width and height hold the right and bottom edges, which gives a 141 px crop.
        float radius = (float) Math.sqrt(Math.pow(differX, 2) + Math.pow(differY, 2)) / 2;
        int x = (int) (chooseArea.left + differX / 2 - radius);
        int width = (int) (chooseArea.left + differX / 2 + radius);
        int y = (int) (chooseArea.top + differY / 2 - radius);
        int height = (int) (chooseArea.top + differY / 2 + radius);
        updateShades();

        // Returns null when the square starts at or before 0 on either axis, or ends past the
        // bitmap's right or bottom edge.
        if (x > 0 && y > 0 && width <= bitmap.getWidth() && height <= bitmap.getHeight()) {
            needsReset = true;
            Bitmap bit_tmp = Bitmap.createBitmap(bitmap, x, y, width - x, height - y);
            bit_tmp = circleCrop(bit_tmp);
            return bit_tmp;
        } else
            return null;
    }

    @Override
    public void onDraw(Canvas g) {
        super.onDraw(g);
        if (this.bitmap != null) {
			/* First draw the image, then draw the transparent black over top */
            g.drawBitmap(bitmap, 0, 0, borderPaint);
            g.drawColor(-1879048192);

			/*
			 * If the chooseArea needs to be reset (for new bitmap loaded, or
			 * image cropped) do that here
			 */
            if (this.needsReset) {
                this.resetChooseArea();
                this.needsReset = false;
                borderPaint.setColor(Color.RED);
            } else {
                this.updateShades();
            }

			/* Draw the "cut through" to the bitmap. */
            g.save();
            clipPath.reset();
            g.clipPath(clipPath);
            // This is the same circle as in getSubsetBitmap: centred on the choose area with a
            // radius of half its diagonal.
            clipPath.addCircle(chooseArea.left + (chooseArea.right - chooseArea.left)/2,
                    chooseArea.top + (chooseArea.bottom - chooseArea.top)/2,
                    (float) Math.sqrt(Math.pow(chooseArea.right - chooseArea.left, 2) + Math.pow(chooseArea.bottom - chooseArea.top, 2)) / 2, Path.Direction.CCW);
            // REPLACE drops the earlier clip, so the circle, cut to the bitmap below, limits the
            // redraw.
            g.clipPath(clipPath, Region.Op.REPLACE);
            g.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Drawing the bitmap again inside the clip covers the overlay there, which leaves the
            // circle unshaded.
            g.drawBitmap(bitmap, 0, 0, borderPaint);
            g.drawCircle(chooseArea.left + (chooseArea.right - chooseArea.left)/2, chooseArea.top + (chooseArea.bottom - chooseArea.top)/2, (float) Math.sqrt(Math.pow(chooseArea.right - chooseArea.left, 2) + Math.pow(chooseArea.bottom - chooseArea.top, 2)) / 2, borderPaint);
            // Restoring before the handles are drawn keeps them from being clipped to the circle.
            g.restore();

			/* Now draw the boxes around the shaded area */
            borderPaint.setColor(Color.BLUE);
            g.drawRect(topLeftHandle, borderPaint);
            g.drawRect(bottomLeftHandle, borderPaint);
            g.drawRect(topRightHandle, borderPaint);
            g.drawRect(bottomRightHandle, borderPaint);
        }
    }

    /**
     * Called in the constructor. Sets up the paints, the handles and the
     * choose area.
     */
    public void init() {

        this.clipPath = new Path();
        this.ready = true;
        this.topLeftHandle = new RectF();
        this.bottomLeftHandle = new RectF();
        this.topRightHandle = new RectF();
        this.bottomRightHandle = new RectF();
        imageBounds = new RectF();

        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStyle(Paint.Style.STROKE);

        this.chooseArea = new RectF();
        // The handles start around the empty choose area. needsReset makes the first draw with a
        // bitmap place the real area.
        this.updateHandles();
        this.needsReset = true;

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(127);
        // Keeps drawing on the software renderer so the path clipping in onDraw takes effect.
        this.setLayerType( View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Given the x and y offset (how much to move), move the chooseArea on the
     * screen. Does not allow moving off the image.
     *
     * @param xOffset moving how much
     * @param yOffset moving how much
     */
    public void moveChooseArea(int xOffset, int yOffset) {
		/* Make sure that if the choose area is moved it won't go off canvas */
        if (chooseArea.left + xOffset < imageBounds.left || chooseArea.right + xOffset > imageBounds.right
                || chooseArea.top + yOffset < imageBounds.top || chooseArea.bottom + yOffset > imageBounds.bottom) {
            // If an edge would leave imageBounds, the area is pushed flush against that edge and
            // keeps its size, and an axis still in bounds does not move on that event. For
            // example, left 25, bound 20 and xOffset -10 put left at 20.
            if (chooseArea.left + xOffset < imageBounds.left) {
                chooseArea.set(imageBounds.left, chooseArea.top,
                        imageBounds.left + (chooseArea.right - chooseArea.left), chooseArea.bottom);
            }
            if (chooseArea.right + xOffset > imageBounds.right) {
                chooseArea.set(imageBounds.right - (chooseArea.right - chooseArea.left), chooseArea.top,
                        imageBounds.right, chooseArea.bottom);
            }
            if (chooseArea.top + yOffset < imageBounds.top) {
                chooseArea.set(chooseArea.left, imageBounds.top, chooseArea.right, imageBounds.top
                        + (chooseArea.bottom - chooseArea.top));
            }
            if (chooseArea.bottom + yOffset > imageBounds.bottom) {
                chooseArea.set(chooseArea.left, imageBounds.bottom - (chooseArea.bottom - chooseArea.top),
                        chooseArea.right, imageBounds.bottom);
            }
        } else {
            chooseArea.set(chooseArea.left + xOffset, chooseArea.top + yOffset, chooseArea.right + xOffset,
                    chooseArea.bottom + yOffset);
        }

        updateHandles();
        borderPaint.setColor(Color.GREEN);
        invalidate();
    }

    /**
     * Drag the choose area around
     *
     * @param x
     * @param y
     */
    private boolean dragChooseArea(int x, int y) {
        // Offsets come from the last touch point, which is updated below so each event applies
        // only its own delta.
        switch (dragMode) {
            case 0: {
                moveBottomLeftCorner(x - lastX, y - lastY);
                break;
            }
            case 1: {
                moveTopLeftCorner(x - lastX, y - lastY);
                break;
            }
            case 2: {
                moveBottomRightCorner(x - lastX, y - lastY);
                break;
            }
            case 3: {
                moveTopRightCorner(x - lastX, y - lastY);
                break;
            }
            default:
                // With no handle selected, the caller moves the whole area instead.
                return false;
        }

        lastX = x;
        lastY = y;

        invalidate();
        return true;
    }

	/* Move the various handles to be where the current choose area is */

    private void updateHandles() {
        // Each handle is a 10 px square centred on a corner of the choose area.
        topLeftHandle.set(chooseArea.left - 5.0F, chooseArea.top - 5.0F, chooseArea.left + 5.0F,
                chooseArea.top + 5.0F);
        bottomLeftHandle.set(chooseArea.left - 5.0F, chooseArea.bottom - 5.0F, chooseArea.left + 5.0F,
                chooseArea.bottom + 5.0F);
        topRightHandle.set(chooseArea.right - 5.0F, chooseArea.top - 5.0F, chooseArea.right + 5.0F,
                chooseArea.top + 5.0F);
        bottomRightHandle.set(chooseArea.right - 5.0F, chooseArea.bottom - 5.0F, chooseArea.right + 5.0F,
                chooseArea.bottom + 5.0F);
    }

    private void moveBottomLeftCorner(int xOffset, int yOffset) {
        float newLeft = chooseArea.left + xOffset;
        float newRight = chooseArea.right;
        float newTop = chooseArea.top;
        float newBottom = chooseArea.bottom + yOffset;
        // Keeps at least 30 px between opposite edges. The 30 px checks run after the bounds
        // checks, so they win when both apply.
        if (newLeft > newRight - 30 || newLeft < imageBounds.left || newBottom > imageBounds.bottom
                || newBottom < newTop + 30){
            if (newLeft + xOffset < imageBounds.left){
                newLeft = imageBounds.left;
            }else{
                newLeft = chooseArea.left + xOffset;
            }
            if (newBottom + yOffset > imageBounds.bottom){
                newBottom = imageBounds.bottom;
            }else{
                newBottom = chooseArea.bottom + yOffset;
            }
            if (chooseArea.left + xOffset > chooseArea.right - 30) {
                newLeft = chooseArea.right - 30;
            }
            if (chooseArea.bottom + yOffset < chooseArea.top + 30) {
                newBottom = chooseArea.top + 30;
            }

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        } else {
            chooseArea.set(newLeft, newTop, newRight, newBottom);
        }

        updateHandles();
    }

    private void moveTopLeftCorner(int xOffset, int yOffset) {
        float newLeft = chooseArea.left + xOffset;
        float newRight = chooseArea.right;
        float newTop = chooseArea.top + yOffset;
        float newBottom = chooseArea.bottom;
        if (newLeft > newRight - 30 || newLeft < imageBounds.left || newTop > newBottom - 30
                || newTop < imageBounds.top){
            if (newLeft < imageBounds.left){
                newLeft = imageBounds.left;
            }
            if (newTop < imageBounds.top){
                newTop = imageBounds.top;
            }
            // As in the other corners, the 30 px minimum is applied after the bounds clamp and
            // overrides it.
            if (newLeft > newRight - 30){
                newLeft = newRight - 30;
            }
            if (newTop > newBottom - 30){
                newTop = newBottom - 30;
            }

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        } else {
            chooseArea.set(newLeft, newTop, newRight, newBottom);
        }

        updateHandles();
    }

    private void moveTopRightCorner(int xOffset, int yOffset) {
        float newLeft = chooseArea.left;
        float newRight = chooseArea.right + xOffset;
        float newTop = chooseArea.top + yOffset;
        float newBottom = chooseArea.bottom;
        if (newRight > imageBounds.right || newRight < newLeft + 30 || newTop > newBottom - 30
                || newTop < imageBounds.top){

            if (newRight > imageBounds.right){
                newRight = imageBounds.right;
            }
            if (newTop < imageBounds.top){
                newTop = imageBounds.top;
            }
            if (newRight < newLeft + 30){
                newRight = newLeft + 30;
            }
            if (newTop > newBottom - 30) {
                newTop = newBottom - 30;
            }

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        } else {

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        }
        updateHandles();
    }

    private void moveBottomRightCorner(int xOffset, int yOffset) {
        float newLeft = chooseArea.left;
        float newRight = chooseArea.right + xOffset;
        float newTop = chooseArea.top;
        float newBottom = chooseArea.bottom + yOffset;
        if (newRight > imageBounds.right || newRight < newLeft + 30 || newBottom > imageBounds.bottom
                || newBottom < newTop + 30){

            if (newRight > imageBounds.right){
                newRight = imageBounds.right;
            }
            if (newBottom > imageBounds.bottom){
                newBottom = imageBounds.bottom;
            }
            if (newRight < newLeft + 30){
                newRight = newLeft + 30;
            }
            if (newBottom < newTop + 30) {
                newBottom = newTop + 30;
            }

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        } else {

            chooseArea.set(newLeft, newTop, newRight, newBottom);
        }

        updateHandles();
    }

    /**
     * Check if the user is touching any of the handles that allow dragging the
     * cropping area around
     *
     * @return true when selected a handle, false otherwise
     */
    public boolean selectHandle(int qx, int qy) {
        // Handles are tried in a fixed order. Where touch zones overlap on a small area,
        // bottom-left wins, then top-left, bottom-right and top-right.
        if (isTouchingHandle(qx, qy, bottomLeftHandle)) {
            dragMode = 0;
            return true;
        }
        if (isTouchingHandle(qx, qy, topLeftHandle)) {
            dragMode = 1;
            return true;
        }
        if (isTouchingHandle(qx, qy, bottomRightHandle)) {
            dragMode = 2;
            return true;
        }
        if (isTouchingHandle(qx, qy, topRightHandle)) {
            dragMode = 3;
            return true;
        }
        return false;
    }

    /* Set the choose area to a fixed rectangle */

    public void resetChooseArea() {
        // Needs a bitmap. The bounds sit 20 px inside the bitmap's edges, and the choose area is a
        // fixed 100 px square at (100, 100) whatever the bitmap size.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        this.imageBounds.set(20.0F, 20.0F, w - 20, h - 20);
        this.chooseArea = new RectF(100.0F, 100.0F, 200.0F, 200.0F);
        this.updateHandles();
    }

    public boolean isTouchingHandle(int qx, int qy, RectF rect) {
        // Accepts touches within 20 px of the handle, a 50 px square around each 10 px handle.
        if (qx < rect.left - 20.0F || qx > rect.right + 20.0F || qy <= rect.top - 20.0F || qy >= rect.bottom + 20.0F)
            return false;
        return true;
    }

    /* See if we're in it - to allow dragging of the selection box */

    public boolean isInChooseArea(float qx, float qy) {
        float left = getChooseArea().left;
        float top = getChooseArea().top;
        float right = getChooseArea().right;
        float bottom = getChooseArea().bottom;
        if (qx > left + 10 && qx < right - 10 && qy > top + 10 && qy < bottom - 10) {
            return true;
        } else {
            return false;
        }
    }

    public void setBitmap(Bitmap bit) {
        // Drawing and cropping work on this mutable ARGB_8888 copy.
        bitmap = bit.copy(Bitmap.Config.ARGB_8888, true);
        // The shade rectangles exist only after this call, so updateShades and getSubsetBitmap
        // need a bitmap set first.
        bottomShade = new RectF();
        leftShade = new RectF();
        rightShade = new RectF();
        topShade = new RectF();
    }

    /**
     * Another internal function. On a change this will get rid of the unshaded
     * space and figure out. Looks very dumb, but extensibility oriented and not
     * that complex.
     */
    public void updateShades() {
        // The left and right shades span the full bounds height. The top and bottom shades span
        // only the area's width, so the four never overlap.
        leftShade.set(imageBounds.left, imageBounds.top, chooseArea.left, imageBounds.bottom);
        rightShade.set(chooseArea.right, imageBounds.top, imageBounds.right, imageBounds.bottom);
        topShade.set(chooseArea.left, imageBounds.top, chooseArea.right, chooseArea.top);
        bottomShade.set(chooseArea.left, chooseArea.bottom, chooseArea.right, imageBounds.bottom);
    }

    /**
     * @return the chooseArea
     */
    public RectF getChooseArea() {
        return chooseArea;
    }


}
