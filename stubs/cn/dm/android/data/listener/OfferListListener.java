// Stand-in for the Domob offer wall's offer-list callback.
package cn.dm.android.data.listener;

import java.util.List;

import cn.dm.android.model.AOWObject;
import cn.dm.android.model.ErrorInfo;

public interface OfferListListener {
    void onError(ErrorInfo error);

    void onResponse(List<AOWObject> data, boolean isLast, String tr);
}
