/*
 * Holds a Font together with the attribute map it came from; each constructor stores the caller's
 * map as given and builds the font from it, and the getters return those same references.
 */
package com.inet.viewer;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a Font and its attributes.
 *
 * 
 */
class AttributedFont {
    private Font    font;
    private Map attributes;

    AttributedFont(Font font, Map attributes) {
        this.attributes = attributes;
        this.font = font.deriveFont(attributes);
    }

    AttributedFont(Map attributes) {
        this.attributes = attributes;
        // Underline and strikethrough are removed only from a copy, so the font is built without
        // them while getAttributes still reports them.
        final Map fontAttributes = new HashMap(attributes);
        fontAttributes.remove(TextAttribute.UNDERLINE);
        fontAttributes.remove(TextAttribute.STRIKETHROUGH);
        this.font = new Font(fontAttributes);
    }

    Font getFont() {
        return font;
    }

    Map getAttributes() {
        return attributes;
    }
}
