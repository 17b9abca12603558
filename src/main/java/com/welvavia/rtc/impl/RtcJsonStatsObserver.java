/*
 * Receives statistics reports as JSON strings through onJsonStatsReport.
 */
package com.welvavia.rtc.impl;

public interface RtcJsonStatsObserver {
  void onJsonStatsReport(String stats);
}
