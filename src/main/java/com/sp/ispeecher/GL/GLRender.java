/*
 * Drives one OpenGL ES 1.x scene for either a surface view or a wallpaper. onSurfaceCreated sets
 * fixed GL state and restarts the tween. onSurfaceChanged builds a 45 degree perspective
 * projection, sizes the content to the area visible at mDepth and uploads the foreground and
 * background textures. onDrawFrame clears to white, pushes the eye back, advances the tween and
 * draws the content. Texture sources given through the setters take effect only at the next
 * onSurfaceChanged, while touch, rotation and offset calls just update fields or forward to the
 * content.
 */
package com.sp.ispeecher.GL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.sp.ispeecher.Tools.Tween;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender
		implements GLSurfaceView.Renderer, GLWallpaperService.Renderer {
	// -- screen
	private int mScreenHeight = 1;
	private int mScreenWidth  = 1;
	/**
	 * Extra eye distance added to mDepth when the modelview is translated each frame; Reset
	 * returns it to zero.
	 */
	private float mEyeZDis = 0.0f;
	// point rotate Debug
	public float xRotate   = 0.0f;   
	public float yRotate   = 0.0f;    
	public float zRotate   = 0.0f;
	public float PointX    = 0.0f;
	public float PointY    = 0.0f;
	public float xAngle    = 0.0f;
	public float yAngle    = 0.0f;
	// screen rotate Debug
	private boolean mMultiInit    = false;   // -- Multi touch init
	private float mMultiDisX      = 0.0f;
	private float mMultiDisY      = 0.0f;
	// --
	private float mMultiTouchPosX = 0.0f;
	private float mMultiTouchPosY = 0.0f;
	// --
	private Context mContext;
	private Background mBG = new Background();
	private GLContent mContent;
	private int mBGResID        = 0;
	private String mBGTexPath   = null;
	private int mFGResID        = 0;
	private String mFGTexPath   = null;
	private float mAspect       = 1.0f;
	/**
	 * Distance from the eye to the content plane; with mEyeZDis at zero the scene is translated by
	 * -1, and the visible area is measured at this depth.
	 */
	private float mDepth        = 1.0f;
	//
	private int mRotateStart = 180;
	/**
	 * The tween's span is mRotateStart minus mRotateEnd, 180 with these values, and it is set
	 * again on every onSurfaceCreated.
	 */
	private int mRotateEnd = 0;
	// animate
	private Tween mTween;
	// Light
	float[] LightAmbient  = {0.9f, 0.0f, 0.0f, 1f}; // 环境光
	float[] LightDiffuse  = {1.0f, 0.0f, 0.0f, 1f}; // 漫射光
	float[] LightPosition = {0, 0, 2f ,1f}; // 光源位置

	/**
	 * Width and height, in scene units, of the area the camera sees at one depth; filled by
	 * CalculateRange.
	 */
	private class Range {
		public float mWidth = 0.0f;
		public float mHeight = 0.0f;
	}
	
	public GLRender(Context ctx) {
		mContext = ctx;
		mContent = new GLContent(ctx);
		mTween = new Tween();
		
		// Starts with no texture sources, so the first surface change passes no stream and a null
		// path unless a setter ran before it.
		Init();
	}

	public void SetFavorCount(int nCount) {
		mContent.SetFavorCount(nCount);
	}
	
	private void Init() {
		xRotate    = 0.0f;   
		yRotate    = 0.0f;    
		zRotate    = 0.0f;
		PointX     = 0.0f;
		PointY     = 0.0f;
		xAngle     = 0.0f;
		yAngle     = 0.0f;
		//----
		mBGTexPath = null;
		mBGResID   = 0;
		mFGTexPath = null;
		mFGResID   = 0;
	}
	// -------------------------------------------------------
	// GLSurfaceView.Renderer
	// -------------------------------------------------------
	@Override
	public void onDrawFrame(GL10 gl) {
		// Clear screen and depth buffer.
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);//设置清屏为白色.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Reset modelview matrix.
		//
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Set eye position
		gl.glTranslatef(0f, 0f, -mDepth - mEyeZDis);
		//
		if (!mTween.IsComplete()) {
			// Steps the tween once per drawn frame until it reports completion.
			mTween.Process();
		}
		// 
		mContent.Draw(gl);
		
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		/*
		 * Viewport为OpenGL渲染窗口，其中包括三个参数，
		 * 前两个为开窗的初始位置，后两个为窗口宽度和高度.
		 */
		gl.glViewport(0, 0, width, height);
		mScreenWidth  = width;
		mScreenHeight = height;
		//
		/*
		 * OpenGL的Projection（投影）矩阵，由于OpenGL认为视点总在坐标系原点，为了方便设定可视空间，使用投影矩阵来设定可视空间
		 * glLoadIdentity()将矩阵重置为单位矩阵， 将启动变量初始化并且在在视图[不论是以单位矩阵的形式，还是以坐标原点为中心位于视图中心的形式]
		 */
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 
		mContent.SetWindow(width, height);
		// 
		mAspect = (float) width / (float) height;
		// mAspect must be set before CalculateRange runs below, since the visible width is derived
		// from it.
		GLU.gluPerspective(gl, 45.0f, mAspect, 0.01f, 100.0f);
		// Visible area at the content depth
		Range range = new Range();
		CalculateRange(mDepth, range);
		// Content setup is skipped for a zero-width surface.
		if (width != 0) {
			mContent.OnInit(gl, range.mWidth, range.mHeight);
		}
		// Textures are reloaded on every size change, after the content has been initialised with
		// the new range.
		SetBackground(gl);
		SetForeground(gl);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		/*
		 * C语言中，如果您定义了一组顶点以及颜色集合，OpenGL能够在这些点之间进行补间计算，并且平滑的对这部分进行着色.
		 * OpenGL ES同样可以做到.Flat shading是另一种处理方式: 它关掉了补间计算，而且使用单一颜色进行着色，
		 * 这种颜色就是最后一个定义的、用来绘制形体的颜色. glShadeModel 函数控制这个着色
		 */
		gl.glShadeModel(GL10.GL_SMOOTH); // Enables Smooth Color Shading
		// Disable texture-mapping.
		gl.glDisable(GL10.GL_TEXTURE_2D); 
		// Enable the vertex and color state.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The color array stays enabled by default; GLText.Draw turns it off while drawing and
		// back on afterwards.
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		// disable depth test 
		gl.glDisable( GL10.GL_DEPTH_TEST );
		// Avoid clipping
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		//
		gl.glPointSize(12.0f);
		
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);  
		// Set the blend mode which defines the resulting pixelcolorvalue 
		// when a new pixelcolorvalue is drawn over an existingcolorvalue.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Start tween
		mTween.SetParams(Tween.TWEEN_CIRCULAR, 25, 0 ,(mRotateStart - mRotateEnd));	
	}
	// -------------------------------------------------------
	// GLSurfaceView.Renderer -- END
	// -------------------------------------------------------
	@SuppressLint("NewApi")
	public void onTouchEvent(MotionEvent event) {
		// Events with more than one pointer are not forwarded to the content.
		int n = event.getPointerCount(); 
		// only single-pointer events are passed on
		if (n <= 1) {
			mContent.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// one finger left
			mMultiInit = false;
		}
		
	}
	
	//
	public void rotate(float x, float y, float z) {
		// Each axis is divided by 4 and clamped to [-5, 5]; x = 30 gives 7.5 and is clamped to 5,
		// while x = -8 gives -2.
		final int nRange = 5;
		xRotate = x / 4.0f;
		yRotate = y / 4.0f;
		zRotate = z / 4.0f;
		
		xRotate = xRotate > nRange ? nRange : xRotate;
		xRotate = xRotate < -nRange ? -nRange : xRotate;
		yRotate = yRotate > nRange ? nRange : yRotate;
		yRotate = yRotate < -nRange ? -nRange : yRotate;
		zRotate = zRotate > nRange ? nRange : zRotate;
		zRotate = zRotate < -nRange ? -nRange : zRotate;
	}
	public void Reset() {
		xRotate    = 0.0f;   
		yRotate    = 0.0f;    
		zRotate    = 0.0f;
		mEyeZDis = 0.0f;
		PointX = 0.0f;
		PointY = 0.0f;
		xAngle = 0.0f;
		yAngle = 0.0f;
	}
	/**
	 * Maps an offset of 0 to 45, 0.5 to 0 and 1 to -45 degrees.
	 */
	public void SetXOffset(float xOffset) {
		// from 0.0 ~ 1.0
		yAngle = (0.5f - xOffset) * 90;
	}
	public void release() {
		
	}

	public void SetWindow(int width, int height) {
		mContent.SetWindow(width, height);
	}
	/**
	 * Only stores the id; the texture loads at the next onSurfaceChanged.
	 */
	public void SetBGTexture(int resID) {
		mBGResID = resID;
		
	}
	public void SetBGTexture(String sPath) {
		mBGTexPath = sPath; 
	}
	public void SetFGTexture(int resID) {
		mFGResID = resID;		
	}
	public void SetFGTexture(String sPath) {
		mFGTexPath = sPath; 
	}	
	public void SetForeground(GL10 gl) {
		InputStream is = null;
		// A resource id of 0 means none, so no stream is opened and the content receives null
		// together with whatever path was set.
		if (mFGResID != 0) {
			is = mContext.getResources().openRawResource(mFGResID);
		}
		mContent.SetTexture(gl, is, mFGTexPath);
        // The stream is closed right after SetTexture returns, so it is usable only during that
        // call.
        if (is != null) {
            try {
            	is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }       
	}
	public void SetBackground(GL10 gl) {
		InputStream is = null;
		if (mBGResID != 0) {
			is = mContext.getResources().openRawResource(mBGResID);
		}
		mBG.SetTexture(gl, is, mBGTexPath);
        if (is != null) {
            try {
            	is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	/**
	 * Height is 2·tan(22.5°)·|z|, matching the 45 degree field of view; at z = 1 that is about
	 * 0.828, and with a 0.5 aspect the width is about 0.414.
	 */
	public void CalculateRange(float z, Range range) {
		// half of the 45 degree field of view, in radians
		final double anglePerspective = Math.PI / 8.0;
		// A null range is left alone.
		if (range != null) {
			range.mHeight = (float) Math.tan(anglePerspective)	* 2.0f;
			range.mHeight = Math.abs(z) * range.mHeight;
			range.mWidth = range.mHeight * mAspect;
		}
	}
}
