package com.uc.quark.content;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on numbered background queues: each queue is one worker thread, so work posted to the
 * same queue runs in the order it was posted.
 */
public class MessageDispatcher
{
  /**
   * Guarded by its own lock. Queues are never removed or shut down.
   */
  private static final Map<Integer, ExecutorService> QUEUES = new HashMap<>();
  
  public static void post(final int queueId, Runnable work)
  {
    ExecutorService queue;
    // The lookup and creation happen under one lock, so two callers never make two executors for
    // one id.
    synchronized (QUEUES)
    {
      queue = QUEUES.get(queueId);
      if (queue == null)
      {
        queue = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
          @Override
          public Thread newThread(Runnable runnable)
          {
            Thread thread = new Thread(runnable, "MessageDispatcher-" + queueId);
            // Daemon threads never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
          }
        });
        QUEUES.put(queueId, queue);
      }
    }
    // Submitted outside the lock, so posting to one queue doesn't hold up another.
    queue.execute(work);
  }
}
