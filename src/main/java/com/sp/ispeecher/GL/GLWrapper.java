package com.sp.ispeecher.GL;

import javax.microedition.khronos.opengles.GL;

/*
 * Wraps a GL instance, e.g. to intercept or forward GL calls.
 */
interface GLWrapper {
	/**
	 * Returns the GL instance to use in place of gl.
	 */
	public GL wrap(GL gl);
}
