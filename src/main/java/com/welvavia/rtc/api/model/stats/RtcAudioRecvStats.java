package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants;

/**
 * Stats of the audio received from one user.
 */
public class RtcAudioRecvStats {
  /**
   * Arrives as a JSON string, such as "12", and is parsed to a long.
   */
  public long userId;
  public long bytesReceived;
  public long bitrate;
  public long packetsLost;
  public float lossRatio;
  public short outputLevel;
  public short stutterScore;
  public Constants.AudioCodecType codecType;
  public int jitterBufferDelay;
}
