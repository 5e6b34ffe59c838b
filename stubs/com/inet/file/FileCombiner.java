// Stand-in for the host platform: serves the files that plug-ins add to a named combiner, each made of several parts.
package com.inet.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;

/**
 * Combines the files registered for a combiner name. All descriptions of one file name make one file: their parts
 * in the order of their priority.
 */
public class FileCombiner {

    private final String name;

    private final List<? extends CombinedFileDescription> descriptions;

    /**
     * A combiner over the {@link CombinedFileDescription}s registered with the plug-in manager under this name.
     * @param name the combiner name
     */
    public FileCombiner( String name ) {
        this( name, null );
    }

    /**
     * A combiner over the given descriptions.
     * @param name the combiner name
     * @param descriptions the descriptions, or null for the registered ones
     */
    public FileCombiner( String name, List<? extends CombinedFileDescription> descriptions ) {
        this.name = name;
        this.descriptions = descriptions;
    }

    /**
     * @param fileName the name of a file
     * @return the file combined from every description of that name, or null if there is none
     */
    public CombinedFile getCombinedFile( String fileName ) {
        List<? extends CombinedFileDescription> all = descriptions != null ? descriptions : ServerPluginManager.getInstance().get( CombinedFileDescription.class );
        CombinedFile result = null;
        for( CombinedFileDescription description : all.stream().sorted( Comparator.comparingInt( CombinedFileDescription::getPriority ) ).toList() ) {
            if( description.getCombinerName().equals( name ) && description.getFileName().equals( fileName ) ) {
                CombinedFile part = description.getCombinedFile();
                if( result == null ) {
                    result = new CombinedFile( part.contentType );
                }
                result.urls.addAll( part.urls );
                result.messages.addAll( part.messages );
            }
        }
        return result;
    }

    /**
     * The content of a combined file: the resources at its URLs, then its messages as a script object.
     */
    public static class CombinedFile {

        private final String contentType;

        private final List<URL> urls = new ArrayList<>();

        private final List<I18nMessages> messages = new ArrayList<>();

        /**
         * @param contentType the content type
         */
        public CombinedFile( String contentType ) {
            this( contentType, new URL[0] );
        }

        /**
         * @param contentType the content type
         * @param urls the parts; null entries, i.e. resources that do not exist, are skipped
         */
        public CombinedFile( String contentType, URL[] urls ) {
            this.contentType = contentType;
            Arrays.stream( urls ).filter( Objects::nonNull ).forEach( this.urls::add );
        }

        /**
         * Adds messages that the file offers as the script object "i18n".
         * @param i18nMessages the messages
         */
        public void addMessages( I18nMessages i18nMessages ) {
            messages.add( i18nMessages );
        }

        /**
         * @return the content type
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * @return the latest modification time of the parts, 0 if unknown
         * @throws IOException if a part can not be reached
         */
        public long getLastModified() throws IOException {
            long last = 0;
            for( URL url : urls ) {
                URLConnection connection = url.openConnection();
                last = Math.max( last, connection.getLastModified() );
                connection.getInputStream().close();
            }
            return last;
        }

        /**
         * @return the parts one after the other, then the messages
         * @throws IOException if a part can not be read
         */
        public byte[] getData() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( URL url : urls ) {
                try( var in = url.openStream() ) {
                    in.transferTo( out );
                }
                out.write( '\n' );
            }
            for( I18nMessages i18n : messages ) {
                String json = new Json().toJson( i18n.getMessages( Locale.getDefault() ) );
                out.write( ( "var i18n = Object.assign( typeof i18n === 'object' ? i18n : {}, " + json + " );\n" ).getBytes( StandardCharsets.UTF_8 ) );
            }
            return out.toByteArray();
        }
    }
}
