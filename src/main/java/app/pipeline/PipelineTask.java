/*
 * Runs one of three jobs chosen by kind, each driven by flag. Kind 0 pumps frames from a session's
 * ring buffer cursor into its guard until the session stops or the thread is interrupted. Kind 1
 * stores flag as a rationale holder's enabled state and notifies the listener only on change. Any
 * other kind passes flag on through the target.
 */
package app.pipeline;

import com.bumptech.glide.manager.a_2;
import com.bumptech.glide.manager.r_2;

import app.match.Match;
import app.paths.PathAdapter;
import app.permissions.PermissionRationale;
import app.users.UserViewHolder;

/** A runnable that does one of several jobs, picked by {@code kind}. */
public final class PipelineTask implements Runnable {
  public final int kind;
  public final Object target;
  public final boolean flag;

  public PipelineTask(int kind, Object target, boolean flag) {
    this.kind = kind;
    this.target = target;
    this.flag = flag;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0 -> downloadJob((StreamSession) target, flag);
      case 1 -> {
        PathAdapter adapter = (PathAdapter) target;
        UserViewHolder.check();
        PermissionRationale holder = (PermissionRationale) adapter.rationale;
        boolean previous = holder.enabled;
        holder.enabled = flag;
        // Only notify the listener when the state actually changed.
        if (previous != flag) {
          ((a_2) holder.listener).a(flag);
        }
      }
      default -> ((r_2) target).b.a(flag);
    }
  }

  /**
   * Holds the session lock for the whole loop. With reset the cursor starts at the oldest frame
   * still held, writeCount - capacity + 1; otherwise it starts at the newest, writeCount - 1. For
   * example, 10 written with capacity 4 gives 7 or 9. Both are clamped at 0 and record the current
   * generation.
   */
  private void downloadJob(StreamSession session, boolean reset) {
    synchronized (session.lock) {
      if (reset) {
        session.reader.index =
            Math.max(
                0L,
                ((RingBuffer) session.reader.buffer).writeCount.get()
                    - ((RingBuffer) session.reader.buffer).capacity
                    + 1);
        session.reader.endGeneration = ((RingBuffer) session.reader.buffer).generation;
      } else {
        session.reader.index =
            Math.max(0L, ((RingBuffer) session.reader.buffer).writeCount.get() - 1);
        session.reader.endGeneration = ((RingBuffer) session.reader.buffer).generation;
      }
      while (!Thread.interrupted() && session.running.get()) {
        try {
          Frame frame = (Frame) session.reader.next();
          // A frame is written only while the guard's counter is at or below the sink's limit;
          // otherwise it is consumed and skipped.
          if (session.running.get()
              && ((Number) session.guard.counter.getValue()).longValue()
                  <= ((Match) session.sink).limit)
            session.guard.write(frame.data, frame.size, frame.timestamp);
        } catch (InterruptedException e) {
          // next throws this once the buffer closes or its generation moves on, which ends the
          // job.
          return;
        }
      }
    }
  }
}
