/*
 * Adapts a list of WebTask downloads to rows that each show a status text and one action button.
 * The button label comes from GetButtonStringID, and the click callback receives the button id,
 * which getView sets to the row position, so the caller can map the click with GetButtonState. An
 * empty task list still produces one row, with a placeholder message and no button. While
 * LockButtons is set, every idle row's button is disabled and running rows stay clickable.
 */
package com.sp.ispeecher.Tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sp.ispeecher.R;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	// button id definition for webtask
	public static final int BTN_START = 0;		// start download web source
	public static final int BTN_DOWNLOAD = 1;	// stop the downloading threads
	public static final int BTN_PERMISSION = 2;	// need permission from user
	public static final int BTN_LOAD = 3;		// start to load dic file

	private Context mContext;
	private List<WebTask> mTasks;
	private ButtonClick mBtnClick;
	public boolean mButtonLock = false;

	public interface ButtonClick {
		public void OnClick(int nViewId);
	}

	public DownloadAdapter(Context context, List<WebTask> vTasks) {
		mContext = context;
		mTasks = vTasks;
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so that getView can show the placeholder; getItemId
		// handles that row by returning 0.
		return (mTasks.size() == 0) ? 1 : mTasks.size();
	}
	@Override
	public Object getItem(int position) {
		return mTasks.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		long nItemId = 0;
		if(position < mTasks.size()) {
			WebTask web = mTasks.get(position);
			if(web != null)
				nItemId = web.nID;
		}
		return nItemId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.download, null);
			holder = new ViewHolder();

			holder.Info = (TextView) convertView.findViewById(R.id.info);
			holder.btn = (Button) convertView.findViewById(R.id.button);
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the row position, stored as the button id, to the callback and then
					// redraws all rows; SetCallback must be called before any click.
					mBtnClick.OnClick(v.getId());
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Ids are set on every bind because a recycled row can move to a different position.
		convertView.setId(position);
		holder.btn.setId(position);

		if(mTasks.size() == 0) {
			holder.Info.setText(R.string.taskempty);
			holder.btn.setVisibility(View.GONE);
		}
		else {
			WebTask web = mTasks.get(position);

			int nID = GetButtonStringID(web);
			if(nID == -1)	// invisible button
				holder.btn.setVisibility(View.GONE);
			else{
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText(nID);
			}

			// try to lock the button for multiple downloading case
			if(mButtonLock == true && web.bRunning == false)
				holder.btn.setEnabled(false);
			else
				holder.btn.setEnabled(true);
			
			// show info about web task
			String sInfo = "";
			// Sizes are shown in thousands of bytes using integer division, so 2,560,000 bytes
			// appears as 2560 KB.
			if(web.bRunning == true)	// running state
				sInfo = web.sFile + "(" + (web.nFilesize / 1000) + " KB)" + "\n    " + web.nProgress + "%";
			else {	// not running state
				sInfo = web.sDetails;
				if(web.nFilesize != 0 && web.sFile != null && web.sFile.length() != 0)
					sInfo += "\n" + web.sFile + "    " + (web.nFilesize/1000) + "KB";
			}
			if(web != null)
				holder.Info.setText(sInfo);
		}
		return convertView;
	}

	public int GetButtonStringID(WebTask web) {

		int nID = -1;
		// Checks run in priority order: a running task shows stop, a missing file shows download,
		// and an enabled but unloaded task shows load; any other case returns -1 and hides the
		// button.
		if(web.bRunning == true)
			nID = R.string.download_stop;
		else if(web.bExist == false)
			nID = R.string.download;
		else if(web.bEnable == true && web.bLoaded == false)
			nID = R.string.load;
		
		return nID;
	}
	
	public int GetButtonState(WebTask web) {
		
		int nState = -1;
		// Uses the same order as GetButtonStringID but skips the bEnable test, so any existing,
		// unloaded, idle task maps to BTN_LOAD.
		if(web.bRunning == true)
			nState = BTN_DOWNLOAD;
		else if(web.bExist == false)
			nState = BTN_START;
		else if(web.bLoaded == false)
			nState = BTN_LOAD;

		return nState;
	}

	public void SetCallback(ButtonClick cb) {
		mBtnClick = cb;
	}

	public void Update() {
		notifyDataSetChanged();
	}

	public void LockButtons(boolean bLocked) {
		mButtonLock = bLocked;
	}

	static class ViewHolder {
		TextView Info;
		Button btn;
	}

}
