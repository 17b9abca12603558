/*
 * Feeds hand-written JSON reports straight to a stats handler, with no native engine, and checks
 * which observer method each metrics tag reaches and how each key fills the typed fields. Each
 * delivery leaves a method name and then the stats object in the queue, and deliver reads them in
 * that order. Reports that are malformed, lack a metrics tag, lack a field or carry an unknown tag
 * deliver nothing.
 */
package com.welvavia.rtc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvavia.rtc.api.Constants.AudioCodecType;
import com.welvavia.rtc.api.Constants.VideoCodecType;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.jupiter.api.Test;

class RtcMediaStatsHandlerTest {

  /** Queues each delivery as "method name" followed by the stats object. */
  static class RecordingObserver implements RtcMediaStatsObserver {
    final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    /**
     * Two entries per delivery, name first, so a reader polls twice for each report.
     */
    private void add(String method, Object stats) {
      received.add(method);
      received.add(stats);
    }

    public void onVideoSendStats(RtcVideoSendStats s) { add("videoSend", s); }
    public void onVideoRecvStats(RtcVideoRecvStats s) { add("videoRecv", s); }
    public void onAudioSendStats(RtcAudioSendStats s) { add("audioSend", s); }
    public void onAudioRecvStats(RtcAudioRecvStats s) { add("audioRecv", s); }
    public void onScreenSendStats(RtcVideoSendStats s) { add("screenSend", s); }
    public void onScreenRecvStats(RtcVideoRecvStats s) { add("screenRecv", s); }
    public void onSystemStats(RtcSystemStats s) { add("system", s); }
    public void onVideoBweStats(RtcVideoBweStats s) { add("videoBwe", s); }
  }

  private final RtcMediaStatsHandler handler = new RtcMediaStatsHandler();
  private final RecordingObserver observer = new RecordingObserver();

  /**
   * Sets the observer, hands over one report and checks that the first queued entry names the
   * expected method, then returns the stats object that follows. Delivery happens inside
   * onJsonStatsReport here, so poll without a timeout is enough; a null from the first poll means
   * nothing was delivered.
   */
  private Object deliver(String method, String json) {
    handler.setMediaStatsObserver(observer);
    handler.onJsonStatsReport(json);
    assertEquals(method, observer.received.poll());
    return observer.received.poll();
  }

  /**
   * Video keys shared by send and receive reports: bytes fills bytesSent or bytesReceived, and pli
   * fills plisReceived or plisSent.
   */
  private static final String VIDEO = "\"bytes\":1000,\"br\":300,\"losscnt\":4,\"loss\":0.25,"
      + "\"pli\":6,\"w\":640,\"h\":480,\"fps\":30";

