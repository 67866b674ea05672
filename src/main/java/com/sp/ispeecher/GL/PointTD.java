package com.sp.ispeecher.GL;

/**
 * A point in three dimensions.
 */
public class PointTD {
	/**
	 * The fields are public and mutable, so a point is changed in place.
	 */
	public float x;
	public float y;
	public float z;

	public PointTD(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
