// Stand-in for the Domob offer wall's offer-detail callback.
package cn.dm.android.data.listener;

import cn.dm.android.model.AOWObject;
import cn.dm.android.model.ErrorInfo;

public interface OfferObjectListener {
    void onError(ErrorInfo error);

    void onResponse(AOWObject data);
}
