// Stand-in for the nirvana logger's record: one JSON log line.
package com.nirvana.tools.logger.model;

public class ACMRecord {
    private final String content;

    public ACMRecord(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
