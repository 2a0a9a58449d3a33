package app.pipeline;

/** A consumer cursor over a {@link RingBuffer}; stops once the buffer's generation changes. */
public final class BufferReader {
  public long index;
  public long endGeneration;
  public Object buffer;

  public Object next() throws InterruptedException {
    RingBuffer rb = (RingBuffer) buffer;
    // A changed generation ends this cursor before any read or advance.
    if (rb.generation != endGeneration) throw new InterruptedException();
    Object f = rb.readAt(index);
    index++;
    return f;
  }
}
