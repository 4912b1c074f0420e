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

    /**
     * Number of threads holding or waiting on each task's semaphore.
     */
    private HashMap<Long, Integer> holders = new HashMap<>();

    private static TaskLocks instance;

    private byte[] lock = new byte[0];

    private TaskLocks() {
    }

    public static synchronized TaskLocks getInstance() {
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
            Integer count = holders.get(taskId);
            holders.put(taskId, count == null ? 1 : count + 1);
        }
        try {
            // An interrupt is printed, the permit is still awaited and the interrupt status is restored.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public void release(long taskId) {
        synchronized (lock) {
            Semaphore semaphore = semaphores.get(taskId);
            if (semaphore != null) {
                semaphore.release();
                // Dropped once no thread holds or waits on it, so the next acquire for this id creates a fresh
                // semaphore.
                Integer count = holders.get(taskId);
                if (count == null || count <= 1) {
                    semaphores.remove(taskId);
                    holders.remove(taskId);
                } else {
                    holders.put(taskId, count - 1);
                }
            }
        }
    }
}
