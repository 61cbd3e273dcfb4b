package com.beltatro.university.views;

import android.view.View;

/**
 * A point drawn by MapImageView: position in image pixels, icon, optional label and tap action.
 */
public class Marker {

	private final float x;
	private final float y;
	private final int drawableResource;
	private final String label;
	private final View.OnClickListener clickListener;

	public Marker(float x, float y, int drawableResource, String label, View.OnClickListener clickListener) {
		this.x = x;
		this.y = y;
		this.drawableResource = drawableResource;
		this.label = label;
		this.clickListener = clickListener;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/** A bitmap drawable. */
	public int getDrawableResource() {
		return drawableResource;
	}

	/** May be null. */
	public String getLabel() {
		return label;
	}

	/** May be null. */
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
}
