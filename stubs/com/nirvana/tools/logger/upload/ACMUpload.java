// Stand-in for the nirvana logger's uploader: sends a batch of records, true when sent.
package com.nirvana.tools.logger.upload;

import com.nirvana.tools.logger.model.ACMRecord;

import java.util.List;

public interface ACMUpload<T extends ACMRecord> {
    boolean upload(List<T> list);
}
