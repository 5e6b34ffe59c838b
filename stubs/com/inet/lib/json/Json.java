// Stand-in for the host platform: JSON reading and writing, handed on to Gson.
package com.inet.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

/**
 * Converts between JSON text and Java objects. The text is read strictly, whole numbers as Long; nulls are written, and strings HTML-safe, so
 * the text can be placed in a page.
 */
public class Json {

    private final Gson gson = new GsonBuilder().setStrictness( Strictness.STRICT ).setObjectToNumberStrategy( ToNumberPolicy.LONG_OR_DOUBLE ).serializeNulls().create();

    /**
     * @param json the JSON text
     * @param type the type to read
     * @param <T> the type
     * @return the object
     * @throws com.google.gson.JsonParseException if the text is no valid JSON of that type
     */
    public <T> T fromJson( String json, Class<T> type ) {
        return gson.fromJson( json, type );
    }

    /**
     * @param value the object
     * @return its JSON text
     */
    public String toJson( Object value ) {
        return gson.toJson( value );
    }

    /**
     * @param value the object, e.g. a String that becomes a quoted JSON literal
     * @param out where the JSON text is written
     */
    public void toJson( Object value, Appendable out ) {
        gson.toJson( value, out );
    }
}
