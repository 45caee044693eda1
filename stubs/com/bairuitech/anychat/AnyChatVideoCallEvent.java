package com.bairuitech.anychat;

/** Stand-in for the AnyChat video SDK's video call event (see AnyChatCoreSDK). */
public interface AnyChatVideoCallEvent {
	void OnAnyChatVideoCallEvent(int event, int userid, int errorcode, int flags, int param, String userstr);
}
