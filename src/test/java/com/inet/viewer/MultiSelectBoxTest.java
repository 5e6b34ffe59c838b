/*
 * Builds a MultiSelectBox, switches it to multiple selection through named check boxes in its
 * popup menu, and checks what getSelectedValues returns. It expects all items after select-all,
 * the same items after a lone Ctrl release, and the typed text when the field holds text that is
 * not an item. The helper finds those check boxes by name in the popup's component tree.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MultiSelectBoxTest {

    /**
     * Searches depth first in child order and returns the first component with that name, or null.
     * A child whose name differs is searched into only if it is a Container.
     */
    private static Component find(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            Component found = name.equals(child.getName()) ? child
                    : child instanceof Container ? find((Container)child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void returnsTheSelectedItemsOrTheTypedText() throws Exception {
        MultiSelectBox box = new MultiSelectBox();
        box.addItem("alpha");
        box.addItem("beta");
        ((AbstractButton)find(box.getPopupMenu(), "chkMulti")).setSelected(true);
        SwingUtilities.invokeAndWait(() -> { }); // the select-all box listens again after the queued reset
        ((AbstractButton)find(box.getPopupMenu(), "chkAll")).doClick();
        assertArrayEquals(new Object[] { "alpha", "beta" }, box.getSelectedValues());

        // releasing a modifier key alone (e.g. ctrl of a copy) keeps the chosen items
        KeyEvent ctrl = new KeyEvent(box.getInputField(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
        // Calls every key listener of the input field directly, without the event queue, with a
        // released VK_CONTROL that has no character.
        for (KeyListener listener : box.getInputField().getKeyListeners()) {
            listener.keyReleased(ctrl);
        }
        assertArrayEquals(new Object[] { "alpha", "beta" }, box.getSelectedValues());

        MultiSelectBox typed = new MultiSelectBox();
        typed.addItem("alpha");
        typed.getInputField().setText("gamma");
        // The second box never had multiple selection turned on; "gamma" is not one of its items
        // and still comes back as the only value.
        assertArrayEquals(new Object[] { "gamma" }, typed.getSelectedValues());
    }
}
