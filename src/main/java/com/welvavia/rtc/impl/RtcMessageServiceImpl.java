/*
 * Forwards message service calls to native methods and relays native events back to a Callback.
 * Each public call passes the stored mNativeHandle and its arguments to the matching native
 * method, then wraps the int result with QResult.valueOf. The on* methods are the receiving side:
 * each one hands its event to the current Callback, converting codes to enums where needed.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;

public class RtcMessageServiceImpl implements RtcMessageService, RtcMessageCallbackImpl {

  private Callback mCallback;

  private long mNativeHandle;

  RtcMessageServiceImpl(long handle){
    mNativeHandle = handle;
  }

  /**
   * Replaces the handle that every forwarding call below reads, so calls made after this use the
   * new handle.
   */
  void setNativeHandle(long handle){
    mNativeHandle = handle;
  }

  @Override
  public Constants.QResult setCallback(Callback callback){
    mCallback = callback;
    // Registers this object with the native side only when a callback is set; a null callback
    // passes null instead.
    return Constants.QResult.valueOf(setCallback(mNativeHandle, (mCallback != null ? this : null)));
  }

  public Constants.QResult setProperty(String key, byte[] value){
    return Constants.QResult.valueOf(setProperty(mNativeHandle, key, value));
  }

  public Constants.QResult sendMessage(long uid, byte[] msg){
    return Constants.QResult.valueOf(sendMessage(mNativeHandle, uid, msg));
  }

  public Constants.QResult broadcastMessage(byte[] msg, boolean reliable){
    return Constants.QResult.valueOf(broadcastMessage(mNativeHandle, msg, reliable));
  }

  public Constants.QResult publish(String topic, byte[] msg){
    return Constants.QResult.valueOf(publish(mNativeHandle, topic, msg));
  }

  public Constants.QResult subscribe(String topic){
    return Constants.QResult.valueOf(subscribe(mNativeHandle, topic));
  }

  public Constants.QResult unsubscribe(String topic){
    return Constants.QResult.valueOf(unsubscribe(mNativeHandle, topic));
  }

  private native int setCallback(long handle, RtcMessageCallbackImpl callback);
  private native int setProperty(long handle, String key, byte[] value);
  private native int sendMessage(long handle, long uid, byte[] msg);
  private native int broadcastMessage(long handle, byte[] msg, boolean reliable);
  private native int publish(long handle, String topic, byte[] msg);
  private native int subscribe(long handle, String topic);
  private native int unsubscribe(long handle, String topic);

  @Override
  public void onServiceStateChanged(int state, int resultCode){
    // Reading mCallback once into a local means the null check and the call use the same
    // reference, even if setCallback changes the field in between.
    Callback callback = mCallback;
    if(callback != null){
      // state is used as an index into MessageServiceState.values(), so it must lie between 0 and
      // values().length - 1; any other number throws ArrayIndexOutOfBoundsException.
      callback.onServiceStateChanged(Constants.MessageServiceState.values()[state], Constants.QResult.valueOf(resultCode));
    }
  }

  @Override
  public void onUserMessage(long uid, byte[] msg){
    Callback callback = mCallback;
    if(callback != null){
      callback.onUserMessage(uid, msg);
    }
  }

  @Override
  public void onSubscribeResult(String topic, int resultCode){
    Callback callback = mCallback;
    if(callback != null){
      callback.onSubscribeResult(topic, Constants.QResult.valueOf(resultCode));
    }
  }

  @Override
  public void onTopicMessage(String topic, long uid, byte[] msg){
    Callback callback = mCallback;
    if(callback != null){
      callback.onTopicMessage(topic, uid, msg);
    }
  }

  @Override
  public void onPropertyChanged(RtcPropertyAction[] propActions){
    Callback callback = mCallback;
    if(callback != null){
      callback.onPropertyChanged(propActions);
    }
  }
}
