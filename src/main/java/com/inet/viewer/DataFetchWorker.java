/*
 * Extends TaskWorker with a cancel that marks the ReportFetchController as canceled and no longer
 * fetching, shows a cancel message in the viewer's status line, then stops the report data,
 * empties the task queue, interrupts the worker thread and notifies the controller before
 * TaskWorker's own cancel runs. The constructor ties the worker to the controller's report view
 * and to the stop component.
 */
package com.inet.viewer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The worker that fetches the report data.
 */
public class DataFetchWorker extends TaskWorker {
    private ReportFetchController fetchController;

    /**
     * @param fetchController
     * @param enableStop
     */
    DataFetchWorker(ReportFetchController fetchController, JComponent enableStop) {
        // The enableStop component becomes TaskWorker's owner component, so the queue loop ends
        // once it has been displayed and later stops being displayable; total progress starts at
        // 0.
        super(fetchController.getReportView(), enableStop, 0);
        this.fetchController = fetchController;
    }

    /*
     * (non-Javadoc)
     * @see com.inet.viewer.TaskWorker#getName()
     */
    @Override
    public String getName() {
        return "Worker - DataFetcher";
    }

    /*
     * (non-Javadoc)
     * @see com.inet.viewer.TaskWorker#cancel()
     */
    @Override
    public void cancel() {
        try {
            fetchController.setCanceled(true);
            fetchController.setFetching(false);

            setStatus(3);
            SwingReportView view = fetchController.getReportView();
            ViewerContext context = view.getReportViewer().getViewerContext();
            context.showStatusMessage(view, com.inet.viewer.i18n.Msg.getMsg("error.loading.canceled"), true);
            Runnable runnable = new Runnable() {
                /*
                 * (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run() {
                    try {
                        fetchController.getReportData().stop();
                        getQueue().clear();
                        if (workerThread != null && workerThread.isAlive()) {
                            workerThread.interrupt();
                            workerThread = null;
                        }
                        fetchController.onCanceled();
                    } catch (ViewerException e) {
                        // A ViewerException here skips the remaining stop steps, such as clearing
                        // the queue and calling onCanceled, and is only logged at debug level.
                        ViewerUtils.debug("progress canceled");
                    }
                }
            };
            // On the event dispatch thread the stop work runs on its own thread, which keeps it
            // off the UI thread; on any other thread it runs inline, before super.cancel.
            if (SwingUtilities.isEventDispatchThread()) {
                new Thread(runnable, "Worker - Cancel Loading").start();
            } else {
                runnable.run();
            }
            super.cancel();
        } catch (ViewerException e) {
            ViewerUtils.debug("progress canceled");
        }
    }
}
