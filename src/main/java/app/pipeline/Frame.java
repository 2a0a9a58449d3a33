package app.pipeline;

/** One slot of frame data plus its timestamp; the ring buffer reuses these. */
public final class Frame {
  public byte[] data;
  /**
   * Count of valid bytes in data; set to the full slot length when allocated.
   */
  public int size;
  public long timestamp;
}
