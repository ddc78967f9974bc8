/*
 * Builds an XML list of parts: a root element with one Part element for each list item, in order,
 * and each Part holds only the fields that are set.
 */
package com.aliyun.android.oss.xmlserializer;

import com.aliyun.android.oss.model.Part;
import com.aliyun.android.util.Helper;

import java.io.StringWriter;
import java.util.List;

public class PartsXmlSerializer extends AbstractXmlSerializer {

    public PartsXmlSerializer(String rootTag) {
        super(rootTag);
    }

    public String serialize(List<Part> partsList) {
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // No startDocument call comes before the root tag, so the string starts with the root
            // element rather than an XML declaration.
            serializer.startTag("", rootTag);

            for(Part part : partsList) {
                serializer.startTag("", "Part");
                // PartNumber is skipped when null, and PartName and ETag are skipped when
                // Helper.isEmptyString reports them empty, so a Part can come out with no children
                // at all.
                if (part.getPartNumber() != null) {
                    writeElement("PartNumber", part.getPartNumber().toString());
                }

                if (!Helper.isEmptyString(part.getPartName())) {
                    writeElement("PartName", part.getPartName());
                }
                if (!Helper.isEmptyString(part.getEtag())) {
                    writeElement("ETag", part.getEtag());
                }

                serializer.endTag("", "Part");
            }

            serializer.endTag("", rootTag);
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
