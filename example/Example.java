/*
 * Runs two engines in one process, prints every message-service callback under the engine's name,
 * and prints engine one's system stats. The printers are attached before any send, so nothing that
 * arrives goes unreported. Users are numbered in creation order, so engine two is user 2.
 */
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;
import com.welvavia.rtc.impl.RtcEngineConfigImpl;
import com.welvavia.rtc.impl.RtcEngineImpl;

/**
 * Two engines in one process, users 1 and 2, exchanging messages; engine 1 prints its system
 * stats.
 */
public class Example {

  /**
   * Tags every callback with the engine name it was given, so the two engines' lines can be told
   * apart.
   */
  static class Printer implements RtcMessageService.Callback {
    private final String name;

    Printer(String name) {
      this.name = name;
    }

    public void onServiceStateChanged(Constants.MessageServiceState state, Constants.QResult result) {
      System.out.println(name + ": service " + state + " (" + result + ")");
    }

    public void onUserMessage(long uid, byte[] msg) {
      // Decodes with the platform default charset, the same one getBytes used when main built the
      // text.
      System.out.println(name + ": from user " + uid + ": " + new String(msg));
    }

    public void onSubscribeResult(String topic, Constants.QResult result) {
      System.out.println(name + ": subscribed to " + topic + " (" + result + ")");
    }

    public void onTopicMessage(String topic, long uid, byte[] msg) {
      System.out.println(name + ": on " + topic + " from user " + uid + ": " + new String(msg));
    }

    public void onPropertyChanged(RtcPropertyAction[] actions) {
      for (RtcPropertyAction action : actions) {
        // One line per action; a single setProperty call arrives at both engines, the setter
        // included.
        System.out.println(name + ": property " + action.name + " = " + new String(action.value));
      }
    }
  }

  /**
   * Prints system stats only; the other methods stay empty because the interface requires all
   * eight.
   */
  static class StatsPrinter implements RtcMediaStatsObserver {
    public void onSystemStats(RtcSystemStats s) {
      System.out.println("engine 1 system: cpu " + s.totalCpuUsage + "%, memory " + s.memoryUsage
          + "% of " + s.totalPhysMemory + " bytes, resident " + s.workingSetSize + " bytes");
    }

    public void onVideoSendStats(RtcVideoSendStats s) {}
    public void onVideoRecvStats(RtcVideoRecvStats s) {}
    public void onAudioSendStats(RtcAudioSendStats s) {}
    public void onAudioRecvStats(RtcAudioRecvStats s) {}
    public void onScreenSendStats(RtcVideoSendStats s) {}
    public void onScreenRecvStats(RtcVideoRecvStats s) {}
    public void onVideoBweStats(RtcVideoBweStats s) {}
  }

  public static void main(String[] args) throws InterruptedException {
    RtcEngineImpl one = new RtcEngineImpl(new RtcEngineConfigImpl());
    RtcEngineImpl two = new RtcEngineImpl(new RtcEngineConfigImpl());
    one.setMediaStatsObserver(new StatsPrinter());
    RtcMessageService first = one.getMessageService();
    RtcMessageService second = two.getMessageService();
    first.setCallback(new Printer("engine 1"));
    second.setCallback(new Printer("engine 2"));

    // Arrives at engine two as a message from user 1; an id with no engine would return NotFound.
    first.sendMessage(2, "hello, user 2".getBytes());
    second.broadcastMessage("hello, everyone".getBytes(), true);
    // Must precede the publish: a topic message reaches only current subscribers, and the
    // publisher, not subscribed, gets none.
    second.subscribe("news");
    first.publish("news", "a topic message".getBytes());
    first.setProperty("room", "open".getBytes());

    // Keeps the engines alive so stats reports, which come on their own schedule, can reach
    // StatsPrinter before destroy stops them.
    Thread.sleep(1500);
    one.destroy();
    two.destroy();
  }
}
