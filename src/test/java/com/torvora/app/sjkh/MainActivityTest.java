/*
 * Starts MainActivity under Robolectric and checks the page it loads, the sjkh bridge and
 * getInstance. It then checks what startSVideo copies into SingleVideoActivityAnychat, which
 * screen it opens, and that callJSFunc reaches the WebView.
 */
package com.torvora.app.sjkh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvora.app.sjkh.ui.SingleVideoActivityAnychat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does: the web page, its startSVideo call and callJSFunc. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void pageOpensTheVideoScreenAndIsCalledBack() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The WebView is the content frame's only child, because onCreate passed it to
		// setContentView.
		WebView webView = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8080/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(main, shadowOf(webView).getJavascriptInterface("sjkh"));
		assertEquals(main, MainActivity.getInstance());
		// Preset so the next assertions show that a key missing from the JSON leaves its value
		// unchanged.
		SingleVideoActivityAnychat.roomId = 7;
		// Unquoted keys and single quotes are accepted because the org.json parser is lenient.
		main.startSVideo("{userId:'u1',userName:'张三',texts:['一','二']}");
		assertEquals(7, SingleVideoActivityAnychat.roomId);
		assertEquals("u1", SingleVideoActivityAnychat.userId);
		assertEquals("张三", SingleVideoActivityAnychat.userName);
		assertArrayEquals(new String[] { "一", "二" }, SingleVideoActivityAnychat.texts);
		// Robolectric records the intent instead of launching it, so the video screen never runs
		// here.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleVideoActivityAnychat.class.getName(), started.getComponent().getClassName());
		main.callJSFunc("f(1)");
		assertEquals("f(1)", shadowOf(webView).getLastEvaluatedJavascript());
	}
}
