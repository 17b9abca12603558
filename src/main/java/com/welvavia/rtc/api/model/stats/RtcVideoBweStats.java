package com.welvavia.rtc.api.model.stats;

/**
 * Video bandwidth estimate and bitrates.
 */
public class RtcVideoBweStats {
  /**
   * Filled from the keys bw, encbr, txbr and rtxbr, in that order.
   */
  public long bandwidth;
  public long encodeBitrate;
  public long transmitBitrate;
  public long retransmitBitrate;
}
