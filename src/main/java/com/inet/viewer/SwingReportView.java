package com.inet.viewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

import com.inet.viewer.i18n.Msg;

/**
 * The Swing view of one report source. It keeps the current page, the view mode and the loading
 * status, and has the viewer's actions updated after each change. It shows its pages as blank
 * placeholders; drawing the page content is the report renderer's part.
 */
public class SwingReportView extends JComponent implements ReportView {

    /** The gap between the pages and around them, in pixels. */
    private static final int GAP = 10;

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

    /**
     * Paints the pages that the view mode shows, from the current page on and never past the last one, as white
     * portrait pages (in the proportions of A4) labelled with their number: 1 the current page, 4 it and the next one
     * side by side, 2 the pages one under the other and 8 rows of four smaller pages, until the view's height is used.
     * Nothing is painted while the report is not loaded, is loading or failed to load.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (loadingStatus == 0 || loadingStatus == 1 || loadingStatus == -1) {
            return;
        }
        boolean fill = viewMode == 2 || viewMode == 8;
        int columns = viewMode == 4 ? 2 : viewMode == 8 ? 4 : 1;
        int rows = fill ? 2 : 1;
        int pageWidth = Math.min((getHeight() - (rows + 1) * GAP) / rows * 210 / 297,
                (getWidth() - (columns + 1) * GAP) / columns);
        int pageHeight = pageWidth * 297 / 210;
        int left = (getWidth() - columns * pageWidth - (columns - 1) * GAP) / 2;
        FontMetrics metrics = g.getFontMetrics();
        int total = getTotalPages();
        int page = currentPage;
        for (int top = GAP; pageWidth > 0 && page <= total && (top == GAP || fill && top < getHeight() - GAP);
                top += pageHeight + GAP) {
            for (int column = 0; column < columns && page <= total; column++, page++) {
                int x = left + column * (pageWidth + GAP);
                g.setColor(Color.WHITE);
                g.fillRect(x, top, pageWidth, pageHeight);
                g.setColor(Color.GRAY);
                g.drawRect(x, top, pageWidth, pageHeight);
                String label = Msg.getMsg("view.page", page, total);
                g.drawString(label, x + (pageWidth - metrics.stringWidth(label)) / 2, top + pageHeight / 2);
            }
        }
    }

    private void changed() {
        viewer.getActionPool().updateState();
        repaint();
    }
}