  @Test
  void eachMetricReachesItsObserverMethod() {
    RtcVideoSendStats vtx = (RtcVideoSendStats) deliver("videoSend",
        "{\"metrics\":\"vtx\",\"streamId\":7,\"rtt\":20,\"codec\":2," + VIDEO + "}");
    assertEquals(7, vtx.streamId);
    assertEquals(1000, vtx.bytesSent);
    assertEquals(300, vtx.bitrate);
    assertEquals(4, vtx.packetsLost);
    assertEquals(0.25f, vtx.lossRatio);
    assertEquals(20, vtx.rtt);
    assertEquals(6, vtx.plisReceived);
    assertEquals(640, vtx.width);
    assertEquals(480, vtx.height);
    assertEquals(30, vtx.framerate);
    // Codec 2 maps to AV1X; below, 1 maps to H264 and 99 to Unknown.
    assertEquals(VideoCodecType.AV1X, vtx.codecType);

    RtcVideoRecvStats vrx = (RtcVideoRecvStats) deliver("videoRecv",
        "{\"metrics\":\"vrx\",\"userId\":\"12\",\"streamId\":3,\"codec\":1," + VIDEO + "}");
    assertEquals(12, vrx.userId);
    assertEquals(3, vrx.streamId);
    assertEquals(1000, vrx.bytesReceived);
    assertEquals(6, vrx.plisSent);
    assertEquals(VideoCodecType.H264, vrx.codecType);

    RtcVideoSendStats stx = (RtcVideoSendStats) deliver("screenSend",
        "{\"metrics\":\"stx\",\"rtt\":9,\"codec\":99," + VIDEO + "}");
    assertEquals(9, stx.rtt);
    assertEquals(1000, stx.bytesSent);
    assertEquals(VideoCodecType.Unknown, stx.codecType);

    RtcVideoRecvStats srx = (RtcVideoRecvStats) deliver("screenRecv",
        "{\"metrics\":\"srx\",\"userId\":\"5\",\"codec\":1," + VIDEO + "}");
    assertEquals(5, srx.userId);
    assertEquals(30, srx.framerate);

    RtcAudioSendStats atx = (RtcAudioSendStats) deliver("audioSend",
        "{\"metrics\":\"atx\",\"bytes\":80,\"br\":32,\"losscnt\":1,\"loss\":0.5,\"rtt\":15,"
            + "\"level\":40000,\"active\":true,\"codec\":5}");
    assertEquals(80, atx.bytesSent);
    assertEquals(32, atx.bitrate);
    assertEquals(1, atx.packetsLost);
    assertEquals(0.5f, atx.lossRatio);
    assertEquals(15, atx.rtt);
    // A level of 40000 does not fit a short and wraps to 40000 - 65536 = -25536.
    assertEquals(-25536, atx.inputLevel);
    assertTrue(atx.inputActiveFlag);
    assertEquals(AudioCodecType.OPUS, atx.codecType);

    RtcAudioRecvStats arx = (RtcAudioRecvStats) deliver("audioRecv",
        "{\"metrics\":\"arx\",\"userId\":\"2\",\"bytes\":90,\"br\":33,\"losscnt\":2,\"loss\":0.1,"
            + "\"level\":11,\"stutter\":3,\"codec\":-1,\"jbDelay\":60}");
    assertEquals(2, arx.userId);
    assertEquals(90, arx.bytesReceived);
    assertEquals(11, arx.outputLevel);
    assertEquals(3, arx.stutterScore);
    // Codec -1 has no constant and becomes Unknown.
    assertEquals(AudioCodecType.Unknown, arx.codecType);
    assertEquals(60, arx.jitterBufferDelay);

    RtcSystemStats sys = (RtcSystemStats) deliver("system",
        "{\"metrics\":\"sys\",\"cpu\":12,\"mem\":40,\"phys\":8000000000,\"wset\":5000000}");
    assertEquals(12, sys.totalCpuUsage);
    assertEquals(40, sys.memoryUsage);
    assertEquals(8000000000L, sys.totalPhysMemory);
    assertEquals(5000000, sys.workingSetSize);

    RtcVideoBweStats bwe = (RtcVideoBweStats) deliver("videoBwe",
        "{\"metrics\":\"vbwe\",\"bw\":900,\"encbr\":800,\"txbr\":850,\"rtxbr\":50}");
    assertEquals(900, bwe.bandwidth);
    assertEquals(800, bwe.encodeBitrate);
    assertEquals(850, bwe.transmitBitrate);
    assertEquals(50, bwe.retransmitBitrate);
  }

  @Test
  void badReportsDeliverNothing() {
    handler.setMediaStatsObserver(observer);
    // Not JSON, so it is dropped.
    handler.onJsonStatsReport("not json");
    // No metrics key, so no method is chosen.
    handler.onJsonStatsReport("{\"cpu\":1}");
    // A sys report missing wset is dropped whole rather than delivered with a default.
    handler.onJsonStatsReport("{\"metrics\":\"sys\",\"cpu\":1,\"mem\":2,\"phys\":3}");
    // An unknown metrics tag reaches no method.
    handler.onJsonStatsReport("{\"metrics\":\"what\"}");
    // An empty queue shows that none of the four reports reached the observer, and none threw out
    // of the handler.
    assertNull(observer.received.poll());
  }
}
