/*
 * Drives a ReportViewer through its action pool and checks which actions are enabled, plus the
 * current page and view mode of the view that openReport returns. Reports come from
 * PagedRenderData with a given page count, or from a lambda that throws to make the load fail.
 * States are read as a string of '1' and '0', one per action id, in the order asked.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.viewer.stub.PagedRenderData;

class ReportViewerTest {

    /** Enabled state of the actions with the given command ids, as "1" and "0". */
    private static String states(ReportViewer viewer, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(viewer.getActionPool().getAction(id).isEnabled() ? '1' : '0');
        }
        return sb.toString();
    }

    private static void fire(ReportViewer viewer, int id) {
        // The action gets a null event, so an action that reads its event would throw
        // NullPointerException.
        viewer.getActionPool().getAction(id).actionPerformed(null);
    }

    @Test
    void pageActionsMoveThePageAndFollowIt() {
        ReportViewer viewer = new ReportViewer();
        // Before any report is open, all eight actions are disabled.
        assertEquals("00000000", states(viewer, 3, 4, 5, 6, 9, 10, 11, 12));
        SwingReportView view = viewer.openReport(new PagedRenderData(5));
        // On page 1 of 5, ids 3 and 4 are off and 5 and 6 are on. The asserts below show 5 moves
        // one page on, 6 to the last page, 4 one page back and 3 to the first, with states
        // following the page.
        assertEquals("0011", states(viewer, 3, 4, 5, 6));
        fire(viewer, 5);
        assertEquals(2, view.getCurrentPage());
        assertEquals("1111", states(viewer, 3, 4, 5, 6));
        fire(viewer, 6);
        assertEquals(5, view.getCurrentPage());
        assertEquals("1100", states(viewer, 3, 4, 5, 6));
        fire(viewer, 4);
        assertEquals(4, view.getCurrentPage());
        fire(viewer, 3);
        assertEquals(1, view.getCurrentPage());
        assertEquals("0011", states(viewer, 3, 4, 5, 6));
    }

    @Test
    void viewModeActionsSetTheModes() {
        ReportViewer viewer = new ReportViewer();
        SwingReportView view = viewer.openReport(new PagedRenderData(5));
        int[] modes = { 1, 4, 2, 8 };
        for (int i = 0; i < 4; i++) {
            // Firing ids 9 to 12 in turn sets the mode found at the same index of modes.
            fire(viewer, 9 + i);
            assertEquals(modes[i], view.getViewMode());
        }
        viewer.openReport(new PagedRenderData(1));
        // After opening a report of one page, only id 9 stays enabled.
        assertEquals("1000", states(viewer, 9, 10, 11, 12));
    }

    @Test
    void pagesStayWithinTheReportAndAFailedLoadStopsPaging() {
        SwingReportView view = new ReportViewer().openReport(new PagedRenderData(5));
        // Page numbers are clamped to the report: 9 of 5 pages lands on 5, and 0 lands on 1.
        view.goToPage(9);
        assertEquals(5, view.getCurrentPage());
        view.goToPage(0);
        assertEquals(1, view.getCurrentPage());

        ReportViewer viewer = new ReportViewer();
        view = viewer.openReport(() -> {
            throw new IllegalStateException("server down");
        });
        // A throwing load leaves status -1, with all page actions off and only id 9 on.
        assertEquals(-1, view.getLoadingStatus());
        assertEquals("00001000", states(viewer, 3, 4, 5, 6, 9, 10, 11, 12));
    }
}
