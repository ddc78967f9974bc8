// Stand-in for the old Aliyun OSS SDK's paged list query.
package com.aliyun.android.oss.model.query;

import com.aliyun.android.oss.model.PageMarker;
import com.aliyun.android.util.Pagination;

public interface OSSQuery<T> {
    Pagination<T> paginate(PageMarker marker);

    Integer getMaxKeys();
}
