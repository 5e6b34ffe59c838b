// Stand-in for the host platform: reads and writes the stored text of the system permissions.
package com.inet.permissions.legacy;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;

/**
 * Reads and writes the stored text of the system permissions. The text has one line per holder: its type ("user" or
 * "role"), a colon, its name, an equals sign and the keys of its permissions separated by commas, e.g.
 * <pre>
 * user:alice=reporting,other
 * role:sales=reporting
 * </pre>
 * Blank lines are skipped and spaces around the parts are ignored. The name ends at the last equals sign; it cannot
 * hold a line break. Keys of permissions that are not added to the SystemPermissionManager are not read, but
 * {@link #writePermissions(SystemPermissions, String)} keeps them as they were in the original text.
 */
public class SystemPermissionParser {

    private SystemPermissionParser() {
    }

    /**
     * @param text the stored text, or null
     * @return the permissions of the text; permissions with unknown keys are left out
     * @throws IllegalArgumentException if a line is malformed
     */
    public static SystemPermissions readPermissions( String text ) {
        SystemPermissions permissions = new SystemPermissions();
        parse( text ).forEach( ( holder, keys ) -> {
            Set<Permission> set = permissions.holderPermissions( holder );
            for( String key : keys ) {
                Permission permission = SystemPermissionManager.get( key );
                if( permission != null ) {
                    set.add( permission );
                }
            }
        } );
        return permissions;
    }

    /**
     * @param permissions the permissions to write
     * @param original the text the permissions were read from, or null; its lines and unknown keys are kept
     * @return the text with the lines of the original, extended by the permissions
     * @throws IllegalArgumentException if the original is malformed or a name holds a line break
     */
    public static String writePermissions( SystemPermissions permissions, String original ) {
        Map<PermissionHolder, Set<String>> lines = parse( original );
        for( PermissionHolder holder : permissions.getHolders() ) {
            if( holder.getName().indexOf( '\n' ) >= 0 || holder.getName().indexOf( '\r' ) >= 0 ) {
                throw new IllegalArgumentException( "Line break in the name: " + holder.getName() );
            }
            Set<String> keys = lines.computeIfAbsent( holder, h -> new LinkedHashSet<>() );
            for( Permission permission : permissions.getPermissions( holder ) ) {
                keys.add( permission.getKey() );
            }
        }
        StringBuilder text = new StringBuilder();
        lines.forEach( ( holder, keys ) -> text.append( holder.getType().name().toLowerCase( Locale.ROOT ) ).append( ':' ).append( holder.getName() ).append( '=' )
                                               .append( String.join( ",", keys ) ).append( '\n' ) );
        return text.toString();
    }

    /**
     * @param text the stored text, or null
     * @return the permission keys of each holder, as written
     * @throws IllegalArgumentException if a line is malformed
     */
    private static Map<PermissionHolder, Set<String>> parse( String text ) {
        Map<PermissionHolder, Set<String>> lines = new LinkedHashMap<>();
        if( text == null ) {
            return lines;
        }
        for( String line : text.split( "\r?\n|\r" ) ) {
            if( line.isBlank() ) {
                continue;
            }
            int colon = line.indexOf( ':' );
            int equals = line.lastIndexOf( '=' );
            if( colon < 0 || equals < colon ) {
                throw new IllegalArgumentException( "Malformed system permission line: " + line );
            }
            PermissionHolder.TYPE type;
            switch( line.substring( 0, colon ).trim().toLowerCase( Locale.ROOT ) ) {
                case "user":
                    type = PermissionHolder.TYPE.USER;
                    break;
                case "role":
                    type = PermissionHolder.TYPE.ROLE;
                    break;
                default:
                    throw new IllegalArgumentException( "Unknown holder type in the system permission line: " + line );
            }
            Set<String> keys = lines.computeIfAbsent( new PermissionHolder( line.substring( colon + 1, equals ).trim(), type ), h -> new LinkedHashSet<>() );
            for( String key : line.substring( equals + 1 ).split( "," ) ) {
                if( !key.isBlank() ) {
                    keys.add( key.trim() );
                }
            }
        }
        return lines;
    }
}
