package com.inet.viewer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.inet.viewer.i18n.Msg;

/**
 * Creates a viewer's actions, hands them the current report view and updates their state.
 */
public class ActionPool {

    private static final String[] PAGE_ACTIONS = { "firstPage", "prevPage", "nextPage", "lastPage" };

    private static final String[] VIEW_MODE_ACTIONS = { "singlePage", "doublePage", "continuous", "multiPage" };

    private final Map<Integer, ViewerAction> actions = new LinkedHashMap<>();

    /**
     * Creates the page actions (command ids 3 to 6) and the view mode actions (9 to 12).
     * @param viewer the viewer the actions belong to
     */
    ActionPool(ReportViewer viewer) {
        for (int i = 0; i < 4; i++) {
            new PageNavAction(viewer, PAGE_ACTIONS[i], Msg.getMsg("action." + PAGE_ACTIONS[i]), 3 + i, 0, 0, this);
        }
        for (int i = 0; i < 4; i++) {
            String name = VIEW_MODE_ACTIONS[i];
            new ViewModeAction(viewer, name, Msg.getMsg("action." + name), 9 + i, 1, 0, this);
        }
    }

    void add(ViewerAction action) {
        actions.put(action.getCommandId(), action);
    }

    /**
     * @param commandId the action's command id
     * @return the action, or null if there is none with this id
     */
    public ViewerAction getAction(int commandId) {
        return actions.get(commandId);
    }

    Collection<ViewerAction> getActions() {
        return actions.values();
    }

    void setReportView(ReportView view) {
        for (ViewerAction action : actions.values()) {
            action.setReportView(view);
        }
    }

    /**
     * Updates the state of every action.
     */
    public void updateState() {
        for (ViewerAction action : actions.values()) {
            action.updateState();
        }
    }
}
