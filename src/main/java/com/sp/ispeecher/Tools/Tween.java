/*
 * Gives circular ease-out values: each Process call returns distance*sqrt(1-(t/d-1)^2) for the
 * current step, then advances the step. E.g. duration 10 and distance 100 gives 0 at t=0, about
 * 86.6 at t=5 and 100 at t=10. SetParams restarts the tween.
 */
package com.sp.ispeecher.Tools;

public class Tween {
	public static final int TWEEN_CIRCULAR = 0;
	private int mTweenType = TWEEN_CIRCULAR;
	private int mCurTime 	= 0;
	private int mDistance 	= 0;
	private int mDuration 	= 0;
	
	private boolean mComplete = false;
	
	public Tween()
	{
		mComplete = false;
	}
	
	public boolean IsComplete()
	{
		return mComplete;
	}
	
	public void SetParams(int nTweenType,int nDuration,int nCurTime,int nDistance)
	{
		mComplete = false;
		mTweenType = nTweenType;
		mDuration = nDuration;
		mCurTime = nCurTime;
		mDistance = nDistance;
	}
	
	public double Process()
	{
		float fDuration = mDuration;
		float fTime = mCurTime;
		float fDistance = mDistance;
		
		// Tested on the step before the increment, so the call returning the value for t =
		// duration is the one that flags completion.
		if(mCurTime >= mDuration)
			mComplete = true;
		
		mCurTime ++;
		
		switch(mTweenType)
		{
		
		case TWEEN_CIRCULAR:
			// A zero duration gives a NaN result, and once t exceeds twice the duration the root's
			// argument goes negative, giving NaN too.
			fTime = fTime / fDuration - 1;
			return fDistance * Math.sqrt(1-fTime * fTime);
		}
		
		// Any tween type other than circular yields 0.
		return 0;
	}
}
