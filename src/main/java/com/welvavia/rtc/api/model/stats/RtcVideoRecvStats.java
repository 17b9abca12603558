/*
 * Filled by the stats handler from a JSON report tagged vrx or srx, whose keys are shorter than
 * the field names.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants;

/**
 * Stats of a received video or screen-share stream.
 */
public class RtcVideoRecvStats {
  /**
   * Arrives as a quoted string in the JSON report and is parsed to a number.
   */
  public long userId;
  public int streamId;
  public long bytesReceived;
  public long bitrate;
  public long packetsLost;
  public float lossRatio;
  public int plisSent;
  public int width;
  public int height;
  public int framerate;
  public Constants.VideoCodecType codecType;
}
