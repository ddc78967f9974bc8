// Stand-in for the Qiyu SDK's callback for a link tapped in the chat.
package com.qiyukf.unicorn.api;

import android.content.Context;

public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
