package com.inet.viewer;

import javax.swing.AbstractAction;

/**
 * An action of the viewer: it works on the report view the ActionPool hands it and is enabled
 * only when that view allows it.
 */
public abstract class ViewerAction extends AbstractAction {

    /** The report view the action works on, null while none is shown. */
    protected ReportView reportView;

    private final int commandId;

    /**
     * Creates the action; it stays inactive until a report view is handed to it.
     *
     * @param viewer the viewer the action belongs to
     * @param name the action command, also the name of its button
     * @param label the text of the action, also its tool tip
     * @param commandId the id that tells the action what to do
     * @param group the action's group (not used by this viewer)
     * @param mnemonic the action's mnemonic (not used by this viewer)
     * @param pool the pool that registers the action, or null
     */
    ViewerAction(ReportViewer viewer, String name, String label, int commandId, int group, int mnemonic,
            ActionPool pool) {
        super(label);
        this.commandId = commandId;
        putValue(ACTION_COMMAND_KEY, name);
        putValue(SHORT_DESCRIPTION, label);
        setEnabled(false);
        if (pool != null) {
            pool.add(this);
        }
    }

    /**
     * @return the id that tells the action what to do
     */
    public int getCommandId() {
        return commandId;
    }

    /**
     * Enables or disables the action.
     * @param active true to enable it
     */
    void setActive(boolean active) {
        setEnabled(active);
    }

    /**
     * Hands the action the report view to work on and updates its state.
     * @param view the current report view or null
     */
    void setReportView(ReportView view) {
        this.reportView = view;
        updateState();
    }

    /**
     * Enables or disables the action after the state of the report view.
     */
    public abstract void updateState();
}
