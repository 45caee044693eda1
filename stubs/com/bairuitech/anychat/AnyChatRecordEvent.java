package com.bairuitech.anychat;

/** Stand-in for the AnyChat video SDK's record and snapshot events (see AnyChatCoreSDK). */
public interface AnyChatRecordEvent {
	void OnAnyChatRecordEvent(int dwUserId, String lpFileName, int dwElapse, int dwFlags, int dwParam, String lpUserStr);

	void OnAnyChatSnapShotEvent(int dwUserId, String lpFileName, int dwFlags, int dwParam, String lpUserStr);
}
