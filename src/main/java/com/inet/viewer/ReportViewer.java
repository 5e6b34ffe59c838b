package com.inet.viewer;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The viewer panel: a tool bar with the viewer's actions above the report view shown.
 */
public class ReportViewer extends JPanel {

    private final ActionPool actionPool = new ActionPool(this);

    private SwingReportView reportView;

    /**
     * Creates a viewer that shows no report yet.
     */
    public ReportViewer() {
        super(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (ViewerAction action : actionPool.getActions()) {
            toolBar.add(new JButton(action));
        }
        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Opens a report source in a new view, shows it in place of the current one and loads it.
     * @param data the report source
     * @return the new view
     */
    public SwingReportView openReport(RenderData data) {
        if (reportView != null) {
            remove(reportView);
        }
        reportView = new SwingReportView(this, data);
        add(reportView, BorderLayout.CENTER);
        revalidate();
        actionPool.setReportView(reportView);
        reportView.getPageLoader().load();
        return reportView;
    }

    ActionPool getActionPool() {
        return actionPool;
    }
}
