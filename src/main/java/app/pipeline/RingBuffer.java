package app.pipeline;

import app.media.StreamReaderAdapter;

import java.nio.BufferUnderflowException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ring of {@link Frame}s. Readers wait for a write index and get a {@link BufferUnderflowException}
 * once they have fallen more than {@code capacity} frames behind.
 */
public final class RingBuffer {

  public final Object[] slots;
  public final int capacity;
  public final AtomicLong writeCount = new AtomicLong(0);

  public boolean open = true;
  public long generation = 0L;

  /** Allocates the frame slots eagerly, each sized by the source's frame format. */
  public RingBuffer(StreamReaderAdapter source, int capacity) {
    this.capacity = capacity;
    this.slots = new Object[capacity];
    for (int i = 0; i < this.capacity; i++) {
      int poolSize = ((FrameFormat) source.format).frameSize;
      Frame f = new Frame();
      f.data = new byte[poolSize];
      f.size = poolSize;
      slots[i] = f;
    }
  }

  /** Reads the frame at {@code index}, blocking until it is available or the buffer closes. */
  public Object readAt(long index) throws InterruptedException {
    Object result;
    synchronized (this) {
      throwIfClosed();
      // A reader more than capacity frames behind has had its slot reused: with capacity 8 and 20
      // writes, indexes below 12 throw.
      if (index < writeCount.get() - capacity) throw new BufferUnderflowException();
      // Index writeCount - 1 is the newest frame; waiting ends only through a notifyAll from
      // signalAll.
      while (index > this.writeCount.get() - 1) {
        synchronized (this) {
          wait();
          throwIfClosed();
        }
      }
      throwIfClosed();
      // The slot is index modulo capacity, so a later write reuses this same Frame.
      result = slots[(int) (index % capacity)];
    }
    return result;
  }

  public void throwIfClosed() throws InterruptedException {
    // Closing is reported as an interrupt so blocked readers stop.
    if (!open) throw new InterruptedException();
  }

  public void signalAll() {
    synchronized (this) {
      notifyAll();
    }
  }
}
