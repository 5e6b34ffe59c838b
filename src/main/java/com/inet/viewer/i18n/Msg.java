package com.inet.viewer.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the viewer.
 */
public class Msg {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.inet.viewer.i18n.messages");

    private Msg() {
    }

    /**
     * Returns a text; with arguments, the text is a MessageFormat pattern filled with them.
     * @param key the key of the text
     * @param args the arguments, none to return the text as it is
     * @return the text, or the key if there is no text for it
     */
    public static String getMsg(String key, Object... args) {
        try {
            String text = BUNDLE.getString(key);
            return args.length == 0 ? text : MessageFormat.format(text, args);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
