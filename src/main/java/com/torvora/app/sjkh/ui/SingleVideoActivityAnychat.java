/*
 * Records a one-way video with the AnyChat SDK, uploads it, and reports the result to the web page
 * in MainActivity. onCreate applies the saved SDK configuration and connects. The connect, login
 * and enter-room callbacks then chain until the camera and microphone are on and recording is
 * allowed. The capture button steps through mRecordState: start recording (with a snapshot), stop,
 * then upload after a confirm dialog. The record and snapshot callbacks store the file path and a
 * Base64 image, and the upload result arrives in successDo or failDo, which call finishSVideo in
 * JavaScript and close the screen.
 */
package com.torvora.app.sjkh.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatRecordEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.bairuitech.demo.ConfigEntity;
import com.bairuitech.demo.ConfigService;
import com.torvora.app.sjkh.MainActivity;
import com.torvora.app.sjkh.R;
import com.torvora.app.sjkh.base.BaseFileUploadCallbackActivity;
import com.torvora.app.sjkh.common.WriteLogFile;
import com.torvora.app.sjkh.util.FileUploadUtil;
import com.torvora.app.sjkh.util.ImageUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

/**
 * 单向视频的真正实现类
 */

@SuppressLint("NewApi")
public class SingleVideoActivityAnychat extends BaseFileUploadCallbackActivity
		implements AnyChatBaseEvent, AnyChatRecordEvent, AnyChatVideoCallEvent {
	private static final String TAG = "TAG-SingleVideoActivity";

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Static connection and upload settings, read from onCreate onward, so the caller must fill
	 * them before starting this activity.
	 */
	public static String videoServer = "";// 服务器地址
	public static int videoPort = 8906;// 服务器端口号
	public static int roomId = 8906;// 房间ID渠道号
	public static String userId = "";// 身份证号或预约Id
	public static String userName = "";// 姓名
	public static String cookieDomain = "";// Cookie域名
	public static String cookiestr = "";// Cookie
	public static String videoUploadUrl = "";// 视频上传url
	/**
	 * Phrases shown for reading; null or empty is replaced by one placeholder in InitLayout, and
	 * the count sets the recording limit at five seconds per entry.
	 */
	public static String[] texts = null;// 文字轮播，数组形式

	/**
	 * Base64 of the snapshot taken when recording starts, filled by OnAnyChatSnapShotEvent and
	 * sent with the string-form upload results; being static, it outlives this instance.
	 */
	public static String preImageBase64 = "";

	private SurfaceView surfaceView;
	private ImageView imageView_video_prompt, imageView_timebg;
	public AnyChatCoreSDK anyChatSDK;
	private ImageView captureButton;
	private ImageView imageView_overturn;// 前置摄像头控制
	private Chronometer chronometer;
	private TextView textView_reRecord;// 重新录制
	private TextView textView_link;// 链接提示
	private TextView textView;
	private SingleVideoActivityAnychat activityAnychat;
	private FileUploadUtil fileUploadUtil;
	private MediaPlayer voicePlayer;
	private String videoFilePath = "";

	private int textWheel_currIndex = 0;// 当前文字轮播位置
	private boolean scrolling = false;// 全局文字轮播时间辅助变量
	private long changeWheelTextStartTime = 0;// 全局文字轮播时间辅助变量

	/**
	 * -1 until the room is entered, so capture clicks do nothing; 0 ready, 1 recording, 2 a
	 * finished file waiting for upload.
	 */
	private int mRecordState = -1;// 0 结束录制 1 开始录制 2上传
	/**
	 * Passed unchanged to every StreamRecordCtrlEx start and stop call, so starting and stopping
	 * use the same flags.
	 */
	private int mdwFlags = 2051;// 录制标志位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.svideo_activity_anychat);
		Log.i(TAG, ">>>>>>>>>>>>>> 启动单向视频>>>>>>>>>>>>>>>>>");
		// InitSDK must run before InitLayout, which queries the SDK for capture devices and option
		// 95.
		InitSDK();
		InitLayout();

		// Constructed with this activity, whose successDo and failDo overrides below handle the
		// upload outcome.
		fileUploadUtil = new FileUploadUtil(this);

		if (activityAnychat == null)
			activityAnychat = new SingleVideoActivityAnychat();
	}

	/**
	 * 初始化SDK
	 */
	private void InitSDK() {
		// Guarded so the SDK is set up and connected once per instance; connect() starts the
		// callback chain that ends in OnAnyChatEnterRoomMessage.
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			// Handlers are registered before connect() so the connect, login and room replies
			// reach this activity.
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.SetRecordSnapShotEvent(this);
			anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
			ApplyVideoConfig();
			// 横竖屏监听
			anyChatSDK.mSensorHelper.InitSensor(this);
			// 初始化视频显示
			AnyChatCoreSDK.mCameraHelper.SetContext(this);
			// 设置视频录像存放路径
			anyChatSDK.SetSDKOptionString(12, Environment.getExternalStorageDirectory() + "/sjkh/Recording/");
			AnyChatCoreSDK.SetSDKOptionInt(140, 0);
			// 设置快照路径
			anyChatSDK.SetSDKOptionString(13, Environment.getExternalStorageDirectory() + "/sjkh/Photo/");

			connect();
		}
	}

	/**
	 * 初始化界面组件信息与事件操作
	 */
	private void InitLayout() {
		surfaceView = findViewById(R.id.surfaceView_anychat);
		imageView_video_prompt = findViewById(R.id.imageView_video_prompt);
		imageView_timebg = findViewById(R.id.imageView_timebg);
		captureButton = findViewById(R.id.imageView_start);
		imageView_overturn = findViewById(R.id.imageView_overturn);
		chronometer = findViewById(R.id.chronometer1);
		textView_reRecord = findViewById(R.id.textView_reRecord);
		textView_link = findViewById(R.id.textView_link);
		textView = findViewById(R.id.video_one_textView1);
		surfaceView = findViewById(R.id.surfaceView_anychat);

		// 设置应该读取的文字
		if (texts == null || texts.length == 0) {
			texts = new String[1];
			texts[0] = "无阅读文字";
		}
		// For example, three texts give the format "15秒计时：%s", matching the 15-second auto-stop in
		// the tick listener.
		chronometer.setFormat(texts.length * 5 + "秒计时：%s");

		// All texts are joined without separators into one label.
		String text = "";
		for (String s : texts) {
			text = text + s;
		}
		textView.setText(text);

		/**
		 * 开始录制
		 */
		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button acts as start, stop or upload depending on the state; in state
				// -1 none of the branches run.
				if (mRecordState == 0) {
					startRecordVideo();// 开始录制
				} else if (mRecordState == 1) {
					// 结束录制
					if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 5 * 1000) {
						endRecordVideo();
					}
				} else if (mRecordState == 2) {
					// 上传
					uploadFile();
				}
			}
		});

		imageView_overturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 自定义摄像头控制，需进行定制化开发者可以使用下面的方法
				if (AnyChatCoreSDK.GetSDKOptionInt(95) != 3) {
					String[] strVideoCaptures = anyChatSDK.EnumVideoCapture();
					String temp = anyChatSDK.GetCurVideoCapture();
					for (int i = 0; i < strVideoCaptures.length; i++) {
						if (!temp.equals(strVideoCaptures[i])) {
							anyChatSDK.UserCameraControl(-1, 0);
							anyChatSDK.SelectVideoCapture(strVideoCaptures[i]);
							anyChatSDK.UserCameraControl(-1, 1);
							break;
						}
					}
				} else {
					AnyChatCoreSDK.mCameraHelper.SwitchCamera();
				}
			}
		});

		/**
		 * 启动计时器，设置回调监听
		 */
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Auto-stop at five seconds per text, e.g. two texts stop at 10000 ms;
				// endRecordVideo also stops the chronometer, so this fires once per recording.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() >= texts.length * 5 * 1000) {
					// 超长结束录制
					endRecordVideo();
				}

				// Advances changeWheelTextStartTime in five-second steps while the chronometer
				// ticks; startRecordVideo resets it to now.
				if (SystemClock.elapsedRealtime() - changeWheelTextStartTime >= 1000 * 5) {
					changeWheelTextStartTime += 1 * 5 * 1000;
				}

			}
		});

		/**
		 * 重新录制
		 */
		textView_reRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts a new recording straight from state 2; videoFilePath is replaced when the
				// next record event arrives.
				textView_reRecord.setVisibility(View.GONE);
				startRecordVideo();
			}
		});

		// Only when option 95 is 3 does the surface feed the camera helper through its holder
		// callback.
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			surfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
		}

		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
				// 默认打开前置摄像头
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
			}
		} else {
			// 遍历选择前置摄像头
			String[] strVideoCaptures = anyChatSDK.EnumVideoCapture();
			if ((strVideoCaptures != null) && (strVideoCaptures.length > 1)) {
				for (int i = 0; i < strVideoCaptures.length; i++) {
					String strDevices = strVideoCaptures[i];
					// Picks the first capture device whose name contains "Front"; with one device
					// or none the default is kept.
					if (strDevices.indexOf("Front") >= 0) {
						anyChatSDK.SelectVideoCapture(strDevices);
						break;
					}
				}
			}
		}
	}

	/**
	 * 启动录制摄像头
	 */
	private void startRecordVideo() {
		// State becomes 1 first, so the capture button acts as stop on its next click.
		mRecordState = 1;
		anyChatSDK.StreamRecordCtrlEx(-1, 1, mdwFlags, 0, "开始录制");
		// A snapshot is requested at the same moment; its file arrives in OnAnyChatSnapShotEvent.
		anyChatSDK.SnapShot(-1, 1024, 0);
		imageView_video_prompt.setVisibility(View.GONE);
		imageView_timebg.setVisibility(View.GONE);
		captureButton.setImageResource(R.drawable.crh_end);
		// Both timestamps are set to now, so the five-second minimum and the auto-stop count from
		// this call.
		changeWheelTextStartTime = SystemClock.elapsedRealtime();
		chronometer.setVisibility(View.VISIBLE);
		chronometer.animate();
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	/**
	 * 结束录制摄像头
	 */
	private void endRecordVideo() {
		// This only requests the stop; state 2 and the file path come later through
		// OnAnyChatRecordEvent, and until then state 0 makes the button start a new recording.
		anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0, "关闭录制");
		mRecordState = 0;
		chronometer.stop();
	}

	/**
	 * 连接服务器
	 */
	public void connect() {
		anyChatSDK.Connect(videoServer, videoPort);
		WriteLogFile.witeLog("开始连接服务器 地址：" + videoServer + ":" + videoPort);
	}

	/**
	 * 设置视频质量模式
	 */
	private void ApplyVideoConfig() {
		ConfigEntity configEntity = ConfigService.LoadConfig(this);
		// configMode 1 sets bitrate, frame and size options from the config, with option 31 added
		// when the bitrate is 0; the driver and filter options below apply in every mode.
		if (configEntity.configMode == 1) {
			AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
			if (configEntity.videoBitrate == 0) {
				AnyChatCoreSDK.SetSDKOptionInt(31, 2);
			}
			AnyChatCoreSDK.SetSDKOptionInt(33, 10);
			AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);
			AnyChatCoreSDK.SetSDKOptionInt(38, 480);
			AnyChatCoreSDK.SetSDKOptionInt(39, 320);
			AnyChatCoreSDK.SetSDKOptionInt(34, 1);
		}
		AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.configMode);
		AnyChatCoreSDK.SetSDKOptionInt(95, configEntity.videoCapDriver);
		AnyChatCoreSDK.SetSDKOptionInt(83, configEntity.videoShowDriver);
		AnyChatCoreSDK.SetSDKOptionInt(70, configEntity.audioPlayDriver);
		AnyChatCoreSDK.SetSDKOptionInt(74, configEntity.audioRecordDriver);
		AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);
		AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
		AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
		AnyChatCoreSDK.SetSDKOptionInt(61, configEntity.smoothPlayMode);
		AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
		AnyChatCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender);
	}

	/**
	 * 刷新视频音频
	 */
	private void refreshAV() {
		// Called from onRestart: turns camera and microphone back on and stops any recording left
		// running, keeping state 2 so a finished file can still be uploaded.
		anyChatSDK.UserCameraControl(-1, 1);
		anyChatSDK.UserSpeakControl(-1, 1);
		anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0, "关闭视频录制");
		chronometer.stop();
		if (mRecordState != 2)
			mRecordState = 0;
	}

	// 执行关闭视频操作
	public void shutVideo() {
		// Stops recording, closes camera and microphone, leaves the room, logs out and releases
		// the SDK in that order, then finishes the activity.
		if (anyChatSDK != null) {
			onPause();
			anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0, "关闭视频录制");
			anyChatSDK.UserCameraControl(-1, 0);
			anyChatSDK.UserSpeakControl(-1, 0);
			anyChatSDK.mSensorHelper.DestroySensor();
			anyChatSDK.LeaveRoom(roomId);
			anyChatSDK.Logout();
			anyChatSDK.Release();
			finish();
		}
	}

	// 结束视频操作
	public void closeVideo() {
		onDestroy();
	}

	/**
	 * 播放语音
	 */
	private void playVoice() {
		try {
			if (voicePlayer == null)
				voicePlayer = new MediaPlayer();
			else
				voicePlayer.reset();

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File filePath = Environment.getExternalStorageDirectory();
				// Plays test.mp3 from the sjkh/voice folder on external storage; when storage is
				// not mounted no data source is set, and any exception from prepare is only
				// printed.
				String path = "/" + filePath.getPath() + "/sjkh/voice/test.mp3";
				voicePlayer.setDataSource(path);
			}
			voicePlayer.prepare();
			voicePlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println(">>>>>>>>>>>>>>>>>>>>onPause>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(">>>>>>>>>>>>>>>>>>>>onDestroy>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Every destroy releases the SDK through shutVideo.
		shutVideo();
		this.finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 重启监听视频事件
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetRecordSnapShotEvent(this);
		refreshAV();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void OnAnyChatVideoCallEvent(int event, int userid, int errorcode, int flags, int param, String userstr) {
	}

	@Override
	public void OnAnyChatRecordEvent(int dwUserId, String lpFileName, int dwElapse, int dwFlags, int dwParam, String lpUserStr) {
		// A finished recording moves to state 2 so the capture button uploads; the button image,
		// the re-record link and a preview tap target change to match.
		mRecordState = 2;

		System.out.println(">>>>>>>>>>>>>>>>>OnAnyChatRecordEvent>>>>>>>>>>>>>>>>>>>>" + lpFileName);
		videoFilePath = lpFileName;
		captureButton.setImageResource(R.drawable.crh_upload);
		textView_reRecord.setVisibility(View.VISIBLE);
		imageView_timebg.setImageResource(R.drawable.crh_video_play);
		imageView_timebg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SingleVideoActivityAnychat.this, VideoPreviewActivity.class);
				// The preview receives the path of the latest recorded file.
				intent.putExtra("videoFilePath", videoFilePath);
				startActivity(intent);
			}
		});
		imageView_timebg.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnAnyChatSnapShotEvent(int dwUserId, String lpFileName, int dwFlags, int dwParam, String lpUserStr) {
		System.out.println(">>>>>>>>>>>>>>>>>OnAnyChatSnapShotEvent>>>>>>>>>>>>>>>>>>>>" + lpFileName);
		preImageBase64 = ImageUtil.imgToBase64(lpFileName);
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		WriteLogFile.witeLog("连接服务器结果  bSuccess：" + bSuccess);
		// A successful connection leads to login, whose reply comes to OnAnyChatLoginMessage.
		if (bSuccess) { // 连接成功
			this.anyChatSDK.Login("user111", "123456");
		}
	}

	/**
	 * 登录用户
	 */
	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		if (dwErrorCode == 0) { // 登录成功
			// Error code 0 means login succeeded; the static roomId is entered, and the reply goes
			// to OnAnyChatEnterRoomMessage.
			anyChatSDK.EnterRoom(roomId, "123456");
			AnyChatCoreSDK.mCameraHelper.SelectCamera(1);
			WriteLogFile.witeLog("系统登录成功开始进入房间，信息Id：" + roomId);
		}
	}

	/**
	 * 进入房间
	 */
	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		WriteLogFile.witeLog("进入房间结果，信息 dwRoomId：" + dwRoomId + "   dwErrorCode:" + dwErrorCode);
		if (dwErrorCode == 0) { // 进入房间成功
			// Only here does the state leave -1, which enables and shows the capture button.
			mRecordState = 0;
			anyChatSDK.UserCameraControl(-1, 1);
			anyChatSDK.UserSpeakControl(-1, 1);
			textView_link.setVisibility(View.GONE);
			captureButton.setVisibility(View.VISIBLE);
			imageView_video_prompt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
	}

	/**
	 * 用户进入房间消息
	 */
	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
	}

	/**
	 * 连接关闭
	 */
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
	}

	/**
	 * 上传视频
	 */
	public void uploadFile() {
		AlertDialog isExit = new AlertDialog.Builder(this).create();
		// 对话框标题
		isExit.setTitle("温馨提示");
		// 对话框消息
		isExit.setMessage("上传后将不能再重新录制，你确定已经录制好并开始上传吗？");
		// 按钮
		isExit.setButton("确定", listener);
		// Both buttons share listener, which tells them apart by the which argument.
		isExit.setButton2("取消", listener);
		// The dialog must be answered; tapping outside it does not dismiss it.
		isExit.setCanceledOnTouchOutside(false);
		// 显示对话框
		isExit.show();
	}

	// 监听对话框里面的button点击事件
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮
				// Only the positive button starts the upload; cancelling leaves state 2 so the
				// user can re-record or try again.
				uploadFileDo();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 上传视频文件，执行上传服务
	 */
	int uploadVedioTimes = 0;

	/**
	 * Starts a fresh upload with the retry counter reset to 0; a missing file is only printed and
	 * the request is still sent, with cookies rebuilt from cookieDomain and cookiestr on path "/".
	 */
	private void uploadFileDo() {
		activityAnychat.showProgressDialog(this, "正在上传视频，由于视频文件较大，请耐心等待");
		RequestParams params = new RequestParams();
		File videoFile = new File(videoFilePath);
		try {
			params.put("myFiles", videoFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		CookieStore cookies = FileUploadUtil.parseCookie(this, cookieDomain, "/", cookiestr);

		uploadVedioTimes = 0;
		fileUploadUtil.uploadFileStrengthen(this, videoUploadUrl, params, cookies);
	}

	/**
	 * 视频上传失败，重试
	 */
	private void reTryUplaodVideoFile() {
		// Sends the same file, URL and cookies again, counting each retry.
		uploadVedioTimes++;
		Log.i("FaceVerify", "重新上传 -->第" + uploadVedioTimes + "次");
		File videoFile = new File(videoFilePath);
		RequestParams params = new RequestParams();
		try {
			params.put("myFiles", videoFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		CookieStore cookies = FileUploadUtil.parseCookie(this, cookieDomain, "/", cookiestr);

		fileUploadUtil.uploadFileStrengthen(this, videoUploadUrl, params, cookies);
	}

	@Override
	public void successDo(int errorNo, String errorInfo) {
		activityAnychat.dismissProgressDialog();
		// JSONObject.quote turns each value into a JavaScript string literal; in this form the
		// fourth argument is an empty string, not the snapshot.
		MainActivity.getInstance().callJSFunc("finishSVideo(" + errorNo + "," + JSONObject.quote(errorInfo) + "," + JSONObject.quote(videoFilePath) + ",\"\")");
		// 结束此界面，返回上一界面
		this.finish();
	}

	@Override
	public void failDo(int errorNo, String errorInfo) {
		// The counter is 0 on the first failure and 1 on the second, so there are three requests
		// in all before the user is asked.
		if (uploadVedioTimes < 2) {
			reTryUplaodVideoFile();
			return;
		}
		activityAnychat.dismissProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传失败");
		builder.setMessage(errorInfo + "\n是否重新上传？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reopens the confirm dialog; confirming resets the counter and allows three more
				// attempts.
				uploadFile();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining reports the failure to the page with the same argument layout as
				// successDo(int, String).
				MainActivity.getInstance().callJSFunc("finishSVideo(" + errorNo + "," + JSONObject.quote(errorInfo) + "," + JSONObject.quote(videoFilePath) + ",\"\")");
				// 结束此界面，返回上一界面
				SingleVideoActivityAnychat.this.finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void successDo(String json) {
		activityAnychat.dismissProgressDialog();
		// This form passes the raw response JSON, the file path and the snapshot Base64 as three
		// quoted strings.
		MainActivity.getInstance().callJSFunc("finishSVideo(" + JSONObject.quote(json) + "," + JSONObject.quote(videoFilePath) + "," + JSONObject.quote(preImageBase64) + ")");
		// 结束此界面，返回上一界面
		this.finish();
	}

	@Override
	public void failDo(String json) {
		// Same call as successDo(String), so the page gets failure JSON the same way, and the
		// screen closes either way.
		activityAnychat.dismissProgressDialog();
		MainActivity.getInstance().callJSFunc("finishSVideo(" + JSONObject.quote(json) + "," + JSONObject.quote(videoFilePath) + "," + JSONObject.quote(preImageBase64) + ")");
		// 结束此界面，返回上一界面
		this.finish();
	}
}
