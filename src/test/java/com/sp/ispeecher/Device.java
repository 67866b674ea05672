/*
 * Drives the app inside Robolectric as a phone would. A stack of Screen records holds the activity
 * controllers in start order, and a list holds the service controllers of the current process.
 * Each of the person's actions goes through Do, which runs it and then calls Settle; Settle keeps
 * running the main looper, answering TTS init, starting queued services and activities, and
 * closing finishing screens with their results until a round changes nothing. A SecurityManager
 * turns the app's System.exit into ExitException while the process runs, and Do answers it by
 * ending the process; the next Launch or started component builds a new one.
 */
package com.sp.ispeecher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import server.DownloadServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part that Robolectric leaves undone: it launches and stacks the app's activities,
 * runs the services that the app starts and binds, answers the TTS check, plays sounds for a
 * moment, keeps the clock going while it waits, and ends the app's process where the app calls
 * System.exit. Steps (see README) drive it as a person drives the phone.
 */
public class Device {
	public static final String PACKAGE = "com.sp.ispeecher";
	/**
	 * The action of the intent the app binds RecallService with; StartProcess registers the
	 * service's binder for it.
	 */
	private static final String BIND_ACTION = "com.sp.ispeecher.RecallService";

	/** What System.exit throws while the device runs the app. */
	public static class ExitException extends SecurityException {
		/**
		 * Thrown from checkExit; it extends SecurityException because that is the type System.exit
		 * throws when the security manager refuses.
		 */
		ExitException() {
			super("the app ended its process");
		}
	}

