package app.operations

/** Default arguments for [OperationQueue] calls. */
abstract class OperationQueueDefaults {
  companion object {
    @JvmStatic
    fun `enqueue$default`(queue: OperationQueue, operation: Operation, flush: Boolean, mask: Int, superCall: Any?) {
      if (superCall != null) {
        throw UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enqueue")
      }
      // Bit 2 of the mask marks the flag as left out.
      val flushOrDefault = if ((mask and 2) != 0) false else flush
      queue.enqueue(operation, flushOrDefault)
    }

    @JvmStatic
    suspend fun `enqueueAndWait$default`(queue: OperationQueue, operation: Operation, flush: Boolean, mask: Int, superCall: Any?): Any? {
      if (superCall != null) {
        throw UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enqueueAndWait")
      }
      // Bit 2 of the mask marks the flag as left out.
      val flushOrDefault = if ((mask and 2) != 0) false else flush
      return queue.enqueueAndWait(operation, flushOrDefault)
    }
  }
}
