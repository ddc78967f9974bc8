// Stand-in for the offer wall SDK's ad-task-list callback.
package com.labawcser;

import java.util.List;

public interface GetAdTaskListListener {
    void getAdListSucceeded(List adList);

    void getAdListFailed(String errorString);
}
