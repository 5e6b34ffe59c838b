package com.inet.viewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Worker thread processing a task queue till it
 * reaches the end of its lifetime.
 * 
 * 
 */
class TaskWorker extends Progress {

    boolean ownerReady;

    JComponent ownerComponent;

    Runnable currentTask;

    private String name = "Worker";//$NON-NLS-1$

    private final List taskQueue = Collections.synchronizedList(new ArrayList());

    private volatile boolean canceled = false;

    public TaskWorker(ReportView viewer, final JComponent component, final int totalProgress) {
        super(viewer, totalProgress);
        setIndeterminate(true);
        ownerComponent = component;

        if (ownerComponent != null && ownerComponent.getRootPane() != null && ownerComponent.getRootPane().isDisplayable()) {
            ownerReady = true;
        }
    }

    /**
     * Places a task on the work queue, which is processed by order.
     * 
     * @param task
     *            the task to be enqueued
     */
    final void enqueue(final Runnable task) {
        if (task == null) {
            throw new NullPointerException("Runnable is null");
        }
        synchronized (taskQueue) {
            taskQueue.add(task);
            setTotalProgress(taskQueue.size());
            taskQueue.notify();
        }
    }

    // Throws if the worker was canceled or its once displayed owner is no longer displayable.
    private final void checkOwnerAlive() throws InterruptedException {
        if (canceled || (ownerReady && ownerComponent != null && (ownerComponent.getRootPane() == null || !ownerComponent.getRootPane().isDisplayable()))) {
            throw new InterruptedException();
        }
        if (ownerComponent != null && ownerComponent.getRootPane() != null && ownerComponent.getRootPane().isDisplayable()) {
            ownerReady = true;
        }
    }

    private final Runnable takeTask() throws Exception {
        Runnable task;

        // Waits for and removes the head of this queue.
        synchronized (taskQueue) {
            currentTask = null;
            if (taskQueue.size() > 0) {
                checkOwnerAlive();
            }
            while (taskQueue.size() == 0) {
                checkOwnerAlive();
                setTotalProgress(0);
                taskQueue.wait(5000);
            }

            task = (Runnable)taskQueue.remove(0);
        }

        return task;
    }

    /**
     * Removes all tasks but the very first from the task queue.
     */
    final void keepFirstTask() {
        synchronized (taskQueue) {
            if (taskQueue.size() > 0) {
                Object currentRunnable = taskQueue.get(0);
                taskQueue.clear();
                taskQueue.add(currentRunnable);
            }
        }
    }

    final void removeTasksOfType(final Class taskClass) {
        synchronized (taskQueue) {
            for (int i = 0; i < taskQueue.size(); i++) {
                if (taskClass.isInstance(taskQueue.get(i))) {
                    taskQueue.remove(i);
                    i--;
                }
            }
        }
    }

    protected List getQueue() {
        return taskQueue;
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        currentTask = null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && !canceled) {
                try {
                    currentTask = takeTask();
                    currentTask.run();
                    setTotalProgress(taskQueue.size());
                } catch (InterruptedException e) {
                    ViewerUtils.debug("Interrupted worker thread");
                    setStatus(2);
                    return;
                } catch (ViewerException e) {
                    if (e.getMessage().indexOf("interrupted") != -1 || e.getMessage().indexOf("Rendering was stopped") != -1) { //$NON-NLS-4$
                        ViewerUtils.debug("Interrupted worker thread");
                        setStatus(2);
                        return;
                    } else {
                        ViewerUtils.printStackTrace(e);
                    }
                } catch (Throwable e) {
                    ViewerUtils.printStackTrace(e);
                }
            }
            ViewerUtils.debug("Interrupted worker thread");
            setStatus(2);
        } finally {
            cleanUp();
        }
    }

    /**
     * @see com.inet.viewer.Progress#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @see com.inet.viewer.Progress#cancel()
     */
    @Override
    public void cancel() {
        keepFirstTask();
        if (workerThread != null) {
            workerThread.interrupt();
        }
        setStatus(3);
        canceled = true;
    }

    /**
     * Sets the name of the task worker, which can be used by the progress
     * object
     * 
     * @param name
     */
    public void setName(final String name) {
        this.name = name;
    }
}
