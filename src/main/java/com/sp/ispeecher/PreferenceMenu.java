/*
 * Shows the app's settings screen from R.xml.preference, mirrors each value held in a DataStore
 * into its preference widget, and writes user changes back into that DataStore. onCreate looks up
 * each preference by key and registers this activity as its change listener, then UpdateUI fills
 * every check, value and summary from the store. onPreferenceChange stores the new value, calls
 * UpdateUI again and, for pitch, speed or recall type, broadcasts SPEECH_UPDATE or RECALL_UPDATE.
 * The "sort" entry opens a dialog that edits a short string of step codes and pause digits kept in
 * mSortList, which is saved to the store after every button press.
 */
package com.sp.ispeecher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;

public class PreferenceMenu extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private static final String TAG = "PreferenceMenu";
	private CheckBoxPreference mRandom;
	private CheckBoxPreference mDownloadAudio;
	private ListPreference mPitch;
	private ListPreference mSpeed;
	private ListPreference mRecallCount;
	private CheckBoxPreference mNotify;
	private CheckBoxPreference mEpilog;
	private CheckBoxPreference mAutoplay;
	private CheckBoxPreference mGraphics;
	private DataStore mDS;
	private CheckBoxPreference mRecallType;
	private ListPreference mStorage;
	private Preference mSort;
	/**
	 * Playback flow, one character per step: the first character of JTools.SWORD, SSPELL or
	 * STRANS, or a digit n meaning a pause of n times half a second; loaded from the store in
	 * onCreate.
	 */
	private String mSortList = "";
	private PreferenceGroup mSettings;

	/**
	 * Broadcast actions sent by onPreferenceChange: SPEECH_UPDATE after pitch or speed changes,
	 * RECALL_UPDATE after the recall type changes.
	 */
	public static final String SPEECH_UPDATE = "speech_update";
	public static final String RECALL_UPDATE = "recall_update";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before the findPreference lookups below, which need the
		// keys defined in that resource.
		addPreferencesFromResource(R.xml.preference);
		mDS = new DataStore(this);
		mContext = this;
		mSettings = (PreferenceGroup) findPreference("preference");

		mSpeed = (ListPreference) findPreference("speed");
		mSpeed.setOnPreferenceChangeListener(this);
		mRecallCount = (ListPreference) findPreference("recallcount");
		mRecallCount.setOnPreferenceChangeListener(this);
		mPitch = (ListPreference) findPreference("pitch");
		mPitch.setOnPreferenceChangeListener(this);
		mRandom = (CheckBoxPreference) findPreference("random");
		mRandom.setOnPreferenceChangeListener(this);
		mDownloadAudio = (CheckBoxPreference) findPreference("downloadaudio");
		mDownloadAudio.setOnPreferenceChangeListener(this);
		mNotify = (CheckBoxPreference) findPreference("notify");
		mNotify.setOnPreferenceChangeListener(this);
		mEpilog = (CheckBoxPreference) findPreference("epilog");
		mEpilog.setOnPreferenceChangeListener(this);
		mAutoplay = (CheckBoxPreference) findPreference("autoplay");
		mAutoplay.setOnPreferenceChangeListener(this);
		mRecallType = (CheckBoxPreference) findPreference("chinesemode");
		mRecallType.setOnPreferenceChangeListener(this);

		mStorage = (ListPreference) findPreference("storage");

		// Entries and entry values are the same strings, so the value handed to onPreferenceChange
		// is the displayed storage entry itself.
		mStorage.setEntries(FileBrowse.GetStorageArray(mContext));
		mStorage.setEntryValues(FileBrowse.GetStorageArray(mContext));
		mStorage.setOnPreferenceChangeListener(this);

		mSort = findPreference("sort");

		mSort.setOnPreferenceChangeListener(this);
		// A new editor dialog is built on each tap; InitSortList wires its buttons before the
		// dialog is created, and dismissing it refreshes the entry summary from the edited
		// mSortList.
		mSort.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popEdit = inflater
						.inflate(R.layout.speaksort, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				InitSortList(popEdit);

				final AlertDialog dlg = builder.create();
				dlg.setView(popEdit, 0, 0, 0, 0);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						mSort.setSummary(PhaseFlowStr());
					}

				});
				dlg.show();
				WindowManager.LayoutParams params = dlg.getWindow()
						.getAttributes();
				// Applied after show() so the shown window gets this size; a 720x1280 screen gives
				// a 648x1024 dialog.
				params.width = JTools.SCREEN_WIDTH * 9 / 10;
				params.height = JTools.SCREEN_HEIGHT * 8 / 10;
				dlg.getWindow().setAttributes(params);
				// Returning false leaves the default click handling of the preference in place.
				return false;
			}

		});
		ListView lv = getListView();
		if (lv != null) {
			// A zero cache colour hint keeps the list from filling its background with a solid
			// colour while scrolling.
			lv.setCacheColorHint(0);
		}

		mGraphics = (CheckBoxPreference) findPreference("graphics");
		mGraphics.setOnPreferenceChangeListener(this);
		mSortList = mDS.getSortList();
		UpdateUI();

	}

	/**
	 * Builds the readable flow joined by '+', e.g. word code, '3', spell code gives
	 * "Word+3x0.5s+Spell". A list longer than ten characters is cut to ten in the field itself, so
	 * the next button press saves the shortened list.
	 */
	private String PhaseFlowStr() {
		String str = "";
		int nLen = mSortList.length();
		if (nLen > 10) {

			mSortList = mSortList.substring(0, 10);
			nLen = 10;
		}
		char c;
		for (int i = 0; i < nLen; i++) {
			c = mSortList.charAt(i);
			if (i != 0)
				str += "+";
			if (c == JTools.SWORD.charAt(0))
				str += "Word";
			else if (c == JTools.SSPELL.charAt(0))
				str += "Spell";
			else if (c == JTools.STRANS.charAt(0))
				str += "Trans";
			else if (JTools.IsNumber(c))
				str += c + "x0.5s";
		}
		return str;
	}

	private void PhaseFlow(TextView v) {
		String str = PhaseFlowStr();
		v.setText(str);
	}

	/**
	 * Each button edits mSortList, saves it at once through mDS.setSortList and redraws the flow
	 * text, so the stored list matches what the dialog shows; the final PhaseFlow call fills the
	 * text when the dialog opens.
	 */
	private void InitSortList(View v) {
		Button bWord = (Button) v.findViewById(R.id.word);
		final TextView Flow = (TextView) v.findViewById(R.id.flow);
		bWord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSortList = mSortList + JTools.SWORD;
				mDS.setSortList(mSortList);
				PhaseFlow(Flow);
			}
		});

		Button bSpell = (Button) v.findViewById(R.id.spell);
		bSpell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSortList = mSortList + JTools.SSPELL;
				mDS.setSortList(mSortList);
				PhaseFlow(Flow);
			}
		});
		Button bTrans = (Button) v.findViewById(R.id.trans);
		bTrans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSortList = mSortList + JTools.STRANS;
				mDS.setSortList(mSortList);
				PhaseFlow(Flow);
			}
		});
		Button bInterval = (Button) v.findViewById(R.id.interval);
		// After a letter, a pause of "1" is appended. After a digit, that digit is increased by
		// one, up to 9. An empty list is left unchanged, so the flow cannot start with a pause.
		bInterval.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int n, num;
				n = mSortList.length();
				if (n > 0) {
					char c = mSortList.charAt(n - 1);
					if (JTools.IsLetter(c)) {
						mSortList += "1";
					}
					if (JTools.IsNumber(c)) {
						num = c - '0';
						if (num < 9) {
							num++;
							mSortList = mSortList.substring(0,
									n - 1);
							mSortList += num;
						}
					}
				}
				mDS.setSortList(mSortList);
				PhaseFlow(Flow);
			}
		});
		Button bDelete = (Button) v.findViewById(R.id.delete);
		// A trailing pause is counted down, "3" becoming "2" and "1" being removed, mirroring the
		// interval button; any other last character is removed whole, and an empty list stays
		// empty.
		bDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int n;
				n = mSortList.length();
				if (n > 0) {
					char c = mSortList.charAt(n - 1);
					if (JTools.IsNumber(c)) {
						int num = c - '0';
						mSortList = mSortList.substring(0, n - 1);
						if (num > 1)
							mSortList += (num - 1);
					} else
						mSortList = mSortList.substring(0, n - 1);
				}
				mDS.setSortList(mSortList);
				PhaseFlow(Flow);
			}
		});
		PhaseFlow(Flow);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		Intent it = null;
		if (preference == mRandom) {
			mDS.setRandom((Boolean) objValue);
		} else if (preference == mDownloadAudio) {
			mDS.SetDownloadAudio((Boolean) objValue);
		} else if (preference == mPitch) {
			it = new Intent(SPEECH_UPDATE);
			mDS.setPitch((String) objValue);
		} else if (preference == mRecallCount) {
			mDS.SetDayRecallCount(Integer.valueOf((String) objValue));
		} else if (preference == mSpeed) {
			it = new Intent(SPEECH_UPDATE);
			mDS.setSpeed(Integer.decode((String) objValue));
		}

		else if (preference == mNotify) {
			mDS.SetNotifyEnable((Boolean) objValue);

		} else if (preference == mEpilog) {

			mDS.SetEpilogEnable((Boolean) objValue);
		} else if (preference == mAutoplay) {
			mDS.SetAutoPlayEnable((Boolean) objValue);
		} else if (preference == mRecallType) {
			it = new Intent(RECALL_UPDATE);
			// Checked stores CHOICE_TRANS and unchecked CHOICE_WORD; UpdateUI shows it checked for
			// any stored value other than CHOICE_WORD.
			mDS.SetRecallType(((Boolean) objValue) ? RecallCurve.CHOICE_TRANS : RecallCurve.CHOICE_WORD);
		} else if (preference == mGraphics) {
			mDS.SetGraphicsEnable((Boolean) objValue);
		} else if (preference == mStorage) {
			mDS.SetStorage((String) objValue);

			// The new storage is saved before the question is asked; confirming starts the app's
			// launch activity with CLEAR_TOP and ends the process with System.exit, while
			// cancelling keeps the new value without a restart.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.storagechange);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = getBaseContext()
									.getPackageManager()
									.getLaunchIntentForPackage(
											getBaseContext().getPackageName());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							System.exit(0);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();

		}
		UpdateUI();
		if (it != null) {

			sendBroadcast(it);
		}
		return true;
	}

	/**
	 * Called from onCreate and after every change, so each widget and summary, including the speed
	 * text from ConvertSpeed and the random title with its enable or disable word, reflects the
	 * store.
	 */
	public void UpdateUI() {
		mSpeed.setValue(Integer.toString(mDS.getSpeed()));
		mSpeed.setSummary(getString(R.string.speed,
				mDS.ConvertSpeed(mDS.getSpeed())));

		mPitch.setValue(mDS.getPitch());
		mPitch.setSummary(getString(R.string.pitch, mDS.getPitch()));

		mRandom.setChecked(mDS.getRandom());
		String sRandom = getString(R.string.random, getString(mDS.getRandom() ? R.string.enable
				: R.string.disable));

		mRandom.setTitle(sRandom);

		mRecallCount.setValue(Integer.toString(mDS.GetDayRecallCount()));
		mRecallCount.setSummary(mRecallCount.getValue());
		mNotify.setChecked(mDS.GetNotifyEnabled());
		mEpilog.setChecked(mDS.GetEpilogEnabled());
		mAutoplay.setChecked(mDS.GetAutoPlayEnabled());
		mRecallType.setChecked(mDS.GetRecallType() != RecallCurve.CHOICE_WORD);
		mGraphics.setChecked(mDS.GetGraphicsEnabled());
		mDownloadAudio.setChecked(mDS.GetDownloadAudio());
		mSort.setSummary(PhaseFlowStr());

	}

	/**
	 * Volume keys adjust the music stream, show the system volume panel and are consumed by
	 * returning true; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else
			bFlag = super.onKeyDown(keyCode, event);
		return bFlag;
	}
}
