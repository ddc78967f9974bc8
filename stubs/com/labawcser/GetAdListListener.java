// Stand-in for the offer wall SDK's ad-list callback.
package com.labawcser;

import java.util.List;

public interface GetAdListListener {
    void getAdListSucceeded(List adList);

    void getAdListFailed(String errorString);
}
