/*
 * Downloads a new app package and hands it to the system installer. downApk shows a horizontal
 * progress dialog that cannot be cancelled and runs a Downloader on a new thread with this object
 * as its callback. Progress callbacks update the dialog. On finish, a message to handler dismisses
 * the dialog, starts the install for the file named by version code plus Constants.apkName, and
 * finishes the activity.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;

/**
 * 下载新版本更新app
 *
 */
public class DownLoadMannager implements Downloader.Callback {

    private Downloader downLoader;
    private ProgressDialog mProgressDialog;
    private Context context;
    private int progressVaue;
    /**
     * True until the first progress report, which alone sets the dialog maximum.
     */
    private boolean flag = true;

    public DownLoadMannager(Context context) {
        this.context = context;
    }

    public void downApk(String downloadURl) {
        // 初始化进度条
        initProgressDialog();
        // The file name is the version code followed by Constants.apkName, the same name
        // installApk is given later.
        downLoader = new Downloader(downloadURl, Utils
                .getVersionCode(context) + Constants.apkName, 1);
        downLoader.setListener(this);
        new Thread(downLoader).start();
    }

    /**
     * 初始化进度条
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(context);
        /** 不可取消 **/
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        /** 设置显示的对话框内的内容 **/
        mProgressDialog.setMessage("新版本正在下载中...");
        mProgressDialog.show();
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that created this
     * manager. The message code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mProgressDialog.dismiss();
            installApk(Utils.getSdCardRoot(context)
                    + Constants.savePath + File.separator + Utils.getVersionCode(context)
                    + Constants.apkName);
        }
    };

    /**
     * Opens the file with the package-archive MIME type and then finishes the calling activity, so
     * the context must be an Activity.
     */
    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android" + ".package-archive");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    public void update(int totalLength, int currentLength) {
        if (flag) {
            mProgressDialog.setMax(totalLength);
            flag = false;
        }
        progressVaue = currentLength;
        mProgressDialog.setProgress(progressVaue);
    }

    @Override
    public void downLoadFinish(int fileIDcode) {
        // 安装
        handler.sendEmptyMessage(1);
    }

    @Override
    public void updateTotalLength(int range, int fileIDcode) {
    }

    @Override
    public void downLoadError(int fileIDcode) {
        mProgressDialog.dismiss();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is attached to MainActivity.INSTENCE, not to the stored context.
                Toast.makeText(MainActivity.INSTENCE, "下载错误", Toast.LENGTH_SHORT)
                        .show();
            }
        });


    }


}
