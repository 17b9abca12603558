// Stand-in for the native engine library's logger, which no registry serves: errors go to standard error.
package video.pano.rtc.impl;

public class PLogger {
  public static void e(String tag, String msg) {
    System.err.println(tag + " " + msg);
  }
}
