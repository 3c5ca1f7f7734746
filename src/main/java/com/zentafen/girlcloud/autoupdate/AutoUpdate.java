/*
 * Checks for a newer build by reading one "config" record with platform "yyb" from LeanCloud and
 * comparing its version code with the installed package's. If the static config record is already
 * set, it is parsed directly and the query is skipped. The parsed remote and local info go into
 * the static newApp and oldApp fields, which checkUpdateByUI reads. If they are not set yet,
 * checkUpdateByUI runs the check first and calls itself again from the callback. Each choice in
 * the confirm dialog is reported as a stat event, and accepting starts the download service with
 * the APK name and URL.
 */
package com.zentafen.girlcloud.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.ad.mad.DownloadService;
import com.tencent.stat.StatService;

import java.util.List;
import java.util.Properties;

public class AutoUpdate {

    /**
     * In the calls shown, hasUpdate is always true, because parseData invokes the callback only
     * when the remote version code is higher.
     */
    public interface CheckUpdateCallback{
        void onCheckUpdateCallback(boolean hasUpdate, AppInfo appNew, AppInfo appOld);
    }
    /**
     * When non-null, checkUpdate parses this record at once and makes no network query.
     */
    public static AVObject config = null;
    /**
     * Set by parseData on every parse, whether or not an update exists; checkUpdateByUI treats
     * null here or in oldApp as "not checked yet".
     */
    public static AppInfo newApp = null;
    public static AppInfo oldApp = null;

    public static void checkUpdate(final Context context,final CheckUpdateCallback cpCallback) {

        if(config != null){
            parseData(config,context,cpCallback);
            return;
        }
        // The SDK is initialised before the query object is built.
        Constant.initLeanCloud(context,Constant.applicationId,Constant.clientKey);
        // 读取leancloud上的数据，获取app信息。
        AVQuery<AVObject> query = new AVQuery<AVObject>("config");
        query.whereEqualTo("platform", "yyb");

        // Runs asynchronously. A null or empty result, which includes a failed query, ends the
        // check silently with no callback. Only the first matching record is used.
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(avObjects == null || avObjects.size() == 0)
                    return;

                AVObject object = avObjects.get(0);

                Constant.printLog("get config=" + object.toString() );
                parseData(object,context,cpCallback);
                return;
            }
        });
    }

    /**
     * Maps the au_-prefixed fields onto an AppInfo and stores both infos statically before
     * comparing them. For example, a remote code of 12 against a local 11 fires the callback,
     * while 11 against 11 does not.
     */
    private static void parseData(AVObject object,Context context,final CheckUpdateCallback cpCallback){
        AppInfo newInfo = new AppInfo();

        newInfo.setApkUrl(object.getString("au_apkUrl"));
        newInfo.setChangeLog(object.getString("au_changeLog"));
        newInfo.setSize(object.getString("au_size"));
        newInfo.setVersion(object.getString("au_version"));
        newInfo.setVersionCode(object.getInt("au_versionCode"));
        newInfo.setName(object.getString("au_name"));

        // read local app info

        AppInfo oldInfo = getCurrentAppInfo(context);
        newApp = newInfo;
        oldApp = oldInfo;

        if(newInfo.getVersionCode() > oldInfo.getVersionCode()){
            if(cpCallback != null)
            {
                cpCallback.onCheckUpdateCallback(true,newInfo,oldInfo);
            }

        }
    }


    public static void checkUpdateByUI(final Context context){

        // Before the app info is read, the dialog is shown from the check's callback.
        if(newApp == null || oldApp == null) {
            // Because the callback fires only when an update exists, no dialog appears when there
            // is none. When there is one, the re-entry finds both fields set and falls through to
            // the dialog.
            checkUpdate(context, new CheckUpdateCallback() {
                @Override
                public void onCheckUpdateCallback(boolean hasUpdate, AppInfo appNew, AppInfo appOld) {
                    checkUpdateByUI(context);
                }
            });
            return;
        }

        if(newApp == null)
            return;

        if(newApp.getVersionCode() > oldApp.getVersionCode()){
            // The argument array is ordered as old version, new version, then size.
            ConfirmDialoigActivity.show(context, 1,
                    new Object[]{oldApp.getVersion(), newApp.getVersion(),newApp.getSize()},
                    newApp.getChangeLog(),
                    new ConfirmDialoigActivity.OnActionListener() {
                        @Override
                        public void onAction() {
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("appname", newApp.getName());
                            intent.putExtra("appurl", newApp.getApkUrl());
                            context.startService(intent);
                            trackClick(context,"update");

                            Constant.printLog("AutoUpdate_update");
                        }

                        @Override
                        public void onIgnoreUpdate() {
                            trackClick(context,"ignore");
                            Constant.printLog("AutoUpdate_ignore");
                        }

                        @Override
                        public void onNotUpdate() {
                            trackClick(context,"notUpdate");
                            Constant.printLog("AutoUpdate_notUpdate");
                        }

                        @Override
                        public void onClose() {
                            trackClick(context,"close");
                            Constant.printLog("AutoUpdate_close");
                        }
                    });
        }
    }



    /**
     * Sends an "update_click" event whose "action" key is one of update, ignore, notUpdate or
     * close in the calls shown.
     */
    public static void trackClick(Context context,String action)
    {
        Properties kvs = new Properties();
        kvs.setProperty("action", action);
        StatService.trackCustomKVEvent(context, "update_click", kvs);

    }
    // 获取本App当前版本信息
    private static AppInfo getCurrentAppInfo(Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 request only the basic package fields: version name, version code and
            // application info.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setVersion(pi.versionName);
        appInfo.setVersionCode(pi.versionCode);
        appInfo.setName(pm.getApplicationLabel(pi.applicationInfo).toString());


        return appInfo;
    }

}
