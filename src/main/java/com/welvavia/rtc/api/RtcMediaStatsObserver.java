/*
 * The stats handler parses each JSON report and calls exactly one method, chosen by its metrics
 * tag; a report it cannot parse calls none.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;

/**
 * Receives the engine's media stats, one typed object a report.
 */
public interface RtcMediaStatsObserver {
  void onVideoSendStats(RtcVideoSendStats stats);
  void onVideoRecvStats(RtcVideoRecvStats stats);
  void onAudioSendStats(RtcAudioSendStats stats);
  void onAudioRecvStats(RtcAudioRecvStats stats);
  /**
   * Screen-share reports reuse the video stats types and differ only in the method called.
   */
  void onScreenSendStats(RtcVideoSendStats stats);
  void onScreenRecvStats(RtcVideoRecvStats stats);
  void onSystemStats(RtcSystemStats stats);
  void onVideoBweStats(RtcVideoBweStats stats);
}
