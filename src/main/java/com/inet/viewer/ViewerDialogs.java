/*
 * Static helpers for the viewer UI: fixed-size icon buttons, a flat toolbar, prompt editors chosen
 * from PromptData, parent-window lookup, modal dialog creation and dialog button ordering. encrypt
 * turns a string into hex by XOR-chaining a length-prefixed, padded UTF-8 copy with a random key,
 * using getUtf8Bytes and toHex. createPrompt handles multi-value and range prompts itself and
 * passes every other prompt to createPromptPanel. The class inherits from ViewerUtils, which
 * supplies the default frame that createDialog and findWindow use.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import com.inet.viewer.widgets.ActionWidget;

/**
 * Diverse GUI-methods
 *
 *
 */
public class ViewerDialogs extends ViewerUtils {

    /**
     * Creates a toolbar button for the action without text.
     *
     * @param action
     * @return the button
     * @see ViewerAction
     */
    public static JButton createButton(Action action) {
        JButton button = new JButton(action);
        configureButton(button, action);
        return button;
    }

    /**
     * @param action
     * @return the toggle button
     */
    public static JToggleButton createToggleButton(Action action) {
        JToggleButton toggleButton = new JToggleButton(action);
        configureButton(toggleButton, action);
        return toggleButton;
    }

    private static void configureButton(AbstractButton button, Action action) {
        // The button is named after the action's command key and its text is cleared, so it shows
        // no label; preferred, minimum and maximum size are all fixed at 26 by 26 pixels.
        String command = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        button.setName(command);
        button.setText("");
        button.setRolloverEnabled(true);

        button.setPreferredSize(new Dimension(26, 26));
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
    }

    /**
     * @param group
     * @param action
     * @return the action widget
     */
    static ActionWidget createWidget(ArrayList group, Action action) {
        return new ActionWidget(group, action);
    }

    /**
     * @return a JToolBar
     */
    static JToolBar createToolBar() {
        final JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);
        bar.setOpaque(false);
        bar.setBorderPainted(false);
        bar.setBorder(null);

