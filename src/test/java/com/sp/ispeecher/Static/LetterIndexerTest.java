/*
 * Checks how LetterIndexer maps sections, given by their letters and the number of rows each
 * holds, to list positions and back, and that any position or section out of range gives -1.
 */
package com.sp.ispeecher.Static;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LetterIndexerTest {
	/**
	 * Counts of 2, 3 and 1 put A on rows 0–1, B on rows 2–4 and D on row 5, six rows in all.
	 */
	private final LetterIndexer mIndexer = new LetterIndexer(new String[] { "A", "B", "D" },
			new int[] { 2, 3, 1 });

	@Test
	public void sectionsStartAfterTheEarlierSectionsCounts() {
		assertArrayEquals(new Object[] { "A", "B", "D" }, mIndexer.getSections());
		assertEquals(0, mIndexer.getPositionForSection(0));
		assertEquals(2, mIndexer.getPositionForSection(1));
		assertEquals(5, mIndexer.getPositionForSection(2));
		assertEquals(-1, mIndexer.getPositionForSection(3));
	}

	@Test
	public void positionsFallInTheSectionThatHoldsThem() {
		assertEquals(0, mIndexer.getSectionForPosition(0));
		assertEquals(0, mIndexer.getSectionForPosition(1));
		assertEquals(1, mIndexer.getSectionForPosition(2));
		assertEquals(1, mIndexer.getSectionForPosition(4));
		assertEquals(2, mIndexer.getSectionForPosition(5));
		assertEquals(-1, mIndexer.getSectionForPosition(6));
	}

	@Test
	public void noSectionsHoldNoPositions() {
		// With no sections, even position 0 and section 0 give -1.
		LetterIndexer empty = new LetterIndexer(new String[0], new int[0]);
		assertEquals(-1, empty.getPositionForSection(0));
		assertEquals(-1, empty.getSectionForPosition(0));
	}
}
