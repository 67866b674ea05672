package com.sp.ispeecher.GL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper's side of the renderer: GLRender serves it as it serves GLSurfaceView.
 */
public class GLWallpaperService {
	/**
	 * The callbacks of a wallpaper renderer, as GLSurfaceView.Renderer has them.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		/**
		 * Width and height are in pixels, as GLSurfaceView.Renderer gets them after each size
		 * change.
		 */
		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}
}
