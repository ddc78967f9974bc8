/*
 * Turns a list of object keys and a quiet flag into one XML document. The root holds a Quiet
 * element, then one Object/Key pair for each key, in list order.
 */
package com.aliyun.android.oss.xmlserializer;

import java.io.StringWriter;
import java.util.List;

public class DeleteMultipleObjectXmlSerializer extends AbstractXmlSerializer {
    public DeleteMultipleObjectXmlSerializer(String rootTag) {
        super(rootTag);
    }

    /**
     * Each call points the shared serializer at a new writer, and any serializer error is rethrown
     * unchecked. Quiet is written as true or false, and an empty list yields only the Quiet
     * element.
     */
    public String serialize(List<String> keyList, boolean quiet) {
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", rootTag);
            writeElement("Quiet", String.valueOf(quiet));

            for (String key : keyList) {
                serializer.startTag("", "Object");
                writeElement("Key", key);
                serializer.endTag("", "Object");
            }

            serializer.endTag("", rootTag);
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
