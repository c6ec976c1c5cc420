/*
 * Application subclass that holds state shared across the process in static fields: the current
 * account book, the date, the network type and the display options. It also owns a Volley request
 * queue that is created on first use. Startup work runs only in the app's main process. That work
 * loads the main account book, records the connection type, sets up the file log, starts data sync
 * and configures the image loader. Sync is a chain of services: a broadcast receiver starts the
 * upload service after a successful check, and starts it again with type "imageonly" after a
 * successful upload.
 */
package com.lanvolin.squirrelaccountbook.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.DateDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.DateUploadService;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.FileLogUtil;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MeApplication extends Application {
    private static MeApplication myApp;

    /**
     * Formatted once, when the class is first loaded, so it keeps that day's date until something
     * reassigns it.
     */
    public static String MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
    public static String HISTORY_TIME = "";
    public static int BOOK_TYPE = 0;
    public static int COLOR_TYPE = 0;
    public static int COSTTYPE = 0;
    public static AccountBookInfo CURRECTACCOUNTBOOK;
    /**
     * Holds a ConnectivityManager network type or Constants.NETWORK_STATE_NO, and changes only
     * when getConnectedType runs.
     */
    public static int NETWORK_STATE;

    public static FileLogUtil mFileLog;
    private static RequestQueue mRequestQueue;

    /**
     * Receivers declared in the manifest may be created before onCreate runs (the push receiver
     * reads getApplication() in its field initialisers), so the instance is known from here on.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        myApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        // The same Application class is created in every process of the app, so the setup below is
        // limited to the process whose name equals the package name.
        String processName = getProcessName(
                this, android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = processName
                    .equals(getPackageName());
            if (defaultProcess) {
                initAccountBook();
                getConnectedType();
                initFileLog();
                dateSync();
                initImageLoader();
                catchException();
            }
        }
    }

    /**
     * Finds the running process whose pid matches. It returns null when the system gives no
     * process list or when no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                return processName;
            }
        }
        return processName;
    }

    public static MeApplication getApplication() {
        return myApp;
    }

    /**
     * Registered in dateSync to listen for the result broadcasts of the check, upload and download
     * services, and to start the next step of the chain from here.
     */
    private class UpDateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");
            if(msg != null){
                if(msg.equals(DateCheckedService.CHECKED_SUCCESS)){
                    startService(new Intent(myApp,DateUploadService.class));
                } else if(msg.equals(DateCheckedService.CHECKED_ERROR)){

                } else if(msg.equals(DateUploadService.UPLOAD_SUCCESS)){
                    // After the main upload succeeds, a second upload pass is started with the
                    // extra type set to "imageonly".
                    startService(new Intent(myApp,DateUploadService.class).putExtra("type","imageonly"));
                } else if(msg.equals(DateUploadService.UPLOAD_ERROR)){

                } else if(msg.equals(DateDownloadService.DOWNLOAD_SUCCESS)){

                } else if(msg.equals(DateDownloadService.DOWNLOAD_ERROR)){

                }
            }

        }
    }

    /**
     * Needs myApp to be set, which is why it runs after the instance is recorded.
     */
    public static void initAccountBook(){
        CURRECTACCOUNTBOOK = null;
        AccountBookDbManger dbManger = new AccountBookDbManger(myApp);
        CURRECTACCOUNTBOOK = dbManger.getMainAccountBookInfo();
    }

    public static void initAccountBook(String name){
        // Cleared first, so if the lookup throws, the previous book is not left in place.
        CURRECTACCOUNTBOOK = null;
        AccountBookDbManger dbManger = new AccountBookDbManger(myApp);
        CURRECTACCOUNTBOOK = dbManger.getAccountBookInfoByName(name);
    }

    public static void getConnectedType() {
        if (myApp != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) myApp
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // A missing network, or one that is not available, counts as no network.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {

                NETWORK_STATE = mNetworkInfo.getType();
            } else {
                NETWORK_STATE = Constants.NETWORK_STATE_NO;
            }
        }
    }

    /**
     * Created lazily on first use, so cancelPendingRequests does nothing until some request has
     * been queued.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public void addToRequestQueue(JsonObjectRequest req, String tag) {
        // set the default tag if tag is empty
        req.setTag(Utils.isBlank(tag) ? "VolleyPatterns" : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public void addToRequestQueue(JsonObjectRequest req) {
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private void initFileLog(){
        mFileLog = FileLogUtil.getInstence();
        mFileLog.setFilePath(null,null);
    }

    private void dateSync(){
        // Sync starts only when this preference flag is true.
        if(SharePreferenceHelp.getInstance(this).getBooleanValue("upldatesuccess")){
            UserInfo info = UserInfo.getCurUserInfo(myApp);
            // With no current user, only the upload service is started, and no receiver is
            // registered to continue the chain.
            if(info == null){
                startService(new Intent(this, DateUploadService.class));
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DateCheckedService.CHECKED_ACTION);
                intentFilter.addAction(DateUploadService.UPLOAD_ACTION);
                intentFilter.addAction(DateDownloadService.DOWNLOAD_ACTION);
                UpDateReceiver mRec = new UpDateReceiver();
                registerReceiver(mRec,intentFilter);
                // The check flag is reset on days whose number is divisible by 5 (for example the
                // 10th or the 15th), which forces a check below.
                if(Utils.getCurDay()%5 == 0){
                    info.setIsChecked(0);
                }
                // Runs only one stage per launch: a check if the flag is 0, otherwise an upload if
                // the update flag is 0 or 1, otherwise a download if the download flag is 0.
                if(info.getIsChecked() == 0){
                    Utils.debug("-------软件启动，开始启动数据校验--------");
                    startService(new Intent(this,DateCheckedService.class));
                } else {
                    if(info.getIsUpdate() == 0 || info.getIsUpdate() == 1){
                        startService(new Intent(this, DateUploadService.class));
                    } else {
                        if(info.getIsDownLoad() == 0){
                            startService(new Intent(this,DateDownloadService.class));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared display options: RGB_565 bitmaps, memory and disk caching, exact scaling and a 300 ms
     * fade-in.
     */
    public static DisplayImageOptions options2 ;
    private void initImageLoader(){
        options2 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Has to run before any ImageLoader call. It sets a 3-thread pool at lowered priority,
        // FIFO order, MD5 file names for the disk cache and a limit of 100 cached files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(
                        3, 4,
                        QueueProcessingType.FIFO))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void catchException(){
    }
}