        return bar;
    }

    /**
     * @param parentDialog
     * @param promptData
     * @return the PromptPanel
     */
    public static PromptInput createPrompt(JDialog parentDialog, PromptData promptData) {

        // Multi-value is checked before range, so a prompt that is both gets a MultiPromptPanel.
        if (promptData.isMultipleAllowed()) {
            return new MultiPromptPanel(parentDialog, promptData);
        } else if (promptData.isRange()) {
            // Example: type 137 gives inner type 9, so a changeable prompt of that type gets a
            // ChangeableRangePanel; every other range prompt gets a RangePromptPanel.
            int innerType = promptData.getType() % 128;
            boolean changeable = ((innerType == 9 || innerType == 15) && promptData
                    .isChangeable());
            if (changeable) {
                return new ChangeableRangePanel(parentDialog, promptData);
            } else {
                return new RangePromptPanel(parentDialog, promptData);
            }
        } else {
            // not multiselect or range
            return createPromptPanel(parentDialog, promptData, false);
        }
    }

    /**
     * @param parentDialog
     * @param promptData
     * @param allowEditDefaultValues
     * @return the prompt panel
     */
    public static PromptInputPanel createPromptPanel(JDialog parentDialog, PromptData promptData,
            boolean allowEditDefaultValues) {
        // Types 6, 7 and any unlisted type get a plain PromptInputPanel, type 8 gets a
        // ListPromptPanel and types 9, 10 and 15 get a ChoicePromptPanel; only ListPromptPanel
        // ignores allowEditDefaultValues.
        switch (promptData.getType()) {
        case 6:
        case 7: {
            return new PromptInputPanel(parentDialog, promptData, allowEditDefaultValues);
        }
        case 8: {
            return new ListPromptPanel(parentDialog, promptData);
        }
        case 9: {
            return new ChoicePromptPanel(parentDialog, promptData, allowEditDefaultValues);
        }
        case 10:
        case 15: {
            return new ChoicePromptPanel(parentDialog, promptData, allowEditDefaultValues);
        }

        default: {
            return new PromptInputPanel(parentDialog, promptData, allowEditDefaultValues);
        }
        }
    }

    /**
     * Gets the nearest Frame or Dialog among the given component and its
     * ancestors. If there is none, the frame returned by
     * JOptionPane.getRootFrame() is returned.
     *
     * @param parent
     *            The component from which the frame is searched
     * @return The Frame or Dialog that can be used as valid parent for dialogs.
     */
    public final static Window getOwnerWindow(Component parent) {
        // Each recursive call climbs one level up the parent chain until it finds a Frame or
        // Dialog or reaches null.
        if (parent == null) {
            return JOptionPane.getRootFrame();
        }
        if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window)parent;
        }
        return getOwnerWindow(parent.getParent());
    }

    /**
     * @param parent
     * @param title
     * @return the dialog
     */
    public static JDialog createDialog(Component parent, String title) {
        JDialog dialog;
        // findWindow may return ViewerUtils' default frame. A Frame owner gets a dialog that is
        // modal unless the owner is that default frame, and any other window is cast to Dialog.
        Window w = findWindow(parent);
        if (w instanceof Frame) {
            dialog = new JDialog((Frame)w, title, w != defaultFrame);
        } else {
            dialog = new JDialog((Dialog)w, title, true);
        }
        // setModal(true) makes every returned dialog modal, whatever flag the constructor was
        // given.
        dialog.setModal(true);
        return dialog;
    }

    /**
     * Gets the window that should be used as a parent for the given Component.
     * @param comp Component to get the window for
     * @return Window that should be used as a parent for the component.
     */
    public static Window findWindow(final Component comp) {
        Component parent = comp;
        while (parent != null) {
            if (parent instanceof Frame || parent instanceof Dialog) {
                // An ancestor window that is not yet displayable is made displayable with
                // addNotify before it is returned as the parent.
                if (!parent.isDisplayable()) {
                    parent.addNotify();
                }
                return (Window)parent;
            }
            parent = parent.getParent();
        }

        return getDefaultFrame();
    }

    public static void sortButtons(JButton[] buttons) {
        Arrays.sort(buttons, new Comparator() {
            // OK and Cancel are matched by their localized text, the prompt navigation buttons by
            // component name; OK ranks 4 and Cancel 3 when yes comes last, which is on Mac or when
            // the look-and-feel flag says so, and the other way round otherwise.
            private boolean isMac = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

            private final boolean yesLast = isMac || UIManager.getBoolean("OptionPane.isYesLast");

            private final String okText = com.inet.viewer.i18n.Msg.getMsg("ok");

            private final String cancelText = com.inet.viewer.i18n.Msg.getMsg("cancel");

            private final String nextPromptName = "NextPrompt";

            private final String prevPromptName = "PrevPrompt";

            private int rankButton(JButton button) {
                String text = button.getText();
                if (okText.equals(text)) {
                    return yesLast ? 4 : 3;
                }
                if (cancelText.equals(text)) {
                    return yesLast ? 3 : 4;
                }
                if (nextPromptName.equals(button.getName())) {
                    return 2;
                }
                if (prevPromptName.equals(button.getName())) {
                    return 1;
                }
                return -1;
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                int rank1 = rankButton((JButton)obj1);
                int rank2 = rankButton((JButton)obj2);
                // A button with no rank compares equal to every other button. Example: on Mac the
                // ranked buttons end up as Prev, Next, Cancel, OK; elsewhere as Prev, Next, OK,
                // Cancel.
                if (rank1 == -1 || rank2 == -1) {
                    return 0;
                }
                return rank1 - rank2;
            }
        });
    }

    public static String encrypt(String text) {
        // A null text gives an empty string, not an encoded one.
        if (text == null) {
            return "";
        }

        byte[] key = new byte[16];
        Random random = new SecureRandom();
        random.nextBytes(key);
        byte[] data = getUtf8Bytes(text);
        // Example: a 5-byte text needs 7 bytes with its header, and (7 + 15) masked down gives 16;
        // 14 bytes also give 16, while 15 bytes give 32.
        byte[] encrypted = new byte[(data.length + 2 + 15) & 0x7ffffff0]; // round up data length plus 2-byte length header to a multiple of 16
        // The buffer starts out filled with random bytes, so the padding after the text is random,
        // not zero.
        random.nextBytes(encrypted);
        // The first two bytes hold the low 16 bits of the byte count, low byte first; a 5-byte
        // text gives 05 00.
        for (int i = 0; i < 2; i++) {
            encrypted[i] = (byte)(data.length >> (i * 8));
        }
        System.arraycopy(data, 0, encrypted, 2, data.length);
        byte last = 0;
        // Each byte is XORed with the byte before it (zero for the first) and with the key byte at
        // index i modulo 15; last keeps the byte as it was before it was overwritten.
        for (int i = 0; i < encrypted.length; i++) {
            byte b = encrypted[i];
            encrypted[i] = (byte)(encrypted[i] ^ last ^ key[i % 15]);
            last = b;
        }
        // The result is "00", then 32 hex digits of key, then two hex digits for each encoded
        // byte.
        return "00" + toHex(key) + toHex(encrypted);
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf removes the sign extension from the shift, so byte -1 still gives
            // "FF"; digits are uppercase, high nibble first.
            sb.append(hexDigits[(bytes[i] >> 4) & 0xf]);
            sb.append(hexDigits[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    public static byte[] getUtf8Bytes(String text) {
        if (text == null) {
            return null;
        }
        try {
            // UTF8 is Java's name for UTF-8; if it were rejected, the platform default charset
            // would be used. A null text returns null.
            return text.getBytes("UTF8");
        } catch (UnsupportedEncodingException uee) {
            return text.getBytes();
        }
    }

    private static final String[] hexDigits = {
            "0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "A", "B", "C", "D",
            "E", "F" };

}
