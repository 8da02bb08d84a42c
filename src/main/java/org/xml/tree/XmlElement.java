/*
 * Represents one XML element in a tree. parse reads the element the pull parser sits on: its
 * namespace, its name, the namespace declarations new at this depth and its attributes. It then
 * hands the content to the XmlNode base parse and leaves the reader past the matching end tag.
 * write replays the same data in order: prefixes, start tag, attributes, children through
 * writeChildren, then the end tag. Attributes are stored as [namespace, name, value] triples and
 * declarations as [prefix, uri] pairs, in Vectors created on first use, so either may be null when
 * empty.
 */
package org.xml.tree;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class XmlElement extends XmlNode
{

    protected String namespace;
    protected String name;
    private Vector namespaces;
    private Vector attributes;
    private XmlNode parent;


    public XmlElement()
    {
     }
    /**
     * Searches from the end for an entry with the same namespace and name. A match is overwritten,
     * or removed when value is null, and only a missing key appends a new triple. A null namespace
     * is stored as "" so the equals checks never meet null. Example: putting ("", "id", "a") and
     * then ("", "id", null) leaves no "id" entry.
     */
    private void putAttribute(String attrNamespace, String attrName, String value)
    {
        if(attributes == null)
            attributes = new Vector();
        if(attrNamespace == null)
            attrNamespace = "";
        int i;
        for(i = attributes.size() - 1; i >= 0; i--)
        {
            String attribute[] = (String[])attributes.elementAt(i);
            if(attribute[0].equals(attrNamespace) && attribute[1].equals(attrName))
            {
                if(value == null)
                    attributes.removeElementAt(i);
                else
                    attribute[2] = value;
                break;
            }
        }

        if(i < 0)
            attributes.addElement(new String[] {
                attrNamespace, attrName, value
            });
    }
    public final String getName()
    {
        return name;
    }
    /**
     * Lookup goes to this node's own children, whether or not it has a parent.
     */
    @Override
    public final XmlElement findChild(String childNamespace, String childName)
    {
        return super.findChild(childNamespace, childName);
    }


    public final String getNamespace()
    {
        return namespace;
    }

    protected final void setParent(XmlNode node)
    {
        parent = node;
    }
    @Override
    public final void parse(XmlPullParser reader)
            throws IOException, XmlPullParserException
    {
        namespace = reader.getNamespace();
        name = reader.getName();
        // Counts up to the parent depth cover declarations of ancestors, so the loop takes only
        // the indices from that count up to this depth's count; counts 2 and 3 give just index 2.
        int i = reader.getNamespaceCount(reader.getDepth() - 1);
        for(; i < reader.getNamespaceCount(reader.getDepth()); i++)
        {
            String prefix = reader.getNamespacePrefix(i);
            String uri = reader.getNamespaceUri(i);
            if(namespaces == null)
                namespaces = new Vector();
            namespaces.addElement(new String[] {
                prefix, uri
            });
        }

        for(i = 0; i < reader.getAttributeCount(); i++)
            putAttribute(reader.getAttributeNamespace(i), reader.getAttributeName(i), reader.getAttributeValue(i));

         // The start tag is consumed in both branches. For a non-empty element the base parse
         // reads the children, and an element that gets none is given one empty
         // ignorable-whitespace child.
         if (reader.isEmptyElementTag()) {
            reader.nextToken();
        } else {
            reader.nextToken();
            super.parse(reader);
             if (getChildCount() == 0) {
                addChild(XmlPullParser.IGNORABLE_WHITESPACE, "");
            }

        }

        // require throws unless the reader now sits on this element's own end tag, and the last
        // nextToken gives the caller the token after it.
        reader.require(XmlPullParser.END_TAG, namespace, name);
        reader.nextToken();
       }

    @Override
    public final void write(XmlSerializer serializer)
            throws IOException
    {
        // Prefixes are set before startTag so the serializer binds them on this element's start
        // tag.
        if(namespaces != null)
        {
            for(int i = 0; i < namespaces.size(); i++)
                serializer.setPrefix(((String[])namespaces.elementAt(i))[0], ((String[])namespaces.elementAt(i))[1]);

        }
        serializer.startTag(namespace, name);
        int count = attributes == null ? 0 : attributes.size();
        for(int j = 0; j < count; j++)
             serializer.attribute(((String[])attributes.elementAt(j))[0],  ((String[])attributes.elementAt(j))[1], ((String[])attributes.elementAt(j))[2]);
         writeChildren(serializer);
         serializer.endTag(namespace, name);
   }
}
