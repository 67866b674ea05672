/*
 * Draws one extra header view over the list in dispatchDraw, at the top or shifted up. On each
 * measure and layout the header is sized with the list's own specs and placed at the top;
 * configureHeaderView then asks the adapter for the state of a position and lets it fill the
 * header, and mHeaderVisible decides whether the next draw includes it. A missing header, a hidden
 * header, or an adapter that does not implement PinnedHeaderAdapter keeps it off.
 */
package com.sp.ispeecher.Static;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the top row's section over its top; the header is pushed
 * up under the next section's first row.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * The adapter of a list with a pinned header.
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private boolean mShowHead = true;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves mAdapter null, and configureHeaderView then hides the header.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	/**
	 * Shows or hides the pinned header.
	 */
	public void ShowHeadView(boolean bShow) {
		mShowHead = bShow;
		// Hiding takes effect at once; showing again waits for the next configureHeaderView to
		// decide visibility.
		if (!bShow)
			mHeaderVisible = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// The header's state is worked out again on each layout, from the first visible row.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Asks the adapter about the row at position, lets it fill the header, and pushes the header
	 * up when the next section starts right below.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || !mShowHead) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out again only when it has moved, which resets one left shifted
			// up by the pushed-up state.
			if (mHeaderView.getTop() != 0)
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			mHeaderVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			// With no child view yet, the header is treated as fully in place.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			int y;
			int alpha;
			// With a 40 px header and the first row ending 30 px down, y is -10 and alpha is 255 ×
			// 30 / 40 = 191; a row ending at or below 40 px leaves the header at the top and
			// opaque.
			if (bottom < mHeaderViewHeight) {
				y = bottom - mHeaderViewHeight;
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y)
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			mHeaderVisible = true;
			break;
		}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that the header covers the top rows.
		if (mHeaderVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
	}
}
