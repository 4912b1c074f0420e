package com.cs.bd.subscribe.download;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 按任务id加锁，保证同一个任务同一时间只有一个线程在处理
 */
public class TaskLocks {

    /**
     * One fair single-permit semaphore per task id that is running or waited on.
     */
    private HashMap<Long, Semaphore> semaphores = new HashMap<>();

    private static TaskLocks instance;

    private byte[] lock = new byte[0];

    private TaskLocks() {
    }

    public static TaskLocks getInstance() {
        if (instance == null) {
            instance = new TaskLocks();
        }
        return instance;
    }

    public void acquire(long taskId) {
        Semaphore semaphore;
        synchronized (lock) {
            semaphore = semaphores.get(taskId);
            if (semaphore == null) {
                semaphore = new Semaphore(1, true);
                semaphores.put(taskId, semaphore);
            }
        }
        try {
            // An interrupt is printed and the caller continues as though the permit was taken.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release(long taskId) {
        synchronized (lock) {
            Semaphore semaphore = semaphores.get(taskId);
            if (semaphore != null) {
                semaphore.release();
                // Dropped once no thread waits, so the next acquire for this id creates a fresh
                // semaphore.
                if (semaphore.getQueueLength() <= 0) {
                    semaphores.remove(taskId);
                }
            }
        }
    }
}
