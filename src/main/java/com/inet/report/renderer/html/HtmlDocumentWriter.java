package com.inet.report.renderer.html;

/**
 * The HTML renderer's writer. Its package holds the viewer page resources (viewer/viewer.html, viewer/css/*.css).
 */
public class HtmlDocumentWriter {

    private HtmlDocumentWriter() {
    }
}
