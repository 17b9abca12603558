package com.welvavia.rtc.api.model;

/**
 * One property change: the name and value that setProperty was given.
 */
public class RtcPropertyAction {
  public String name;
  /**
   * Raw bytes as given to setProperty; decode them with the charset that encoded them.
   */
  public byte[] value;

  public RtcPropertyAction(String name, byte[] value) {
    this.name = name;
    this.value = value;
  }
}
