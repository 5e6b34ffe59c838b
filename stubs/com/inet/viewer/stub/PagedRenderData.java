// Stand-in for the report server: a report source that serves a given number of pages.
package com.inet.viewer.stub;

import com.inet.viewer.RenderData;

/**
 * A report source with a fixed number of pages.
 */
public class PagedRenderData implements RenderData {

    private final int pageCount;

    /**
     * @param pageCount the number of pages to serve
     */
    public PagedRenderData(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }
}
