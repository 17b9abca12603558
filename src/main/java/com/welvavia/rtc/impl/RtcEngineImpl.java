package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.RtcMessageService;

/**
 * The engine: creates the native engine from its settings, with the stats handler as its
 * RtcJsonStatsObserver, and the message service on the native handle.
 */
public class RtcEngineImpl {

  private final RtcMediaStatsHandler mStatsHandler = new RtcMediaStatsHandler();

  private final RtcMessageServiceImpl mMessageService;

  private long mNativeHandle;

  public RtcEngineImpl(RtcEngineConfigImpl config){
    // Runs on every construction. Java ignores repeat loads within the same class loader.
    System.loadLibrary("rtcengine");
    mNativeHandle = create(config, mStatsHandler);
    // Must follow create, because the service keeps the handle create returned.
    mMessageService = new RtcMessageServiceImpl(mNativeHandle);
  }

  public RtcMessageService getMessageService(){
    return mMessageService;
  }

  public void setMediaStatsObserver(RtcMediaStatsObserver observer){
    mStatsHandler.setMediaStatsObserver(observer);
  }

  /**
   * Later message calls fail, and the native engine stops reporting stats.
   */
  public void destroy(){
    // Stats and messages are cut off before the native engine is freed, so later calls see handle
    // 0 and never use a freed one.
    mStatsHandler.stop();
    mMessageService.setNativeHandle(0);
    destroy(mNativeHandle);
    mNativeHandle = 0;
  }

  private native long create(RtcEngineConfigImpl config, RtcJsonStatsObserver observer);
  private native void destroy(long handle);
}
