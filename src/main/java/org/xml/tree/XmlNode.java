package org.xml.tree;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A node holding an ordered list of children. Each child has a type, one of the XmlPullParser
 * token types: an XmlElement for START_TAG, the text for TEXT, CDSECT, ENTITY_REF,
 * IGNORABLE_WHITESPACE, PROCESSING_INSTRUCTION, COMMENT and DOCDECL.
 */
public class XmlNode
{

    private Vector children;
    private StringBuffer types;


    public XmlNode()
    {
    }

    /**
     * Appends a child. An element child gets this node as its parent.
     */
    public void addChild(int type, Object child)
    {
        if(child == null)
            throw new NullPointerException();
        if(type == XmlPullParser.START_TAG)
        {
            if(!(child instanceof XmlElement))
                throw new IllegalArgumentException("XmlElement expected");
            ((XmlElement)child).setParent(this);
        }
        else if(!(child instanceof String))
        {
            throw new IllegalArgumentException("String expected");
        }
        if(children == null)
        {
            children = new Vector();
            types = new StringBuffer();
        }
        children.addElement(child);
        types.append((char)type);
    }

    public int getChildCount()
    {
        return children == null ? 0 : children.size();
    }

    public Object getChild(int i)
    {
        return children.elementAt(i);
    }

    public int getType(int i)
    {
        return types.charAt(i);
    }

    /**
     * The first child element with this namespace and name; a null namespace matches any.
     * Null when there is none.
     */
    public XmlElement findChild(String namespace, String name)
    {
        int count = getChildCount();
        for(int i = 0; i < count; i++)
        {
            if(getType(i) != XmlPullParser.START_TAG)
                continue;
            XmlElement element = (XmlElement)children.elementAt(i);
            if((namespace == null || namespace.equals(element.getNamespace())) && name.equals(element.getName()))
                return element;
        }

        return null;
    }

    /**
     * Reads children from the parser's current token up to the end tag of the enclosing element
     * (or the end of the document), and leaves the parser on that token. A start tag becomes an
     * XmlElement that parses itself, its namespace and name included; other tokens with text
     * become text children of their own type.
     */
    public void parse(XmlPullParser reader)
            throws IOException, XmlPullParserException
    {
        while(true)
        {
            int type = reader.getEventType();
            if(type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT)
                return;
            if(type == XmlPullParser.START_TAG)
            {
                XmlElement child = new XmlElement();
                addChild(XmlPullParser.START_TAG, child);
                // The child steps past its own end tag.
                child.parse(reader);
            }
            else
            {
                String text = reader.getText();
                if(type == XmlPullParser.ENTITY_REF)
                {
                    // A resolved entity is kept as its text; an unresolved one by its name.
                    if(text != null)
                        addChild(XmlPullParser.TEXT, text);
                    else if(reader.getName() != null)
                        addChild(XmlPullParser.ENTITY_REF, reader.getName());
                }
                else if(text != null)
                {
                    addChild(type, text);
                }
                reader.nextToken();
            }
        }
    }

    /**
     * Writes the children.
     */
    public void write(XmlSerializer serializer)
            throws IOException
    {
        writeChildren(serializer);
    }

    public void writeChildren(XmlSerializer serializer)
            throws IOException
    {
        int count = getChildCount();
        for(int i = 0; i < count; i++)
        {
            Object child = children.elementAt(i);
            int type = getType(i);
            switch(type)
            {
            case XmlPullParser.START_TAG:
                ((XmlElement)child).write(serializer);
                break;
            case XmlPullParser.TEXT:
                serializer.text((String)child);
                break;
            case XmlPullParser.CDSECT:
                serializer.cdsect((String)child);
                break;
            case XmlPullParser.ENTITY_REF:
                serializer.entityRef((String)child);
                break;
            case XmlPullParser.IGNORABLE_WHITESPACE:
                serializer.ignorableWhitespace((String)child);
                break;
            case XmlPullParser.PROCESSING_INSTRUCTION:
                serializer.processingInstruction((String)child);
                break;
            case XmlPullParser.COMMENT:
                serializer.comment((String)child);
                break;
            case XmlPullParser.DOCDECL:
                serializer.docdecl((String)child);
                break;
            default:
                throw new IllegalStateException("Illegal type: " + type);
            }
        }
    }
}
