package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.RtcPropertyAction;

/**
 * Sends messages to one user or to all, publishes on topics and sets properties; what arrives is
 * reported to the Callback.
 */
public interface RtcMessageService {

  /**
   * The sender never gets its own user, broadcast or topic message. A property change reaches
   * every engine, including the one that set it.
   */
  interface Callback {
    void onServiceStateChanged(Constants.MessageServiceState state, Constants.QResult result);
    void onUserMessage(long uid, byte[] msg);
    void onSubscribeResult(String topic, Constants.QResult result);
    void onTopicMessage(String topic, long uid, byte[] msg);
    void onPropertyChanged(RtcPropertyAction[] propActions);
  }

  /**
   * Null stops all deliveries.
   */
  Constants.QResult setCallback(Callback callback);
  Constants.QResult setProperty(String key, byte[] value);
  /**
   * An unknown uid gives NotFound. A null msg gives InvalidArgs.
   */
  Constants.QResult sendMessage(long uid, byte[] msg);
  Constants.QResult broadcastMessage(byte[] msg, boolean reliable);
  Constants.QResult publish(String topic, byte[] msg);
  Constants.QResult subscribe(String topic);
  Constants.QResult unsubscribe(String topic);
}
