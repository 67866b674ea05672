/*
 * Opens three screens: the statistics chart, feedback and the in-app browser. For the chart, it
 * stars two words, adds three log rows, and drives the GLRender directly with a GL proxy that
 * draws nothing. It runs 100 frames, then reads private fields by reflection to check the scale,
 * the bar heights and the favourites caption. A second renderer covers a longer log. Feedback
 * sends a message, and the browser is checked for which links it follows.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sp.ispeecher.GL.GLActivity;
import com.sp.ispeecher.GL.GLRender;
import com.umeng.fb.FeedbackActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: statistics; J9: feedback; J18: the browser. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	/**
	 * Looks only among the fields declared by the object's own class, not by its superclasses.
	 */
	private static Object Get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A GL that draws nothing: each call answers 0, and new textures get numbers. */
	private static GL10 NoGl() {
		// A dynamic proxy answers every GL10 call. glGenTextures writes 1 into its output array so
		// each texture gets a nonzero number. Int, boolean and float results come back as zero or
		// false; any other result, and any void call, gets null.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures"))
						Arrays.fill((int[]) args[1], 1);
					Class<?> r = method.getReturnType();
					return r == int.class ? 0 : r == boolean.class ? false : r == float.class ? 0f : null;
				});
	}

	@Test
	public void chartFollowsTheLogAndFeedbackAndBrowserOpen() throws Exception {
		mPhone.OpenWordList();
		mPhone.ItemStar(0);
		mPhone.ItemStar(1);
		DBHelper db = new DBHelper(mPhone.mApp, "RecallLog");
		// The chart later counts four rows: the three added here plus one already in the log.
		db.getNoteList();
		db.AddRecord("26.12.9", 3, 1);
		db.AddRecord("26.12.10", 37, 5);
		db.AddRecord("26.12.11", 8, 12);

		mPhone.Tap("menu");
		// Item 3 of the menu opens the chart activity.
		mPhone.Item(3);
		assertTrue(mPhone.TopActivity() instanceof GLActivity);
		GLRender render = (GLRender) Get(mPhone.TopActivity(), "mRender");
		GL10 gl = NoGl();
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, 320, 470);
		for (int i = 0; i < 100; i++)
			render.onDrawFrame(gl);
		Object content = Get(render, "mContent");
		// The largest count is 37, and the scale is 40.
		assertEquals(40, Get(content, "mDataRange"));
		assertEquals(4, Get(content, "mDataNum"));
		assertEquals(2, Get(content, "mFavorCount"));
		float[][] vertex = (float[][]) Get(content, "vertex");
		float origin = (Float) Get(content, "mOriginY"), axis = (Float) Get(content, "mAxisY");
		// heights follow the counts on the scale of 40 once the rise animation ends
		assertEquals(37 / 40f, (vertex[0][7] - origin) / (2 * axis), 1e-4);
		assertEquals(12 / 40f, (vertex[1][10] - origin) / (2 * axis), 1e-4);
		assertEquals(3 / 40f, (vertex[0][4] - origin) / (2 * axis), 1e-4);
		// DrawIntroduce fills the text array; its first line carries the favourites count, 2.
		content.getClass().getMethod("DrawIntroduce", GL10.class).invoke(content, gl);
		assertEquals(mPhone.mApp.getString(R.string.favorcount, 2),
				((String[]) Get(Get(content, "mText"), "mStrArray"))[0]);
		// with twelve days the first three lie out of view, to be dragged in: they rise too
		for (int i = 0; i < 8; i++)
			db.AddRecord("26.12." + (12 + i), 20, 0);
		// A new renderer reads the twelve rows. origin and axis are reused from the first
		// renderer, which had the same 320x470 surface.
		GLRender longer = new GLRender(mPhone.mApp);
		longer.onSurfaceCreated(gl, null);
		longer.onSurfaceChanged(gl, 320, 470);
		for (int i = 0; i < 100; i++)
			longer.onDrawFrame(gl);
		vertex = (float[][]) Get(Get(longer, "mContent"), "vertex");
		assertEquals(37 / 40f, (vertex[0][7] - origin) / (2 * axis), 1e-4);
		mPhone.Key("back");

		mPhone.Tap("menu");
		// Item 2 of the menu opens the feedback screen.
		mPhone.Item(2);
		assertTrue(mPhone.TopActivity() instanceof FeedbackActivity);
		mPhone.Type("Please add more words.");
		mPhone.Tap("Send");
		assertTrue(mPhone.Texts().contains("-: Your message is sent. Thank you."));
		mPhone.Key("back");

		// The activity is started from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		mPhone.Do(() -> mPhone.mApp.startActivity(new Intent(mPhone.mApp, Browser.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
		assertTrue(mPhone.TopActivity() instanceof Browser);
		WebView web = (WebView) mPhone.Find("webview");
		assertEquals("https://www.163.com/", shadowOf(web).getLastLoadedUrl());
		// a link over plain http is not followed; one over https is
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.163.com/a.html");
		assertEquals("https://www.163.com/", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.163.com/b.html");
		assertEquals("https://www.163.com/b.html", shadowOf(web).getLastLoadedUrl());
	}
}
