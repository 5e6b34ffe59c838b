package com.inet.report.renderer.html.viewer;

import java.net.URL;

import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;

/**
 * Scripts of the browser viewer that are combined into the file "htmlviewer.js".
 */
public class HTMLViewerScriptResource extends CombinedFileDescription {

    /** the name of the combiner and of the combined file */
    public static final String NAME = "htmlviewer.js";

    private HTMLViewerScriptResource( int priority, FileCombiner.CombinedFile file ) {
        super( NAME, priority, NAME, file );
    }

    /**
     * @param priority lower values come first in the combined file
     * @param urls the scripts; null entries are skipped
     * @return the description
     */
    public static HTMLViewerScriptResource fileDescription( int priority, URL[] urls ) {
        return new HTMLViewerScriptResource( priority, new FileCombiner.CombinedFile( "application/javascript; charset=utf-8", urls ) );
    }
}
