package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.model.RtcPropertyAction;

/**
 * The native message service's callbacks, with states and results as their int codes.
 */
public interface RtcMessageCallbackImpl {
  /**
   * state is a MessageServiceState ordinal, and resultCode is a QResult code.
   */
  void onServiceStateChanged(int state, int resultCode);
  void onUserMessage(long uid, byte[] msg);
  void onSubscribeResult(String topic, int resultCode);
  void onTopicMessage(String topic, long uid, byte[] msg);
  void onPropertyChanged(RtcPropertyAction[] propActions);
}
