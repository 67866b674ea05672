/*
 * Runs the main word screen: it loads word data from a bound recall service, shows it as a
 * pinned-header list, and offers a recall flashcard screen and a four-choice quiz screen beside
 * the list on a ScrollLayout (screens 0, 2 and 1). onCreate binds the service and calls InitData,
 * which finds no data yet and starts ProcessThread; that thread polls the service, copies its
 * readers, dictionary, recall curve and speech engine into static fields, and sends
 * MESSAGE_LOADING so InitData runs again on the UI thread and builds the lists. A passing TTS
 * check in onActivityResult creates SpeechThread, which plays the selected word while mPlayState
 * is on and posts messages to mHandler to move the selection. Most state is shared through static
 * fields read by both threads, and Back or onDestroy must call Release to stop the thread,
 * unregister the receiver and unbind the service.
 */
package com.sp.ispeecher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ispeecher.GL.GLActivity;
import com.sp.ispeecher.Static.Compliment;
import com.sp.ispeecher.Static.PinnedHeaderListView;
import com.sp.ispeecher.Static.ScrollLayout;
import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.CreateBmpThread;
import com.sp.ispeecher.Tools.DynamicArray;
import com.sp.ispeecher.Tools.FileActivity;
import com.sp.ispeecher.Tools.JTools;
import com.sp.ispeecher.Tools.NetManager;
import com.sp.ispeecher.Tools.NetView;
import com.sp.ispeecher.Tools.Stardict;
import com.sp.ispeecher.UI.PopMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ISpeecherActivity extends Activity {

	private static final String TAG = "iSpirit";

	/**
	 * Base code for mHandler messages; the others are offsets from it, so MESSAGE_LOADING is 258
	 * and MESSAGE_INCREASE is 257 + 9 = 266. MESSAGE_SELECTWORD (263) and MESSAGE_SETHEADER (264),
	 * declared further down, fall in the gap between 259 and 265 and so do not collide.
	 */
	public static final int MESSAGE_SPEECH = 257;

	public static final int MESSAGE_LOADING = MESSAGE_SPEECH + 1;
	public static final int MESSAGE_RELOADING = MESSAGE_SPEECH + 2;

	public static final int MESSAGE_DIALOG_GRAPHIC = MESSAGE_SPEECH + 8;
	public static final int MESSAGE_INCREASE = MESSAGE_SPEECH + 9;
	public static final int MESSAGE_SORTLIST = MESSAGE_SPEECH + 10;
	public static final int MESSAGE_PLAYPROMPT = MESSAGE_SPEECH + 11;
	public static final int MESSAGE_PLAYWORD = MESSAGE_SPEECH + 12;

	/**
	 * Speech engine taken from the service data by ProcessThread; Speak and Speaker skip speaking
	 * while it is null, and Release stops it and sets it back to null.
	 */
	public static TextToSpeech mSpeech = null;

	private static Stardict mStardict = null;

	/**
	 * Marks favorites or recall data as changed; SaveFavor writes both and clears it, which
	 * happens on pause, on Back and before a reload.
	 */
	private static boolean mFavorChange = false;
	private static CommonAdapter mFavorAdapter = null;
	/**
	 * The adapter on screen, either mWordAdapter or mFavorAdapter; SpeechThread reads words from
	 * it by position, so switching lists also switches what is played.
	 */
	public static CommonAdapter mAdapter;

	static boolean mFavorMode = false;
	/**
	 * Set on the UI thread by OnPlay and polled by SpeechThread, Speller and PlayWord, which stop
	 * their work at the next check once it turns false.
	 */
	public static boolean mPlayState = false;
	/**
	 * Remembers whether playing was on when a call started (Telephony_state 1) so play resumes
	 * when the call ends; while it is true, OnPlay(false) leaves the saved play state on.
	 */
	public static boolean mPrePlayState = false;
	public static final String PLAY_STATE = "play_state";

	/**
	 * Single shared playback thread; InitSpeecher creates it, StartSpeechThread starts it once,
	 * and Release interrupts it and sets it to null.
	 */
	public static SpeechThread mSpeechThread = null;

	/**
	 * Loading dialog shared by InitData and ShowProgressDialog; CloseProcessDialog cancels it and
	 * sets it to null so the next load shows a new one.
	 */
	public static ProgressDialog mDialog = null;

	public static boolean gRunning = false;

	/**
	 * 4x5 color matrix applied to the voice button background while it is pressed in the word
	 * detail dialog.
	 */
	public final static float[] BT_SELECTED = new float[] { 2, 0, 0, 0, 2, 0,
			2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };

	/**
	 * Identity color matrix: restores the voice button background to its own colors when the press
	 * ends.
	 */
	public final static float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	private Context mContext;

	private ScrollLayout mScroll;
	public ListView mListView;

	public ImageButton mPlay;
	public ImageButton mChoices;
	public RadioButton mFirst;
	public RadioButton mSecond;
	public RadioButton mThird;
	public RadioButton mFourth;

	private LinearLayout mControlBar;
	private TextView mTextWord;
	private ImageView mFavor;
	private TextView mTextPhonetic;
	private LinearLayout mPhoneticWrap;
	private TextView mTextPhoneticChoice;
	private LinearLayout mPhoneticChoiceWrap;
	private TextView mTextTrans;
	private TextView mChoiceWord;
	private RadioGroup mQuestions;
	private TextView mTextResult;
	public Button mNextQuestion;
	public Button mForget;
	public Button mNext;
	public Button mRemember;
	public Button mRight;
	public Button mWrong;
	private TextView mRemain;
	private TextView mRemainChoice;
	public ImageButton mFavorControl;
	public ImageButton mRecallControl;
	public ImageButton mMenu;
	private NetView mNetView;
	private EditText mEdit;

	private static CommonAdapter mWordAdapter;
	private static CommonAdapter mEmptyAdapter;
	private WordsReader mEmptyReader;

	/**
	 * Positions of the entries in PopMenu, as passed to mHandleSelected.OnItemSelected.
	 */
	private static final int OPTION_SEARCH = 0;
	private static final int OPTION_INTRODUCE = OPTION_SEARCH + 1;
	private static final int OPTION_MAILTOME = OPTION_SEARCH + 2;
	private static final int OPTION_SHARE = OPTION_SEARCH + 3;
	private static final int OPTION_STATISTICS = OPTION_SEARCH + 3;
	private static final int OPTION_DOWNLOAD = OPTION_SEARCH + 4;
	private static final int OPTION_IMPORTYOUDAO = OPTION_SEARCH + 5;
	private static final int OPTION_SORT = OPTION_SEARCH + 6;
	private static final int OPTION_TRANS = OPTION_SEARCH + 7;
	private static final int OPTION_GETTTS = OPTION_SEARCH + 8;
	private static final int OPTION_SETTTS = OPTION_SEARCH + 9;
	private static final int OPTION_SETTINGS = OPTION_SEARCH + 10;

	/**
	 * Full word list from the service; also the source of the letter index used by
	 * GetLetterHeader.
	 */
	public static WordsReader mReader;

	public static WordsReader mFavorReader;
	/**
	 * Favorites order: OPTION_SORT toggles it between 0 (the time-order toast) and 1 (the
	 * alphabet-order toast), and it is persisted through mDS.
	 */
	private int mFavorSortType = 0;

	private ProgressBar mProgress;

	/**
	 * Last selection in each list, kept apart so switching between words and favorites returns to
	 * where each list was left.
	 */
	private int mFavorSelected = 0;
	private int mWordSelected = 0;
	/**
	 * First visible rows recorded when switching lists.
	 */
	private int mHeader = 0;
	private int mFavorHeader = 0;

	/**
	 * True when the saved dictionary name differs from DataStore.DEFAULTDICT; it chooses mStardict
	 * over mReader as the word source.
	 */
	private boolean mStardictMode = false;

	public DBHelper mDBHelper = null;

	private DataStore mDS;
	private boolean mShowTrans = true;
	/**
	 * Position of the highlighted row in mAdapter; SetHighLight persists it through mDS and also
	 * stores it as the selection of the current list.
	 */
	private int mSelItem = 0;

	private static Map<String, Object> ks2unicode;
	private boolean mProgressShow = false;
	private WordPlayer mPlayer = null;
	private MediaPlayer mPrompt;
	private CharacterPlayer mCharPlayer = null;

	/**
	 * Request code for the import screen; its result marks favorites changed and refreshes the
	 * list.
	 */
	public final int REQ_UPDATE_FAVOR = 261;
	public final int REQ_TTS_STATUS_CHECK = 262;
	public final int MESSAGE_SELECTWORD = 263;
	public final int MESSAGE_SETHEADER = 264;

	/**
	 * mRecallMode means screen 0 and mChoiceMode screen 2; the toggle buttons clear one before
	 * setting the other, so at most one of them is on.
	 */
	private boolean mRecallMode = false;
	private boolean mChoiceMode = false;

	protected Runnable mRunnable;

	/**
	 * History of selected positions; SetHighLight appends a position only when it differs from the
	 * last entry, so repeated clicks on one row add nothing.
	 */
	private ArrayList<Integer> mNumRecord = new ArrayList<Integer>();
	/**
	 * Countdown value shown on the recall screen; SetWord sets it to 3 and Timeout lowers it by
	 * one every 1500 ms.
	 */
	private int mTimeout = 3;
	public RecallCurve mRecall;
	private PopMenu mPopMenu;

	/**
	 * Set from the launch intent extra "recall"; the loaded branch of InitData then opens the
	 * recall screen instead of the list.
	 */
	private boolean mEnterRecallMode = false;
	/**
	 * Set each time SetWord shows a word; the first later call with no word left speaks the epilog
	 * once and clears it.
	 */
	private boolean mRecallOver = false;
	private boolean mSearchMode = false;
	/**
	 * Set by the version check or by SetTTS; Back then ends the process with System.exit instead
	 * of returning to Welcome.
	 */
	private boolean mForceExit = false;
	private boolean mTTSChecking = false;
	/**
	 * Pause in milliseconds after each spoken item; a digit in the sort list pauses for mInterval
	 * times the digit over two.
	 */
	private int mInterval = 1000;

	public BroadcastReceiver mBroadcastReceiver = null;
	private String mAnswerString;

	/**
	 * Blocks a second word detail dialog while one is open; the dialog's cancel listener clears
	 * it.
	 */
	private boolean mShowDetail = false;
	private ImageView mDialogGraphic = null;
	/**
	 * Set when the user clicks a row while playing; the next MESSAGE_INCREASE consumes it instead
	 * of advancing, so the clicked row, already handed to SpeechThread by SetHighLight, is played
	 * next.
	 */
	private boolean mInterfere = false;

	/* 浮动按钮相关 */
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Starts playback automatically: SpeechThread posts MESSAGE_PLAYWORD once when it begins if
	 * this is set.
	 */
	private boolean mNeedPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gRunning = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mArray = new DynamicArray(this);
		try {
			// The prompt sound played after each item; if creation fails it stays null and
			// MESSAGE_PLAYPROMPT skips it.
			mPrompt = MediaPlayer.create(this, R.raw.prompt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "onCreate,start");
		// Binding completes asynchronously in serviceConnection; ProcessThread polls until
		// mRecallService is set, so nothing here may use the service yet.
		bindService(new Intent("com.sp.ispeecher.RecallService").setPackage(getPackageName()),
				serviceConnection, Context.BIND_AUTO_CREATE);

		mContext = this;
		mDS = new DataStore(this);
		// Must follow the DataStore creation because it reads the saved mode and selections; it
		// also clears the static readers so InitData always reloads from the service.
		Init();

		// Any dictionary name other than DataStore.DEFAULTDICT selects dictionary mode, which uses the
		// dictionary as the source.
		if (mDS.GetDictionary().equals(DataStore.DEFAULTDICT))
			mStardictMode = false;
		else
			mStardictMode = true;

		// Builds the floating button and its window parameters without adding it to the window.
		initFloatView();

		InitScrollLayout();
		InitControlBar();

		registerBroadcastReceiver();

		mCharPlayer = new CharacterPlayer(this);

		// On this first call the readers were cleared by Init, so InitData shows the loading
		// dialog and starts ProcessThread.
		InitData();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size used to size the introduction and detail dialogs and the detail bitmap.
		JTools.SCREEN_WIDTH = dm.widthPixels;
		JTools.SCREEN_HEIGHT = dm.heightPixels;

		mNetView = new NetView(mContext, mDS);

		// Starts the TTS data check; its result reaches onActivityResult, where a pass creates the
		// speech thread.
		CheckTTS();
		// Created here, before MESSAGE_LOADING can reach the loaded branch of InitData, where
		// SetWord may post it.
		mTimeoutRun = new Timeout();

		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			if (launchIntent.getBooleanExtra("recall", false))
				mEnterRecallMode = true;
			if (launchIntent.getBooleanExtra(PLAY_STATE, false))
				mNeedPlay = true;
		}

		// A persisted play state from the last session also restarts playback.
		if (mDS.GetPlayState())
			mNeedPlay = true;

		InitPhoneticCode();

		// Empty adapter shown during MESSAGE_RELOADING so the list shows no rows from the released
		// data.
		mEmptyReader = new WordsReader(mContext);
		mEmptyAdapter = new CommonAdapter(this, mEmptyReader);

		FeedbackAgent fb = new FeedbackAgent(this);
		fb.sync();
		Log.d(TAG, "onCreate,end");
	}

	/**
	 * Resets the shared references to null so InitData goes through the loading path, then
	 * restores the saved list mode, selections, sort type and translation visibility.
	 */
	private void Init() {
		mStardict = null;
		mFavorAdapter = null;
		mAdapter = null;
		mWordAdapter = null;
		mFavorSelected = 0;
		mSelItem = 0;
		mReader = null;
		mFavorReader = null;

		mDBHelper = null;

		mSelItem = mDS.getSelItem();
		mFavorMode = mDS.getFavorMode();
		mFavorSelected = mDS.getFavorSelected();
		mWordSelected = mDS.getWordSelected();
		mFavorSortType = mDS.getFavorSortType();
		mShowTrans = mDS.getShowTrans();
	}

	private void InitScrollLayout() {
		mScroll = (ScrollLayout) findViewById(R.id.scroll);
	}

	/**
	 * Shows a search field in a dialog at the bottom of the screen and moves to the list screen;
	 * each edit calls QuickLocate, and the control bar stays hidden until the dialog is cancelled.
	 */
	public void PopupEdit() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popEdit = layoutInflater.inflate(R.layout.edit, null);
		mEdit = (EditText) popEdit.findViewById(R.id.locate);
		mScroll.snapToScreen(1);

		mEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				QuickLocate(s + "");
			}

			public void afterTextChanged(Editable s) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mControlBar.setVisibility(LinearLayout.VISIBLE);
			}
		});
		mControlBar.setVisibility(LinearLayout.GONE);
		builder.setView(popEdit);
		AlertDialog dlg = builder.create();

		dlg.setCanceledOnTouchOutside(true);
		Window w = dlg.getWindow();

		dlg.show();
		// Gravity and width are applied to the window after show, so the dialog sits at the bottom
		// across the full width.
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Moves the highlight to the first match for the typed text. In word-list mode it jumps to the
	 * group of the first typed letter and scans forward for the first word containing the
	 * lowercased text; for "ap" it starts at the A group and stops at, say, "apple". The scan also
	 * checks the first word with a different first letter, then stops. A letter absent from the
	 * index, or running past the end of the adapter, leaves the highlight unchanged. In dictionary
	 * mode mStardict.GetNearest gives the position.
	 */
	public void QuickLocate(String sLocate) {
		int nPos = AdapterView.INVALID_POSITION;
		if (sLocate != null && sLocate.length() > 0) {
			if (mStardictMode == false) {
				String s = sLocate.toLowerCase();
				char c = s.charAt(0);
				int nStart = GetLetterHeader(("" + c).toUpperCase().charAt(0));
				if (nStart == -1)
					return;
				int num = 0;
				while (true) {
					Word word = (Word) mAdapter.getItem(nStart + num);
					if (word == null)
						return;
					String sWord = word.mWord.toLowerCase();
					char tempC = sWord.charAt(0);
					if (sWord.contains(s)) {
						nPos = nStart + num;
						break;
					}
					num++;
					if (tempC != c)
						break;
				}
			} else {
				nPos = mStardict.GetNearest(sLocate);
			}

			if (nPos != AdapterView.INVALID_POSITION) {
				SetHighLight(nPos, true);
				AdjustHeader(nPos, 0);
			}
		}
	}

	/**
	 * Returns the list position where the group of letter c starts, by summing the sizes of
	 * earlier groups in mReader's index; with letters {A, B, C} and counts {120, 80, 95}, 'C'
	 * gives 200. A letter not in the index gives -1.
	 */
	int GetLetterHeader(char c) {
		int[] LetterCount = mReader.GetGroups();
		String[] Letters = mReader.GetLetters();
		int nIndex = 0;
		int nPos = 0;

		int i = 0;
		for (i = 0; i < Letters.length; i++) {
			if (c == Letters[i].charAt(0)) {
				nIndex = i;
				break;
			}
		}

		if (i != Letters.length) {
			for (i = 0; i < nIndex; i++)
				nPos += LetterCount[i];
			return nPos;
		} else {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A passing check creates the speech thread; any other result leaves mSpeechThread null,
		// and the play button then does nothing.
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: {
				InitSpeecher();
				mNetView.SetEngineLink(false);
				Log.v(TAG, "TTS Engine is installed!");
			}
				break;
			default: {
				Toast.makeText(mContext, R.string.enginewarning,
						Toast.LENGTH_LONG).show();
				Log.v(TAG, "Got a failure. TTS apparently not available");
			}
			}
		} else if (requestCode == REQ_UPDATE_FAVOR) {
			// The import screen may have added favorites, so the next save writes them.
			mFavorChange = true;
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the version check, which may show the introduction and force exit on Back, then asks
	 * the TTS engine to check its data. If no activity handles the check, the exception is
	 * swallowed and no result arrives.
	 */
	public void CheckTTS() {
		mForceExit = JTools.CheckVersionUpdate(mContext, mDS);
		if (mForceExit)
			ShowIntroduce(this);
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			startActivityForResult(checkIntent, REQ_TTS_STATUS_CHECK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowIntroduce(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View howto = layoutInflater.inflate(R.layout.howto, null);
		Button TTS_Settings = (Button) howto.findViewById(R.id.tts_setting);
		TTS_Settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetTTS();
			}
		});

		TextView TTS_Hyperlink = (TextView) howto.findViewById(R.id.xunfei);
		TTS_Hyperlink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TTS_Hyperlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetTTS();
			}
		});
		builder.setView(howto);
		AlertDialog dlg = builder.create();
		dlg.show();
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// Sizes the dialog to 90% of the screen width and 80% of its height, for example 972 by
		// 1536 on a 1080 by 1920 screen.
		params.width = (JTools.SCREEN_WIDTH * 9) / 10;
		params.height = (JTools.SCREEN_HEIGHT * 8) / 10;
		dlg.getWindow().setAttributes(params);
	}

	/**
	 * Opens the system TTS settings; mForceExit makes Back end the process so the next start uses
	 * the chosen engine.
	 */
	private void SetTTS() {
		startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
		Toast.makeText(mContext, R.string.tts_check, Toast.LENGTH_LONG).show();
		mForceExit = true;
	}

	/**
	 * Opens the TTS download page from NetManager in a browser, with a toast when no browser is
	 * installed.
	 */
	private void GetTTS() {
		try {
			String url = NetManager.TTS_DOWNLOAD_XUNFEI;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.nobrowser, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void InitSpeecher() {
		mRunnable = new Runnable() {
			public void run() {
				Word word = (Word) mAdapter.getItem(mSelItem);
				Speak(mContext, word.mWord, false);
			}
		};
		// Only one speech thread is created per run of this screen; Release sets it to null when
		// the screen ends.
		if (mSpeechThread == null)
			mSpeechThread = new SpeechThread();
		// The list may have loaded before the TTS check answered; InitData started no player then.
		if (mAdapter != null)
			StartSpeechThread();
	}

	/**
	 * A thread may be started once only, so it is started only when it is not already running;
	 * both InitData and InitSpeecher call this.
	 */
	private void StartSpeechThread() {
		if (mSpeechThread != null && !mSpeechThread.isAlive()) {
			mSpeechThread.setName("ISpeecherActivity:SpeechThread");
			mSpeechThread.start();
		}
	}

	private DynamicArray mArray;

	/**
	 * Replaces the first occurrence of each part-of-speech abbreviation with its label and drops
	 * one character after it, if there is one. For example, "n. book" becomes ".名词.book".
	 * Longer keys such as "adv." and "vt." come before "v." in the table, so they match first.
	 */
	private String ConvertTrans(String sTrans) {
		if (sTrans != null) {
			for (int i = 0; i < mWordProperty.length; i++) {
				int index = sTrans.indexOf(mWordProperty[i][0]);
				if (index != -1) {
					String s1 = sTrans.substring(0, index);
					String s2 = sTrans.substring(Math.min(index
							+ mWordProperty[i][0].length() + 1, sTrans.length()), sTrans.length());
					sTrans = s1 + mWordProperty[i][1] + s2;
				}
			}
			return sTrans;
		}
		return null;
	}

	/**
	 * Builds the screen when the source for the current mode is loaded; otherwise it shows a
	 * loading dialog and starts ProcessThread, which calls this again through MESSAGE_LOADING once
	 * data arrives.
	 */
	public void InitData() {
		Log.d(TAG, "InitData start");
		if ((mStardictMode == false && mReader != null)
				|| (mStardictMode == true && mStardict != null)) {
			mPlayer = new WordPlayer(mContext, mReader);
			InitList();

			// Reapplies the saved list mode; this attaches the right adapter and restores its
			// selection.
			SetFavorMode(mFavorMode);

			InitWordSingle();
			InitQuestions();
			SetHighLight(mSelItem, true);
			AdjustSelected(mSelItem);

			// Starts playback here only if the TTS check already created the thread; otherwise
			// InitSpeecher starts it later.
			StartSpeechThread();

			if (mEnterRecallMode) {
				mScroll.snapToScreen(0);
				// The recall screen needs the recall curve; without it the flag is left unset and
				// the list screen stays off screen until the user switches.
				if (mRecall != null) {
					SetWord(mRecall.GetWord(), true);
					mRecallMode = true;
				}
			} else {
				mScroll.snapToScreen(1);
			}

			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					CloseProcessDialog();
				}
			}, 100);

			ButtonControl();
		} else {
			// An already showing loading dialog is reused; its key listener consumes every key, so
			// Back cannot dismiss it during loading.
			if (mDialog == null) {
				mDialog = new ProgressDialog(ISpeecherActivity.this);
				mDialog.setTitle(R.string.loading);
				mDialog.setMessage(getString(R.string.loading_content));
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				mDialog.show();
			}

			ProcessThread thread = new ProcessThread();
			thread.setName("ISpeecherActivity:ProcessThread");
			thread.start();
		}
		Log.d(TAG, "InitData end");
	}

	/**
	 * Replaces mDialog with a new spinner dialog on the given context; like the one in InitData it
	 * consumes every key.
	 */
	public static void ShowProgressDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(R.string.loading);
		mDialog.setMessage(context.getString(R.string.loading_content));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		mDialog.show();
	}

	/**
	 * Cancelling can throw if the dialog's window is already gone; the exception is swallowed and
	 * mDialog then stays set.
	 */
	public void CloseProcessDialog() {
		if (mDialog != null) {
			try {
				mDialog.cancel();
				mDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the word adapter from the dictionary or the reader with its letter index, makes it
	 * the current adapter, and wires the list's scroll listener, click handler and pinned header.
	 */
	private void InitList() {
		if (mReader != null || mStardict != null) {
			if (mStardictMode == true) {
				mWordAdapter = new CommonAdapter(this, mStardict);
				mWordAdapter.SetIndexer(mStardict.GetLetters(),
						mStardict.GetGroups());
			} else {
				mWordAdapter = new CommonAdapter(this, mReader);
				mWordAdapter.SetIndexer(mReader.GetLetters(),
						mReader.GetGroups());
			}

			mWordAdapter.SetFavorMode(false);
			mAdapter = mWordAdapter;

			mListView = (ListView) findViewById(R.id.list);
			// A transparent cache color hint stops the list from filling its background with a
			// solid color while scrolling.
			mListView.setCacheColorHint(0x00000000);

			mListView.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Reconfigures the pinned header only when the selected row lies outside the
					// visible rows: with firstVisibleItem 10 and 8 visible rows, selections 11 to
					// 18 leave it alone.
					if ((mSelItem <= firstVisibleItem || mSelItem > firstVisibleItem
							+ visibleItemCount)
							&& view instanceof PinnedHeaderListView) {
						((PinnedHeaderListView) view)
								.configureHeaderView(firstVisibleItem);
					}
				}
			});

			mAdapter.SetHandleClick(mHandleClick);
			mAdapter.SetMultiMode(false);

			mListView.setAdapter(mAdapter);
			mListView.setSelected(true);
			mListView.setDividerHeight(0);
			mListView.setOnCreateContextMenuListener(this);

			LayoutInflater inflater = getLayoutInflater();
			PinnedHeaderListView pinnedHeaderList = (PinnedHeaderListView) mListView;
			View pinnedHeader = inflater.inflate(R.layout.list_section,
					mListView, false);
			pinnedHeaderList.setPinnedHeaderView(pinnedHeader);
		}
	}

	/**
	 * Wraps mFavorReader in an adapter set to favorites mode; SetFavorMode calls it the first time
	 * favorites are shown, so the reader must be loaded by then.
	 */
	private void InitFavorList() {
		mFavorAdapter = new CommonAdapter(this, mFavorReader);
		mFavorAdapter.SetFavorMode(true);
		mFavorAdapter.SetHandleClick(mHandleClick);
	}

	/**
	 * CHECK toggles the checkbox and FAVOR toggles the star. WORD, TRANS and VIEW open details when
	 * the clicked row is already selected. Every click then becomes the selection.
	 */
	private CommonAdapter.HandleClick mHandleClick = new CommonAdapter.HandleClick() {
		public void OnClick(int nType, View v) {
			// The clicked view's id is used as the row position.
			int nPos = v.getId();
			if (nType == CommonAdapter.CHECK)
				HandleCheckBox(v.getId());
			else if (nType == CommonAdapter.FAVOR) {
				UpdateFavor(v);
				SetInterfere();
			} else if (nType == CommonAdapter.TRANS || nType == CommonAdapter.VIEW || nType == CommonAdapter.WORD) {
				if (mSelItem == nPos)
					ShowDetails(v.getId());
			}
			SetHighLight(nPos, true);
			SetInterfere();
		}
	};

	/**
	 * Favorites and the reader-based list read the word from the adapter; the dictionary word list
	 * reads it from mStardict by position.
	 */
	private void ShowDetails(int nPos) {
		Word word = null;
		if (mStardictMode == false || mStardict == null || mFavorMode == true)
			word = (Word) mAdapter.getItem(nPos);
		else
			word = mStardict.GetWord(nPos);

		ShowWordDetail(mContext, word, mDS, JTools.SCREEN_WIDTH);
	}

	/**
	 * Only clicks made during playback count as interference.
	 */
	private void SetInterfere() {
		if (mPlayState)
			mInterfere = true;
	}

	private void HandleCheckBox(int nPosition) {
		Word word = (Word) mListView.getItemAtPosition(nPosition);
		word.mChecked = !word.mChecked;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches the list between all words and favorites. Entering favorites hides the letter
	 * header, records the first visible word row, refreshes the date statistics and sort order,
	 * and indexes the list by favorite date. Each direction saves the selection of the list being
	 * left and restores the other's. Both directions persist the mode and reattach the adapter,
	 * then highlight and scroll to the restored selection.
	 */
	private void SetFavorMode(boolean bEnable) {
		if (bEnable) {
			((PinnedHeaderListView) mListView).ShowHeadView(false);
			if (mFavorAdapter == null)
				InitFavorList();
			mHeader = mWordAdapter.GetFirstVisiblePosition();

			// Date groups are recomputed before the indexer is built, so favorites added since the
			// last switch get their date sections.
			mFavorReader.DateStatistics();
			mFavorReader.SetSortType(mFavorSortType);
			mFavorAdapter.SetIndexer(mFavorReader.GetFavorDate(),
					mFavorReader.GetDateGroups());

			mAdapter = mFavorAdapter;
			// Only leaving the word list stores its selection; a start here keeps the saved one.
			if (!mFavorMode)
				mWordSelected = mSelItem;
			mSelItem = mFavorSelected;
			mFavorMode = true;
			mAdapter.SetMultiMode(false);

			mFavorControl
					.setImageResource(R.drawable.btn_star_big_off);
			mAdapter.ShowHeader(false);
		} else {
			((PinnedHeaderListView) mListView).ShowHeadView(true);
			mAdapter = mWordAdapter;
			if (mFavorMode)
				mFavorSelected = mSelItem;
			mFavorMode = false;

			if (mFavorAdapter != null)
				mFavorHeader = mFavorAdapter.GetFirstVisiblePosition();
			mSelItem = mWordSelected;
			mFavorControl.setImageResource(R.drawable.star_big_on);
			mAdapter.ShowHeader(true);
		}

		mDS.setFavorMode(mFavorMode);
		mAdapter.ShowTrans(mShowTrans);

		mListView.setAdapter(mAdapter);
		SetHighLight(mSelItem, true);
		AdjustSelected(mSelItem);
	}

	private void InitControlBar() {
		mFavorControl = (ImageButton) findViewById(R.id.favorctl);
		mPlay = (ImageButton) findViewById(R.id.play);
		mMenu = (ImageButton) findViewById(R.id.menu);
		mChoices = (ImageButton) findViewById(R.id.questions);
		mFavorControl.setImageResource(R.drawable.star_big_on);
		mRecallControl = (ImageButton) findViewById(R.id.recall);
		mControlBar = (LinearLayout) findViewById(R.id.controlbar);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// Switching lists sets play off and the pause icon back to play before the adapter
		// changes.
		mFavorControl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPlay.setImageResource(R.drawable.play);
				mPlayState = false;
				if (!mFavorMode)
					SetFavorMode(true);
				else
					SetFavorMode(false);
				ButtonControl();
			}
		});

		mRecallControl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The recall and quiz screens need the recall curve; before it loads, these
				// buttons do nothing.
				if (mRecall != null) {
					mChoiceMode = false;
					if (!mRecallMode) {
						mScroll.snapToScreen(0);
						SetWord(mRecall.GetWord(), true);
						mRecallMode = true;
					} else {
						mScroll.snapToScreen(1);
						mRecallMode = false;
						// Leaving recall cancels a pending countdown so Timeout does not reveal an
						// answer on a hidden screen.
						mHandler.removeCallbacks(mTimeoutRun);
					}
					ButtonControl();
				}
			}
		});

		mPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mSpeechThread != null) {
					if (!mPlayState) {
						// In silent or vibrate ringer mode playback is refused with a toast
						// instead of starting.
						if (IsMuteMode(mContext)) {
							Toast.makeText(mContext, R.string.mutewarning,
									Toast.LENGTH_LONG).show();
						} else
							OnPlay(true);
					} else
						OnPlay(false);
				}
			}
		});

		mChoices.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null) {
					mRecallMode = false;
					if (!mChoiceMode) {
						mScroll.snapToScreen(2);
						SetChoice(mRecall.GetWord(), true);
						mChoiceMode = true;
						mHandler.removeCallbacks(mTimeoutRun);
					} else {
						mScroll.snapToScreen(1);
						mChoiceMode = false;
						mHandler.removeCallbacks(mTimeoutRun);
					}
					ButtonControl();
				}
			}
		});

		mMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopMenu = new PopMenu(mContext, mHandleSelected);
				mPopMenu.show(v);
			}
		});
	}

	/**
	 * Shows only the toggles that fit the current state, checked in this order: playing hides
	 * recall, quiz and favorites; the quiz hides recall and favorites; recall hides the quiz and
	 * favorites; favorites hides recall and the quiz.
	 */
	public void ButtonControl() {
		mRecallControl.setVisibility(View.VISIBLE);
		mFavorControl.setVisibility(View.VISIBLE);
		mChoices.setVisibility(View.VISIBLE);

		if (mPlayState) {
			mRecallControl.setVisibility(View.GONE);
			mChoices.setVisibility(View.GONE);
			mFavorControl.setVisibility(View.GONE);
		} else if (mChoiceMode) {
			mRecallControl.setVisibility(View.GONE);
			mFavorControl.setVisibility(View.GONE);
		} else if (mRecallMode) {
			mChoices.setVisibility(View.GONE);
			mFavorControl.setVisibility(View.GONE);
		} else if (mFavorMode) {
			mRecallControl.setVisibility(View.GONE);
			mChoices.setVisibility(View.GONE);
		}

		if (mFavorMode)
			mFavorControl
					.setImageResource(R.drawable.star_big_off);
		else
			mFavorControl.setImageResource(R.drawable.star_big_on);
	}

	private void InitQuestions() {
		mQuestions = (RadioGroup) findViewById(R.id.choices);
		mFirst = (RadioButton) findViewById(R.id.first);
		mSecond = (RadioButton) findViewById(R.id.second);
		mThird = (RadioButton) findViewById(R.id.third);
		mFourth = (RadioButton) findViewById(R.id.forth);
		mChoiceWord = (TextView) findViewById(R.id.word_choice);
		mNextQuestion = (Button) findViewById(R.id.next_question);
		mTextResult = (TextView) findViewById(R.id.result);
		mRemainChoice = (TextView) findViewById(R.id.remain_choice);

		mTextPhoneticChoice = (TextView) findViewById(R.id.phonetic_choice);
		mPhoneticChoiceWrap = (LinearLayout) findViewById(R.id.phonetic_choice_wrap);

		Typeface face = Typeface.createFromAsset(this.getAssets(),
				"font/segoeui.ttf");
		mTextPhoneticChoice.setTypeface(face);

		mNextQuestion.setText(R.string.next);
		mTextResult.setText("");
		mQuestions
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// A pick disables the group; the reset in SetChoice, which reports the
						// old pick again before -1, comes while it is disabled and is not scored.
						if (checkedId != -1 && group.isEnabled()) {
							if (mRecall != null) {
								int RightColor = mContext.getResources()
										.getColor(R.color.lightgreen);
								int WrongColor = mContext.getResources()
										.getColor(R.color.red);
								// The right answer comes as an index 0 to 3 and is mapped to a
								// radio button id; for index 2 the third button turns green, and
								// if the first was picked it turns red, shows the wrong result and
								// records a failed recall.
								int nChoice = mRecall.GetRightChoice();
								int nChoiceID = 0;
								switch (nChoice) {
								case 0:
									nChoiceID = mFirst.getId();
									break;
								case 1:
									nChoiceID = mSecond.getId();
									break;
								case 2:
									nChoiceID = mThird.getId();
									break;
								case 3:
									nChoiceID = mFourth.getId();
									break;
								}

								if (mFirst.getId() == nChoiceID)
									mFirst.setTextColor(RightColor);
								else if (mSecond.getId() == nChoiceID)
									mSecond.setTextColor(RightColor);
								else if (mThird.getId() == nChoiceID)
									mThird.setTextColor(RightColor);
								else if (mFourth.getId() == nChoiceID)
									mFourth.setTextColor(RightColor);
								if (nChoiceID != checkedId) {
									if (mFirst.getId() == checkedId)
										mFirst.setTextColor(WrongColor);
									else if (mSecond.getId() == checkedId)
										mSecond.setTextColor(WrongColor);
									else if (mThird.getId() == checkedId)
										mThird.setTextColor(WrongColor);
									else if (mFourth.getId() == checkedId)
										mFourth.setTextColor(WrongColor);
									mTextResult.setText(R.string.wrong);
									mRecall.UpdateWord(false);
								} else {
									mTextResult.setText(R.string.right);
									mRecall.UpdateWord(true);
								}

								// After an answer the phonetic row is shown whenever it has text.
								String sPhonetic = (String) mTextPhoneticChoice
										.getText();
								if (sPhonetic != null && sPhonetic.length() > 0)
									mPhoneticChoiceWrap
											.setVisibility(LinearLayout.VISIBLE);
								// Disabling the group ends scoring until SetChoice enables it
								// again, so one question is scored once.
								mQuestions.setEnabled(false);
								mFirst.setEnabled(false);
								mSecond.setEnabled(false);
								mThird.setEnabled(false);
								mFourth.setEnabled(false);
							}
						}
					}
				});

		// Loads the next word into the quiz and speaks it when auto-play allows.
		mNextQuestion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null)
					SetChoice(mRecall.GetWord(), true);
			}
		});
		mChoiceWord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mRecall != null)
					ShowWordDetail(mContext, mRecall.GetCurrentWord(), mDS,
							JTools.SCREEN_WIDTH);
			}
		});
	}

	private void InitWordSingle() {
		mTextWord = (TextView) findViewById(R.id.word);
		mTextTrans = (TextView) findViewById(R.id.trans);
		mFavor = (ImageView) findViewById(R.id.favor);
		mRight = (Button) findViewById(R.id.right);
		mWrong = (Button) findViewById(R.id.wrong);
		mRemember = (Button) findViewById(R.id.remember);
		mRemain = (TextView) findViewById(R.id.remain);
		mForget = (Button) findViewById(R.id.forget);
		mNext = (Button) findViewById(R.id.next);

		mTextPhonetic = (TextView) findViewById(R.id.phonetic);
		mPhoneticWrap = (LinearLayout) findViewById(R.id.phonetic_wrap);
		Typeface face = Typeface.createFromAsset(this.getAssets(),
				"font/segoeui.ttf");
		mTextPhonetic.setTypeface(face);

		mTextWord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecall != null)
					ShowWordDetail(mContext, mRecall.GetCurrentWord(), mDS,
							JTools.SCREEN_WIDTH);
			}
		});

		// Reveals the answer, stops the countdown and offers right and wrong for the user to grade
		// the recall; the grade is recorded by those buttons.
		mRemember.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mRemember.setVisibility(View.GONE);
				mForget.setVisibility(View.GONE);
				mRight.setVisibility(View.VISIBLE);
				mWrong.setVisibility(View.VISIBLE);
				String sPhonetic = (String) mTextPhonetic.getText();
				if (sPhonetic != null && sPhonetic.length() != 0)
					mPhoneticWrap.setVisibility(LinearLayout.VISIBLE);
				mTextTrans.setText(mAnswerString);
				mTextTrans.setTextSize(22);
				mTextTrans.setGravity(Gravity.CENTER_VERTICAL);
				mHandler.removeCallbacks(mTimeoutRun);
			}
		});

		// Records a failed recall in every case. When not playing it also reveals the answer and
		// offers Next; during playback it only disables the two buttons, and the speech thread
		// moves on.
		mForget.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null) {
					if (!mPlayState) {
						mRemember.setVisibility(View.GONE);
						mForget.setVisibility(View.GONE);
						mNext.setVisibility(View.VISIBLE);
						String sPhonetic = (String) mTextPhonetic.getText();
						if (sPhonetic != null && sPhonetic.length() != 0)
							mPhoneticWrap.setVisibility(LinearLayout.VISIBLE);
						mTextTrans.setText(mAnswerString);
						mTextTrans.setTextSize(22);
						mTextTrans.setGravity(Gravity.CENTER_VERTICAL);
						mHandler.removeCallbacks(mTimeoutRun);
					} else {
						mRemember.setEnabled(false);
						mForget.setEnabled(false);
					}
					mRecall.UpdateWord(false);
				}
			}
		});
		mNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null) {
					mRemember.setVisibility(View.VISIBLE);
					mForget.setVisibility(View.VISIBLE);
					mNext.setVisibility(View.GONE);
					SetWord(mRecall.GetWord(), true);
				}
			}
		});
		// Right and Wrong record the self-grade, restore the first pair of buttons and load the
		// next word.
		mRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null) {
					mRemember.setVisibility(View.VISIBLE);
					mForget.setVisibility(View.VISIBLE);
					mRight.setVisibility(View.GONE);
					mWrong.setVisibility(View.GONE);
					mRecall.UpdateWord(true);
					SetWord(mRecall.GetWord(), true);
				}
			}
		});
		mWrong.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRecall != null) {
					mRemember.setVisibility(View.VISIBLE);
					mForget.setVisibility(View.VISIBLE);
					mRight.setVisibility(View.GONE);
					mWrong.setVisibility(View.GONE);
					mRecall.UpdateWord(false);
					SetWord(mRecall.GetWord(), true);
				}
			}
		});

		mFavor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateFavor(v);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Registers one receiver for settings changes, download progress, favorite imports, call state
	 * and headset plugging; Release unregisters it.
	 */
	public void registerBroadcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Settings changed the speech options, so the service rebuilds its engine.
				if (action.equals(PreferenceMenu.SPEECH_UPDATE)) {
					try {
						mRecallService.UpdateTTS();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (action.equals(PreferenceMenu.RECALL_UPDATE)) {
					// Recall settings changed: both recall screens are redrawn with the next word,
					// without speaking.
					RecallModeChange();
				} else if (action.equals(CommonAdapter.FAVOR_UPDATE)) {
					// Adds every word with a nonzero difficulty to favorites, from the dictionary in
					// dictionary mode, whose indices InsertFavor takes. It skips words already present.
					int nCount = mStardictMode ? mStardict.GetCount() : mReader.GetCount();
					for (int i = 0; i < nCount; i++) {
						Word word = mStardictMode ? mStardict.GetWord(i) : mReader.GetWord(i);
						if (word.mDifficulty != 0)
							InsertFavor(i);
					}
					mFavorChange = true;
				} else if (action.equals(NetManager.PROGRESS_UPDATE)) {
					if (mProgress != null) {
						// The progress bar is made visible on the first progress message and then
						// only updated.
						if (mProgressShow == false) {
							mProgress.setVisibility(ProgressBar.VISIBLE);
							mProgressShow = true;
						}
						mProgress.setProgress(intent.getIntExtra(
								NetManager.PROGRESS_UPDATE, 0));
					}
				} else if (action.equals("Telephony_state")) {
					int nState = intent.getIntExtra("Telephony_state", 0);
					// A call start (1) pauses playback and remembers it; a call end (0) resumes it
					// only if it had been playing.
					if (nState == 1) {
						mPrePlayState = mPlayState;
						OnPlay(false);
					} else if (nState == 0 && mPrePlayState) {
						OnPlay(true);
						mPrePlayState = false;
					}
				}
				// Checked for any received intent carrying "state", such as the headset plug
				// broadcast: a value of 0 stops playback.
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0 && mPlayState)
						OnPlay(false);
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(PreferenceMenu.SPEECH_UPDATE);
		myIntentFilter.addAction(PreferenceMenu.RECALL_UPDATE);
		myIntentFilter.addAction(NetManager.PROGRESS_UPDATE);
		myIntentFilter.addAction(CommonAdapter.FAVOR_UPDATE);
		myIntentFilter.addAction("Telephony_state");
		myIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Shuffles by swapping each word's contents with those of a randomly picked word through Copy,
	 * so the Word objects stay in their places and only the listed fields move.
	 */
	public void RandomList(List<Word> Words) {
		int nCount = Words.size();
		Word TempWord = new Word();
		for (Word word : Words) {
			int nRandom = (int) (Math.random() * nCount);
			Word RandomWord = Words.get(nRandom);
			Copy(TempWord, word);
			Copy(word, RandomWord);
			Copy(RandomWord, TempWord);
		}
	}

	/**
	 * Toggles the favorite star of the row whose position is the view's id. A difficulty of 0
	 * means not a favorite: it adds the word and sets 1; otherwise it removes the word and sets 0.
	 * In the dictionary word list the word comes from mStardict; in other cases from the list.
	 */
	public void UpdateFavor(View v) {
		int nPos = v.getId();
		Word word = null;
		if (mStardictMode == false || mFavorMode == true)
			word = (Word) mListView.getItemAtPosition(nPos);
		else
			word = mStardict.GetWord(nPos);
		if (word != null) {
			if (word.mDifficulty == 0) {
				((ImageView) v)
						.setImageResource(R.drawable.star_big_on);
				InsertFavor(nPos);
				word.mDifficulty = 1;
			} else {
				((ImageView) v)
						.setImageResource(R.drawable.btn_star_big_off);
				RemoveFavor(word, nPos);
				word.mDifficulty = 0;
			}
			SetHighLight(nPos, true);

			if (mFavorMode) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies seven fields from src into dest; fields not listed stay as they were in dest.
	 */
	public void Copy(Word dest, Word src) {
		dest.mDifficulty = src.mDifficulty;
		dest.mID = src.mID;
		dest.mPhonetic = src.mPhonetic;
		dest.mSortID = src.mSortID;
		dest.mTrans = src.mTrans;
		dest.mView = src.mView;
		dest.mWord = src.mWord;
	}

	/**
	 * Handles MESSAGE_INCREASE from the speech thread. A pending interference is consumed without
	 * moving; otherwise it takes a random row or the next one and wraps it, so with 50 rows
	 * position 49 becomes 0. Passing false keeps the automatic step out of mNumRecord.
	 */
	private void IncreaseSelected() {
		if (mDS != null && mAdapter != null) {
			if (mInterfere)
				mInterfere = false;
			else {
				if (mDS.getRandom())
					mSelItem = (int) (Math.random() * mAdapter.getCount());
				else
					mSelItem++;
				if (mSelItem < 0)
					mSelItem = 0;
				int nCount = mAdapter.getCount();
				if (nCount != 0)
					mSelItem %= nCount;
				SetHighLight(mSelItem, false);
				AdjustSelected(mSelItem);
			}
		}
	}

	private void RecallModeChange() {
		if (mRecall != null) {
			Word word = mRecall.GetWord();
			SetChoice(word, false);
			SetWord(word, false);
		}
	}

	/**
	 * Silent or vibrate ringer mode blocks speech, with a toast only when asked; QUEUE_FLUSH cuts
	 * off whatever the engine was saying.
	 */
	void Speak(Context context, String sText, boolean bToast) {
		if (IsMuteMode(context)) {
			if (bToast)
				Toast.makeText(context, R.string.mutewarning,
						Toast.LENGTH_LONG).show();
		} else if (sText != null && mSpeech != null)
			mSpeech.speak(sText, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Runs on the speech thread and blocks until the engine finishes: the first 100 ms gives it
	 * time to begin before isSpeaking is polled, then it waits mInterval more.
	 */
	private void Speaker(String sText) throws InterruptedException {
		if (mSpeech != null && sText != null) {
			Speak(mContext, sText, false);
			Thread.sleep(100);
			while (mSpeech != null && mSpeech.isSpeaking())
				Thread.sleep(100);
		}
		Thread.sleep(mInterval);
	}

	/**
	 * Spells a word letter by letter with CharacterPlayer, waiting for each letter to finish and
	 * skipping characters that are not letters. Words starting with a Chinese character are not
	 * spelled. If play stops, the remaining letters are skipped.
	 */
	private void Speller(String sWord) throws InterruptedException {
		if (sWord == null || JTools.isChinese(sWord.charAt(0)))
			return;
		String s = sWord.toUpperCase();
		for (int i = 0; i < s.length(); i++) {
			if (mPlayState) {
				char c = s.charAt(i);
				if (JTools.IsLetter(c)) {
					mCharPlayer.SetContent(c);
					while (mCharPlayer.isPlaying()) {
						Thread.sleep(10);
					}
				}
			}
		}
		Thread.sleep(mInterval);
	}

	/**
	 * Plays the recorded pronunciation if WordPlayer accepts the word, else falls back to TTS; on
	 * the fallback the pause is taken twice, once in Speaker and once here.
	 */
	private void PlayWord(String sWord) throws InterruptedException {
		if (mPlayState) {
			if (mPlayer.SetContent(sWord)) {
				while (mPlayer.isPlaying())
					Thread.sleep(100);
			} else
				Speaker(sWord);
			Thread.sleep(mInterval);
		}
	}

	/**
	 * Scrolls so that row nHeader sits at the top of the list.
	 */
	private void AdjustHeader(int nHeader, int nOffset) {
		if (mListView != null) {
			mListView.setSelectionFromTop(nHeader, 0);
		}
	}

	/**
	 * Scrolls only when the selection is near or past the visible rows. With rows 10 to 19 visible
	 * (count 10): selection 15 returns without scrolling; 19 puts row 19 - 10 + 2 = 11 on top; 5
	 * puts row 5 on top; 35 is more than count below the top and is put on top. A last visible
	 * position of 0, before layout, scrolls straight to the selection.
	 */
	private void AdjustSelected(int nSel) {
		int nNewHeader = 0;
		if (mListView != null) {
			int nHeader = mAdapter.GetFirstVisiblePosition();
			int nTailer = mAdapter.GetLastVisiblePosition();

			int nCount = nTailer - nHeader + 1;
			if (nTailer == 0)
				nNewHeader = nSel;
			else if (nSel < nHeader)
				nNewHeader = nSel;
			else if (nSel - nHeader > nCount)
				nNewHeader = nSel;
			else if (nSel <= nTailer - 2)
				return;
			else
				nNewHeader = nSel - nCount + 2;

			if (nNewHeader < 0)
				nNewHeader = 0;
			AdjustHeader(nNewHeader, 0);
		}
	}

	/**
	 * Highlights a row; with bUpdate it also becomes the selection and enters the history. A
	 * position past the end is shown as row 0, though mSelItem keeps the given value. The speech
	 * thread receives the shown position as its next word, and the selection is persisted for the
	 * current list.
	 */
	void SetHighLight(int nPosition, boolean bUpdate) {
		if (mAdapter != null) {
			if (bUpdate) {
				mSelItem = nPosition;
				int nRecord = mNumRecord.size();
				if (nRecord > 0) {
					if (mSelItem != mNumRecord.get(nRecord - 1))
						mNumRecord.add(mSelItem);
				} else
					mNumRecord.add(mSelItem);
			}

			int nCount = mAdapter.getCount();
			if (nPosition >= nCount)
				nPosition = 0;
			mListView.setSelection(nPosition);
			mAdapter.SetHighLight(nPosition);
			if (mSpeechThread != null)
				mSpeechThread.nSelect = nPosition;

			mDS.setSelItem(mSelItem);
			if (mFavorMode) {
				mFavorSelected = mSelItem;
				mDS.setFavorSelected(mFavorSelected);
			} else {
				mWordSelected = mSelItem;
				mDS.setWordSelected(mWordSelected);
			}
		}
	}

	void HandleRecord() {
		int nRecord = mNumRecord.size();
	}

	/**
	 * Fills the quiz screen with the question for word and its four choices, or with the
	 * completion message when word is null.
	 */
	public void SetChoice(Word word, boolean bSpeak) {
		int nRecallType = mDS.GetRecallType();
		int nWhite = mContext.getResources().getColor(R.color.white);
		// Clearing the checked radio button fires the change listener with the old pick, then -1;
		// the group is still disabled then, so the listener scores neither. It is enabled after.
		mQuestions.check(-1);
		if (mRecall != null) {
			mQuestions.setEnabled(true);
			mFirst.setEnabled(true);
			mSecond.setEnabled(true);
			mThird.setEnabled(true);
			mFourth.setEnabled(true);
			if (word != null) {
				mFirst.setVisibility(View.VISIBLE);
				mSecond.setVisibility(View.VISIBLE);
				mThird.setVisibility(View.VISIBLE);
				mFourth.setVisibility(View.VISIBLE);
				mChoiceWord.setVisibility(View.VISIBLE);
				mQuestions.setVisibility(View.VISIBLE);
				mNextQuestion.setVisibility(View.VISIBLE);

				// Four choices are expected, read as positions 0 to 3.
				String[] sChoices = mRecall.GetChoices(word);
				String sSpeak = null;
				if (nRecallType == RecallCurve.CHOICE_WORD) {
					mChoiceWord.setText(word.mWord);
					sSpeak = word.mWord;
				} else if (nRecallType == RecallCurve.CHOICE_TRANS) {
					mChoiceWord.setText(word.mTrans);
					sSpeak = word.mTrans;
				}

				mFirst.setText(sChoices[0]);
				mSecond.setText(sChoices[1]);
				mThird.setText(sChoices[2]);
				mFourth.setText(sChoices[3]);
				mFirst.setTextColor(nWhite);
				mSecond.setTextColor(nWhite);
				mThird.setTextColor(nWhite);
				mFourth.setTextColor(nWhite);

				mTextPhoneticChoice.setText(PhoneticCode(word.mPhonetic));
				// The phonetic row is hidden for CHOICE_TRANS questions and for phonetics starting with
				// "[".
				if ((word.mPhonetic == null || word.mPhonetic.length() == 0)
						|| nRecallType == RecallCurve.CHOICE_TRANS
						|| word.mPhonetic.startsWith("["))
					mPhoneticChoiceWrap.setVisibility(LinearLayout.GONE);
				else
					mPhoneticChoiceWrap.setVisibility(LinearLayout.VISIBLE);

				// During playback the speech thread does the speaking, so the quiz speaks only
				// when play is off.
				if (mDS.GetAutoPlayEnabled() && mPlayState == false
						&& mSpeech != null && bSpeak)
					Speak(mContext, word.mWord, false);
				mTextResult.setText("");
				// GetVernier gives the count of words left, shown on the screen.
				mRemainChoice.setText("" + mRecall.GetVernier());
			} else {
				mRemainChoice.setText("" + 0);

				mFirst.setVisibility(View.GONE);
				mSecond.setVisibility(View.GONE);
				mThird.setVisibility(View.GONE);
				mFourth.setVisibility(View.GONE);

				mChoiceWord.setVisibility(View.GONE);
				mQuestions.setVisibility(View.GONE);
				mNextQuestion.setVisibility(View.GONE);
				mPhoneticChoiceWrap.setVisibility(LinearLayout.GONE);
				mTextResult.setText(R.string.recallcomplete);
			}
		}
	}

	/**
	 * Fills the recall screen with word, or with the completion message when word is null. With
	 * play off, the answer is hidden behind a countdown from 3 whose first tick comes after 1500
	 * ms; during playback the answer is shown at once and no countdown runs. Word and answer swap
	 * places for CHOICE_TRANS questions.
	 */
	public void SetWord(Word word, boolean bSpeak) {
		int nRecallType = mDS.GetRecallType();
		mRemember.setVisibility(View.GONE);
		mForget.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		mWrong.setVisibility(View.GONE);
		mNext.setVisibility(View.GONE);
		if (mRecall != null) {
			if (word == null) {
				mTextTrans.setText(R.string.recallcomplete);
				mTextTrans.setTextSize(22);
				mTextWord.setVisibility(View.GONE);
				mPhoneticWrap.setVisibility(LinearLayout.GONE);
				mFavor.setVisibility(View.GONE);
				mTextTrans.setGravity(Gravity.CENTER);
				mRemain.setText("" + 0);
				// The epilog is spoken once, on the first empty result after at least one word was
				// shown.
				if (mRecallOver) {
					if (mDS.GetEpilogEnabled() && mPlayState == false
							&& mSpeech != null && bSpeak)
						Speak(mContext, Compliment.GetSentence(), false);
					mRecallOver = false;
				}
			} else {
				mRemember.setVisibility(View.VISIBLE);
				mForget.setVisibility(View.VISIBLE);
				mTextWord.setVisibility(View.VISIBLE);
				mTextPhonetic.setVisibility(View.VISIBLE);
				mFavor.setVisibility(View.VISIBLE);
				if (nRecallType == RecallCurve.CHOICE_WORD) {
					mTextWord.setText(word.mWord);
					mAnswerString = word.mTrans;
				} else if (nRecallType == RecallCurve.CHOICE_TRANS) {
					mTextWord.setText(word.mTrans);
					mAnswerString = word.mWord;
				}
				String sPhonetic = PhoneticCode(word.mPhonetic);
				mTextPhonetic.setText(sPhonetic);
				if (sPhonetic == null || sPhonetic.length() == 0 || nRecallType == RecallCurve.CHOICE_TRANS
						|| word.mPhonetic.startsWith("["))
					mPhoneticWrap.setVisibility(LinearLayout.GONE);
				else
					mPhoneticWrap.setVisibility(LinearLayout.VISIBLE);
				if (mPlayState) {
					mRemain.setVisibility(View.GONE);
					if (nRecallType == RecallCurve.CHOICE_WORD)
						mTextTrans.setText(word.mTrans);
					else
						mTextTrans.setText(word.mWord);
					mTextTrans.setTextSize(22);
					mTextTrans.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					mRemain.setVisibility(View.VISIBLE);
					mTextTrans.setText("3");
					mTextTrans.setTextSize(128);
					mTextTrans.setGravity(Gravity.CENTER);
					mTimeout = 3;
					mRemain.setText("" + mRecall.GetVernier());
					mHandler.postDelayed(mTimeoutRun, 1500);
				}
				// With auto-play on, CHOICE_WORD speaks the word and CHOICE_TRANS speaks the
				// translation.
				if (mDS.GetAutoPlayEnabled()) {
					// other recall types fall back to the phonetic text
					String sSpeak = sPhonetic;
					if (nRecallType == RecallCurve.CHOICE_WORD)
						sSpeak = word.mWord;
					else if (nRecallType == RecallCurve.CHOICE_TRANS)
						sSpeak = word.mTrans;
					if (bSpeak)
						Speak(mContext, sSpeak, false);
				}
				mRecallOver = true;
			}
			// The favorite star ends hidden in every case, including after the word branch made it
			// visible.
			mFavor.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches playback on or off and updates the play icon, the recall buttons and the toggles.
	 * Stopping also stops the engine. Stopping for a phone call keeps the persisted play state on,
	 * so a restart resumes playing.
	 */
	public void OnPlay(boolean bStart) {
		if (mPlay != null && mRemember != null) {
			if (bStart) {
				mPlay.setImageResource(R.drawable.btn_pause);
				mPlayState = true;
				mRemember.setEnabled(false);
				mForget.setEnabled(false);
				mNext.setEnabled(false);
				mChoices.setEnabled(false);
				mTextTrans.setText("");
				ButtonControl();
				mDS.SetPlayState(true);
			} else {
				mPlay.setImageResource(R.drawable.btn_play);
				mPlayState = false;
				mRemember.setEnabled(true);
				mForget.setEnabled(true);
				mNext.setEnabled(true);
				mChoices.setEnabled(true);
				mTextTrans.setText("");
				ButtonControl();
				if (mSpeech != null)
					mSpeech.stop();
				if (mPrePlayState == false)
					mDS.SetPlayState(false);
			}
		}
	}

	/**
	 * Favorites and recall progress are written whenever the screen loses the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SaveFavor();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Stops playback and speech, unregisters the receiver, stores the first visible row as the
	 * selection and unbinds the service. Clearing mBroadcastReceiver marks the release as done, so
	 * onDestroy does not run it a second time after Back.
	 */
	public void Release() {
		try {
			// The player belongs to this screen: it ends, and the next list screen starts its own.
			if (mSpeechThread != null) {
				mSpeechThread.interrupt();
				mSpeechThread = null;
			}
			if (mSpeech != null) {
				mSpeech.stop();
				mSpeech = null;
			}
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}

			mDS.setSelItem(mAdapter.GetFirstVisiblePosition());

			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// A screen that ends otherwise than by Back (rotation, the system) releases here.
		if (mBroadcastReceiver != null)
			Release();
		if (mDialog != null)
			mDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (mTTSChecking)
			mTTSChecking = false;
		MobclickAgent.onResume(mContext);
		super.onResume();
	}

	/**
	 * Writes only when something changed and the recall curve is loaded, then clears the flag.
	 */
	public void SaveFavor() {
		if (mFavorChange && mRecall != null) {
			mFavorReader.Save();
			mRecall.Save();
			mFavorChange = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves the recall or quiz screen for the list; only from the list does it
			// save, release and leave.
			if (mRecallMode) {
				mScroll.snapToScreen(1);
				mRecallMode = false;
				mHandler.removeCallbacks(mTimeoutRun);
				OnPlay(false);
			} else if (mChoiceMode) {
				mScroll.snapToScreen(1);
				mChoiceMode = false;
				OnPlay(false);
			} else {
				SaveFavor();
				OnPlay(false);
				Release();
				// After a TTS setting change or a forced version update, the process ends so the
				// next start begins fresh.
				if (mForceExit)
					System.exit(0);
				else {
					Intent intent = new Intent(mContext, Welcome.class);
					intent.putExtra(Welcome.SHOW_AD, false);
					mContext.startActivity(intent);
					finish();
					bHandled = super.onKeyDown(keyCode, event);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			OnPlay(false);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys change the media stream volume and show the system volume panel.
			return HandleVolumeKey(mContext, keyCode);
		} else
			bHandled = super.onKeyDown(keyCode, event);
		return bHandled;
	}

	/**
	 * Adds the word at nPos of the current source, the dictionary or the reader, to favorites and
	 * the recall curve. Its difficulty is set to 1 in the source each time, but it is added,
	 * stamped with today's date and counted in the date groups only when favorites do not contain
	 * it yet.
	 */
	public void InsertFavor(int nPos) {
		if (mRecall != null) {
			Word word = null;
			if (mStardictMode)
				word = mStardict.GetWord(nPos);
			else
				word = mReader.GetWord(nPos);

			if (word != null && mFavorReader != null) {
				if (mStardictMode)
					mStardict.SetDifficulty(nPos, 1);
				else
					mReader.SetDifficulty(nPos, 1);
				if (mFavorReader.CheckExist(word.mWord) == -1) {
					mRecall.InsertWord(word, false);
					word.mDate = JTools.GetCurrentDay();
					word.mDifficulty = 1;
					mFavorReader.AddItem(word);
					mFavorReader.UpdateDates(word.mDate);
					mFavorChange = true;
				}
			}
		}
	}

	/**
	 * Removes the word from favorites and the recall curve and clears its difficulty in the
	 * source. From the word list nPos is already the source index; from favorites the source index
	 * is found by the word itself, and nothing is cleared if it is not found.
	 */
	public void RemoveFavor(Word word, int nPos) {
		if (mRecall != null) {
			if (mFavorReader != null) {
				int nIndex = mFavorReader.CheckExist(word.mWord);
				if (nIndex >= 0)
					mFavorReader.DeleteItem(nIndex);
			}
			mRecall.DeleteWord(word.mWord);
			if (mFavorMode == false) {
				if (mStardictMode)
					mStardict.SetDifficulty(nPos, 0);
				else
					mReader.SetDifficulty(nPos, 0);
			} else {
				if (mStardictMode) {
					int i = mStardict.GetNearest(word.mWord);
					if (i >= 0)
						mStardict.SetDifficulty(i, 0);
				} else {
					int i = mReader.CheckExist(word.mWord);
					if (i >= 0)
						mReader.SetDifficulty(i, 0);
				}
			}
			mFavorChange = true;
		}
	}

	public void InitPhoneticCode() {
		ks2unicode = new HashMap<String, Object>();
		ks2unicode.put("ˈ", "5");
		ks2unicode.put("ˌ", "7");
		ks2unicode.put("ˌ", "9");
		ks2unicode.put("æ", "A");
		ks2unicode.put("ɑ", "B");
		ks2unicode.put("ɔ", "C");
		ks2unicode.put("ə", "E");
		ks2unicode.put("ʃ", "F");
		ks2unicode.put("ɪ", "I");
		ks2unicode.put("ʊ", "J");
		ks2unicode.put("ŋ", "N");
		ks2unicode.put("ʌ", "Q");
		ks2unicode.put("ɔ", "R");
		ks2unicode.put("ð", "T");
		ks2unicode.put("u", "U");
		ks2unicode.put("ʒ", "V");
		ks2unicode.put("θ", "W");
		ks2unicode.put("ɡ", "^");
	}

	/**
	 * Returns the phonetic string unchanged; callers pass word.mPhonetic through it before
	 * display.
	 */
	public static String PhoneticCode(String sPhonetic) {
		return sPhonetic;
	}

	public void ShowAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ISpeecherActivity.this);
		builder.setMessage(R.string.about_info);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static final String[][] mWordProperty = new String[][] {
			{ "interj.", ".感叹词." },
			{ "pron.", ".代词." },
			{ "abbr.", ".缩略词." },
			{ "prep.", ".介词." },
			{ "conj.", ".连词." },
			{ "adj.", ".形容词." },
			{ "adv.", ".副词." },
			{ "num.", ".数词." },
			{ "art.", ".冠词." },
			{ "vt.", ".及物动词." },
			{ "vi.", ".不及物动词." },
			{ "ad.", ".副词." },
			{ "pl.", ".复数." },
			{ "v.", ".动词." },
			{ "n.", ".名词." },
			{ "a.", ".形容词." },
			{ "u.", ".不可数名词." },
			{ "c.", ".可数名词." },
	};

	/**
	 * Shows the details of a word in a dialog: word, translation, phonetic, example sentences, a
	 * speak button and, when graphics are enabled, a picture built on a worker thread. It returns
	 * early on a null context or word, a zero width, or when a detail dialog is already open.
	 */
	public void ShowWordDetail(final Context context, final Word word,
			final DataStore ds, int nWidth) {
		if (context == null || word == null || nWidth == 0 || mShowDetail)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detail = li.inflate(R.layout.word_detail, null);
		((TextView) (detail.findViewById(R.id.word))).setText(word.mWord);

		String sTrans = word.mTrans;

		((TextView) (detail.findViewById(R.id.trans))).setText(sTrans);

		ImageButton voice = (ImageButton) detail.findViewById(R.id.voice);
		ImageButton record = (ImageButton) detail.findViewById(R.id.record);
		ImageView graphics = (ImageView) detail.findViewById(R.id.graphics);

		record.setVisibility(View.GONE);
		record.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AudioRecordDialog dialog = new AudioRecordDialog(mContext);
				dialog.Show();
			}
		});

		voice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Speak(context, word.mWord, true);
			}
		});

		// Returning false lets the click listener still run after the press tint is applied.
		voice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				} else {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_NOT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
				return false;
			}
		});

		if (word.mPhonetic != null && word.mPhonetic.length() != 0) {
			detail.findViewById(R.id.phonetic_wrap).setVisibility(
					LinearLayout.VISIBLE);
			Typeface face = Typeface.createFromAsset(context.getAssets(),
					"font/segoeui.ttf");
			((TextView) detail.findViewById(R.id.phonetic)).setTypeface(face);
			((TextView) (detail.findViewById(R.id.phonetic)))
					.setText(PhoneticCode(word.mPhonetic));
		} else
			detail.findViewById(R.id.phonetic_wrap).setVisibility(
					LinearLayout.GONE);

		String sSentence = GetSentence(word.mSentence);

		if (sSentence != null) {
			((TextView) detail.findViewById(R.id.sentence))
					.setVisibility(View.VISIBLE);
			((TextView) detail.findViewById(R.id.sentence))
					.setText(sSentence);
		} else
			((TextView) detail.findViewById(R.id.sentence))
					.setVisibility(View.GONE);
		graphics.setVisibility(View.GONE);
		// mHandler's MESSAGE_DIALOG_GRAPHIC branch puts a bitmap into this view while
		// mDialogGraphic still points to it; cancelling the dialog clears the reference, so a late
		// bitmap is dropped.
		mDialogGraphic = graphics;
		if (ds != null && ds.GetGraphicsEnabled()) {
			CreateBmpThread bmpThread = new CreateBmpThread(mContext,
					word.mWord, nWidth);
			bmpThread.SetHandler(mHandler);
			bmpThread.setName("ISpeecherActivity:BmpThread");
			bmpThread.start();
		}

		// Volume keys keep working while the dialog has focus.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
						|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					return HandleVolumeKey(context, keyCode);
				return false;
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mShowDetail = false;
				mDialogGraphic = null;
			}
		});
		try {
			builder.setView(detail);
			detail.setMinimumWidth((JTools.SCREEN_WIDTH * 9) / 10);

			AlertDialog dlg = builder.create();
			dlg.show();
			// Set only after a successful show; if show throws, further detail dialogs stay
			// allowed.
			mShowDetail = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean HandleVolumeKey(Context context, int keyCode) {
		boolean bHandled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else
			bHandled = false;
		return bHandled;
	}

	/**
	 * Turns a list of sentence numbers, each ending with a comma, into sentence and translation
	 * pairs separated by blank lines. "12,40," gives sentence 12 and its translation, a blank
	 * line, then sentence 40 and its translation. A number without a trailing comma is ignored,
	 * and a number out of range stops the loop. Null gives null and an empty string gives "".
	 */
	private static String GetSentence(String sNums) {
		String sResult = "";
		if (sNums != null) {
			int nComma = 0;
			while ((nComma = sNums.indexOf(",")) > 0) {
				int nSentence = Integer.valueOf(sNums.substring(0, nComma));
				if (nSentence < 0 || nSentence >= JTools.GetSentenceCount())
					break;
				JTools.SetSentencePosition(nSentence);
				sResult += JTools.GetSentence() + "\r\n"
						+ JTools.GetSentenceTrans() + "\r\n";
				sNums = sNums.substring(nComma + 1);
				if (sNums.length() > 1)
					sResult += "\r\n";
			}
		} else
			return null;
		return sResult;
	}

	/**
	 * Silent and vibrate ringer modes both count as mute.
	 */
	static boolean IsMuteMode(Context context) {
		boolean bMute = false;
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int nMode = audioManager.getRingerMode();
		if ((nMode == AudioManager.RINGER_MODE_SILENT)
				|| (nMode == AudioManager.RINGER_MODE_VIBRATE))
			bMute = true;
		return bMute;
	}

	/**
	 * Runs every message on the UI thread; the speech, loading and bitmap threads post here
	 * instead of touching views themselves.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message == null)
				return;
			if (message.what == ISpeecherActivity.MESSAGE_SPEECH) {
				AdjustSelected(mSelItem);
			} else if (message.what == MESSAGE_LOADING) {
				// ProcessThread found data, so InitData now takes its loaded branch.
				InitData();
			} else if (message.what == MESSAGE_RELOADING) {
				// Reloads after a change of dictionary: saves, releases the old dictionary, shows
				// the empty adapter, clears state, asks the service to reload, picks the mode from
				// the new dictionary name and starts loading again.
				try {
					SaveFavor();
					if (mStardict != null)
						mStardict.Release();
					mListView.setAdapter(mEmptyAdapter);
					mEmptyAdapter.notifyDataSetChanged();

					Init();

					mRecallService.ReloadData();

					if (mDS.GetDictionary().equals(DataStore.DEFAULTDICT)) {
						mStardictMode = false;
						mStardict = null;
					} else {
						mStardictMode = true;
						mReader = null;
					}

					InitData();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (message.what == MESSAGE_SELECTWORD) {
				if (mRecall != null) {
					// The speech thread already took the next word with GetWord, so the screen
					// shows GetCurrentWord, without speaking.
					if (mRecallMode)
						SetWord(mRecall.GetCurrentWord(), false);
					else if (mChoiceMode)
						SetChoice(mRecall.GetCurrentWord(), false);
				}
			} else if (message.what == MESSAGE_SETHEADER) {
				AdjustHeader(message.arg1, (int) (Math.random() * 60));
				mAdapter.notifyDataSetChanged();
			} else if (message.what == MESSAGE_DIALOG_GRAPHIC) {
				if (message.obj != null && mDialogGraphic != null) {
					mDialogGraphic.setVisibility(View.VISIBLE);
					mDialogGraphic.setImageBitmap((Bitmap) message.obj);
				}
			} else if (message.what == MESSAGE_INCREASE) {
				IncreaseSelected();
			} else if (message.what == MESSAGE_SORTLIST) {
				mFloatBtn.setAlpha(255);
				mFloatBtn.invalidate();
			} else if (message.what == MESSAGE_PLAYWORD) {
				OnPlay(true);
			} else if (message.what == MESSAGE_PLAYPROMPT) {
				if (mPrompt != null) {
					try {
						mPrompt.stop();
						mPrompt.prepare();
						// stop then prepare rewinds the prompt, so each message plays it from the
						// start.
						mPrompt.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public IRecallService mRecallService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly to IRecallService, so the service returns that interface
			// itself as its binder.
			mRecallService = (IRecallService) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRecallService = null;
		}
	};

	/**
	 * Runs the popup menu entry at position nPos, then dismisses the menu.
	 */
	private PopMenu.HandleSelected mHandleSelected = new PopMenu.HandleSelected() {
		@Override
		public void OnItemSelected(int nPos) {
			switch (nPos) {
			case OPTION_SEARCH: {
				// Search moves the list selection, so it is refused on the recall and quiz
				// screens.
				if (mChoiceMode || mRecallMode) {
					Toast.makeText(mContext, R.string.searchwarning,
							Toast.LENGTH_SHORT).show();
				} else {
					PopupEdit();
					mSearchMode = true;
				}
				break;
			}
			case OPTION_INTRODUCE:
				ShowIntroduce(mContext);
				break;
			case OPTION_MAILTOME:
				FeedbackAgent agent = new FeedbackAgent(mContext);
				agent.startFeedbackActivity();
				break;
			case OPTION_STATISTICS:
				Intent intent = new Intent(mContext, GLActivity.class);
				intent.putExtra("FAVOR", mFavorReader.GetCount());
				startActivity(intent);
				break;
			case OPTION_DOWNLOAD:
				mNetView.ShowStardictList(mHandler);
				break;
			case OPTION_IMPORTYOUDAO:
				Intent newIntent = new Intent(mContext, FileActivity.class);
				startActivityForResult(newIntent, REQ_UPDATE_FAVOR);
				mFavorChange = true;
				break;
			case OPTION_SORT:
				// Sorting applies to favorites only; the new order is persisted and given to the
				// reader before the list is refreshed.
				if (mFavorMode) {
					if (mFavorSortType == 0) {
						mFavorSortType = 1;
						Toast.makeText(mContext, R.string.alphabetorder,
								Toast.LENGTH_SHORT).show();
					} else {
						mFavorSortType = 0;
						Toast.makeText(mContext, R.string.timeorder,
								Toast.LENGTH_SHORT).show();
					}
					mDS.setFavorSortType(mFavorSortType);
					mFavorReader.SetSortType(mFavorSortType);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, R.string.sortinfavor,
							Toast.LENGTH_LONG).show();
				}
				break;
			case OPTION_TRANS:
				if (mShowTrans)
					mShowTrans = false;
				else
					mShowTrans = true;
				mDS.setShowTrans(mShowTrans);
				mAdapter.ShowTrans(mShowTrans);
				mAdapter.notifyDataSetChanged();
				break;
			case OPTION_GETTTS:
				GetTTS();
				break;
			case OPTION_SETTTS:
				SetTTS();
				break;
			case OPTION_SETTINGS:
				Intent settingsIntent = new Intent(mContext, PreferenceMenu.class);
				startActivity(settingsIntent);

				break;
			default:
				break;
			}
			mPopMenu.dismiss();
		}
	};

	private Timeout mTimeoutRun;

	/**
	 * Countdown step on the recall screen: 3, 2 and 1 at 1500 ms intervals, then at 0 the word
	 * counts as forgotten, the answer is shown and Next appears. It stops once recall is left or
	 * playback starts. Removing before posting keeps at most one pending step.
	 */
	private class Timeout implements Runnable {
		public void run() {
			if (!mRecallMode || mPlayState)
				return;
			mTimeout--;
			if (mTimeout != 0) {
				mTextTrans.setText(mTimeout + "");
				mHandler.removeCallbacks(mTimeoutRun);
				mHandler.postDelayed(mTimeoutRun, 1500);
			} else if (mRecall != null) {
				mRemember.setVisibility(View.GONE);
				mForget.setVisibility(View.GONE);
				mNext.setVisibility(View.VISIBLE);
				mRecall.UpdateWord(false);
				String sPhonetic = (String) mTextPhonetic.getText();
				if (sPhonetic != null && sPhonetic.length() != 0)
					mPhoneticWrap.setVisibility(LinearLayout.VISIBLE);
				mTextTrans.setText(mAnswerString);
				mTextTrans.setTextSize(22);
				mTextTrans.setGravity(Gravity.CENTER_VERTICAL);
			}
		}
	};

	ImageView mFloatBtn;
	boolean mFloatBtnShow = false;

	/* 初始化浮动按钮 */
	private void initFloatView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = 50;
		wmParams.height = 50;

		createFloatButton();
	}

	/**
	 * Places the button at the left edge, centered vertically, once it is added to the window.
	 */
	private void createFloatButton() {
		mFloatBtn = new ImageView(this);
		mFloatBtn.setImageResource(R.drawable.prev);
		mFloatBtn.setAlpha(255);

		// 设置点击事件
		mFloatBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	}

	/**
	 * ShowFloatButton adds the button to the window and HideFloatButton removes it only if shown,
	 * so removing twice does nothing.
	 */
	private void ShowFloatButton() {
		wm.addView(mFloatBtn, wmParams);
		mFloatBtnShow = true;
	}

	private void HideFloatButton() {
		if (mFloatBtnShow)
			wm.removeView(mFloatBtn);
		mFloatBtnShow = false;
	}

	/**
	 * Polls the service every 200 ms until the source for the current mode is loaded, copying
	 * every shared reference from the service data on each pass. It then sends MESSAGE_LOADING
	 * once and ends; if the service never delivers, it keeps polling.
	 */
	private class ProcessThread extends Thread {
		public void run() {
			boolean bLoadSuccess = false;
			while (true) {
				try {
					Thread.sleep(200);
					if (mRecallService != null) {
						mRecallService.ClearNotify();
						ServiceData sd = mRecallService.GetAllData();
						if (sd != null) {
							mReader = sd.mFullWordsReader;
							mFavorReader = sd.mFavorWordsReader;
							mDBHelper = sd.mDB;
							mRecall = sd.mRecallCurve;
							mStardict = sd.mStardict;
							mSpeech = sd.mSpeecher;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mStardictMode) {
					if (mStardict != null)
						bLoadSuccess = true;
				} else {
					if (mReader != null)
						bLoadSuccess = true;
				}
				if (bLoadSuccess) {
					Message message = new Message();
					message.what = MESSAGE_LOADING;
					mHandler.sendMessage(message);
					break;
				}
			}
		}
	};

	/**
	 * Playback loop. While play is on it takes the next word from the recall curve or from the
	 * list at nSelect, posts a message so the UI follows, and plays the parts named in the saved
	 * sort list in order. A digit pauses: '4' with mInterval 1000 waits 2000 ms. Afterwards list
	 * mode advances through MESSAGE_INCREASE and the prompt sounds. While play is off it polls
	 * every 100 ms.
	 */
	private class SpeechThread extends Thread {
		public int nSelect = 0;

		public void run() {
			try {
				// Audio priority keeps the timing of speech and letters steady.
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
				Thread.sleep(100);
				if (mNeedPlay) {
					Message message = new Message();
					message.what = MESSAGE_PLAYWORD;
					mHandler.sendMessage(message);
					mNeedPlay = false;
				}
				while (true) {
					if (mPlayState) {
						Word word = null;
						if (mRecallMode || mChoiceMode) {
							if (mRecall != null) {
								word = mRecall.GetWord();
								Message message = new Message();
								message.what = MESSAGE_SELECTWORD;
								mHandler.sendMessage(message);
							}
						} else if (mAdapter != null) {
							// nSelect was set by SetHighLight, so a row the user clicked during
							// play is the one read here.
							word = (Word) mAdapter.getItem(nSelect);
							Message message = new Message();
							message.what = MESSAGE_SPEECH;
							message.arg1 = nSelect;
							mHandler.sendMessage(message);
						}

						if (word != null) {
							String sSortList = mDS.getSortList();
							int nLen = sSortList.length();
							for (int i = 0; i < nLen; i++) {
								if (mPlayState) {
									char c = sSortList.charAt(i);
									if (c == JTools.SWORD.charAt(0)) {
										PlayWord(word.mWord);
									}
									else if (c == JTools.SSPELL.charAt(0))
										Speller(word.mWord);
									else if (c == JTools.STRANS.charAt(0))
										Speaker(ConvertTrans(word.mTrans));
									else if (JTools.IsNumber(c)) {
										Thread.sleep((mInterval * (c - '0')) / 2);
									}
								} else
									break;
							}
						}

						if (mPlayState) {
							if (!mRecallMode && !mChoiceMode) {
								Message message = new Message();
								message.what = MESSAGE_INCREASE;
								mHandler.sendMessage(message);
							}
							Message message = new Message();
							message.what = MESSAGE_PLAYPROMPT;
							mHandler.sendMessage(message);
						}
						Thread.sleep(mInterval);
					} else
						Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// Release ends the player when its screen is left.
			}
		}
	}
}
