/*
 * Hook that lets callers change share parameters per platform before sharing.
 */
package com.brarara.share.onekeyshare;

import cn.sharesdk.framework.Platform;

public abstract interface ShareContentCustomizeCallback
{
  public abstract void onShare(Platform platform, Platform.ShareParams shareParams);
}
