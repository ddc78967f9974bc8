// Stand-in for the old Aliyun OSS SDK's parser of an <Error> answer.
package com.aliyun.android.oss.xmlparser;

import android.util.Xml;

import com.aliyun.android.oss.model.HttpResponseError;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponseErrorParser {
    public HttpResponseError parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        HttpResponseError error = new HttpResponseError();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Code".equals(name)) {
                error.setCode(parser.nextText());
            } else if ("Message".equals(name)) {
                error.setMessage(parser.nextText());
            } else if ("RequestId".equals(name)) {
                error.setRequestId(parser.nextText());
            } else if ("HostId".equals(name)) {
                error.setHostId(parser.nextText());
            }
        }
        return error;
    }
}
