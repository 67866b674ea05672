/*
 * Maps list positions to sections and back from per-section row counts; the constructor turns the
 * counts into start positions with a running sum.
 */
package com.sp.ispeecher.Static;

import android.widget.SectionIndexer;

/**
 * Sections of a sorted list: each title with the count of rows that it holds, in list order.
 */
public class LetterIndexer implements SectionIndexer {
	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public LetterIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int nPos = 0;
		// Counts {3, 0, 2} give starts {0, 3, 3} and a total of 5.
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = nPos;
			nPos += counts[i];
		}
		mCount = nPos;
	}

	public Object[] getSections() {
		return mSections;
	}

	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length)
			return -1;
		return mPositions[section];
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount)
			return -1;
		int nSection = mSections.length - 1;
		// Scans back from the last section, so an empty section is passed over: with starts {0, 3,
		// 3}, position 3 gives section 2.
		while (nSection > 0 && mPositions[nSection] > position)
			nSection--;
		return nSection;
	}
}
