package com.sp.ispeecher.Static;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager: its children stand side by side, each as wide and high as the layout, and one of them
 * shows at a time.
 */
public class ScrollLayout extends ViewGroup {
	private int mCurScreen = 0;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the layout's size.
		int nWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int nHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(nWidth, nHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nWidth = r - l;
		int nHeight = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i to i + 1 widths, laid out side by side.
			child.layout(i * nWidth, 0, (i + 1) * nWidth, nHeight);
		}
		// Scrolls to the current screen again, since a new width moves every child.
		scrollTo(mCurScreen * nWidth, 0);
	}

	/**
	 * Shows child whichScreen.
	 */
	public void snapToScreen(int whichScreen) {
		// The index is clamped: with 5 children, 7 shows child 4; with none, the index becomes 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		invalidate();
	}
}
