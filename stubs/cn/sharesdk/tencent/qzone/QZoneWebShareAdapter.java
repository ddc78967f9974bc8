// Stand-in for ShareSDK's hook for restyling the QZone web share page (never shown here).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class QZoneWebShareAdapter extends AuthorizeAdapter {
}
