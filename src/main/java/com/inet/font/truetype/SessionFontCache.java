package com.inet.font.truetype;

import com.inet.thread.SessionLocal;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session fonts are stored in this cache.
 */
public class SessionFontCache
{

    /**
     * Holds the font file registered for one key in a session.
     */
    private static class SessionFontEntry
    {
        private TrueTypeFontFile font;
    }
    
    /**
     * Per-session map from key to entry. It is null when the current session has none.
     */
    private static final SessionLocal<Map<String, SessionFontEntry>> sessionFonts = new SessionLocal<>();
    
    private static final SessionLocal<Set<Object>> sessionObjects = new SessionLocal();
    
    /**
     * Used as a concurrent set: only the keys are read.
     */
    private final static Map<File, File> tempFiles = new ConcurrentHashMap<File, File>();

    static
    { // on shutdown we delete all temporary font files
        // Deletes the temporary font files still present at JVM exit. A failed delete is ignored.
        Runtime.getRuntime().addShutdownHook( new Thread()
        {
            @Override
            public void run()
            {
                if( !tempFiles.isEmpty() )
                {
                    for( File file : tempFiles.keySet() )
                    {
                        if( file.isFile() )
                        {
                            file.delete();
                        }
                    }
                }
            }
        } );
    }

    /**
     * Get a session font from the current session
     * 
     * @param key the unique fontname
     * @return the font
     */
    static TrueTypeFontFile getSessionFont( String key )
    {
        // Returns null when the session has no map or no entry for the key.
        Map<String, SessionFontEntry> map = sessionFonts.get();
        if( map != null )
        {
            SessionFontEntry entry = map.get( key );
            return entry != null ? entry.font : null;
        }
        return null;
    }
    
}
