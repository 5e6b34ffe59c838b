// Stand-in for the host platform: a message the configuration form shows after a validation or an action.
package com.inet.config.structure.model;

/**
 * A message for the configuration form, e.g. a popup that opens the property group with the message's key.
 */
public class ConfigValidationMsg {

    /**
     * The way the message is shown.
     */
    public enum Type {
        /** a popup dialog */
        Popup
    }

    private final Type type;

    private final String message;

    private final String key;

    /**
     * @param type the way the message is shown
     * @param message the text, or null
     * @param key the key of the property or property group the message is about
     */
    public ConfigValidationMsg( Type type, String message, String key ) {
        this.type = type;
        this.message = message;
        this.key = key;
    }

    /**
     * @return the way the message is shown
     */
    public Type getType() {
        return type;
    }

    /**
     * @return the text, or null
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the key of the property or property group
     */
    public String getKey() {
        return key;
    }
}
