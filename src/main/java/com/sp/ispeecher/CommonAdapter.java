/*
 * Adapts a word list for a ListView with pinned section headers. Rows come from a Stardict
 * dictionary, unless favorites mode or the reader constructor sends them to a WordsReader. getView
 * binds each recycled row and stamps the row position as the id of the row and its children, so
 * every click reaches the single HandleClick callback with a type code, and the callback finds the
 * row through getId. Long presses drive a two-step range selection whose chosen action is written
 * back through the reader and announced with a FAVOR_UPDATE broadcast. A section indexer, when
 * set, feeds both the inline headers and the pinned header.
 */
package com.sp.ispeecher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ispeecher.Static.LetterIndexer;
import com.sp.ispeecher.Static.PinnedHeaderListView;
import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.Stardict;

public class CommonAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	public interface WordClick {
		public void OnClick(View v);
	}

	public interface TransClick {
		public void OnClick(View v);
	}

	public interface FavorClick {
		public void OnClick(View v);
	}

	/**
	 * Stored in the header view's tag; holds the title view and its original text color and
	 * background so faded headers can be restored at full opacity.
	 */
	static final class PinnedHeaderCache {
		public TextView titleView;
		public ColorStateList textColor;
		public Drawable background;
	}

	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox Check;
		TextView Word;
		TextView Phonetic;
		TextView Trans;
		ImageView Favor;
		TextView Header;
	}

	private Activity mContext;
	private WordsReader mReader;
	private LayoutInflater mInflater;
	private SectionIndexer mIndexer;
	/**
	 * Range selection state: mMultiStart is the row of the first long press and mMultiEnd the row
	 * of the latest one; either may be the larger.
	 */
	public boolean mMultiMode = false;
	public int mMultiStart = 0;
	public int mMultiEnd = 0;
	public boolean mStardictMode = false;
	public boolean mFavorMode = false;
	private static final String TAG = "iSpirit";
	public static final String FAVOR_UPDATE = "favor_update"; 
	public Stardict mStardict ;
	/**
	 * When true, the next getView call re-anchors the visible window; Prepare sets it and getView
	 * clears it.
	 */
	public boolean mPrepare = true;
	private int mFirstVisiblePosition = 0;
	private int mLastVisiblePosition = 0;
	private int mVisible = 0;
	private boolean mShowHeader = false;
	private View mPreHighLight;
	/**
	 * Row drawn with the highlight background; it starts at 0, so row 0 is highlighted before any
	 * selection is made.
	 */
	private int mSelItem;
	private boolean mShowTrans = true;

	public CommonAdapter(Activity context, Stardict dict) {
		mContext = context;
		mStardict = dict;
		mStardictMode = true;
		mFavorMode = false;
	}

	public CommonAdapter(Activity context, WordsReader reader) {
		mContext = context;
		mReader = reader;
		mStardictMode = false;
		mFavorMode = false;
	}

	/**
	 * Null arrays leave the current indexer unchanged, while arrays of different lengths remove
	 * it, which turns headers off and makes section lookups return -1.
	 */
	public void SetIndexer(String[] sections, int[] counts) {
		if (sections != null && counts != null) {
			if (sections.length != counts.length)
				mIndexer = null;
			else
				mIndexer = new LetterIndexer(sections, counts);
		}
	}

	public void ShowTrans(boolean bShow){
		mShowTrans = bShow;
	}
	/**
	 * The dictionary is used only when favorites mode is off and a dictionary exists; otherwise
	 * the reader must be set.
	 */
	public int getCount() {
		if (mStardictMode && !mFavorMode && mStardict != null) {
			return mStardict.GetCount();
		} else
			return mReader.GetCount();
	}

	public Object getItem(int position) {
		if (mStardictMode && !mFavorMode) {
			return mStardict.GetWord(position);
		} else {
			// Only the reader path checks bounds and returns null past the end; dictionary mode
			// passes the position straight through.
			int nCount = mReader.GetCount();
			if (nCount <= position)
				return null;
			return mReader.GetWord(position);
		}
	}

	/**
	 * Ids are the position in dictionary mode and the word's stored id in reader mode, with -1 for
	 * an out-of-range position or a missing word.
	 */
	public long getItemId(int position) {
		long id = -1;
		if (mStardictMode && !mFavorMode) {
			id = position;
		} else {
			int nCount = mReader.GetCount();
			if (position < nCount) {
				Word word = mReader.GetWord(position);
				if (word != null)
					id = word.mID;
			}
		}
		return id;
	}

	/**
	 * Freezes the current visible span, last minus first, for GetLastVisiblePosition, and asks the
	 * next getView call to re-anchor the first visible position.
	 */
	public void Prepare() {
		mPrepare = true;
		mVisible = mLastVisiblePosition - mFirstVisiblePosition;
	}

	public int GetFirstVisiblePosition() {
		return mFirstVisiblePosition;
	}

	public int GetLastVisiblePosition() {
		return mFirstVisiblePosition + mVisible;
	}
	
	public void ShowHeader(boolean bShow){
		mShowHeader = bShow;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		// Example: with first at 10 and 8 children, last is 18. After Prepare, a request for row
		// 20 sets first to 12, a request for row 5 sets first to 5, and a request inside 10..18
		// keeps it. If nothing was recorded yet (first equals last), the requested row becomes
		// first.
		if (mPrepare) {
			if (mFirstVisiblePosition == mLastVisiblePosition)
				mFirstVisiblePosition = position;
			else if (position > mLastVisiblePosition) {
				mFirstVisiblePosition = position - parent.getChildCount();
			} else if (position < mFirstVisiblePosition)
			mFirstVisiblePosition = position;
			mPrepare = false;
		}
		mLastVisiblePosition = mFirstVisiblePosition + parent.getChildCount();

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			convertView = mContext.getLayoutInflater().inflate(R.layout.list,
					null);
			holder = new ViewHolder();
			holder.Check = (CheckBox) convertView.findViewById(R.id.check);
			holder.Word = (TextView) convertView.findViewById(R.id.word);
			holder.Phonetic = (TextView) convertView
					.findViewById(R.id.phonetic);
			holder.Trans = (TextView) convertView.findViewById(R.id.trans);
			holder.Favor = (ImageView) convertView.findViewById(R.id.favor);
			holder.Header = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			holder.Check.setFocusable(false);
			holder.Word.setFocusable(false);
			holder.Trans.setFocusable(false);
			holder.Favor.setFocusable(false);
			holder.Header.setFocusable(false);
			convertView.setTag(holder);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mHandleClick is not null-checked, so SetHandleClick must be called before
					// any row or child is clicked.
					mHandleClick.OnClick(VIEW, v);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The row id holds its position (set below), so the menu acts on the pressed
					// row.
					ShowItemMenu(v.getId());
					return true;
				}
			});

			holder.Check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandleClick.OnClick(CHECK, v);
				}
			});

			holder.Word.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandleClick.OnClick(WORD, v);
				}
			});
			
			// Phonetic also reports WORD, so the callback cannot tell a phonetic tap from a word
			// tap.
			holder.Phonetic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandleClick.OnClick(WORD, v);
				}
			});

			holder.Favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandleClick.OnClick(FAVOR, v);
				}
			});
			holder.Trans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandleClick.OnClick(TRANS, v);
				}
			});
		} else {
			// Get the ViewHolder back to get fast access to the children
			// views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Ids are set on every bind, not only on inflation, because a recycled view may now show a
		// different row.
		convertView.setId(position);
		holder.Check.setId(position);
		holder.Word.setId(position);
		holder.Trans.setId(position);
		holder.Favor.setId(position);
		holder.Phonetic.setId(position);
		Word word;
		if (mStardictMode && !mFavorMode) {
			word = mStardict.GetWord(position);
		} else {
			word = mReader.GetWord(position);
		}
		word.mView = convertView;
		holder.Word.setText(word.mWord);
		holder.Phonetic.setText(word.mPhonetic);
		if (mShowTrans)
			holder.Trans.setText(word.mTrans);
		else
			holder.Trans.setText("");
		// Recycled views may carry an old background, so every row that is not selected is reset
		// to transparent; HighLight also clears the view highlighted before.
		if (position == mSelItem)
			HighLight(convertView);
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);
		if (word.mDifficulty == 1)
			holder.Favor.setImageResource(R.drawable.star_big_on);
		else
			holder.Favor.setImageResource(R.drawable.btn_star_big_off);
		
		// The range is ordered with min and max so it works in either direction: start 7 and end 3
		// color rows 3 through 7, over the selection highlight.
		if (mMultiMode){
			int maxPos, minPos;
			maxPos = (mMultiStart > mMultiEnd)? mMultiStart:mMultiEnd;
			minPos = (mMultiStart < mMultiEnd)? mMultiStart:mMultiEnd;
			if (maxPos >= position && minPos <= position)
				convertView.setBackgroundColor(0X880000FF);
		}

		//show the section header on the first item of each section
		if (mIndexer != null && mShowHeader)
		{
			// A row starts a section when its section's first position is the row itself; with
			// sections starting at rows 0 and 3, only rows 0 and 3 show a header.
			int nSel = mIndexer.getSectionForPosition(position);
			int nPos = mIndexer.getPositionForSection(nSel);
			if (nPos == position)
			{
				holder.Header.setVisibility(View.VISIBLE);
				holder.Header.setText((String)mIndexer.getSections()[nSel]);
			}
			else
				holder.Header.setVisibility(View.GONE);
		}
		else
			holder.Header.setVisibility(View.GONE);
		return convertView;
	}

	private void ShowItemMenu(int nIndex) {
		// Does nothing in dictionary-only mode, where no reader was given.
		if (mReader == null)
			return;
		mReader.GetWord(nIndex);
		String []start = {mContext.getString(R.string.multistart)};
		String []ss = {mContext.getString(R.string.selectall), mContext.getString(R.string.reverseall), mContext.getString(R.string.unselectall)};
		// The first long press makes a one-row range at the pressed row; a press while in multi
		// mode only moves the end.
		if (!mMultiMode){
			mMultiStart = nIndex;
			mMultiEnd = nIndex;
		}
		else
			mMultiEnd = nIndex;
		// Outside multi mode the menu has only the start entry; inside it, the entries are select
		// all, reverse all and unselect all in that order, matching which 0, 1 and 2 below.
		new AlertDialog.Builder(mContext).setItems(!mMultiMode ? start
				: ss, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mMultiMode) {
					Word word;
					// Walks from start to end inclusive and sets both the checked flag and the
					// stored difficulty; reverse flips each word's difficulty between 0 and 1.
					for (int i = mMultiStart; i <= mMultiEnd; i++) {
						word = mReader.GetWord(i);
						switch (which) {
						case 0:
							word.mChecked = true;
							mReader.SetDifficulty(i, 1);
							break;
						case 1:
							word.mChecked = !word.mChecked;
							mReader.SetDifficulty(i, word.mDifficulty == 1 ? 0 : 1);
							break;
						case 2:
							word.mChecked = false;
							mReader.SetDifficulty(i, 0);
							break;
						default:
							break;
						}
					}
					// Applying an action ends multi mode, while picking the start entry begins it.
					mMultiMode = false;
				} else {
					mMultiMode = true;
					Toast.makeText(mContext, R.string.multiselectprompt,
							Toast.LENGTH_LONG).show();
				}
				// Sent after both branches, so listeners refresh favorites even when the choice
				// only entered multi mode.
				Intent intent = new Intent(FAVOR_UPDATE); 
                mContext.sendBroadcast(intent); 	
				notifyDataSetChanged();
			}
		}).show();
		// Runs as soon as the dialog shows, before any entry is chosen, so the pressed row is
		// highlighted at once.
		SetHighLight(nIndex);
	}

	// Builds a styled text view for the given section title.
	public void setSectionHeader(String title, View itemView) {
		TextView text2 = null;
		boolean iTextViewExists = false;
		if (!TextUtils.isEmpty(title)) {
			if (!iTextViewExists) {
				text2 = new TextView(mContext);
				text2.setTypeface(text2.getTypeface(), Typeface.BOLD);
				text2.setTextColor(Color.GRAY);
				text2.setTextSize(14);
				text2.setGravity(Gravity.CENTER);
			}
			text2.setText(title);
			text2.setVisibility(View.VISIBLE);
		} else {
			if (iTextViewExists) {
				text2.setVisibility(View.GONE);
			}
		}
	}

	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	public void SetMultiMode(boolean bMode) {
		mMultiMode = bMode;
	}
	
	/**
	 * Only one view carries the highlight: the previous one is cleared before the new one is
	 * colored and remembered.
	 */
	public void HighLight(View v){
		if (v != null){
			if (mPreHighLight != null)
				mPreHighLight.setBackgroundColor(Color.TRANSPARENT);
			v.setBackgroundColor(0X88EEEEEE);
			mPreHighLight = v;
		}
	}

	public Word SetHighLight(int nPos) {
		int nSize;
		if (mStardictMode && !mFavorMode)
			nSize = mStardict.GetCount();
		else
			nSize = mReader.GetCount();
		// A valid position is stored and the list redrawn; an out-of-range one stores nPos - 1
		// without a redraw, so with 50 rows, nPos 50 selects row 49.
		if (nSize > nPos && nPos >= 0){
			mSelItem = nPos;
			notifyDataSetChanged();
		}
		else
			mSelItem = nPos - 1;
		return null;
	}

	public interface HandleClick {
		void OnClick(int nType, View v);
	}

	private HandleClick mHandleClick;

	public void SetHandleClick(HandleClick cb) {
		mHandleClick = cb;
	}

	/**
	 * Type codes passed to HandleClick.OnClick, naming the part of the row that was clicked.
	 */
	public static final int CHECK = 0;
	public static final int WORD = 1;
	public static final int TRANS = 2;
	public static final int FAVOR = 3;
	public static final int VIEW = 4;

	public int getPinnedHeaderState(int position) { 
		// The header is hidden without an indexer, or when there is no dictionary and the reader
		// is missing or empty.
		if (mIndexer == null || ((mReader == null || mReader.GetCount() == 0) && mStardict == null)) {
			return PINNED_HEADER_GONE; 
		} 
		int section = getSectionForPosition(position); 
		int nextSectionPosition = getPositionForSection(section + 1); 
		// The last row before the next section pushes the header up: if the next section begins at
		// row 3, row 2 returns PINNED_HEADER_PUSHED_UP.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) { 
		return PINNED_HEADER_PUSHED_UP;
		} 
		return PINNED_HEADER_VISIBLE;
	} 
 
	public int getPositionForSection(int sectionIndex) { 
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex); 
	} 

	public void configurePinnedHeader(View header, int position, int alpha) { 
		// Lookups and original colors are cached in the header's tag on first use, so later calls
		// only set text and colors.
		PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag(); 
		if (cache == null) { 
			cache = new PinnedHeaderCache();
			cache.titleView = (TextView) header
					.findViewById(R.id.header_text);
			cache.textColor = cache.titleView.getTextColors(); 
			cache.background = header.getBackground();
			header.setTag(cache); 
		} 
		int section = getSectionForPosition(position);
		// With no section, the header keeps the text and colors it already had.
		if (section != -1) {
			String title = (String) mIndexer.getSections()[section];
			cache.titleView.setText(title); 

			if (alpha == 255) { 
				// Opaque: use the default background, and the original text color 
				header.setBackgroundDrawable(cache.background); 
				cache.titleView.setTextColor(cache.textColor); 
			} else { 
				// Faded: use a solid color approximation of the background, and a translucent text color 
				header.setBackgroundColor(Color.rgb(Color.red(Color.GRAY) * alpha / 255, 
						Color.green(Color.GRAY) * alpha / 255, 
						Color.blue(Color.GRAY) * alpha / 255)); 

				int textColor = cache.textColor.getDefaultColor(); 
				cache.titleView.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor))); 
			}
		} 
	}

	/**
	 * Favorites mode sends count, items and rows to the reader even when a dictionary is set.
	 */
	public void SetFavorMode(boolean bEnable) {
		mFavorMode = bEnable;
	} 
}
