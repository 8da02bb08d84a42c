/*
 * Builds a checked exception whose message joins an optional text, the parser's position and the
 * causing throwable, skipping each one that is null; the cause is kept so printStackTrace can
 * print the message and then the cause's own trace.
 */
package org.xml.error;

import org.xmlpull.v1.XmlPullParser;

public final class XmlParseException extends Exception
{
    private Throwable cause;


    public XmlParseException(String message)
    {
        super(message);
     }
    public XmlParseException(String message, XmlPullParser parser, Throwable throwable)
    {
        // With message "bad tag", a parser and no throwable, the text is "bad tag
        // (position:<description>) " with a trailing space; all three null give an empty message.
        super((message == null ? "" : message + " ") + (parser == null ? "" : "(position:" + parser.getPositionDescription() + ") ") + (throwable == null ? "" : "caused by: " + throwable));
         if(parser != null) {  parser.getLineNumber();  parser.getColumnNumber(); }
         cause = throwable;
     }
    @Override
    public final void printStackTrace()
    {
        if(cause == null)
            super.printStackTrace();
        else
            synchronized(System.err)
            {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
     }
}
