// Stand-in for ShareSDK's hook for restyling the Facebook web share page (never shown here).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class FBWebShareAdapter extends AuthorizeAdapter {
}
