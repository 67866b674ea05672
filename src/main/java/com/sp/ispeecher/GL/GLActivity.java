/*
 * Shows the glview layout, attaches a GLRender to its GLSurfaceView and hands it the "FAVOR" count
 * from the launching intent. Pause and resume go to the view, every touch goes to the renderer,
 * and the renderer is released on destroy.
 */
package com.sp.ispeecher.GL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import com.sp.ispeecher.R;

public class GLActivity extends Activity {
	private GLSurfaceView mGLSurfaceView;
	private Context mContext;
	private GLRender mRender;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.glview);
        Intent i = getIntent();

        mRender = new GLRender(this);
        mGLSurfaceView = (GLSurfaceView)findViewById(R.id.GLView);
        mGLSurfaceView.setRenderer(mRender);
        if(i!=null){
        	// Runs after setRenderer has attached the renderer; a missing extra gives 0.
        	mRender.SetFavorCount(i.getIntExtra("FAVOR",0));
        }
	}
	@Override
	protected void onPause(){
		super.onPause();
		mGLSurfaceView.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		mGLSurfaceView.onResume();
	}
	@Override
	protected void onDestroy(){
		// The renderer is released before the base class finishes destroying the activity.
		mRender.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		// The renderer always sees the event, but the returned value comes from the base class,
		// not from the renderer.
		mRender.onTouchEvent(e);
		return super.onTouchEvent(e);
	}
}
