// Stand-in for the host platform: one page of a help set.
package com.inet.plugin.help;

/**
 * A help page, named by its key.
 */
public class HelpPage {

    private final String key;

    /**
     * @param key the key of the page
     */
    public HelpPage( String key ) {
        this.key = key;
    }

    /**
     * @return the key of the page
     */
    public String getKey() {
        return key;
    }
}
