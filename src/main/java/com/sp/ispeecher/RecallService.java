/*
 * Keeps the app's shared data in one bound service. onCreate builds the settings store, the
 * favourites reader, the recall log, the recall curve and the TTS, then starts a WordThread load
 * whose callback completes a ServiceData and publishes it in mData. Clients reach the data through
 * RecallBinder, which runs the once-a-day step before handing out mData and returns null until a
 * load has finished. The widget's start and update actions run the same daily step, so whichever
 * comes first on a new day advances the curve, opens a new log row and posts the reminder. A
 * call-state listener and an import receiver are registered in onCreate and removed in onDestroy.
 */
package com.sp.ispeecher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.BroadcastManager;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;
import com.sp.ispeecher.Tools.NetManager;
import com.sp.ispeecher.Tools.Stardict;

import java.util.Arrays;

/**
 * Loads the word lists, keeps the recall curve and the TTS, runs the daily step and posts the
 * recall reminder.
 */
public class RecallService extends Service {
	/**
	 * The one id under which the reminder is posted, so a new day's reminder replaces the previous
	 * one and ClearNotify can cancel it.
	 */
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL = "recall";
	/**
	 * Speech rates indexed by the speed setting: 0 gives 0.6 and 2 gives 1.5; any setting outside
	 * 0 to 2 leaves the engine's rate unchanged.
	 */
	private static final float[] RATES = { 0.6f, 1.0f, 1.5f };
	private DataStore mDS;
	private WordsReader mFavorReader;
	private DBHelper mDB;
	private RecallCurve mRecallCurve;
	private TextToSpeech mSpeech;
	/**
	 * Set only when a load completes and cleared by ReloadData; while it is null the binder
	 * returns null and neither the binder nor the widget runs the daily step.
	 */
	private ServiceData mData = null;
	private NetManager mNet;
	/**
	 * The word the widget shows, kept so that the show-translation and speak buttons act on it;
	 * null when the curve had no word to give.
	 */
	private Word mWidgetWord = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mDS = new DataStore(this);
		mFavorReader = new WordsReader(this);
		// The favourites are opened first because the import receiver and the load's callback both
		// read this reader.
		mFavorReader.OpenFile(XmlManager.XML_FAVOR, FileBrowse.FAVOR_PATH);
		mDB = new DBHelper(this, "RecallLog");
		mDB.getNoteList();
		mRecallCurve = new RecallCurve(this, mDS, mDB);
		mSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Rate and pitch are applied only after a successful init; an engine that failed
				// to start is left untouched.
				if (status == TextToSpeech.SUCCESS)
					UpdateTTS();
			}
		});
		mNet = new NetManager(this, null);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(mAudioReceiver, new IntentFilter(BroadcastManager.ACTION_GET_CHINESE));
		// Runs last, since its callback uses the log, the curve, the favourites reader and the TTS
		// built above.
		LoadData();
	}

	/**
	 * After a word-book import: with Download audio on, fetches the audio of each favourite that
	 * lacks it.
	 */
	private final BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing happens with the audio download setting off; otherwise each favourite for
			// which FileBrowse.CheckFile reports false gets its mp3 requested from the network
			// root's audio folder.
			if (!mDS.GetDownloadAudio())
				return;
			for (int i = 0; i < mFavorReader.GetCount(); i++) {
				Word word = mFavorReader.GetWord(i);
				if (word != null && !FileBrowse.CheckFile(word.mWord))
					mNet.Download(NetManager.GetNetRoot() + NetManager.NETAUDIODIR + word.mWord + ".mp3", true);
			}
		}
	};

	/** Tells the word list of calls: 1 while ringing or off-hook, 0 when idle. */
	private final PhoneStateListener mCallListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Intent intent = new Intent("Telephony_state");
			intent.putExtra("Telephony_state", state == TelephonyManager.CALL_STATE_IDLE ? 0 : 1);
			sendBroadcast(intent);
		}
	};

	/** The widget's buttons, forwarded by WidgetProvider. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing and falls through to START_NOT_STICKY.
		String sAction = intent == null ? null : intent.getAction();
		if (WidgetProvider.START_ACTION.equals(sAction) || WidgetProvider.UPDATE_ACTION.equals(sAction)) {
			// The daily step waits for the data to load, but the widget still gets the curve's
			// current word.
			if (mData != null)
				DailyStep();
			mWidgetWord = mRecallCurve.GetWord();
			// With no word left the widget shows the recall-complete text; the translation view is
			// cleared in both cases.
			UpdateWidget(R.id.word, mWidgetWord != null ? mWidgetWord.mWord : getString(R.string.recallcomplete));
			UpdateWidget(R.id.wordview, "");
		} else if (WidgetProvider.CLICK_ACTION.equals(sAction) && mWidgetWord != null) {
			UpdateWidget(R.id.wordview, mWidgetWord.mTrans);
		} else if (WidgetProvider.SPEAK_ACTION.equals(sAction) && mWidgetWord != null) {
			mSpeech.speak(mWidgetWord.mWord, TextToSpeech.QUEUE_FLUSH, null);
		} else if (WidgetProvider.PLAY_ACTION.equals(sAction)) {
			Intent play = new Intent(this, ISpeecherActivity.class);
			play.putExtra(ISpeecherActivity.PLAY_STATE, true);
			play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(play);
		}
		// The system does not recreate the service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	/** Sets one text of the widget; the click intents that WidgetProvider set stay. */
	private void UpdateWidget(int nViewId, String sText) {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.word_widget);
		views.setTextViewText(nViewId, sText);
		// partiallyUpdateAppWidget merges this text into each placed widget's current views, which
		// is why the click intents stay; a full update would replace them.
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class)), views);
	}

	private void LoadData() {
		new WordThread(this, mFavorReader, new WordThread.RefreshCB() {
			@Override
			public void Refresh(ServiceData SD) {
				// Fills in what the loader leaves out, pointing the curve at the freshly read full
				// list and at the favourites.
				SD.mDB = mDB;
				mRecallCurve.SetReader(SD.mFullWordsReader, mFavorReader);
				SD.mRecallCurve = mRecallCurve;
				SD.mSpeecher = mSpeech;
				String sDict = mDS.GetDictionary();
				// For a dictionary other than the default one, the Stardict is parsed and passed
				// with the favourites to WordThread.UpdateWords; with the default, mStardict stays
				// unset.
				if (!sDict.equals(DataStore.DEFAULTDICT)) {
					Stardict stardict = new Stardict(RecallService.this);
					stardict.ParseDict(sDict);
					WordThread.UpdateWords(null, mFavorReader, stardict);
					SD.mStardict = stardict;
				}
				// mData is published last, so GetAllData keeps returning null until the dictionary
				// parse and the daily step have run.
				DailyStep();
				mData = SD;
			}
		}).Start();
	}

	/**
	 * Once a day: the day's quota of recall words becomes due, the day's counts start at 0 in a
	 * new log row, and the reminder is posted.
	 */
	private void DailyStep() {
		// The stored date makes the step run once a day: a second call on the same day returns at
		// once.
		int nToday = JTools.GetCurrentDay();
		if (nToday == mDS.GetNewRecallDate())
			return;
		mDS.SetNewRecallDate(nToday);
		// The due count is read back only after the day's recall count has been added, so the
		// reminder includes the new day's words.
		mRecallCurve.IncreaseVernier(mDS.GetDayRecallCount());
		mDS.SetRecallCorrect(0);
		mDS.SetRecallWrong(0);
		// Opens today's log row with zero correct and zero wrong, then fetches the note list again
		// after the insert.
		mDB.AddRecord(JTools.GetCurrentDate(), 0, 0);
		mDB.getNoteList();
		int nDue = mRecallCurve.GetVernier();
		// No reminder is posted when notifications are off or nothing is due.
		if (mDS.GetNotifyEnabled() && nDue > 0)
			Notify(nDue);
	}

	private void Notify(int nDue) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later require a channel; creating a channel that already exists does not add
		// a second one, so each reminder can call this.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.recallcurve), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else
			builder = new Notification.Builder(this);
		Intent intent = new Intent(this, ISpeecherActivity.class);
		intent.putExtra("recall", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses the one pending intent for request 0 and refreshes it;
		// FLAG_IMMUTABLE is required for pending intents from API 31 on.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel removes the reminder when it is tapped, and the opened activity receives the
		// recall extra.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.recallcurve) + ": " + nDue)
				.setContentIntent(pi).setAutoCancel(true);
		nm.notify(NOTIFY_ID, builder.build());
	}

	private void UpdateTTS() {
		int nSpeed = mDS.getSpeed();
		if (nSpeed >= 0 && nSpeed < RATES.length)
			mSpeech.setSpeechRate(RATES[nSpeed]);
		// The voice is the index of the stored pitch in the pitch array: index 2 gives 1.0 + 0.4 ×
		// 2 = 1.8, and a value not in the array (index -1) falls back to 1.0.
		int nVoice = Arrays.asList(getResources().getStringArray(R.array.pitch)).indexOf(mDS.getPitch());
		mSpeech.setPitch(1.0f + 0.4f * Math.max(nVoice, 0));
	}

	private final IBinder mBinder = new RecallBinder();

	private class RecallBinder extends Binder implements IRecallService {
		public ServiceData GetAllData() {
			// The daily step runs on every fetch once the data is loaded, so a client that stays
			// open past midnight still starts the new day.
			if (mData != null)
				DailyStep();
			return mData;
		}

		public void ReloadData() {
			// Cleared first so that GetAllData reports loading until the new load's callback
			// publishes again.
			mData = null;
			LoadData();
		}

		public void UpdateTTS() {
			RecallService.this.UpdateTTS();
		}

		public void ClearNotify() {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate's registrations and releases the TTS engine.
		unregisterReceiver(mAudioReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallListener,
				PhoneStateListener.LISTEN_NONE);
		mSpeech.shutdown();
		super.onDestroy();
	}
}
