package com.inet.viewer;

/**
 * A report source, for example the report server that renders a report's pages.
 */
public interface RenderData {

    /**
     * @return the number of pages of the report
     */
    int getPageCount();
}
