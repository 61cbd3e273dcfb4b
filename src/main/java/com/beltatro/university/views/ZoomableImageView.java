package com.beltatro.university.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private float minScale;
    private final int DOUBLE_TAP_TIME = 250;

    // Radius around a tap point, in screen pixels, reported as the tapped area
    private static final int TOUCH_TOLERANCE_RADIUS = 15;

    // Maximum zoom in ratio
    private static final float MAX_SCALE = 1f;

    private static final int IMAGE_PANNING_BORDER = 60;

    private int bitmapWidth = 0, bitmapHeight = 0;

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(new TouchManager());
    }

    protected void onDoubleTap(Point imagePosition) {}

    protected void onImageTapped(RectF imageArea){}

    /**
     * Clears the bitmap and restores default scale state; savedMatrix is left untouched.
     */
    protected void resetImageData() {
        bitmapWidth = 0;
        bitmapHeight = 0;
        minScale = 1f;
        matrix = new Matrix();
        super.setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        matrix = new Matrix();
        setScaleType(ImageView.ScaleType.MATRIX);

        super.setImageBitmap(bitmap);

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // Calculate the image's minimum scale so it would fit fully on the screen
        float scaleWidth = Math.min(getMeasuredWidth() / (float) bitmapWidth, 1f);
        float scaleHeight = Math.min(getMeasuredHeight() / (float) bitmapHeight, 1f);
        float scale;

        // Check which scale fits best
        if (bitmapWidth < bitmapHeight) {
            minScale = scaleHeight;
            scale = Math.min(scaleWidth, 1);
        } else {
            minScale = scaleWidth;
            scale = Math.min(scaleHeight, 1);
        }
        // Apply the initial scale
        matrix.postScale(scale, scale, 0, 0);

        // Set image to center of view
        final float targetScreenX =  (getMeasuredWidth() - (bitmapWidth * scale)) ;
        final float targetScreenY = (getMeasuredHeight() - (bitmapHeight * scale));
        // Centers the image only when it is smaller than the view; an oversized image stays at the
        // top-left.
        matrix.postTranslate(Math.max(0,targetScreenX/2), Math.max(0,targetScreenY/2));

        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recompute the fit once the view first gets a size, in case the bitmap was set before measuring
        if (oldw == 0 && oldh == 0 && w > 0 && h > 0 && bitmapWidth > 0 && getDrawable() instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) getDrawable()).getBitmap());
        }
    }

    public void scroll(int x, int y) {
            // Moves the image by the offset of (x, y) from the view center, bringing that screen
            // point to the center.
            matrix.postTranslate(getMeasuredWidth() / 2 - x, getMeasuredHeight() / 2 - y);
            setImageMatrix(matrix);
    }

    private class TouchManager implements OnTouchListener {
        // Touch position where the current drag started
        private PointF start = new PointF();
        private PointF mid = new PointF(); // For zooming
        private float oldDist;
        private long lastTouchTime = -1; // time of last touch event

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView image = ((ImageView) v);

            final float values[] = new float[9];

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY()); // Save for later use in case of dragging
                    final long thisTime = System.currentTimeMillis();

                    matrix.getValues(values);

                    // Two downs within DOUBLE_TAP_TIME ms form a double tap; the screen point is
                    // mapped to bitmap pixels by undoing translate then scale.
                    if (thisTime - lastTouchTime < DOUBLE_TAP_TIME) {
                        final float scale = values[0];
                        final float translateX = values[2];
                        final float translateY = values[5];

                        int xInImage = (int) ((event.getX() - translateX) / scale);
                        int yInImage = (int) ((event.getY() - translateY) / scale);
                        ZoomableImageView.this.onDoubleTap(new Point(xInImage, yInImage));
                    }
                    lastTouchTime = thisTime;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Save the current matrix and midpoint so zooming acts from the current state.
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    savedMatrix.set(matrix);
                    // Restart the drag origin at the pointer that stays down so lifting one finger
                    // does not make the image jump; assumes two pointers are still reported in this
                    // event.
                    final int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    start.set(event.getX(remaining), event.getY(remaining)); // Save for later use in case of dragging
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        //Drag
                        matrix.set(savedMatrix);

                        // Calculate the difference between the drag at certain coordinate for the image to move by that same amount
                        float moveX = event.getX() - start.x;
                        float moveY = event.getY() - start.y;

                        // Keep the image within the allowed panning area
                        controlledPanning(moveX, moveY);
                    } else {
                        // Zoom
                        float newDist = spacing(event);
                        // Ignores near-zero spacing, which would collapse the scale ratio.
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float scale = (newDist / oldDist);
                            matrix.getValues(values);

                            float zoomX = values[0] * scale;

                            // Clamp the resulting scale to [minScale, MAX_SCALE] by scaling
                            // relative to the current value, so repeated moves never drift past
                            // either bound.
                            if (zoomX <= minScale) {
                                matrix.postScale(minScale / values[0], minScale / values[0], mid.x, mid.y);
                            } else if (zoomX >= MAX_SCALE) {
                                matrix.postScale(MAX_SCALE / values[0], MAX_SCALE / values[0], mid.x, mid.y);
                            } else {
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }

                            // Re-run the clamp with no movement so a zoom that shrinks or grows
                            // the image snaps it back inside the panning limits.
                            controlledPanning(0, 0);
                        }

                    }
                    image.setImageMatrix(matrix);
                    break;

                case MotionEvent.ACTION_UP:
                    int xDif = (int) Math.abs(event.getX() - start.x);
                    int yDif = (int) Math.abs(event.getY() - start.y);

                    // Treat as a tap if the finger barely moved
                    if (xDif < 8 && yDif < 8) {
                        matrix.getValues(values);

                        final float scale = values[0];
                        final float translateX = values[2];
                        final float translateY = values[5];

                        // Rectangle of TOUCH_TOLERANCE_RADIUS screen pixels around the tap, in
                        // bitmap coordinates; at scale 0.5 it spans 60 bitmap pixels per side.
                        RectF selection = new RectF((event.getX() - translateX - TOUCH_TOLERANCE_RADIUS) / scale,
                                (event.getY() - translateY - TOUCH_TOLERANCE_RADIUS) / scale,
                                (event.getX() - translateX + TOUCH_TOLERANCE_RADIUS) / scale,
                                (event.getY() - translateY + TOUCH_TOLERANCE_RADIUS) / scale);

                        onImageTapped(selection);
                    }
                    break;
            }

            // Consumes every event so the whole gesture sequence keeps arriving here.
            return true;
        }

        // Pan the image under certain limits. These limits also apply after the user zooms out
        private void controlledPanning(float moveX, float moveY) {
            float translateX = moveX;
            float translateY = moveY;

            float mids[] = new float[9];
            matrix.getValues(mids);
            final float workspaceMidX = mids[Matrix.MTRANS_X];
            final float workspaceMidY = mids[Matrix.MTRANS_Y];
            // Gap between the view size and the scaled bitmap size per axis, not the scaled size
            // itself; negative when the image overflows the view. Only the x scale (mids[0]) is
            // used, so this relies on uniform scaling.
            final float scaledHeight = getMeasuredHeight() - mids[0] * bitmapHeight;
            final float scaledWidth = getMeasuredWidth() - mids[0] * bitmapWidth;

            // Clamp the top-left offset: it may not go past the larger of the border and half the
            // gap. When the image is smaller than the view, half the gap pins it centered; when
            // larger, the edge may move in by at most IMAGE_PANNING_BORDER. Example: view 1000,
            // image 1600 scaled, gap -600, so X stays between -660 and 60.
            if ((workspaceMidY + translateY) >= Math.max(IMAGE_PANNING_BORDER, scaledHeight / 2)) {
                translateY = Math.max(IMAGE_PANNING_BORDER, scaledHeight / 2) - workspaceMidY;
            } else if ((workspaceMidY + translateY) <= Math.min(scaledHeight - IMAGE_PANNING_BORDER, scaledHeight / 2)) {
                translateY = Math.min(scaledHeight - IMAGE_PANNING_BORDER, scaledHeight / 2) - workspaceMidY;
            }

            // Same clamp on the horizontal axis, using the width gap.
            if ((workspaceMidX + translateX) >= Math.max(IMAGE_PANNING_BORDER, scaledWidth / 2)) {
                translateX = Math.max(IMAGE_PANNING_BORDER, scaledWidth / 2) - workspaceMidX;
            } else if ((workspaceMidX + translateX) <= Math.min(scaledWidth - IMAGE_PANNING_BORDER, scaledWidth / 2)) {
                translateX = Math.min(scaledWidth - IMAGE_PANNING_BORDER, scaledWidth / 2) - workspaceMidX;
            }

            matrix.postTranslate(translateX, translateY);
        }

        // Determine the space between the first two fingers
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        // Calculate the mid point of the first two fingers
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }
}
