// Stand-in for the Domob offer wall: no offer service is reachable here, so every list is empty,
// the balance is zero and an offer can't be opened.
package cn.dm.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import cn.dm.android.data.listener.CheckPointListener;
import cn.dm.android.data.listener.OfferListListener;
import cn.dm.android.data.listener.OfferObjectListener;
import cn.dm.android.model.AOWObject;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

public class DMOfferWall {
    private static final DMOfferWall INSTANCE = new DMOfferWall();
    private static String publisherId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userId;

    public static void init(Context context, String pubId) {
        publisherId = pubId;
    }

    public static DMOfferWall getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnitName() {
        return "积分";
    }

    public void onAOWLaunch() {
    }

    public void onResume() {
    }

    public void onAOWExit() {
    }

    public void getAdList(int offset, final OfferListListener listener) {
        handler.post(() -> listener.onResponse(Collections.<AOWObject>emptyList(), true, ""));
    }

    public void getReopenAdList(int offset, final OfferListListener listener) {
        handler.post(() -> listener.onResponse(Collections.<AOWObject>emptyList(), true, ""));
    }

    /** Reports which list page was shown; there is no service to report to. */
    public void reportShowList(String tr) {
    }

    public void checkPoints(final CheckPointListener listener) {
        handler.post(() -> listener.onResponse(new Point(0)));
    }

    public void adListItemClick(AOWObject offer, final OfferObjectListener listener) {
        handler.post(() -> listener.onError(new ErrorInfo("offer wall service not available")));
    }

    /** Would start the offer's task; no offer can exist here, so there is nothing to start. */
    public void doTaskClick(AOWObject offer) {
    }
}
