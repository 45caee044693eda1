package com.bairuitech.demo;

/** Stand-in for the AnyChat SDK's video settings: plain defaults, read by ConfigService. */
public class ConfigEntity {
	public int configMode, videoBitrate, videoFps, videoCapDriver, videoShowDriver, audioPlayDriver, audioRecordDriver,
			videoOverlay, enableAEC, useHWCodec, videorotatemode, smoothPlayMode, fixcolordeviation, videoShowGPURender;
}
