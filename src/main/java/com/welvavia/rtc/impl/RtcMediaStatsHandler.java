/*
 * Turns JSON statistics strings into typed stats objects and hands them to an
 * RtcMediaStatsObserver. onJsonStatsReport parses the string, and processJsonStats reads the
 * "metrics" key to pick a record type. It then copies the named keys into a new stats object, maps
 * numeric codec ids to codec enums and calls the matching observer method. Reports that arrive
 * while no observer is set are parsed and then dropped, so setMediaStatsObserver has to come
 * first. JSON errors at either step are logged and end handling of that report.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;

import org.json.JSONException;
import org.json.JSONObject;

import video.pano.rtc.impl.PLogger;

public class RtcMediaStatsHandler implements RtcJsonStatsObserver {
  static final private String TAG = "[pano]";

  public void stop() {

  }

  private RtcMediaStatsObserver mStatsObserver;
  void setMediaStatsObserver(RtcMediaStatsObserver observer){
    mStatsObserver = observer;
  }

  RtcMediaStatsHandler() {
  }

  /**
   * Maps the numeric video codec id: 1 is H264 and 2 is AV1X, while 0 or any other number, such as
   * 7 or -1, falls back to Unknown.
   */
  public Constants.VideoCodecType toVideoCodecType(int codecId) {
    switch (codecId) {
      case 0:
        return Constants.VideoCodecType.Unknown;
      case 1:
        return Constants.VideoCodecType.H264;
      case 2:
        return Constants.VideoCodecType.AV1X;
      default:
        return Constants.VideoCodecType.Unknown;
    }
  }

  /**
   * Uses the same scheme for audio ids 1 to 5, so 5 gives OPUS and 6 gives Unknown.
   */
  public Constants.AudioCodecType toAudioCodecType(int codecId) {
    switch (codecId) {
      case 0:
        return Constants.AudioCodecType.Unknown;
      case 1:
        return Constants.AudioCodecType.G711;
      case 2:
        return Constants.AudioCodecType.G722;
      case 3:
        return Constants.AudioCodecType.ILBC;
      case 4:
        return Constants.AudioCodecType.ISAC;
      case 5:
        return Constants.AudioCodecType.OPUS;
      default:
        return Constants.AudioCodecType.Unknown;
    }
  }

  /**
   * This is the entry point for each report. A string that is not a JSON object makes the
   * JSONObject constructor throw, and that JSONException is logged here instead of being thrown to
   * the caller.
   */
  @Override
  public void onJsonStatsReport(String result){
    try {
      final JSONObject jsonObj = new JSONObject(result);
      processJsonStats(jsonObj);
    } catch (JSONException je) {
      PLogger.e(TAG, "onJsonStatsReport, JSON error: " + je.getMessage());
    }
  }

  private void processJsonStats(final JSONObject jsonObj) {
    // With no observer to deliver to, the report is discarded before any field is read.
    if (mStatsObserver == null) {
      return;
    }

    try {
      RtcSystemStats sysStats;
      RtcAudioSendStats audioSendStats;
      RtcAudioRecvStats audioRecvStats;
      RtcVideoSendStats videoSendStats;
      RtcVideoRecvStats videoRecvStats;
      RtcVideoBweStats videoBweStats;

      // Every record must carry a "metrics" string, and getString throws when it is missing. Each
      // case reads its fields with getInt, getLong, getDouble or getBoolean, which also throw on a
      // missing or non-convertible key, so one bad field aborts the whole record.
      String stats_type = jsonObj.getString("metrics");
      switch (stats_type) {
        case "vtx":  // video send stats.
          videoSendStats = new RtcVideoSendStats();
          videoSendStats.streamId = jsonObj.getInt("streamId");
          videoSendStats.bytesSent = jsonObj.getLong("bytes");
          videoSendStats.bitrate = jsonObj.getLong("br");
          videoSendStats.packetsLost = jsonObj.getLong("losscnt");
          // The loss value arrives as a double and is narrowed to float.
          videoSendStats.lossRatio = (float)jsonObj.getDouble("loss");
          videoSendStats.rtt = jsonObj.getInt("rtt");
          videoSendStats.plisReceived = jsonObj.getInt("pli");
          videoSendStats.width = jsonObj.getInt("w");
          videoSendStats.height = jsonObj.getInt("h");
          videoSendStats.framerate = jsonObj.getInt("fps");
          videoSendStats.codecType = toVideoCodecType(jsonObj.getInt("codec"));
          mStatsObserver.onVideoSendStats(videoSendStats);
          break;

        case "vrx":  // video receive stats.
          videoRecvStats = new RtcVideoRecvStats();
          // userId arrives as a JSON string, not a number, and is parsed to a long.
          videoRecvStats.userId = Long.parseLong(jsonObj.getString("userId"));
          videoRecvStats.streamId = jsonObj.getInt("streamId");
          videoRecvStats.bytesReceived = jsonObj.getLong("bytes");
          videoRecvStats.bitrate = jsonObj.getLong("br");
          videoRecvStats.packetsLost = jsonObj.getLong("losscnt");
          videoRecvStats.lossRatio = (float)jsonObj.getDouble("loss");
          videoRecvStats.plisSent = jsonObj.getInt("pli");
          videoRecvStats.width = jsonObj.getInt("w");
          videoRecvStats.height = jsonObj.getInt("h");
          videoRecvStats.framerate = jsonObj.getInt("fps");
          videoRecvStats.codecType = toVideoCodecType(jsonObj.getInt("codec"));
          mStatsObserver.onVideoRecvStats(videoRecvStats);
          break;

        // Audio send records carry no userId or streamId; instead they add an input level and an
        // active flag.
        case "atx":  // audio send stats.
          audioSendStats = new RtcAudioSendStats();
          audioSendStats.bytesSent = jsonObj.getLong("bytes");
          audioSendStats.bitrate = jsonObj.getLong("br");
          audioSendStats.packetsLost = jsonObj.getLong("losscnt");
          audioSendStats.lossRatio = (float)jsonObj.getDouble("loss");
          audioSendStats.rtt = jsonObj.getInt("rtt");
          // The cast to short keeps only the low 16 bits, so a level of 40000 would become -25536,
          // while values within short range pass unchanged.
          audioSendStats.inputLevel = (short)jsonObj.getInt("level");
          audioSendStats.inputActiveFlag = jsonObj.getBoolean("active");
          audioSendStats.codecType = toAudioCodecType(jsonObj.getInt("codec"));
          mStatsObserver.onAudioSendStats(audioSendStats);
          break;

        case "arx":  // audio receive stats.
          audioRecvStats = new RtcAudioRecvStats();
          audioRecvStats.userId = Long.parseLong(jsonObj.getString("userId"));
          audioRecvStats.bytesReceived = jsonObj.getLong("bytes");
          audioRecvStats.bitrate = jsonObj.getLong("br");
          audioRecvStats.packetsLost = jsonObj.getLong("losscnt");
          audioRecvStats.lossRatio = (float)jsonObj.getDouble("loss");
          audioRecvStats.outputLevel = (short)jsonObj.getInt("level");
          audioRecvStats.stutterScore = (short)jsonObj.getInt("stutter");
          audioRecvStats.codecType = toAudioCodecType(jsonObj.getInt("codec"));
          // jbDelay is read only for audio receive records.
          audioRecvStats.jitterBufferDelay = jsonObj.getInt("jbDelay");
          mStatsObserver.onAudioRecvStats(audioRecvStats);
          break;

        // Screen share send records use the same keys as vtx except streamId, which is not read,
        // and they go to onScreenSendStats.
        case "stx":  // screen share send stats.
          videoSendStats = new RtcVideoSendStats();
          videoSendStats.bytesSent = jsonObj.getLong("bytes");
          videoSendStats.bitrate = jsonObj.getLong("br");
          videoSendStats.packetsLost = jsonObj.getLong("losscnt");
          videoSendStats.lossRatio = (float)jsonObj.getDouble("loss");
          videoSendStats.rtt = jsonObj.getInt("rtt");
          videoSendStats.plisReceived = jsonObj.getInt("pli");
          videoSendStats.width = jsonObj.getInt("w");
          videoSendStats.height = jsonObj.getInt("h");
          videoSendStats.framerate = jsonObj.getInt("fps");
          videoSendStats.codecType = toVideoCodecType(jsonObj.getInt("codec"));
          mStatsObserver.onScreenSendStats(videoSendStats);
          break;

        // srx records likewise mirror vrx without streamId and go to onScreenRecvStats.
        case "srx":  // screen share receive stats.
          videoRecvStats = new RtcVideoRecvStats();
          videoRecvStats.userId = Long.parseLong(jsonObj.getString("userId"));
          videoRecvStats.bytesReceived = jsonObj.getLong("bytes");
          videoRecvStats.bitrate = jsonObj.getLong("br");
          videoRecvStats.packetsLost = jsonObj.getLong("losscnt");
          videoRecvStats.lossRatio = (float)jsonObj.getDouble("loss");
          videoRecvStats.plisSent = jsonObj.getInt("pli");
          videoRecvStats.width = jsonObj.getInt("w");
          videoRecvStats.height = jsonObj.getInt("h");
          videoRecvStats.framerate = jsonObj.getInt("fps");
          videoRecvStats.codecType = toVideoCodecType(jsonObj.getInt("codec"));
          mStatsObserver.onScreenRecvStats(videoRecvStats);
          break;

        // System records use their own key set, reading cpu and mem as ints and phys and wset as
        // longs.
        case "sys":  // system stats
          sysStats = new RtcSystemStats();
          sysStats.totalCpuUsage = jsonObj.getInt("cpu");
          sysStats.memoryUsage = jsonObj.getInt("mem");
          sysStats.totalPhysMemory = jsonObj.getLong("phys");
          sysStats.workingSetSize = jsonObj.getLong("wset");
          mStatsObserver.onSystemStats(sysStats);
          break;

        // Bandwidth records carry four long rates and no stream or user id.
        case "vbwe":    //video bandwidth stats
          videoBweStats = new RtcVideoBweStats();
          videoBweStats.bandwidth = jsonObj.getLong("bw");
          videoBweStats.encodeBitrate = jsonObj.getLong("encbr");
          videoBweStats.transmitBitrate = jsonObj.getLong("txbr");
          videoBweStats.retransmitBitrate = jsonObj.getLong("rtxbr");
          mStatsObserver.onVideoBweStats(videoBweStats);
          break;

        // Any other metrics value is ignored and nothing is logged for it.
        default:  // unknown stats.

      }

    } catch (JSONException je) {
      // The observer gets nothing for a record that fails, because each case calls it only after
      // all of that record's reads succeed.
      PLogger.e(TAG, "processJsonStats, JSON error: " + je.getMessage());
    }
  }

}
