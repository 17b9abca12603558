/*
 * Filled by the stats handler from a JSON report tagged vtx or stx, whose keys differ from the
 * field names.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants;

/**
 * Stats of a sent video or screen-share stream.
 */
public class RtcVideoSendStats {
  public int streamId;
  public long bytesSent;
  public long bitrate;
  public long packetsLost;
  public float lossRatio;
  public int rtt;
  public int plisReceived;
  public int width;
  public int height;
  public int framerate;
  /**
   * Codec 2 gives AV1X and 1 gives H264; an unlisted code such as 99 gives Unknown.
   */
  public Constants.VideoCodecType codecType;
}
