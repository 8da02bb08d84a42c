/*
 * Tests that a tree of XmlNode and XmlElement objects, read from a namespace-aware kXML pull
 * parser, keeps names, namespaces, text tokens, comments and children, and that writing it through
 * a KXmlSerializer gives back the expected markup. The parser helper advances to the first token
 * before handing the parser over, and the write helper ends the document before reading the
 * output. The last test wraps a parser failure in an XmlParseException and checks that its message
 * carries the parser's position.
 */
package org.xml.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.org.kxml2.io.KXmlParser;
import com.android.org.kxml2.io.KXmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.xml.error.XmlParseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element tree read from a pull parser and written back through a serializer (plain
 * JUnit: Robolectric loads org.xml.* outside its sandbox; kXML comes from the android-all jar).
 */
public class XmlElementTest {

    private static KXmlParser parser(String xml) throws Exception {
        KXmlParser parser = new KXmlParser();
        // Namespace processing makes the parser report each element's URI, which getNamespace and
        // findChild are checked against below.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        // The parser moves from the document start to the first token, here the root's start tag,
        // which is where both kinds of parse begin.
        parser.nextToken();
        return parser;
    }

    private static String write(XmlNode node) throws Exception {
        StringWriter out = new StringWriter();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(out);
        node.write(serializer);
        // endDocument lets the serializer write out what it still holds, so the StringWriter has
        // the whole document.
        serializer.endDocument();
        return out.toString();
    }

    @Test
    public void elementWithNamespacesAttributesTextAndChildrenIsReadAndWrittenBack() throws Exception {
        String xml = "<r:root xmlns:r=\"urn:r\" xmlns=\"urn:d\" id=\"1\" r:kind=\"k&amp;k\">"
                + "text &lt;1&gt;<child a=\"x\"><leaf/><!--note--></child><empty></empty></r:root>";
        // A bare XmlNode holds the document, so the root element is reached as one of its
        // children.
        XmlNode document = new XmlNode();
        document.parse(parser(xml));

        XmlElement root = document.findChild("urn:r", "root");
        assertEquals("root", root.getName());
        // the text comes token by token, each resolved entity as text of its own
        assertEquals(6, root.getChildCount());
        StringBuilder text = new StringBuilder();
        // The entity-split text gives four tokens: "text ", "<", "1" and ">". These are children 0
        // to 3, which puts child at index 4 and empty at index 5.
        for (int i = 0; i < 4; i++) {
            assertEquals(XmlPullParser.TEXT, root.getType(i));
            text.append(root.getChild(i));
        }
        assertEquals("text <1>", text.toString());
        XmlElement child = (XmlElement) root.getChild(4);
        // child has no prefix, so it takes the default namespace declared on the root.
        assertEquals("urn:d", child.getNamespace());
        XmlElement leaf = (XmlElement) child.getChild(0);
        // A self-closing tag gives an element with no children.
        assertEquals(0, leaf.getChildCount());
        assertEquals(XmlPullParser.COMMENT, child.getType(1));
        // The lookup matches namespace and local name together, so the same name under another URI
        // finds nothing.
        assertNull(document.findChild("urn:other", "root"));

        // Besides the attribute order, the output differs from the input only in writing the
        // self-closed leaf as "<leaf />".
        String written = write(document);
        System.out.println("org.xml read " + xml + "\n  and wrote " + written);
        // kXML writes the namespace declarations after the attributes
        assertEquals("<r:root id=\"1\" r:kind=\"k&amp;k\" xmlns:r=\"urn:r\" xmlns=\"urn:d\">"
                + "text &lt;1&gt;<child a=\"x\"><leaf /><!--note--></child><empty></empty></r:root>",
                written);
    }

    @Test
    public void elementParsedFromItsStartTagHasItsNameAndFindsItsOwnChildren() throws Exception {
        XmlElement root = new XmlElement();
        // Parsing starts at the root's own start tag, so the element itself takes the root's name
        // and namespace.
        root.parse(parser("<r:root xmlns:r=\"urn:r\"><r:a><r:b/></r:a></r:root>"));
        assertEquals("root", root.getName());
        assertEquals("urn:r", root.getNamespace());
        XmlElement a = root.findChild("urn:r", "a");
        assertEquals("b", a.findChild("urn:r", "b").getName());
        assertEquals("<r:root xmlns:r=\"urn:r\"><r:a><r:b /></r:a></r:root>", write(root));
    }

    @Test
    public void parseErrorCarriesTheParserPosition() throws Exception {
        // The end tag </a> closes while <b> is still open, and it sits on the second line.
        KXmlParser parser = parser("<a>\n  <b></a>");
        try {
            new XmlNode().parse(parser);
            fail("mismatched end tag accepted");
        } catch (XmlPullParserException e) {
            // The exception's message is built from the text, the parser's position description
            // and the cause's message.
            XmlParseException error = new XmlParseException("bad tree", parser, e);
            assertTrue(error.getMessage(), error.getMessage().startsWith(
                    "bad tree (position:" + parser.getPositionDescription() + ") caused by: "));
            assertTrue(error.getMessage(), error.getMessage().contains("@2:"));
        }
    }
}
