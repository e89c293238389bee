/*
 * Settings screen: setupViews wires every row to the shared onClick dispatcher, mirrors the stored
 * notification-sound flag into a checkbox and shows the cache size. onClick opens other screens,
 * runs a local step, or logs out by wiping stored login data, ending the chat session,
 * broadcasting logout intents and posting FinishMainEvent. The version check sends the current
 * version name to the server and, if a newer build is reported, shows a prompt whose upgrade
 * button downloads the package on a worker thread. The package is installed only when its package
 * name and signatures match this app; failures reach the UI thread through the handler as what 84.
 */
package com.ixdelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.DB.DBHelper;
import com.ixdelix.DB.UserTable;
import com.ixdelix.entity.User;
import com.ixdelix.entity.Version;
import com.ixdelix.event.FinishMainEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.CacheUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 *
 */
public class SettingActivity extends IndexActivity
{
    /**
     * Rows of the settings list; setupViews attaches this activity as their click listener, and
     * onClick tells them apart by view id.
     */
    private RelativeLayout mPrivateSetLayout;
    private RelativeLayout mNewMsgHintLayout;
    private RelativeLayout mCheckVersionLayout;
    private RelativeLayout mClearLayout;
    private RelativeLayout mFeedBackLayout;
    private RelativeLayout mHelpLayout;
    private RelativeLayout mAboutLayout;
    private Button mLogoBtn;
    /**
     * Shows the size text from cacheUtils; showCacheDialog refreshes it after a clear.
     */
    private TextView cacheSizeTv;
    /**
     * Created in setupViews, so it is null before that runs; it is used both to read the size and
     * to clear the cache.
     */
    private CacheUtils cacheUtils;
    /**
     * The upgrade prompt on screen, or null; both of its buttons dismiss it and reset this to
     * null, so a repeated tap finds nothing to close.
     */
    private AlertDialog mUpgradeNotifyDialog;
    //消息提醒声音CheckBox
    private CheckBox notifyVoiceCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_view);
    }

    @Override
    public void setupViews()
    {

        setTitleLayout(mContext.getResources().getString(R.string.setting));

        // Read before the views are bound; only the values 0 and 1 change the checkbox below, and
        // any other value leaves it in its layout default.
        int uotifyVoice = getNotifyVoiceSetting();


        mAboutLayout = (RelativeLayout) findViewById(R.id.about_us_layout);
        mCheckVersionLayout = (RelativeLayout) findViewById(R.id.check_version_layout);
        mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        mFeedBackLayout = (RelativeLayout) findViewById(R.id.feed_back_layout);
        mHelpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        mNewMsgHintLayout = (RelativeLayout) findViewById(R.id.new_msg_hint_layout);
        mPrivateSetLayout = (RelativeLayout) findViewById(R.id.private_setting_layout);

        notifyVoiceCheckBox = (CheckBox) findViewById(R.id.notify_voice_setting_CheckBox);
        cacheSizeTv = (TextView) findViewById(R.id.cache_sizeTv);

        findViewById(R.id.password_modify_layout).setOnClickListener(this);
        findViewById(R.id.rl_business).setOnClickListener(this);
        findViewById(R.id.rl_invitation).setOnClickListener(this);

        mAboutLayout.setOnClickListener(this);
        mCheckVersionLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        mNewMsgHintLayout.setOnClickListener(this);
        mPrivateSetLayout.setOnClickListener(this);

        cacheUtils = new CacheUtils(mContext);

        mLogoBtn = (Button) findViewById(R.id.logout_btn);
        mLogoBtn.setOnClickListener(this);
        // 0 means sound on, so the box is checked. This runs before the listener is attached, so
        // setting the initial state does not write the preference back or send the update
        // broadcast.
        if(uotifyVoice == 0){
            notifyVoiceCheckBox.setChecked(true);
        }else if (uotifyVoice == 1) {
            notifyVoiceCheckBox.setChecked(false);
        }

        // getCacheSize returns the text that is shown as is.
        cacheSizeTv.setText(cacheUtils.getCacheSize(mContext));
        notifyVoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The inverse of the mapping above: checked stores 0 and unchecked stores 1.
                if(isChecked)
                {
                    saveNotifyVoieceSetting(0);
                }else
                {
                    saveNotifyVoieceSetting(1);
                }

            }
        });

    }

    @Override
    public void onClick(View v)
    {

        // The base class handles its own clicks first, then the keyboard is hidden before any
        // screen change.
        super.onClick(v);
        hideKeyboard();
        Intent intent;
        switch (v.getId())
        {
            case R.id.private_setting_layout:
                intent = new Intent();
                intent.setClass(mContext,PrivateSetttingActivity.class);
                startActivity(intent);

                break;
            case R.id.new_msg_hint_layout:
                intent = new Intent();
                intent.setClass(mContext,MsgTipActivity.class);
                startActivity(intent);

                break;
            case R.id.check_version_layout:
                checkUpgrade();
                break;
            case R.id.clear_layout:
                showCacheDialog();

                break;
            case R.id.feed_back_layout:
                intent = new Intent();
                intent.setClass(mContext,FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.help_layout:
                intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                // The same WebViewActivity also serves the business row; only the title extra
                // differs.
                intent.putExtra("title", "帮助中心");
                startActivity(intent);
                break;
            case R.id.about_us_layout:

                intent = new Intent();
                intent.setClass(mContext,AboutActivity.class);
                startActivity(intent);
                break;
            // The id leftlayout is not wired in setupViews; a click on it closes this screen.
            case R.id.leftlayout:
                finish();
                break;
            case R.id.password_modify_layout:
                intent = new Intent();
                intent.setClass(mContext, ForgetPwdActity.class);
                intent.putExtra("isEdit", true);
                startActivity(intent);
                break;
            case R.id.rl_invitation:
                startActivity(new Intent(mContext, InvitationCodeActivity.class));
                break;
            case R.id.rl_business:
                startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "商务合作"));
                break;
            case R.id.logout_btn:
                // Logout clears stored state before announcing anything: the login entry, the uid
                // held in Common and the remembered password are wiped first, so receivers of the
                // broadcasts below see a logged-out user.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("login_shared", Context.MODE_PRIVATE).edit();
                editor.remove("login");
                // commit writes synchronously, so the entry is gone before the next steps run.
                editor.commit();
                Common.setUid("");

                SharedPreferences.Editor editor2 = mContext.getSharedPreferences("remenber_shared", Context.MODE_PRIVATE).edit();
                // The password key is overwritten with an empty string rather than removed, unlike
                // the login key above.
                editor2.putString("password", "");
                editor2.commit();

                Common.saveLoginResult(mContext, null);

                // Ends the chat session held by the TCChatManager singleton.
                TCChatManager.getInstance().logoutXmpp();
                // Receivers listen on different action strings, so logout and the header refresh
                // are announced under each of them.
                mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_LOGIN_OUT"));
                mContext.sendBroadcast(new Intent("com.university.intent.action.ACTION_FINISH"));
                mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_UPDATE_LOGIN_HEAD"));

                mContext.sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_LOGIN_OUT"));

                DBHelper dbHelper = DBHelper.getInstance(mContext);
                SQLiteDatabase readDatabase = dbHelper.getReadableDatabase();
                UserTable userTable = new UserTable(readDatabase);
                List<User> users = userTable.queryList();
                if(null != users) {
                    users.clear();
                }
                mContext.sendBroadcast(new Intent("com.lovelife.intent.action.REMOVE_DATA_ACTION"));
                mContext.sendBroadcast(new Intent("com.lovelife.intent.action.REMOVE_DATA_ACTION"));

                // The tab-switch broadcast is sent only when the saved selected tab equals 3.
                if(Common.getSelectTab(mContext) == 3){
                    sendBroadcast(new Intent("com.research.intent.action.SWITCH_FRAGMENT_TAB"));
                }

                ((NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                // finish runs before the event is posted; EventBus then delivers FinishMainEvent
                // to whichever subscriber handles it, so that screen closes as well.
                finish();
                EventBus.getDefault().post(new FinishMainEvent());
                break;
            default:
                break;
        }

    }

    /**
     * Bottom sheet that confirms cache clearing, built from the picture-chooser layout: the first
     * button becomes a disabled gray prompt, the second confirms and the third cancels.
     */
    private void showCacheDialog(){
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.choose_picture_dialog, null);
        // A minimum width far beyond any screen makes the sheet stretch to the full width the
        // dialog window allows.
        layout.setMinimumWidth(10000);
        Button camera = (Button) layout.findViewById(R.id.camera);
        Button gallery = (Button) layout.findViewById(R.id.gallery);
        Button cancel = (Button) layout.findViewById(R.id.cancelbtn);
        camera.setText(mContext.getString(R.string.confirm_to_clear_cache_image));
        camera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        camera.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        camera.setEnabled(false);
        gallery.setText(mContext.getString(R.string.ok));
        cancel.setText(mContext.getString(R.string.cancel));
        // 确定监听
        gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
                // Clears the cache except user data, then reads the size again so the label shows
                // what is left.
                cacheUtils.clearCacheButUser();
                cacheSizeTv.setText(cacheUtils.getCacheSize(mContext));
            }
        });
        // 取消监听
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        // Anchors the sheet to the bottom edge with no horizontal offset; the attributes are
        // applied before the content is set and the dialog is shown.
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Touching outside or pressing back dismisses the sheet without clearing anything.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }
    /**
     * 获取消息提醒是否有声音（0 响声，1 不响声）
     * @return
     */
    private int getNotifyVoiceSetting(){
        return Common.getNotifyVoiceSetting(mContext);
    }
    /**
     * 存储消息提醒是否有声音（0 响声，1 不响声）
     * @param value
     */
    private void saveNotifyVoieceSetting(int value){
        Common.saveNotifyVoiceSetting(mContext, value);
        // The value is stored first and then broadcast, so listeners that react to the broadcast
        // read the new setting.
        sendBroadcast(new Intent("com.research.intent.action.NOTIFY_VOICE_UPDATE"));
    }

    /**
     * 检查更新
     */
    private void checkUpgrade(){

        // The request carries only the installed version name and a fixed type string; the server
        // decides whether a newer build exists.
        String version = FeatureFunction.getAppVersionName(LoveLifeApp.getInstance());
        Map<String,String> params=new HashMap<>();
        params.put("version", version);
        params.put("type", "xizuelife_android");
        // Both callbacks hide the progress dialog, so it closes on network errors and on finished
        // requests alike.
        showProgressDialog();
        getData(new CallBack<JSONObject>(){

            @Override
            public void onError(VolleyError error)
            {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result)
            {
                hideProgressDialog();
                // An unsuccessful result ends here without any message to the user.
                if(!success){
                    return ;
                }
                // The data field is parsed into a Version; if that yields null, nothing is shown.
                Version mVersion = JSONObject.parseObject(result.getString("data"), Version.class);
                if(mVersion!=null){
                    // Only hasNewVersion equal to 1 opens the prompt; 0 or any other value shows
                    // the no-update toast.
                    if(mVersion.hasNewVersion == 1){
                        showUpgradeDialog(mVersion);
                    }else{
                        new XZToast(SettingActivity.this.mContext, getResources().getString(R.string.no_version));
                    }
                }
            }}, "https://www.app-server.example/index.php" + GlobalInterface.VERSION_UPDATE, params);
    }
    private void updateapk(){
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        break;
                    case 1:
                        new XZToast(SettingActivity.this.mContext, "当前已是最新版本");
                        break;
                    case 2:
                        break;
                    case 3:
                        new XZToast(SettingActivity.this.mContext, "连接超时，请稍候重试.");
                        break;
                    default:
                        new XZToast(SettingActivity.this.mContext, "升级错误");
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * 显示升级对话框
     * @param mVersion
     */
    private void showUpgradeDialog(final Version mVersion){
        // The prompt is built from update_dialog, with a fixed title and the description sent by
        // the server.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlg = inflater.inflate(R.layout.update_dialog, null);
        TextView titleTv = ((TextView)dlg.findViewById(R.id.title));
        titleTv.setText(mContext.getString(R.string.check_new_version));
        ((TextView)dlg.findViewById(R.id.updatelog)).setText(mVersion.description);
        final Button okbtn=(Button) dlg.findViewById(R.id.okbtn);
        okbtn.setText(mContext.getString(R.string.upgrade));
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the prompt before the download starts, because the download shows its own
                // progress dialog.
                if(mUpgradeNotifyDialog != null){
                    mUpgradeNotifyDialog.dismiss();
                    mUpgradeNotifyDialog = null;
                }
                downLoadApk(mVersion);

            }
        });

        final Button cancelbtn=(Button) dlg.findViewById(R.id.cancelbtn);
        cancelbtn.setText(mContext.getString(R.string.later));
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUpgradeNotifyDialog != null){
                    mUpgradeNotifyDialog.dismiss();
                    mUpgradeNotifyDialog = null;

                    // With updateType 2, choosing later also broadcasts a system exit instead of
                    // only closing the prompt.
                    if(mVersion.updateType == 2){
                        sendBroadcast(new Intent("com.xizuelife.action.SYSTEM_EXIT"));
                    }
                }
            }
        });
        // The dialog is shown before setContentView because AlertDialog installs its default
        // content when first shown; setting the view afterwards makes the custom layout replace
        // it.
        mUpgradeNotifyDialog = new AlertDialog.Builder(mContext).create();
        mUpgradeNotifyDialog.show();
        // Not cancelable, so back and outside touches do nothing; only the two buttons close the
        // prompt.
        mUpgradeNotifyDialog.setCancelable(false);
        mUpgradeNotifyDialog.setContentView(dlg);
        // Width is the screen width minus dip2px(20), with dip2px(10) margins on each side, so the
        // view and its margins span roughly the whole screen; if dip2px(20) gives 60 on a 1080
        // wide screen, the view is 1020 with 30 on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 20), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(FeatureFunction.dip2px(mContext, 10), 0, FeatureFunction.dip2px(mContext, 10), 0);
        dlg.setLayoutParams(params);
    }

    private void showDownloadApkDilog(Version version){
        try{
            if(version ==null){
                return;
            }
            Uri uri=Uri.parse(version.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }catch(Exception e){
        }

    }


    /**
     * Created when the activity is constructed, so it handles its messages on the UI thread; what
     * 84 is the only code it reacts to, and downLoadApk posts it on failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 84){
                new XZToast(mContext, "下载新版本失败");
                return ;
            }
        }
    };

    /**
     * Shows a non-cancelable horizontal progress dialog, then downloads on a new thread so the UI
     * stays responsive; the dialog is passed to getFileFromServer together with the url.
     */
    protected void downLoadApk(final Version mVersion) {
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = FeatureFunction.getFileFromServer(mVersion.url, pd);
                    // Waits three seconds after the download, before the signature check.
                    sleep(3000);
                    // The file is installed only if it passes the check; a mismatch throws and
                    // lands in the same catch as download errors.
                    if (!isSignedLikeThisApp(file)) {
                        throw new SecurityException("APK signature does not match the installed application");
                    }
                    installApk(file);

                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = 84;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns true only when the archive declares this app's package name and its signature array
     * equals the installed one element by element, in the same order.
     */
    private boolean isSignedLikeThisApp(File file) throws PackageManager.NameNotFoundException {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        // GET_SIGNATURES asks for signer certificates for both the file and the installed package;
        // the installed lookup can throw NameNotFoundException, which goes to the caller.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, or either side without signatures, counts as a
        // mismatch rather than a pass.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        return getPackageName().equals(archive.packageName)
                && Arrays.equals(archive.signatures, installed.signatures);
    }

    // 安装apk
    protected void installApk(File file) {
        // Opens the file with the package-archive MIME type so the system installer handles it.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
