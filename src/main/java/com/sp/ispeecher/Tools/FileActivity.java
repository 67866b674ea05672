/*
 * Lets the user browse folders starting at the storage root and pick an .xml word file to import.
 * fill rebuilds the shared row list with a '..' entry followed by sorted folders and .xml files,
 * skipping hidden names and the FileBrowse.SD_PATH folder. Tapping a folder descends into it, and
 * '..' climbs to the parent. Tapping a file reads the whole file, passes the bytes to
 * JTools.XML_SaveYoudao, broadcasts a Chinese-audio check and closes the screen.
 */
package com.sp.ispeecher.Tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ispeecher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileActivity extends Activity {
	private static final String SDPATH = FileBrowse.SD_ROOT;

	private ListView mListView = null;
	private String mPath = SDPATH;
	private String mPrePath = SDPATH;
	private FileAdapter mAdapter;
	LayoutInflater mInflater;
	Activity mActivity;

	/**
	 * The list is static, so its rows outlive the activity and are shared by every instance; fill
	 * clears it before refilling.
	 */
	static ArrayList<Record> mList = new ArrayList<Record>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.files);
		mActivity = this;
		mListView = (ListView) findViewById(R.id.FuncListView);
		mInflater = getLayoutInflater();

		mAdapter = new FileAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new FileListOnItemClickListener());

		// A null listing means the root cannot be listed, so a toast is shown and the screen
		// closes without showing any rows.
		File[] f = new File(SDPATH).listFiles();
		if (f == null) {
			Toast.makeText(this, R.string.notfindsd, Toast.LENGTH_LONG).show();
			finish();
		} else {
			fill(f);
		}

		mListView.setFastScrollEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void fill(File[] files) {
		// The ".." row is added first and stays first; the others are sorted after it.
		if (files != null) {
			mList.clear();
			Record item;
			item = new Record();
			item.mFunc = "..";
			item.mPicID = R.drawable.ic_list_library_folder;
			mList.add(item);
			boolean bIsDir;
			for (File file : files) {
				bIsDir = file.isDirectory();
				if (bIsDir || CheckYoudaoType(file.getPath())) {
					// The comparison uses the absolute path plus a trailing separator and ignores
					// case.
					String sFile = file.getAbsolutePath() + File.separator;
					if (sFile.equalsIgnoreCase(FileBrowse.SD_PATH) || file.getName().charAt(0) == '.') {
						continue;
					}

					item = new Record();
					if (bIsDir) {
						item.mPicID = R.drawable.ic_list_library_folder;
					} else {
						item.mPicID = R.drawable.ic_menu_bookmarks;
					}

					item.mFunc = file.getName();
					mList.add(item);
				}
			}
			// Sorting a subList view reorders mList itself; compareTo is case-sensitive, so "Zoo"
			// sorts before "apple".
			Collections.sort(mList.subList(1, mList.size()), new Comparator<Record>() {
				public int compare(Record lhs, Record rhs) {
					return lhs.mFunc.compareTo(rhs.mFunc);
				}
			});
			mAdapter.notifyDataSetChanged();
		}
	}

	private boolean CheckYoudaoType(String sFile) {
		// Only the extension is checked, ignoring case, so "Words.XML" qualifies.
		return sFile.toLowerCase().endsWith(".xml");
	}

	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(R.layout.file_row, null);
			holder.FileView = (TextView) view.findViewById(R.id.FuncView);
			holder.PictureView = (ImageView) view.findViewById(R.id.Picture);

			view.setTag(holder);
			Record record = mList.get(position);
			holder.FileView.setText(record.mFunc);
			holder.PictureView.setImageDrawable(getResources().getDrawable(record.mPicID));

			return view;
		}

		class ViewHolder {
			TextView FileView;
			ImageView PictureView;
		}
	}

	class FileListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on '..' is ignored while mPath equals SDPATH.
			if (position == 0 && mPath.equals(SDPATH)) {
				return;
			}

			if (position == 0) {
				// Going up trims the last folder, so the root check above holds again at the top.
				mPath = new File(mPath).getParent();
				File file = new File(mPath);
				fill(file.listFiles());
			} else {
				if (position != 0) {
					Record item = mList.get(position);
					String sName = item.mFunc;
					// Paths are joined as strings; after a descent mPath already ends in '/',
					// which gives a doubled slash that java.io.File collapses.
					String sFile = mPath + "/" + sName;
					File file = new File(sFile);
					if (file.isDirectory()) {
						// An unreadable folder (a null listing) is not entered.
						File[] files = file.listFiles();
						if (files == null)
							return;
						// The new listing is filled before mPath changes, and mPrePath keeps the
						// folder being left.
						fill(files);
						mPrePath = mPath + "";
						mPath = mPath + "/" + sName + "/";
					} else {

						FileInputStream is;
						try {
							is = new FileInputStream(sFile);
							long nLength = file.length();
							// The buffer is sized from file.length() cast to int and is filled by
							// one read call.
							byte[] buf = new byte[(int) nLength];
							is.read(buf);
							is.close();

							// restore days
							JTools.SetCurrentDay(JTools.GetCurrentDay());
							JTools.XML_SaveYoudao(buf);
							BroadcastManager mBroadcast = new BroadcastManager(getApplicationContext());
							mBroadcast.CheckChineseAudio();
							finish();
						} catch (FileNotFoundException e) {
							// A failed open or read is only logged, and the screen stays open for
							// another pick.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 

					}
				}
			}
		}
	}

}
