// Stand-in for the Domob offer wall's point-query callback.
package cn.dm.android.data.listener;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

public interface CheckPointListener {
    void onError(ErrorInfo error);

    void onResponse(Point point);
}
