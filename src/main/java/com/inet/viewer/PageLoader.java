package com.inet.viewer;

/**
 * Loads a report source's pages for a SwingReportView and tells whether its last page is shown.
 */
class PageLoader {

    private final SwingReportView view;

    private final RenderData data;

    private int totalPages = Integer.MAX_VALUE;

    /**
     * @param view the view the pages are loaded for
     * @param data the report source
     */
    PageLoader(SwingReportView view, RenderData data) {
        this.view = view;
        this.data = data;
    }

    /**
     * Asks the source for its pages. The view's loading status is 1 meanwhile, then 2, or -1 when
     * the source fails.
     */
    void load() {
        view.setLoadingStatus(1);
        try {
            totalPages = data.getPageCount();
        } catch (RuntimeException e) {
            view.setLoadingStatus(-1);
            return;
        }
        view.setLoadingStatus(2);
    }

    /**
     * @return the number of pages, Integer.MAX_VALUE while it is not yet known
     */
    int getTotalPages() {
        return totalPages;
    }

    /**
     * @return true when the view shows the last page, so no next page exists
     */
    boolean isEndReached() {
        return view.getCurrentPage() >= totalPages;
    }
}
