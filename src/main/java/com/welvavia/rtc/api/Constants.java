package com.welvavia.rtc.api;

/**
 * The SDK's enumerations.
 */
public class Constants {

  /**
   * The native codec number is the ordinal, so 1 is H264 and 2 is AV1X. Numbers out of range give
   * Unknown.
   */
  public enum VideoCodecType {
    Unknown, H264, AV1X
  }

  public enum AudioCodecType {
    Unknown, G711, G722, ILBC, ISAC, OPUS
  }

  /**
   * Result of a call, each constant carrying the int code the native engine returns.
   */
  public enum QResult {
    OK(0),
    InvalidArgs(-1),
    InvalidState(-2),
    NotFound(-3);

    private final int value;

    private QResult(int value) {
      this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String). An unknown code throws instead of returning null.
     */
    public static QResult valueOf(int value) {
      for (QResult result : values()) {
        if (result.value == value) {
          return result;
        }
      }
      throw new IllegalArgumentException("unknown result code " + value);
    }
  }

  /**
   * Reported by the native engine as its ordinal.
   */
  public enum MessageServiceState {
    /**
     * Order is the wire value: 0 Unavailable, 1 Available.
     */
    Unavailable, Available
  }
}
