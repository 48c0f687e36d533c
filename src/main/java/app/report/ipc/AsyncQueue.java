/*
 * Holds non-null items in a LinkedList for a consumer taken from QueueConfig, to be drained by a
 * QueueConsumerThread. The worker thread is created lazily on the first enqueue, and every enqueue
 * notifies the queue's monitor.
 */
package app.report.ipc;

import java.util.LinkedList;
import java.util.Queue;

public class AsyncQueue<E> {

    public interface Consumer<E> {
        void consume(E e);
    }

    public final Consumer<E> consumer;
    public final Queue<E> queue;
    public Thread worker;
    public boolean running = true;
    public int idleTimeout = 17 * 1000;

    public AsyncQueue(QueueConfig<E> config, QueueConsumerThread queueConsumerThread) {
        consumer = config.consumer;

        worker = null;
        queue = new LinkedList<E>();
    }

    public void enqueue(E e) {
        // Null items are dropped silently and never reach the consumer.
        if(null == e) {
            return;
        }

        synchronized (queue) {
            queue.offer(e);
            // The check and start happen under the queue lock, so concurrent enqueues cannot start
            // two workers while worker is still null.
            if(null == worker) {
                worker = new QueueConsumerThread(this);
                worker.start();
            }

            queue.notify();
        }
    }

    static class QueueConfig<E> {
        public Consumer<E> consumer = null;

        public QueueConfig() {
        }
    }

}
