/*
 * Navigates the report view one page back or forward, or to the first or last page, depending on
 * the command id, then recomputes whether the action is enabled. Enabling depends on the current
 * page, the total page count, whether the page loader has reached the end, and the loading status.
 */
package com.inet.viewer;

import java.awt.event.ActionEvent;

class PageNavAction extends ViewerAction {

    PageNavAction( ReportViewer rv, String name, String label, int commandId, int group, int mnemonic, ActionPool actionPool ) {
        super( rv, name, label, commandId, group, mnemonic, actionPool );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if( reportView == null )
            return;

        // Command ids are dispatched as 3 first page, 4 previous, 5 next and 6 last; any other id
        // does nothing.
        switch( getCommandId() ) {
        case 4:
            reportView.prevPage();
            break;
        case 5:
            reportView.nextPage();
            break;
        case 3:
            reportView.goToPage( 1 );
            break;
        case 6:
            reportView.goToLastPage();
            break;
        default:
            break;
        }

        // Refreshed right after navigating, so the buttons reflect the new current page.
        updateState();
    }

    @Override
    public void updateState() {
        if( reportView == null ) {
            setActive( false );
            return;
        }

        int currentPage = reportView.getCurrentPage();
        int numPages = reportView.getTotalPages();
        // The code treats a total of Integer.MAX_VALUE as an unknown page count.
        boolean bUnknownNumPages = numPages == Integer.MAX_VALUE;
        boolean bEndReached = ( (SwingReportView) reportView ).getPageLoader().isEndReached();
        int loadStatus = ( (SwingReportView) reportView ).getLoadingStatus();

        // A loading status of 0 or -1 disables every navigation command.
        if( loadStatus != 0 && loadStatus != -1 ) {
            switch( getCommandId() ) {
            case 3:
            case 4:
                // First and previous are enabled only when the view is past page 1.
                setActive( currentPage > 1 );
                break;
            case 5:
                // Next needs the end not yet reached, and either loading status 1 or a known page
                // count.
                setActive( !bEndReached && ( loadStatus == 1 || !bUnknownNumPages ) );
                break;
            case 6:
                // Last needs the end not yet reached and a known page count.
                setActive( !bEndReached && !bUnknownNumPages );
                break;
            default:
                break;
            }
        } else
            setActive( false );
    }
}
