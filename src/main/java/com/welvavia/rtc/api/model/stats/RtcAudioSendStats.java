/*
 * Filled by the stats handler from a JSON report tagged atx.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants;

/**
 * Stats of the sent audio.
 */
public class RtcAudioSendStats {
  public long bytesSent;
  public long bitrate;
  public long packetsLost;
  public float lossRatio;
  public int rtt;
  /**
   * A report level of 40000 arrives as -25536, wrapped into the short range.
   */
  public short inputLevel;
  public boolean inputActiveFlag;
  public Constants.AudioCodecType codecType;
}
