/*
 * Runs real engines through the native library: two engines exchange messages while the test
 * checks each call's QResult and each recorder's lines. Then one engine's system stats are awaited
 * through a queue-based observer.
 */
package com.welvavia.rtc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvavia.rtc.api.Constants.MessageServiceState;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class RtcEngineImplTest {

  /** Writes down each callback as one line. */
  static class RecordingCallback implements RtcMessageService.Callback {
    /**
     * Read straight after the calls, so the assertions expect each callback to have run by then.
     */
    final List<String> got = new ArrayList<>();

    public void onServiceStateChanged(MessageServiceState state, QResult result) {
      got.add("state " + state + " " + result);
    }

    public void onUserMessage(long uid, byte[] msg) {
      got.add("user " + uid + " " + new String(msg));
    }

    public void onSubscribeResult(String topic, QResult result) {
      got.add("subscribed " + topic + " " + result);
    }

    public void onTopicMessage(String topic, long uid, byte[] msg) {
      got.add("topic " + topic + " " + uid + " " + new String(msg));
    }

    public void onPropertyChanged(RtcPropertyAction[] actions) {
      // Records the count and only the first action; an empty array would throw here.
      got.add("property " + actions.length + " " + actions[0].name + " " + new String(actions[0].value));
    }
  }

  @Test
  void messagesReachTheOtherEngine() {
    // Users are numbered from 1 in creation order: a is 1, b is 2.
    RtcEngineImpl a = new RtcEngineImpl(new RtcEngineConfigImpl());
    RtcEngineImpl b = new RtcEngineImpl(new RtcEngineConfigImpl());
    RtcMessageService sa = a.getMessageService();
    RtcMessageService sb = b.getMessageService();
    RecordingCallback ra = new RecordingCallback();
    RecordingCallback rb = new RecordingCallback();
    try {
      // Setting a callback reports Available at once, the first line each recorder holds.
      assertEquals(QResult.OK, sa.setCallback(ra));
      assertEquals(QResult.OK, sb.setCallback(rb));
      assertEquals(QResult.OK, sa.sendMessage(2, "hi".getBytes()));
      // User 3 has no engine, so the send returns NotFound; a null body gives InvalidArgs.
      assertEquals(QResult.NotFound, sa.sendMessage(3, "lost".getBytes()));
      assertEquals(QResult.InvalidArgs, sa.sendMessage(2, null));
      assertEquals(QResult.OK, sa.broadcastMessage("all".getBytes(), true));
      assertEquals(QResult.OK, sb.subscribe("news"));
      assertEquals(QResult.OK, sa.publish("news", "first".getBytes()));
      assertEquals(QResult.OK, sb.unsubscribe("news"));
      // Still OK after unsubscribe but reaches nobody, so rb holds only the first topic message.
      assertEquals(QResult.OK, sa.publish("news", "second".getBytes()));
      assertEquals(QResult.OK, sa.setProperty("mode", "on".getBytes()));
      assertEquals(List.of("state Available OK", "user 1 hi", "user 1 all", "subscribed news OK",
          "topic news 1 first", "property 1 mode on"), rb.got);
      // The sender gets none of its own direct, broadcast or topic messages, only the property
      // change.
      assertEquals(List.of("state Available OK", "property 1 mode on"), ra.got);

      // A null callback stops delivery: the next send goes unheard and rb stays at six lines.
      assertEquals(QResult.OK, sb.setCallback(null));
      sa.sendMessage(2, "unheard".getBytes());
      assertEquals(6, rb.got.size());
    } finally {
      a.destroy();
      b.destroy();
    }
    // After destroy, calls on either service return InvalidState.
    assertEquals(QResult.InvalidState, sa.sendMessage(2, "late".getBytes()));
    assertEquals(QResult.InvalidState, sb.setCallback(rb));
  }

  @Test
  void systemStatsReachTheObserver() throws InterruptedException {
    RtcEngineImpl engine = new RtcEngineImpl(new RtcEngineConfigImpl());
    RtcMediaStatsHandlerTest.RecordingObserver observer = new RtcMediaStatsHandlerTest.RecordingObserver();
    try {
      engine.setMediaStatsObserver(observer);
      // Stats come on their own schedule, so each poll waits up to five seconds: first for the
      // method name, then for the stats object.
      assertEquals("system", observer.received.poll(5, TimeUnit.SECONDS));
      assertTrue(((RtcSystemStats) observer.received.poll(5, TimeUnit.SECONDS)).totalPhysMemory > 0);
    } finally {
      engine.destroy();
    }
  }
}
