/*
 * Checks that a new engine config reports its default log level and audio setting codes.
 */
package com.welvavia.rtc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RtcEngineConfigImplTest {

  @Test
  void newConfigHoldsTheDefaultCodes() {
    // No setter runs first, so each getter shows the constructor's default.
    RtcEngineConfigImpl config = new RtcEngineConfigImpl();
    assertEquals(3, config.getLogLevel());
    assertEquals(7, config.getAudioSource());
    assertEquals(0, config.getAudioStreamType());
    assertEquals(3, config.getAudioModeType());
    assertEquals(1, config.getAudioAecType());
    assertEquals(1, config.getAudioAgcType());
    assertEquals(1, config.getAudioNsType());
    assertEquals(0, config.getAudioNsLevel());
    assertEquals(0, config.getAudioLayer());
  }
}
