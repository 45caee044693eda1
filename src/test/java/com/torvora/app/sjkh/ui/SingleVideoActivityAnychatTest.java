/*
 * Drives SingleVideoActivityAnychat the way the page opens it, through MainActivity.startSVideo.
 * The video server is a local ServerSocket, and tests that need one also get a local HttpServer
 * that records each upload's Cookie header and body. The AnyChatCoreSDK under stubs tries its
 * connect on its own thread and posts every event to the main looper. Tests therefore poll with
 * await, or advance the paused looper's clock with idle.
 */
package com.torvora.app.sjkh.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.sun.net.httpserver.HttpServer;
import com.torvora.app.sjkh.MainActivity;
import com.torvora.app.sjkh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/** The video screen as the page opens it through MainActivity, with a video server and an upload server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SingleVideoActivityAnychatTest {
	/**
	 * Nothing ever accepts on this socket; a listening socket alone lets the SDK's TCP connect
	 * succeed. Port 0 lets the system pick a free port.
	 */
	private ServerSocket videoServer;
	private HttpServer uploadServer;
	/**
	 * Filled from the HttpServer's thread while the test thread reads it.
	 */
	private final List<String> uploads = new CopyOnWriteArrayList<String>();
	private MainActivity main;
	private ActivityController<SingleVideoActivityAnychat> controller;
	private SingleVideoActivityAnychat screen;
	private AnyChatCoreSDK sdk;

	@Before
	public void setUp() throws Exception {
		videoServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Registers two cameras, facing 0 (back) and 1 (front) as Camera.CameraInfo defines them,
		// so the capture names end in Back and Front.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	@After
	public void tearDown() throws Exception {
		videoServer.close();
		if (uploadServer != null)
			uploadServer.stop(0);
	}

	// opens the screen as the page does, with these texts (JSON) and video capture driver
	private void open(String texts, int videoCapDriver) {
		// Stored before the screen starts so that it reads these values when it loads its
		// settings; commit writes them at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("AnyChatConfig", 0).edit()
				.putInt("configMode", 1).putInt("videoFps", 5).putInt("videoCapDriver", videoCapDriver).commit();
		main = Robolectric.setupActivity(MainActivity.class);
		// Without an upload server the URL uses port 1. The cookie value x=y keeps an '=' that
		// must survive all the way to the request.
		main.startSVideo("{videoServer:'127.0.0.1',videoPort:" + videoServer.getLocalPort() + ",roomId:5,texts:" + texts
				+ ",cookieDomain:'127.0.0.1',cookiestr:'a=1; token=x=y',videoUploadUrl:'http://127.0.0.1:"
				+ (uploadServer == null ? 1 : uploadServer.getAddress().getPort()) + "/up'}");
		// Builds the screen from the intent MainActivity started, running create through resume.
		controller = Robolectric.buildActivity(SingleVideoActivityAnychat.class, shadowOf(main).getNextStartedActivity()).setup();
		screen = controller.get();
		sdk = screen.anyChatSDK;
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), draining the main looper each time so
	 * posted SDK events run. The last check asserts, so a timeout fails the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private void idle(int seconds) {
		// Moves the paused looper's clock forward, running any posts that fall due in that time,
		// such as timers.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private <T extends View> T view(int id) {
		return screen.findViewById(id);
	}

	private int image(int id) {
		// Identifies which drawable an ImageView shows by the resource id Robolectric recorded
		// when creating it.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	// opens the screen with these texts and waits until it is in the room
	private void enterRoom(String texts) throws Exception {
		open(texts, 0);
		// The start button turning visible is taken as the sign that the room was entered.
		await(() -> view(R.id.imageView_start).getVisibility() == View.VISIBLE);
	}

	// enters the room and records one text: the recording ends by itself at 5 s
	private void record() throws Exception {
		enterRoom("['读']");
		click(R.id.imageView_start);
		idle(6);
	}

	private void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private String page() {
		// Returns the last script evaluated in MainActivity's WebView, where the screen's report
		// to the page is expected.
		return shadowOf((WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getLastEvaluatedJavascript();
	}

	private void startUploadServer(final int status) throws Exception {
		uploadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		uploadServer.createContext("/up", exchange -> {
			// One entry per request: the Cookie header ("null" if absent), a newline, then the raw
			// multipart body.
			uploads.add(exchange.getRequestHeaders().getFirst("Cookie") + "\n" + new String(exchange.getRequestBody().readAllBytes()));
			// Length 3 is the byte count of "o'k". Its single quote tests how the reply is quoted
			// in the script sent to the page.
			exchange.sendResponseHeaders(status, 3);
			exchange.getResponseBody().write("o'k".getBytes());
			exchange.close();
		});
		uploadServer.start();
	}

	@Test
	public void opensWithTheTextsAndTheVideoSettings() {
		// Two texts are joined with no separator and get a 10 s format; with no texts, the screen
		// shows a placeholder text and uses 5 s.
		open("['读一','读二']", 0);
		assertEquals("读一读二", ((TextView) view(R.id.video_one_textView1)).getText().toString());
		assertEquals("10秒计时：%s", ((Chronometer) view(R.id.chronometer1)).getFormat());
		// Read back from the static option map the SDK keeps.
		assertEquals(2, AnyChatCoreSDK.GetSDKOptionInt(31));
		assertEquals(20, AnyChatCoreSDK.GetSDKOptionInt(32));
		assertEquals(1, AnyChatCoreSDK.GetSDKOptionInt(35));

		open("[]", 0);
		assertEquals("无阅读文字", ((TextView) view(R.id.video_one_textView1)).getText().toString());
		assertEquals("5秒计时：%s", ((Chronometer) view(R.id.chronometer1)).getFormat());
	}

	@Test
	public void connectsLogsInAndEntersTheRoom() throws Exception {
		enterRoom("['读']");
		assertEquals(View.GONE, view(R.id.textView_link).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imageView_video_prompt).getVisibility());
		assertEquals(5, sdk.room);
		assertTrue(sdk.cameraState == 1 && sdk.speakState == 1);
	}

	@Test
	public void unreachableServerStaysAtTheLinkPromptAndIsLogged() throws Exception {
		// With the port closed the connect is refused, so the connect event reports false.
		int port = videoServer.getLocalPort();
		videoServer.close();
		open("['读']", 0);
		final File log = new File(Environment.getExternalStorageDirectory(), "sjkh/log.txt");
		await(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("bSuccess：false"));
		String first = new String(Files.readAllBytes(log.toPath())).split("\n")[0];
		// Expects WriteLogFile's timestamp, followed by the connect message with host and port.
		assertTrue(first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 开始连接服务器 地址：127.0.0.1:" + port));
		assertEquals(View.VISIBLE, view(R.id.textView_link).getVisibility());
		assertEquals(View.GONE, view(R.id.imageView_start).getVisibility());
	}

	@Test
	public void recordsFromFiveSecondsToTheTimeLimitWithASnapshot() throws Exception {
		enterRoom("['读一','读二']");
		click(R.id.imageView_start);
		assertEquals(R.drawable.crh_end, image(R.id.imageView_start));
		assertEquals(View.VISIBLE, view(R.id.chronometer1).getVisibility());
		// After the click's looper drain, the snapshot holds the JPEG the SDK wrote, checked by
		// its first two bytes, FF D8.
		byte[] snapshot = Base64.decode(SingleVideoActivityAnychat.preImageBase64, 0);
		assertTrue(snapshot[0] == (byte) 0xFF && snapshot[1] == (byte) 0xD8);

		// A click at 4 s must not stop the recording. A click at 9 s, inside the 10 s limit for
		// two texts, does stop it.
		idle(4);
		click(R.id.imageView_start);
		idle(5);
		assertEquals(R.drawable.crh_end, image(R.id.imageView_start));
		click(R.id.imageView_start);
		assertEquals(R.drawable.crh_upload, image(R.id.imageView_start));
		assertEquals(View.VISIBLE, view(R.id.textView_reRecord).getVisibility());
		assertEquals(R.drawable.crh_video_play, image(R.id.imageView_timebg));
	}

	@Test
	public void switchesCameraOnBothDriverPaths() {
		open("['读']", 0);
		assertTrue(sdk.GetCurVideoCapture().contains("Front"));
		click(R.id.imageView_overturn);
		assertTrue(sdk.GetCurVideoCapture().contains("Back"));

		// Driver 3 switches through the static CameraHelper index instead of capture names,
		// expected to go from 1 to 0.
		open("['读']", 3);
		assertEquals(1, AnyChatCoreSDK.mCameraHelper.camera);
		click(R.id.imageView_overturn);
		assertEquals(0, AnyChatCoreSDK.mCameraHelper.camera);
	}

	@Test
	public void reRecordStartsANewRecording() throws Exception {
		record();
		// Re-recording restarts at once; 6 s later the one-text limit has stopped it again.
		click(R.id.textView_reRecord);
		assertEquals(View.GONE, view(R.id.textView_reRecord).getVisibility());
		assertEquals(R.drawable.crh_end, image(R.id.imageView_start));
		idle(6);
		assertEquals(R.drawable.crh_upload, image(R.id.imageView_start));
	}

	@Test
	public void playImageOpensThePreview() throws Exception {
		record();
		click(R.id.imageView_timebg);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		String file = intent.getStringExtra("videoFilePath");
		assertTrue(file.contains("sjkh/Recording/"));
		// Builds the preview from that same intent to check it plays the same file.
		ViewGroup content = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get().findViewById(android.R.id.content);
		assertEquals(file, shadowOf((android.widget.VideoView) content.getChildAt(0)).getVideoPath());
	}

	@Test
	public void uploadsWithTheCookiesAndReportsToThePage() throws Exception {
		startUploadServer(200);
		record();
		// The first confirmation is declined, which keeps the screen open; the second is accepted.
		click(R.id.imageView_start);
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		click(R.id.imageView_start);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> screen.isFinishing());
		assertEquals(1, uploads.size());
		String cookies = uploads.get(0).split("\n")[0];
		assertTrue(cookies.contains("a=1") && cookies.contains("token=x=y"));
		assertTrue(uploads.get(0).contains("name=\"myFiles\"; filename=\""));
		// Expects the reply, the recording path and the snapshot's Base64, each as a string with
		// '/' escaped as '\/'.
		assertTrue(page().matches("finishSVideo\\(\"o'k\",\".*\\\\/sjkh\\\\/Recording\\\\/\\d+\\.mp4\",\""
				+ Pattern.quote(SingleVideoActivityAnychat.preImageBase64.replace("/", "\\/")) + "\"\\)"));
	}

	@Test
	public void failedUploadIsTriedThriceThenAsksAgainOrGivesUp() throws Exception {
		startUploadServer(500);
		record();
		click(R.id.imageView_start);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> "上传失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Three requests for one confirmation: a 500 response is retried twice before the failure
		// dialog appears.
		assertEquals(3, uploads.size());
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Retrying brought back the confirmation. Cancelling the saved failure dialog instead
		// gives up, reporting code, reason, path and an empty snapshot.
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(page().matches("finishSVideo\\(500,\"Internal Server Error\",\".*\\.mp4\",\"\"\\)"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backgroundAndPreviewKeepTheRecordingAndLeavingClosesTheVideo() throws Exception {
		enterRoom("['读']");
		click(R.id.imageView_start);
		// A full background and foreground cycle mid-recording keeps it running until the time
		// limit.
		controller.pause().stop().restart().resume();
		idle(6);
		assertEquals(R.drawable.crh_upload, image(R.id.imageView_start));
		click(R.id.imageView_timebg);
		// Stopping the screen for the preview must not finish it.
		controller.pause().stop();
		assertFalse(screen.isFinishing());
		controller.restart().resume();
		click(R.id.imageView_start);
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// closeVideo is expected to close camera and microphone, leave the room, stop the sensor
		// and log out.
		screen.closeVideo();
		assertTrue(sdk.cameraState == 0 && sdk.speakState == 0 && sdk.room == -1);
		assertFalse(sdk.mSensorHelper.running || sdk.loggedIn);
	}
}
