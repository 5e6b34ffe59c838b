package com.inet.viewer;

import javax.swing.JComponent;

/**
 * The Swing view of one report source. It keeps the current page, the view mode and the loading
 * status, and has the viewer's actions updated after each change. Drawing the page content is the
 * report renderer's part.
 */
public class SwingReportView extends JComponent implements ReportView {

    private final ReportViewer viewer;

    private final PageLoader pageLoader;

    private int currentPage = 1;

    private int viewMode = 1;

    private int loadingStatus;

    /**
     * @param viewer the viewer that shows this view
     * @param data the report source
     */
    SwingReportView(ReportViewer viewer, RenderData data) {
        this.viewer = viewer;
        this.pageLoader = new PageLoader(this, data);
    }

    @Override
    public void prevPage() {
        goToPage(currentPage - 1);
    }

    @Override
    public void nextPage() {
        goToPage(currentPage + 1);
    }

    @Override
    public void goToPage(int page) {
        currentPage = Math.max(1, Math.min(page, getTotalPages()));
        changed();
    }

    @Override
    public void goToLastPage() {
        goToPage(getTotalPages());
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getTotalPages() {
        return pageLoader.getTotalPages();
    }

    @Override
    public void setViewMode(int mode) {
        viewMode = mode;
        changed();
    }

    /**
     * @return the view mode, 1 single page, or 2, 4 or 8 for the multi-page layouts
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * @return 0 not loaded, 1 loading, -1 failed, another value when loaded
     */
    public int getLoadingStatus() {
        return loadingStatus;
    }

    void setLoadingStatus(int status) {
        loadingStatus = status;
        changed();
    }

    PageLoader getPageLoader() {
        return pageLoader;
    }

    /**
     * @return the viewer that shows this view
     */
    public ReportViewer getReportViewer() {
        return viewer;
    }

    private void changed() {
        viewer.getActionPool().updateState();
        repaint();
    }
}
