/*
 * Maps each of four view-mode command ids onto a view-mode value for the current report view, and
 * enables those commands from the load status and page count.
 */
package com.inet.viewer;

import java.awt.event.ActionEvent;

class ViewModeAction extends ViewerAction {

    ViewModeAction(ReportViewer viewer, String name, String description, int commandId, int group, int mnemonic,
            ActionPool pool) {
        super(viewer, name, description, commandId, group, mnemonic, pool);
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        if (this.reportView == null) {
            return;
        }
        // Command ids 9, 10, 11 and 12 set view modes 1, 4, 2 and 8; any other id does nothing.
        switch (this.getCommandId()) {
        case 9: {
            this.reportView.setViewMode(1);
            break;
        }
        case 10: {
            this.reportView.setViewMode(4);
            break;
        }
        case 11: {
            this.reportView.setViewMode(2);
            break;
        }
        case 12: {
            this.reportView.setViewMode(8);
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * @see com.inet.viewer.ViewerAction#updateState()
     */
    @Override
    public void updateState() {
        if (this.reportView != null) {
            final int pageCount = this.reportView.getTotalPages();
            // The cast requires the report view to be a SwingReportView; loading status 0 disables
            // every command.
            final boolean notLoaded = ((SwingReportView)this.reportView).getLoadingStatus() == 0;
            if (notLoaded) {
                setActive(false);
            } else {
                switch (this.getCommandId()) {
                case 9: {
                    setActive(true);
                    break;
                }
                case 10:
                case 11:
                case 12: {
                    // Commands 10 to 12 need more than one page and a page count other than
                    // Integer.MAX_VALUE; for a one-page report only command 9 stays active.
                    setActive(pageCount != Integer.MAX_VALUE && pageCount > 1);
                    break;
                }
                default: {
                    break;
                }
                }
            }
        }
    }

}
