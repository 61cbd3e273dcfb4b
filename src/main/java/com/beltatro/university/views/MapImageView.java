package com.beltatro.university.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.beltatro.university.R;

import java.util.ArrayList;
import java.util.List;

// Draws markers and a location indicator over a zoomable image
public class MapImageView extends ZoomableImageView {
    // Marker list
    protected List<Marker> markers;

    /**
     * Text size and indicator radius are in pixels and do not change with zoom.
     */
    private int markerTextSize = 22;
    private Point locationIndicator;
    private int locationIndicatorSize = 50;

    public MapImageView(Context context) {
        super(context);

        init();
    }

    public MapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MapImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Starts with an empty marker list so onDraw and taps never see null.
        clear();
    }

    public void clear() {
        this.markers = new ArrayList<Marker>();

        resetImageData();
        this.setScaleType(ScaleType.CENTER_INSIDE);
        invalidate();
    }

    public void setMarkers(List<Marker> markers) {
        // The list is used as given; setting null makes onDraw and taps fail.
        this.markers = markers;

        invalidate();
    }

    /**
     * Does not redraw; the point shows on the next invalidate.
     */
    public void setLocationIndicator(int x, int y) {
        locationIndicator = new Point(x, y);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float[] m = new float[9];
        this.getImageMatrix().getValues(m);
        // Assumes uniform scale, so only the x scale is read and applied to both axes.
        float scale = m[Matrix.MSCALE_X];
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(markerTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.getResources().getColor(R.color.attention));

        Rect textSize = new Rect();

        for (Marker marker : markers) {
            //Marker icon
            BitmapDrawable draw = ((BitmapDrawable) getContext().getResources().getDrawable(marker.getDrawableResource()));
            Bitmap mark = draw.getBitmap();

            // Half sizes, used to center the icon on the marker point.
            int markerWidth = mark.getWidth() / 2;
            int markerHeight = mark.getHeight() / 2;

            // Marker coordinates are in image pixels and mapped to view pixels with the current
            // zoom and pan.
            float markX = (float) marker.getX() * scale + transX;
            float markY = (float) marker.getY() * scale + transY;

            //Draw the marker
            canvas.drawBitmap(mark, markX - markerWidth, markY - markerHeight, textPaint);

            //Label that is to be planted over the marker icon
            String label = marker.getLabel();
            if(label != null && !label.equals("")) {
                // Figure out the size of the text
                textPaint.getTextBounds(label, 0, label.length(), textSize);

                // Draw the text label
                canvas.drawText(label, markX, markY - textSize.exactCenterY(), textPaint);
            }
        }
        if(locationIndicator != null) {
            textPaint.setColor(this.getResources().getColor(R.color.point));
            canvas.drawCircle(
                (float) locationIndicator.x * scale + transX,
                (float) locationIndicator.y * scale + transY,
                locationIndicatorSize,
                textPaint
            );
        }
    }

    /**
     * This function loops through all the markers, checking whether each one lies
     * within the tapped area. For every marker inside it, the marker's click listener
     * is called, if it has one.
     *
     * @param bounds a rectangle defining the tapped area
     */
    @Override
    protected void onImageTapped(RectF bounds) {
        for (Marker marker : markers) {
            // Bounds are in image coordinates, matching the stored marker positions.
            if (bounds.contains(marker.getX(), marker.getY())) {
                OnClickListener click = marker.getClickListener();
                if (click != null) {
                    click.onClick(this);
                }
            }
        }
    }
}
