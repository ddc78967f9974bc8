/*
 * Invitation screen that lists share platforms in a grid and saves a QR code image. getData()
 * pairs each icon in imges with the title at the same index in titleArr and binds them through a
 * SimpleAdapter. Tapping grid position 7 sends the invite text by SMS. Any other position builds a
 * share request, serialises it with Gson into a Bundle and starts ShareActivity. Tapping the save
 * label writes the QR image to the media store and shows where it landed.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.brarara.mundo.service.MundoService;
import com.brarara.share.ShareActivity;
import com.brarara.share.onekeyshare.Common;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseWebViewActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    @BindView(R.id.grdV_platforms)
    public GridView grdVPlatforms;
    @BindView(R.id.txtV_save_qrcode)
    public TextView txtVSaveQRcode;
    @BindView(R.id.imgV_qrcode)
    public ImageView imgVQRcode;
    @BindArray(R.array.array_invite_title)
    public String[] titleArr;

    /**
     * Icons in grid order; the index here is the position that onItemClick and shareToPlatform
     * switch on, so reordering shifts which platform each position means.
     */
    private int[] imges = {R.drawable.logo_wechat,
                            R.drawable.logo_wechatmoments,
                            R.drawable.logo_qq,
                            R.drawable.logo_qzone,
                            R.drawable.logo_sinaweibo,
                            R.drawable.logo_tencentweibo,
                            R.drawable.logo_renren,
                            R.drawable.logo_sms,
                            R.drawable.logo_facebook,
                            R.drawable.logo_twitter,
                            R.drawable.logo_googleplus,
                            R.drawable.logo_whatsapp};


    /**
     * 构建分享平台列表
     * Step1: 取各平台对应的图标
     * Step2: 取各平台对应的名称
     * Step3: 根据图标和名称转化为一个HashMap对象
     * Step4: 将所有平台的HashMap对象组合放入ArrayList对象中
     */
    private void getData()
    {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        // titleArr needs at least as many entries as imges (12), or the loop throws; extra titles
        // are ignored.
        for (int i = 0; i < imges.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", imges[i]);
            map.put("ItemText", titleArr[i]);
            lstImageItem.add(map);
        }
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,// 数据来源
                R.layout.platform_item,// 每一个View的样式
                // 动态数组与显示项对应子项
                new String[] {"ItemImage", "ItemText" },
                // platform_item中对应子项的视图ID
                new int[] { R.id.ItemImage, R.id.ItemText });
        grdVPlatforms.setAdapter(saImageItems);
        grdVPlatforms.setOnItemClickListener(this);
    }
    @SuppressLint("NewApi")
    private void sendSmsIntent()
    {

        // API 19 and up can ask for the default SMS app and target it with a plain-text send; if
        // there is none, the intent stays open to any app that handles it.
        if (Build.VERSION.SDK_INT >= 19) {
            // 获取默认包名
            String packageName = Telephony.Sms.getDefaultSmsPackage(this);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // 设置分享的文字内容
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_msg));

            // 设置默认包名
            if (packageName != null) {
                sendIntent.setPackage(packageName);
            }
            ActivityUtility.switchTo(this, sendIntent);
        }
        else {
            // Older systems open an sms: URI with the text in the sms_body extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));// This ensures only SMS apps respond
            sendIntent.putExtra("sms_body", getResources().getString(R.string.share_msg));
            ActivityUtility.switchTo(this, sendIntent);
        }
    }
    /**
     * Maps a grid position to a server share type and a screen title, then packs the request for
     * ShareActivity: 0 gives 1, 1 gives 2, 2 gives 6, 3 gives 3, and 4 keeps the default 4 with a
     * link appended to the text. Every other position gives 0 with an empty title.
     */
    private void shareToPlatform(int platformIndex)
    {
        final ShareSDKUtil.ExtShareParams shareParams=new ShareSDKUtil.ExtShareParams();
        StringBuilder sb =new StringBuilder();
        // 服务端的分享类型编号
        int shareType=4;
        String description="我发现了一个赚钱的应用【微差事】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！现在已经有百万人在用了，大家一起来当差使, 做差事，赚差饷吧！";
        switch (platformIndex) {
            case 0:
                shareParams.setPlatformName(Wechat.NAME);
                sb.append(getResources().getString(R.string.share_wechat));
                shareType=1;
                break;
            case 1:
                shareParams.setPlatformName(WechatMoments.NAME);
                sb.append(getResources().getString(R.string.share_wechat_moment));
                shareType=2;
                break;
            case 2:
                shareParams.setPlatformName(QQ.NAME);
                sb.append(getResources().getString(R.string.share_qq));
                shareType=6;
                break;
            case 3:
                shareParams.setPlatformName(QZone.NAME);
                sb.append(getResources().getString(R.string.share_qzone));
                shareType=3;
                break;
            case 4:
                shareParams.setPlatformName(SinaWeibo.NAME);
                sb.append(getResources().getString(R.string.share_sinawb));
                description="我发现了一个赚钱的应用【微差事】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！现在已经有百万人在用了，大家一起来当差使, 做差事，赚差饷吧！"+ "http://www.share-site.example";
                break;
           default:
                shareType=0;
                break;
        }

        Map<String, Object> parameters = new HashMap<>();
        // shareTypes and forceTypes both carry the same single type as a string; for position 2
        // both become ["6"].
        parameters.put("shareTypes",new String[]{String.valueOf(shareType)});
        parameters.put("mediaTypes",new String[]{"0"});
        parameters.put("forceTypes",new String[]{String.valueOf(shareType)});
        parameters.put("minchannels",1);
        parameters.put("contents",new String[]{description});
        parameters.put("title",getResources().getString(R.string.share_wcs));
        parameters.put("subTitle","中国首款可以轻松赚钱的手机应用");
        parameters.put("image", MundoService.getInstance().getDefaultShareImagePath());
        parameters.put("url","https://share-site.example/");

        Gson gson= new Gson();
        Bundle bundle=new Bundle();
        // The whole map travels as one JSON string under shareParams, next to the title built
        // above.
        bundle.putString("shareParams",gson.toJson(parameters));
        bundle.putString("title",sb.toString());

        Intent it =new Intent(this,ShareActivity.class);
        it.putExtras(bundle);
        ActivityUtility.switchTo(this, it);
    }

    @Override
    public void onClick(View v) {
        // Saves the QR code. The drawable must be a BitmapDrawable, and insertImage stores it with
        // an empty title and description and returns a content URI string, which is resolved to a
        // file path for the toast. Any failure, such as a null URI or a non-bitmap drawable, is
        // caught and only printed, so no toast appears.
        if(v.getId() == R.id.txtV_save_qrcode){
            try {
                BitmapDrawable tempBitmapDrawable = (BitmapDrawable) imgVQRcode.getDrawable();
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), tempBitmapDrawable.getBitmap(), "", "");
                // The scanner starts connecting as soon as it is constructed and scans a fixed
                // image.jpg path in the external storage root.
                SingleMediaScanner singleMediaScanner = new SingleMediaScanner(this, Environment.getExternalStorageDirectory().getPath()+"/image.jpg");
                MediaScannerConnection conn=new MediaScannerConnection(this, singleMediaScanner);
                String fileLocation = Common.getRealPathFromURI(this, Uri.parse(url));
                Toast.makeText(this, getResources().getString(R.string.msg_toast5) + fileLocation, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // Layout and bindings come first because getData() reads grdVPlatforms and titleArr.
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);

        txtVSaveQRcode.setOnClickListener(this);

        getData();
    }

    //通知媒体库扫描保存的图片
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * Owned by this scanner: connected in the constructor, used to scan once connected, and
         * disconnected when the scan completes.
         */
        private MediaScannerConnection mScannerConnection;
        private String mFilename;    //图片存在的位置

        public SingleMediaScanner(Context context, String filepath){
            mFilename=filepath;
            mScannerConnection = new MediaScannerConnection(context, this);
            mScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Called once the connection is up; the path is scanned as image/jpeg.
            mScannerConnection.scanFile(mFilename, "image/jpeg"); //扫描指定位置的图片
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            mScannerConnection.disconnect();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 7 matches the SMS icon, the eighth entry in imges.
        if(position==7){    //短信的分享操作方法与其他分享操作方法不同
            sendSmsIntent();
        }else{
            shareToPlatform(position);
        }

    }
}
