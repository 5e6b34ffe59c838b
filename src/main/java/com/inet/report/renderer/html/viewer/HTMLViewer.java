package com.inet.report.renderer.html.viewer;

/**
 * The browser viewer. Its package holds the viewer's script files, which belong to the browser viewer.
 */
public class HTMLViewer {

    private HTMLViewer() {
    }
}
