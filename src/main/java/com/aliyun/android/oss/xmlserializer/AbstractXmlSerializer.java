/*
 * Holds one XmlSerializer per instance, plus the name of the root element, for subclasses that
 * write XML request bodies.
 */
package com.aliyun.android.oss.xmlserializer;

import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class AbstractXmlSerializer {
    protected XmlSerializer serializer = Xml.newSerializer();

    protected String rootTag;

    public AbstractXmlSerializer(String rootTag) {
        this.rootTag = rootTag;
    }

    /**
     * Writes an element with no namespace that holds only escaped text, so writeElement("Key",
     * "a") gives <Key>a</Key>.
     */
    protected void writeElement(String elementName, String text) throws IOException {
        serializer.startTag("", elementName);
        serializer.text(text);
        serializer.endTag("", elementName);
    }
}
