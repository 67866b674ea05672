/*
 * Builds a focusable popup half the screen wide that lists icon and label rows, and hands the
 * tapped row's index to the HandleSelected callback; show places the popup at the bottom right of
 * the anchor's window, raised by the popmenu_yoff dimension.
 */
package com.sp.ispeecher.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.sp.ispeecher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main menu: a popup list above the control bar, its items in the order of
 * ISpeecherActivity's OPTION_ constants.
 */
public class PopMenu {
	public interface HandleSelected {
		public void OnItemSelected(int nPos);
	}

	/**
	 * ICONS and LABELS are parallel: row i takes its icon and its label from index i, and i is
	 * what the callback receives. An item is therefore added or moved in both arrays at once, and
	 * since the loop runs over ICONS, LABELS must be at least as long.
	 */
	private static final int[] ICONS = { R.drawable.ic_menu_search, R.drawable.introduce,
			R.drawable.feedback, R.drawable.statics, R.drawable.ic_list_download,
			R.drawable.youdao, R.drawable.sort, R.drawable.trans, R.drawable.get_tts,
			R.drawable.set_tts, R.drawable.settings };
	private static final int[] LABELS = { R.string.search, R.string.introduce,
			R.string.mailtome, R.string.statistics, R.string.dictionary,
			R.string.importyoudao, R.string.sort, R.string.showtrans, R.string.get_tts,
			R.string.set_tts, R.string.settings };

	private PopupWindow mPopup;
	private Context mContext;

	public PopMenu(Context context, final HandleSelected cb) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView list = (ListView) view.findViewById(R.id.popup_view_cont);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("text", context.getString(LABELS[i]));
			items.add(item);
		}
		// SimpleAdapter binds each map's values to the two views by key order: the icon to the
		// image and the text to the label.
		list.setAdapter(new SimpleAdapter(context, items, R.layout.menu_item,
				new String[] { "icon", "text" }, new int[] { R.id.imgbtn_img, R.id.imgbtn_text }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				cb.OnItemSelected(position);
			}
		});
		// The last argument makes the popup focusable, so it takes key events such as back.
		mPopup = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popmenu_bg));
		mPopup.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void show(View anchor) {
		int nOffset = mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);
		// With BOTTOM gravity the y offset lifts the popup above the bottom edge.
		mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, nOffset);
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
