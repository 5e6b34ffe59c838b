package com.inet.viewer;

/**
 * A view that shows one report page by page.
 */
public interface ReportView {

    /**
     * Shows the page before the current one.
     */
    void prevPage();

    /**
     * Shows the page after the current one.
     */
    void nextPage();

    /**
     * Shows the given page; a number outside the pages shows the nearest page.
     * @param page the 1-based page number
     */
    void goToPage(int page);

    /**
     * Shows the last page.
     */
    void goToLastPage();

    /**
     * @return the 1-based number of the page shown
     */
    int getCurrentPage();

    /**
     * @return the number of pages, Integer.MAX_VALUE while it is not yet known
     */
    int getTotalPages();

    /**
     * Sets how pages are laid out: 1 single page, or one of the multi-page layouts 2, 4 and 8.
     * @param mode the view mode
     */
    void setViewMode(int mode);
}
