package com.welvavia.rtc.api.model.stats;

/**
 * CPU and memory use of the machine and the process.
 */
public class RtcSystemStats {
  public int totalCpuUsage;
  public int memoryUsage;
  /**
   * In bytes. A long is needed because values like 8000000000 exceed the int range.
   */
  public long totalPhysMemory;
  public long workingSetSize;
}
