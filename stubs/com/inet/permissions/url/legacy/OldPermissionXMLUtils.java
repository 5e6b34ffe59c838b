// Stand-in for the host platform: reads the XML of the old URL permission settings.
package com.inet.permissions.url.legacy;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the old URL permission settings. The XML has a root "permissions" with one "pattern" element per resource
 * pattern, which holds "user" and "role" elements with a name and a numeric permission mask, e.g.
 * <pre>
 * &lt;permissions&gt;
 *   &lt;pattern name="*.rpt"&gt;&lt;user name="alice" mask="3"/&gt;&lt;role name="sales" mask="2"/&gt;&lt;/pattern&gt;
 * &lt;/permissions&gt;
 * </pre>
 * Other elements are skipped. DTDs and external entities are refused.
 */
public class OldPermissionXMLUtils {

    private OldPermissionXMLUtils() {
    }

    /**
     * @param xml the XML text, or null
     * @return the permissions; without patterns if the text is null or blank
     * @throws IllegalArgumentException if the XML is malformed, has another root, or a name or mask is missing or
     *             not valid
     */
    public static OldPermissionUrlObject read( String xml ) {
        OldPermissionUrlObject permissions = new OldPermissionUrlObject();
        if( xml == null || xml.isBlank() ) {
            return permissions;
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
            factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
            factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_SCHEMA, "" );
            factory.setExpandEntityReferences( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler( new DefaultHandler() );
            root = builder.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
        } catch( Exception e ) {
            throw new IllegalArgumentException( "Malformed permission XML: " + e.getMessage(), e );
        }
        if( !"permissions".equals( root.getTagName() ) ) {
            throw new IllegalArgumentException( "Root of the permission XML is not \"permissions\": " + root.getTagName() );
        }
        for( Element pattern : children( root, "pattern" ) ) {
            String name = name( pattern );
            permissions.addPattern( name );
            for( Element holder : children( pattern, null ) ) {
                boolean role = "role".equals( holder.getTagName() );
                if( role || "user".equals( holder.getTagName() ) ) {
                    permissions.put( name, name( holder ), role, Integer.parseInt( holder.getAttribute( "mask" ).trim() ) );
                }
            }
        }
        return permissions;
    }

    /**
     * @param parent an element
     * @param tag the tag name, or null for any
     * @return the child elements of the tag
     */
    private static List<Element> children( Element parent, String tag ) {
        List<Element> list = new ArrayList<>();
        for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if( node instanceof Element && (tag == null || tag.equals( ((Element)node).getTagName() )) ) {
                list.add( (Element)node );
            }
        }
        return list;
    }

    /**
     * @param element an element
     * @return its attribute "name"
     * @throws IllegalArgumentException if the attribute is missing or empty
     */
    private static String name( Element element ) {
        String name = element.getAttribute( "name" );
        if( name.isEmpty() ) {
            throw new IllegalArgumentException( "Element \"" + element.getTagName() + "\" without a name in the permission XML" );
        }
        return name;
    }
}