	/**
	 * One started activity; its caller and request code let Settle deliver its result when it
	 * finishes, and a request code of -1 means no result was asked for.
	 */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}

		Activity get() {
			return controller.get();
		}
	}

	public final Application mApp = RuntimeEnvironment.getApplication();
	private final List<Screen> mStack = new ArrayList<Screen>();
	private final List<ServiceController<? extends Service>> mServices = new ArrayList<ServiceController<? extends Service>>();
	/**
	 * Identity-based, so each TextToSpeech object gets onInit once, whatever its equals does.
	 */
	private final Set<TextToSpeech> mInited = Collections.newSetFromMap(new IdentityHashMap<TextToSpeech, Boolean>());
	/**
	 * startActivityForResult requests drained from the caller, waiting to be matched to the
	 * started intents.
	 */
	private final List<ShadowActivity.IntentForResult> mForResult = new ArrayList<ShadowActivity.IntentForResult>();
	/** The sounds played, in order: an asset is "asset@" and its offset, a file its path. */
	public final List<DataSource> mSounds = Collections.synchronizedList(new ArrayList<DataSource>());
	/** Intents that the phone hands to other apps (browser, settings). */
	public final List<Intent> mExternal = new ArrayList<Intent>();
	private boolean mRunning = false;
	/**
	 * Stays true after the first process, so every later start runs Application.onCreate again;
	 * mRunning tells whether a process is up now.
	 */
	private boolean mStarted = false;
	private int mToastsShown = 0;
	private DownloadServer mServer = null;
	/**
	 * The placed widget's id; 0 means none has been placed yet.
	 */
	private int mWidget = 0;

	public Device() {
		// Etc zone signs are inverted: Etc/GMT+12 is UTC−12, and NextDay's Etc/GMT-12 is UTC+12,
		// so the switch moves local time 24 hours ahead.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		// A sound opened from an asset's file descriptor is recorded as asset@ followed by its
		// offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every prepared sound is logged and reported as 300 ms long with no preparation delay, so
		// playback ends after a moment.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			mSounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		// the phone's volumes: its own storage, and an SD card
		StorageManager storage = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
		File primary = Environment.getExternalStorageDirectory();
		// The SD card's folder sits beside the primary storage folder.
		File card = new File(primary.getParentFile(), "sdcard1");
		card.mkdirs();
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", primary, "Phone",
				android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard1", card, "SD card",
				android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		// Permission checks allow everything; only exit is intercepted, and only while the app's
		// process runs, so close can still let the JVM exit.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				if (mRunning)
					throw new ExitException();
			}
		});
	}

	/** Lets the JVM exit again; call when done. */
	public void close() {
		if (mServer != null)
			mServer.Stop();
		mRunning = false;
		// Removes the manager so that System.exit ends the JVM again.
		System.setSecurityManager(null);
	}

	// ---------- the app's process ----------

	private void StartProcess() {
		// Robolectric creates the Application once, so a restarted process runs its onCreate
		// again, as a fresh process would.
		if (mStarted)
			mApp.onCreate();
		mStarted = true;
		mRunning = true;
		// RecallService is created as soon as the process starts.
		ServiceController<RecallService> recall = Robolectric.buildService(RecallService.class).create();
		mServices.add(recall);
		Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE);
		// Lets the app's bindService with the bind action, limited to this package, receive the
		// service's own binder.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(mApp, RecallService.class), recall.get().onBind(bind));
	}

	private void EndProcess() {
		// Screens close from the top down; each lifecycle step runs quietly, so one failing screen
		// does not stop the rest.
		for (int i = mStack.size() - 1; i >= 0; i--)
			Close(mStack.get(i));
		mStack.clear();
		for (ServiceController<? extends Service> service : mServices)
			Quietly(() -> service.destroy());
		mServices.clear();
		mRunning = false;
	}

	public boolean IsRunning() {
		return mRunning;
	}

	private void Quietly(Runnable r) {
		try {
			r.run();
		} catch (ExitException e) {
			throw e;
		} catch (RuntimeException e) {
			// a screen that is already gone
		}
	}

	/** Runs an action of the person's; the app's System.exit ends its process. */
	public void Do(Runnable action) {
		try {
			action.run();
			Settle();
		} catch (ExitException e) {
			// After an exit the process is ended and the looper settled once more, which leaves
			// mRunning false.
			EndProcess();
			Settle();
		}
	}

	// ---------- screens ----------

	/** Taps the app's icon: brings its task to the front, or starts the launcher activity. */
	public void Launch() {
		Do(() -> {
			if (!mRunning)
				StartProcess();
			Screen top = Top();
			// A live top screen is brought back with restart, resume and visible; otherwise the
			// launcher intent starts a new screen.
			if (top != null && top.get().isFinishing() == false) {
				top.controller.restart().resume().visible();
				return;
			}
			Start(mApp.getPackageManager().getLaunchIntentForPackage(PACKAGE), null, -1);
		});
	}

	public Activity TopActivity() {
		Screen top = Top();
		return top == null ? null : top.get();
	}

	private Screen Top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	private void Start(Intent intent, Screen caller, int requestCode) {
		if (!mRunning)
			StartProcess();
		// The TTS data check is answered as passed, straight into the caller's onActivityResult,
		// with no screen.
		if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction())) {
			if (caller != null)
				shadowOf(caller.get()).callOnActivityResult(requestCode,
						TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
			return;
		}
		ComponentName component = intent.getComponent();
		// An implicit intent is resolved; only an activity of this package becomes a screen, and
		// anything else goes to mExternal for Print.
		if (component == null) {
			ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
			if (info != null && PACKAGE.equals(info.activityInfo.packageName))
				component = new ComponentName(PACKAGE, info.activityInfo.name);
		}
		if (component == null || !PACKAGE.equals(component.getPackageName())) {
			mExternal.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen top = Top();
		// The old top is paused and stopped before setup runs the new screen's create, start and
		// resume.
		if (top != null && !top.get().isFinishing())
			Quietly(() -> top.controller.pause().stop());
		Screen screen = new Screen(Robolectric.buildActivity(cls, intent), caller, requestCode);
		mStack.add(screen);
		screen.controller.setup();
	}

	private void Close(Screen screen) {
		// Each step runs on its own, so a screen that fails to pause or stop still gets destroyed.
		Quietly(() -> screen.controller.pause());
		Quietly(() -> screen.controller.stop());
		Quietly(() -> screen.controller.destroy());
	}

	/** Delivers what the app asked of the phone since the last call. */
	public void Settle() {
		// At most 50 rounds; the loop ends early once a round changes nothing and the looper has
		// no work left.
		for (int round = 0; round < 50; round++) {
			boolean changed = false;
			ShadowLooper.shadowMainLooper().idle();
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			// Only the newest TTS instance is checked in each round, and it is answered once with
			// SUCCESS.
			if (tts != null && mInited.add(tts) && shadowOf(tts).getOnInitListener() != null) {
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
				changed = true;
			}
			Intent service;
			while ((service = shadowOf(mApp).getNextStartedService()) != null) {
				StartService(service);
				changed = true;
			}
			Intent started;
			while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
				// the screen on top asked for it: the one that was started last
				Screen caller = Top();
				ShadowActivity.IntentForResult forResult;
				// The caller's for-result requests are drained into mForResult; the first one
				// whose intent filterEquals the started one (action, data, type, component and
				// categories, not extras) gives the request code and is removed.
				while (caller != null && (forResult = shadowOf(caller.get()).getNextStartedActivityForResult()) != null)
					mForResult.add(forResult);
				int requestCode = -1;
				for (ShadowActivity.IntentForResult f : mForResult)
					if (f.intent.filterEquals(started)) {
						requestCode = f.requestCode;
						mForResult.remove(f);
						break;
					}
				Start(started, caller, requestCode);
				changed = true;
			}
			// Iterates over a copy, since finished screens are removed from the stack.
			for (Screen screen : new ArrayList<Screen>(mStack)) {
				if (!screen.get().isFinishing())
					continue;
				boolean wasTop = screen == Top();
				mStack.remove(screen);
				Close(screen);
				// The result goes back only when a code was requested and the caller is still on
				// the stack, with what the finishing activity passed to setResult.
				if (screen.caller != null && screen.requestCode >= 0 && mStack.contains(screen.caller)) {
					ShadowActivity result = shadowOf(screen.get());
					shadowOf(screen.caller.get()).callOnActivityResult(screen.requestCode,
							result.getResultCode(), result.getResultIntent());
				}
				Screen top = Top();
				// The screen below is resumed only when it was the top screen that finished.
				if (wasTop && top != null)
					Quietly(() -> top.controller.restart().resume().visible());
				changed = true;
			}
			if (!changed && ShadowLooper.shadowMainLooper().isIdle())
				return;
		}
	}

	private void StartService(Intent intent) {
		// Implicit service intents are dropped.
		if (intent.getComponent() == null)
			return;
		if (!mRunning)
			StartProcess();
		ServiceController<? extends Service> found = null;
		// An existing controller of the same class gets the command, the last match winning;
		// otherwise the service is built with the intent and created first.
		for (ServiceController<? extends Service> s : mServices)
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName()))
				found = s;
		if (found == null) {
			try {
				found = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			mServices.add(found);
		}
		// The command always carries flags 0 and start id 1.
		found.withIntent(intent).startCommand(0, 1);
	}

	/** Lets time pass as on a phone: background work runs and the clock goes on. */
	public void Wait(long nMillis) {
		Do(() -> {
			// Each 50 ms slice sleeps in real time, for background threads, and moves the looper
			// clock by the same amount, for posted delays; Wait(2000) runs 40 slices, each
			// followed by Settle.
			for (long t = 0; t < nMillis; t += 50) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
				Settle();
			}
		});
	}

	/** Lets time pass until the condition holds, for at most nMillis; tells whether it holds. */
	public boolean WaitUntil(java.util.function.BooleanSupplier condition, long nMillis) {
		// The condition is checked after each 100 ms of waiting, and the result is one last check,
		// so a condition that comes true in the final slice still counts.
		for (long t = 0; t < nMillis && !condition.getAsBoolean(); t += 100)
			Wait(100);
		return condition.getAsBoolean();
	}

	/** Waits until the word list has loaded. */
	public void WaitForList() {
		// The list counts as loaded once the activity's static adapter is set; the wait lasts 15 s
		// at most, then 300 ms more for the work that follows the load.
		WaitUntil(() -> ISpeecherActivity.mAdapter != null, 15000);
		Wait(300);
	}

	// ---------- windows ----------

	/** The view tree of the top window: a popup, then a dialog, then the top activity. */
	public View TopWindow() {
		// A showing popup comes first, then a dialog of the top activity, then the activity's own
		// decor view.
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		if (popup != null && popup.isShowing())
			return popup.getContentView().getRootView();
		Dialog dialog = TopDialog();
		if (dialog != null)
			return dialog.getWindow().getDecorView();
		Activity top = TopActivity();
		return top == null ? null : top.getWindow().getDecorView();
	}

	public Dialog TopDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Activity top = TopActivity();
		// Newest first; a dialog that belongs to another activity is skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d.isShowing() && top != null && ActivityOf(d.getContext()) == top)
				return d;
		}
		return null;
	}

	private static Activity ActivityOf(Context context) {
		// Unwraps ContextWrapper layers, since a dialog's context may wrap the activity; a base
		// that is not a wrapper gives null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity)
				return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static boolean Shown(View v) {
		// Every ancestor must be VISIBLE; a view not yet laid out (width 0) counts as shown,
		// otherwise part of it must be on screen.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.getVisibility() != View.VISIBLE)
				return false;
		return v.getWidth() == 0 || v.getGlobalVisibleRect(new android.graphics.Rect());
	}

	public String IdName(View v) {
		try {
			// The top byte of an id is its resource package: 0x7f for the app and 0x01 for the
			// framework get entry names, while a generated id or NO_ID (-1 >>> 24 is 0xff) gives
			// an empty string.
			int nPackage = v.getId() >>> 24;
			return nPackage != 0x7f && nPackage != 0x01 ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The visible views of the top window, in tree order. */
	public List<View> Visible() {
		List<View> views = new ArrayList<View>();
		View root = TopWindow();
		if (root != null)
			Collect(root, views);
		return views;
	}

	private void Collect(View v, List<View> out) {
		// A hidden view keeps its whole subtree out.
		if (!Shown(v))
			return;
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The top window's visible texts, each with its view's id name. */
	public List<String> Texts() {
		List<String> lines = new ArrayList<String>();
		for (View v : Visible()) {
			String id = IdName(v);
			if (v instanceof TextView) {
				CharSequence text = ((TextView) v).getText();
				if (text != null && text.length() > 0)
					lines.add((id.isEmpty() ? "-" : id) + ": " + text.toString().replace("\r", "").replace("\n", " / "));
			} else if (v instanceof ImageView && !id.isEmpty() && (v.isClickable() || v.hasOnClickListeners()))
				lines.add(id + ": [image]");
		}
		return lines;
	}

	/** The latest toast, when one was shown since the last call. */
	public String NewToast() {
		int count = ShadowToast.shownToastCount();
		// Compared with the last total seen, so each toast is reported once.
		if (count == mToastsShown)
			return null;
		mToastsShown = count;
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view X: an id name, else a visible text; in the top window. */
	public View Find(String x) {
		List<View> views = Visible();
		// Id names are tried over all visible views before any text, so an id wins over a text
		// that happens to match.
		for (View v : views)
			if (IdName(v).equals(x))
				return v;
		for (View v : views)
			if (v instanceof TextView && x.contentEquals(((TextView) v).getText()))
				return v;
		throw new AssertionError("no view " + x + " in " + Texts());
	}

	/** A touch on X reaches the nearest view that takes it: X, a parent, or the list row. */
	public void Tap(String x) {
		View v = Find(x);
		// Climbs to the first view that takes clicks; a list row that takes none is tapped as an
		// item click of its AdapterView instead.
		while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			View parent = (View) v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				View row = v;
				int n = list.getPositionForView(row);
				Do(() -> list.performItemClick(row, n, list.getItemIdAtPosition(n)));
				return;
			}
			v = parent;
		}
		Click(v);
	}

	/** A touch: a disabled view ignores it. */
	public void Click(View v) {
		if (v.isEnabled())
			Do(() -> v.performClick());
	}

	public void LongTap(String x) {
		View v = Find(x);
		Do(() -> v.performLongClick());
	}

	private AbsListView FirstList() {
		for (View v : Visible())
			if (v instanceof AbsListView)
				return (AbsListView) v;
		throw new AssertionError("no list in " + Texts());
	}

	/** The row view for position n of the top window's list, scrolled into view. */
	public View Row(int n) {
		AbsListView list = FirstList();
		// An off-screen row is brought in with setSelection, then the list is measured and laid
		// out again at its size so that the child views for the new range exist.
		if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
			list.setSelection(n);
			Settle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		// Children are indexed from the first visible position.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null)
			throw new AssertionError("no row " + n);
		return row;
	}

	public void Item(int n) {
		AbsListView list = FirstList();
		View row = Row(n);
		Do(() -> {
			// A row with its own click listener takes the tap; otherwise the list's item click
			// runs.
			if (row.hasOnClickListeners())
				row.performClick();
			else
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
		});
	}

	/** Taps the image (the star) of row n of the top window's list. */
	public void ItemStar(int n) {
		View row = Row(n);
		for (View v : Visible())
			if (v instanceof ImageView && v.getParent() != null && IsIn(v, row) && v.hasOnClickListeners()) {
				Click(v);
				return;
			}
		throw new AssertionError("no image on row " + n);
	}

	private static boolean IsIn(View v, View root) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (p == root)
				return true;
		return false;
	}

	public void Type(String text) {
		for (View v : Visible())
			if (v instanceof EditText) {
				Do(() -> ((EditText) v).setText(text));
				return;
			}
		throw new AssertionError("no text field in " + Texts());
	}

	public void Key(String name) {
		if (name.equals("home")) {
			// Home sends the key, then the top screen goes through user-leaving, pause and stop
			// while it stays on the stack, so a later Launch restarts it.
			Screen top = Top();
			if (top != null)
				Do(() -> {
					top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
					top.controller.userLeaving().pause().stop();
				});
			return;
		}
		// Any name other than back, menu or volume_up sends volume down.
		int code = name.equals("back") ? KeyEvent.KEYCODE_BACK : name.equals("menu") ? KeyEvent.KEYCODE_MENU
				: name.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
		// The windows are captured before Do, so the key goes to the window that was on top when
		// it was pressed.
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		Dialog dialog = TopDialog();
		Activity top = TopActivity();
		Do(() -> {
			// Back on a showing popup dismisses it; otherwise a dialog, or else the top activity,
			// gets a down and an up event.
			if (popup != null && popup.isShowing() && code == KeyEvent.KEYCODE_BACK)
				popup.dismiss();
			else if (dialog != null) {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (top != null) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
		});
	}

	/** A PNG of the top window. */
	public File Shot(String name) throws Exception {
		View root = TopWindow();
		int w = root.getWidth() > 0 ? root.getWidth() : 320;
		int h = root.getHeight() > 0 ? root.getHeight() : 470;
		// A window not yet laid out is measured 320 wide and at most 470 high, then laid out at
		// its measured height, at least 1.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			h = Math.max(1, root.getMeasuredHeight());
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// White behind the window, so the parts nothing draws on are not transparent in the PNG.
		bitmap.eraseColor(0xFFFFFFFF);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/phone/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// ---------- the rest of the phone ----------

	/** The next day: the clock's time zone moves a whole day on. */
	public void NextDay() {
		// A second call sets the same zone, so the clock can move on by one day only.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"));
	}

	/** Places the app's widget on the home screen. */
	public View Widget() {
		// The widget is placed once, inside Do so that the process is up and anything it starts
		// settles; later calls only return its current view.
		if (mWidget == 0) {
			Do(() -> {
				if (!mRunning)
					StartProcess();
				mWidget = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(WidgetProvider.class, R.layout.word_widget);
			});
		}
		return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(mWidget);
	}

	/** The widget's visible texts, each with its view's id name. */
	public List<String> WidgetTexts() {
		List<String> lines = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		Collect(Widget(), views);
		for (View v : views)
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				lines.add(IdName(v) + ": " + ((TextView) v).getText());
		return lines;
	}

	public void WidgetTap(String id) {
		// The id name is looked up in the app's resources.
		View v = Widget().findViewById(mApp.getResources().getIdentifier(id, "id", PACKAGE));
		Do(() -> v.performClick());
	}

	/** A phone call: "ring" rings, "idle" hangs up. */
	public void Call(String state) {
		TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than ring hangs up.
		Do(() -> shadowOf(tm).setCallState(state.equals("ring") ? TelephonyManager.CALL_STATE_RINGING
				: TelephonyManager.CALL_STATE_IDLE));
	}

	public void HeadsetUnplug() {
		// A state of 0 means the headset was unplugged.
		Do(() -> mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)));
	}

	public List<Notification> Notes() {
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	public void NoteTap(int n) {
		Notification note = Notes().get(n);
		Do(() -> {
			try {
				// Sending the content intent queues its activity, which Settle then starts.
				note.contentIntent.send();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Starts the stand-in download server, which the app then reaches as its HTTP proxy. */
	public void Server() throws Exception {
		if (mServer == null) {
			// Created once, serving files from stubs/server/data; close stops it.
			mServer = new DownloadServer(new File("stubs/server/data"));
			mServer.UseAsProxy();
		}
	}

	/** Copies a file onto the SD card's root. */
	public void PutFile(String src, String name) throws Exception {
		// The file goes to the root of the primary external storage directory and replaces a file
		// of the same name.
		File dst = new File(Environment.getExternalStorageDirectory(), name);
		Files.copy(new File(src).toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** From the app's icon to the word list, past the first run's prompts. */
	public void OpenWordList() throws Exception {
		Launch();
		// First-run dialogs are cancelled before the list opens, and any dialog left after the
		// load is backed out.
		while (TopDialog() != null)
			Tap("Cancel");
		Tap("words");
		WaitForList();
		while (TopDialog() != null)
			Key("back");
	}

	/** Runs one step of the start's step language. */
	public void Step(String line) throws Exception {
		// The first word names the step and the rest of the line is its argument: wait without one
		// waits 2000 ms, and putfile needs a source and a name.
		String[] w = line.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "launch": Launch(); break;
		case "tap": Tap(arg); break;
		case "longtap": LongTap(arg); break;
		case "item": Item(Integer.parseInt(arg)); break;
		case "itemstar": ItemStar(Integer.parseInt(arg)); break;
		case "itemlongtap": {
			View row = Row(Integer.parseInt(arg));
			Do(() -> row.performLongClick());
			break;
		}
		case "type": Type(arg); break;
		case "key": Key(arg); break;
		case "wait": Wait(arg.isEmpty() ? 2000 : Long.parseLong(arg)); break;
		case "shot": System.out.println("  saved " + Shot(arg)); break;
		case "nextday": NextDay(); break;
		case "headset": HeadsetUnplug(); break;
		case "notes":
			for (Notification n : Notes())
				System.out.println("  note: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			break;
		case "notetap": NoteTap(Integer.parseInt(arg)); break;
		case "server": Server(); break;
		case "widget":
			for (String text : WidgetTexts())
				System.out.println("  widget " + text);
			break;
		case "widgettap": WidgetTap(arg); break;
		case "call": Call(arg); break;
		case "putfile": {
			String[] a = arg.split("\\s+");
			PutFile(a[0], a[1]);
			break;
		}
		// An unknown word stops the run instead of being skipped.
		default: throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** What the person sees: the top screen's name, new toasts, and the visible texts. */
	public void Print() {
		if (!mRunning) {
			System.out.println("  (the app is not running)");
			return;
		}
		Activity top = TopActivity();
		Dialog dialog = TopDialog();
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		String where = top == null ? "none" : top.getClass().getSimpleName();
		// A showing popup is labelled as the menu ahead of any dialog.
		if (popup != null && popup.isShowing())
			where += " (menu)";
		else if (dialog != null)
			where += " (dialog)";
		System.out.println("  [" + where + "]");
		String toast = NewToast();
		if (toast != null)
			System.out.println("  toast: " + toast);
		for (Intent intent : mExternal)
			System.out.println("  opened outside the app: " + intent);
		// Intents handed outside the app are printed once, then cleared.
		mExternal.clear();
		for (String text : Texts())
			System.out.println("  " + text);
	}
}
