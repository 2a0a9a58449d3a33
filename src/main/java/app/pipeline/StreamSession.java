package app.pipeline;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import app.startup.AppInitializer;

import jalvito.match.Catalog;

/** Holds a streaming session's executor, frame sink, cursor and running state. */
public final class StreamSession {
  public final ExecutorService executor;
  public final AppInitializer guard;
  public final BufferReader reader;
  public final Catalog sink;
  /**
   * A download job holds this for its whole run.
   */
  public final Object lock = new Object();
  /**
   * Starts false, so download loops exit at once until it is set.
   */
  public final AtomicBoolean running = new AtomicBoolean(false);

  public StreamSession(
      ExecutorService executor, AppInitializer guard, BufferReader reader, Catalog sink) {
    this.executor = executor;
    this.guard = guard;
    this.reader = reader;
    this.sink = sink;
  }

  /** Flushes the guard while holding its lock. */
  public void flush() {
    // Guard flushes are serialized with any other code that locks the guard.
    synchronized (guard) {
      guard.flush();
    }
  }
}
