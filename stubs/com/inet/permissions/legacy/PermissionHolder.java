// Stand-in for the host platform: a user or role that holds system permissions.
package com.inet.permissions.legacy;

import java.util.Objects;

/**
 * A user or a role, by name, as found in the stored system permissions.
 */
public class PermissionHolder {

    /**
     * The kind of holder.
     */
    public enum TYPE {
        /** a user account */
        USER,
        /** a role */
        ROLE
    }

    private final String name;

    private final TYPE type;

    /**
     * @param name the name of the user or role
     * @param type the kind of holder
     */
    public PermissionHolder( String name, TYPE type ) {
        this.name = Objects.requireNonNull( name );
        this.type = Objects.requireNonNull( type );
    }

    /**
     * @return the name of the user or role
     */
    public String getName() {
        return name;
    }

    /**
     * @return the kind of holder
     */
    public TYPE getType() {
        return type;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof PermissionHolder && name.equals( ((PermissionHolder)obj).name ) && type == ((PermissionHolder)obj).type;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + type.hashCode();
    }
}
