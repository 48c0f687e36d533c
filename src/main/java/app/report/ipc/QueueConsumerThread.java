/*
 * Worker thread for an AsyncQueue. It takes one item at a time under the queue's lock and passes
 * it to the queue's consumer after releasing the lock. When the queue stays empty for idleTimeout,
 * or the wait is interrupted, it clears the queue's worker reference and exits.
 */
package app.report.ipc;

import java.util.Queue;

import app.report.util.Logger;

/**
 * 定义一个队列消费者线程类，用于处理消息队列中的数据。
 * 该线程可以消费消息队列中的数据，在空闲超时或接收到中断信号时停止运行。
 */
public class QueueConsumerThread extends Thread {
    /**
     * 消息队列对象，用于存储和管理需要消费者线程处理的数据。
     */
    public final AsyncQueue messageQueue;

    /**
     * 构造函数，初始化队列消费者线程。
     *
     * @param queue 消息队列对象，用于存储和管理需要消费者线程处理的数据。
     */
    public QueueConsumerThread(AsyncQueue queue) {
        messageQueue = queue;
    }

    @Override
    public void run() {
        Logger.info("创建消费队列线程");
        // 首次启动时延迟3秒再消费
        if (this.messageQueue.running) {
            this.messageQueue.running = false;
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while (true) {
            Queue queue = this.messageQueue.queue;
            Object item;
            synchronized (queue) {
                if (this.messageQueue.queue.isEmpty()) {
                    try {
                        messageQueue.queue.wait(messageQueue.idleTimeout);
                        // The wait can end early through a notify, so only a queue that is still
                        // empty ends the thread. Clearing worker while holding the lock marks that
                        // no consumer thread is running.
                        if (messageQueue.queue.isEmpty()) {
                            messageQueue.worker = null;
                            break;
                        }
                    } catch (InterruptedException e) {
                        messageQueue.worker = null;
                        break;
                    }
                }
                item = messageQueue.queue.poll();
            }
            // The consumer is read again for each item, so a change applies from the next item on.
            // A null consumer discards the item silently.
            AsyncQueue.Consumer consumer = messageQueue.consumer;
            if (null != consumer)
                consumer.consume(item);
        }
    }
}
