/*
 * Shows which social platforms the user has authorized through ShareSDK, and lets the user
 * authorize or revoke one by tapping its row. On creation it binds views, wires the row clicks,
 * fills nickname labels for platforms with valid authorization and builds the revoke dialog once.
 * A tap stores the chosen platform in the platform field; if that platform's authorization is
 * valid, the dialog opens, and otherwise showUser starts authorization with this activity as
 * listener. The three platform callbacks forward only user-info actions as messages through
 * UIHandler to handleMessage, which updates labels and shows a toast.
 */
package com.brarara.wcs.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class AuthActivity extends BaseWebViewActivity implements View.OnClickListener, PlatformActionListener,
        Handler.Callback {
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

    @BindView(R.id.layoutSinaWeibo)
    public View layoutSinaWeibo;
    @BindView(R.id.tvWeiboUserName)
    public TextView tvWeiboUserName;
    @BindView(R.id.layoutTecentWeibo)
    public View layoutTecentWeibo;
    @BindView(R.id.tvTecentWeiboUserName)
    public TextView tvTecentWeiboUserName;
    @BindView(R.id.layoutRenren)
    public View layoutRenren;
    @BindView(R.id.tvRenrenUserName)
    public TextView tvRenrenUserName;
    @BindView(R.id.layoutQQzone)
    public View layoutQQzone;
    @BindView(R.id.tvQQzoneUserName)
    public TextView tvQQzoneUserName;
    /**
     * Set by onClick to the last tapped platform; the dialog's OK button acts on this value.
     */
    private Platform platform;
    private AlertDialog alertDialog;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);

        setListener();

        showAuthedPlatforms();

        // Built once after the views are bound, then shown again on each tap of an authorized row.
        buildCancleAuthDialog();
    }

    private void buildCancleAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.msg_apply_hint));
        builder.setMessage(getResources().getString(R.string.msg_cancel_auth))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // platform stays null until onClick resolves one, so OK does nothing
                        // before that.
                        if(platform==null)
                            return;

                        if(platform.isAuthValid()){
                            String plat_name = platform.getName();
                            // The stored authorization is removed and the matching nickname label
                            // is cleared; the WeChat branch has no label to clear.
                            platform.removeAccount(true);
                            ShareSDK.removeCookieOnAuthorize(true);
                            if (SinaWeibo.NAME.equals(plat_name)) {
                                tvWeiboUserName.setText("");
                            } else if (QZone.NAME.equals(plat_name)) {
                                tvQQzoneUserName.setText("");
                            } else if (Wechat.NAME.equals(plat_name)) {
                                // WeChat has no user name view
                            }
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
    }

    private void showAuthedPlatforms(){
        try {
            // Only platforms whose authorization is still valid get their label filled; any
            // exception is printed and the remaining platforms are skipped.
            Platform[] platforms = ShareSDK.getPlatformList();
            for(Platform plat : platforms){
                if(plat.isAuthValid()){
                    setHaveAuthiedUserNameByPlat(plat);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the three known platform names to localized strings; any other name is returned
     * unchanged, and a null platform or name gives null.
     */
    private String getPlatformName(Platform plat){
        if(plat == null)
            return null;

        String name = plat.getName();
        if(name == null)
            return null;

        int resId = 0;
        if (SinaWeibo.NAME.equals(name)) {
            resId = R.string.sinaweibo;
        } else if (QZone.NAME.equals(name)) {
            resId = R.string.qzone;
        } else if (Wechat.NAME.equals(name)) {
            resId = R.string.wechat;
        }

        if(resId == 0)
            return name;

        return ResourceReader.readString(this, resId);
    }

    private void setHaveAuthiedUserNameByPlat(Platform plat){
        if(plat == null)
            return;

        String plat_name = plat.getName();
        if(plat_name == null)
            return;

        // The nickname comes from the platform's local store. If it is missing, empty or the text
        // "null", a user-info request is started, and its completion later fills the label through
        // handleMessage; the label is still set now from the stored value.
        String nickName = plat.getDb().get("nickname");
        if(nickName==null||nickName.length()<=0||"null".equals(nickName)){
            plat.setPlatformActionListener(this);
            plat.showUser(null);
        }

        if (SinaWeibo.NAME.equals(plat_name)) {
            tvWeiboUserName.setText(nickName);
        } else if (QZone.NAME.equals(plat_name)) {
            tvQQzoneUserName.setText(nickName);
        } else if (Wechat.NAME.equals(plat_name)) {
            // WeChat has no user name view
        }
    }

    private void setListener() {
    	layoutRenren.setOnClickListener(this);
    	layoutSinaWeibo.setOnClickListener(this);
    	layoutTecentWeibo.setOnClickListener(this);
        layoutQQzone.setOnClickListener(this);
    }

    @Override
	public void onClick(View v) {
		// Only the two listed rows set a name; the others keep the empty name, and the method
		// returns if ShareSDK gives no platform for it.
		String platName = "";
		switch (v.getId()) {
		case R.id.layoutSinaWeibo:
			platName = SinaWeibo.NAME;
			break;
		case R.id.layoutQQzone:
			platName = QZone.NAME;
			break;
		}
        platform = ShareSDK.getPlatform(platName);

        if(platform==null)
            return;

        try{

            // Tapping an already authorized row asks to revoke it; any other row starts
            // authorization by requesting user info.
            if(platform.isAuthValid()){
                alertDialog.show();
            } else {
                //authorize
                platform.setPlatformActionListener(this);
                platform.showUser(null);
            }

        }
        catch(Exception e){
            e.printStackTrace(); 
        }      
	}

	@Override
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Each callback only posts a message carrying the platform, so label and toast changes
			// happen in handleMessage instead of inside the callback.
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_CANCEL;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_ERROR;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {		
		// msg.obj is the Platform set by onCancel, onComplete or onError.
		Platform plat = (Platform) msg.obj;
		String platName = plat.getName();
		String text = "";
		// An error toast reads the platform label followed by msg_auth_fail. A cancel clears that
		// platform's label. A completion shows the stored nickname and a toast of the label
		// followed by msg_auth_success.
		switch (msg.what) {
			case MSG_AUTH_ERROR: {
				if(plat != null) text = getPlatformName(plat)+getResources().getString(R.string.msg_auth_fail);
			}
			break;
			case MSG_AUTH_CANCEL: {
				if(plat != null) text = "" + getResources().getString(R.string.msg_auth_cancel);

                if (SinaWeibo.NAME.equals(platName)) {
                    tvWeiboUserName.setText("");
                } else if (QZone.NAME.equals(platName)) {
                    tvQQzoneUserName.setText("");
                } else if (Wechat.NAME.equals(platName)) {
                    // WeChat has no user name view
                }
			}
			break;
			
			case MSG_AUTH_COMPLETE: {
				String nickName = plat.getDb().get("nickname");
				if (SinaWeibo.NAME.equals(platName)) {
					tvWeiboUserName.setText(nickName);
				} else if (QZone.NAME.equals(platName)) {
					tvQQzoneUserName.setText(nickName);
				}
				if(plat != null) text = getPlatformName(plat) + getResources().getString(R.string.msg_auth_success);
			}
			break;
		}

		// The toast is shown for every message, with empty text for any code the switch does not
		// handle.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		return false;
	}
}
