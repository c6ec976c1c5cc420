/*
 * Runs one sync task against the server, chosen by an integer type that is the only state carried
 * across a Parcel, so the task can travel inside an Intent to a background service. run builds the
 * context, the four table managers and a generic manager, then dispatches on type. A tourist
 * backup goes straight to uploadData. A user backup first merges the server's incremental changes
 * into the local tables and then calls uploadData, while the two download types fill the tables
 * with either the full data set or the changes. The backup paths report through one static
 * OnBackupComplete listener; the download paths only print their errors. uploadData, downloadAll
 * and downloadUpdate read the manager fields, so they depend on run having set them first.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements only Parcelable, not java.lang.Runnable, so run is an ordinary method that the holder
 * calls directly.
 */
public class MyRunnable implements Parcelable {
    /**
     * Generic manager used here only for uuid-based deletes across tables; it and the four table
     * managers below stay null until run creates them.
     */
    private DbManger dbManger;
    private AccountBookDbManger bookDB;
    private AccountCategoryDbManger categoryDB;
    private AccountDbManger accountDB;
    private AutoAccountDbManger autoAccountDB;

    //记录任务的类型
    private int type = -1;
    /**
     * Values 0 to 4 are the labels matched in run's switch, and the same int is what writeToParcel
     * stores, so a task is read back with exactly the kind it was written with.
     */
    public static final int TYPE_TOURIST_BACKUP = 0;
    public static final int TYPE_USER_BACKUP = 1;//用户备份

    public static final int TYPE_SIGN_PASS = 2;//登录跳转
    public static final int TYPE_DOWNLOAD_ALL = 3;//下载全部数据
    public static final int TYPE_DOWNLOAD_UPDATE = 4;//下载更新数据

    /**
     * Besides building the managers in run, only uploadData reads it, to load the current user's
     * settings.
     */
    private Context mContext;

    /**
     * Static, so every instance shares it, including tasks rebuilt by CREATOR, and it is never
     * written to the parcel; the last listener set replaces any earlier one.
     */
    private static OnBackupComplete onBackupComplete;

    /**
     * Leaves type at -1, which matches no case in run, so such a task does nothing unless a type
     * is set afterwards; CREATOR uses this constructor and then sets type from the parcel.
     */
    public MyRunnable() {

    }

    /**
     * Takes one of the TYPE_ constants, which decides the branch taken in run.
     */
    public MyRunnable(int backupType) {
        type = backupType;
    }


    @Override
    public int describeContents() {
        // Returns 0 because only a plain int is written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the type crosses the parcel; the context and managers are rebuilt in run and the
        // listener is shared statically, so createFromParcel has just this one int to read.
        dest.writeInt(this.type);
    }

    public static final Creator<MyRunnable> CREATOR = new Creator<MyRunnable>() {
        @Override
        public MyRunnable createFromParcel(Parcel source) {
            // The rebuilt task has null managers and context until run is called on it.
            MyRunnable childTask = new MyRunnable();
            childTask.type = source.readInt();
            return childTask;
        }

        @Override
        public MyRunnable[] newArray(int size) {
            return new MyRunnable[size];
        }
    };

    /**
     * Creates fresh managers on every call before dispatching, so each worker method sees managers
     * bound to the application context.
     */
    public void run() {
        // The context comes from the application object rather than the caller, so a task rebuilt
        // from a parcel still has one.
        mContext = MeApplication.getApplication();

        bookDB = new AccountBookDbManger(mContext);
        categoryDB = new AccountCategoryDbManger(mContext);
        accountDB = new AccountDbManger(mContext);
        autoAccountDB = new AutoAccountDbManger(mContext);
        dbManger = new DbManger(mContext);

        switch (type) {
            case TYPE_TOURIST_BACKUP: {
                uploadData();
            }
            break;
            case TYPE_USER_BACKUP: {
                try {
                    // A user backup begins by fetching the server's incremental changes, so they
                    // are merged into the local tables before uploadData pushes the local pending
                    // changes.
                    RequestData request = new RequestData(RequestData.TYPE_USER_DOWNLOAD_UPDATE);
                    JSONObject mJson = request.uploadFiles(request.toString(), null);
                    // Result 0 applies the data when present and then uploads; 100 reports an
                    // invalid user; any other code reports failure. In those last two cases
                    // nothing local changes and uploadData is not called.
                    if (mJson.getInt("result") == 0) {
                        if (mJson.has("data")) {
                            JSONObject retJson = mJson.getJSONObject("data");
                            //添加账本
                            JSONArray addBook = retJson.getJSONArray("addBook");
                            if (addBook != null && addBook.length() > 0) {
                                bookDB.addDatas(addBook);
                            }
                            //删除账本
                            JSONArray deleteBook = retJson.optJSONArray("deleteBook");
                            if (deleteBook != null && deleteBook.length() > 0) {
                                // Each deleted book removes its own row by uuid and then the
                                // categories filed under that same book uuid.
                                for (int i = 0; i < deleteBook.length(); i++) {
                                    JSONObject obj = deleteBook.getJSONObject(i);
                                    dbManger.deleteDateByUuid("ACCOUNTBOOK", obj.getString("uuid"));
                                    categoryDB.deleteByBookUuid(obj.getString("uuid"));
                                }
                            }

                            //添加类别
                            JSONArray bookCategory = retJson.optJSONArray("bookCategory");
                            if (bookCategory != null && bookCategory.length() > 0) {
                                categoryDB.addDatas(bookCategory);
                            }
                            // 更新类别
                            JSONArray updateCategory = retJson.optJSONArray("updateCategory");
                            if (updateCategory != null && updateCategory.length() > 0) {
                                categoryDB.update(updateCategory);
                            }
                            // 删除类别
                            JSONArray deleteCategory = retJson.optJSONArray("deleteCategory");
                            if (deleteCategory != null && deleteCategory.length() > 0) {
                                for (int i = 0; i < deleteCategory.length(); i++) {
                                    // Category deletes are keyed by categoryUuid rather than uuid,
                                    // and the element and key are read with the opt methods
                                    // instead of the throwing getters.
                                    JSONObject obj = deleteCategory.optJSONObject(i);
                                    dbManger.deleteDateByUuid("BOOKCATEGORY", obj.optString("categoryUuid"));
                                }
                            }
                            // 添加账本数据
                            JSONArray addGeneralCount = retJson.optJSONArray("addGeneralCount");
                            if (addGeneralCount != null && addGeneralCount.length() > 0) {
                                accountDB.addDatas(addGeneralCount);
                            }
                            // 更新账本数据
                            JSONArray updateGeneralCount = retJson.optJSONArray("updateGeneralCount");
                            if (updateGeneralCount != null && updateGeneralCount.length() > 0) {
                                accountDB.update(updateGeneralCount);
                            }
                            // 删除账本数据
                            JSONArray deleteGeneralCount = retJson.optJSONArray("deleteGeneralCount");
                            if (deleteGeneralCount != null && deleteGeneralCount.length() > 0) {
                                for (int i = 0; i < deleteGeneralCount.length(); i++) {
                                    JSONObject obj = deleteGeneralCount.getJSONObject(i);
                                    dbManger.deleteDateByUuid("ACCOUNT", obj.getString("uuid"));
                                }
                            }

                            //添加自动记账
                            JSONArray saveAutoConfig = retJson.optJSONArray("saveAutoConfig");
                            if (saveAutoConfig != null && saveAutoConfig.length() > 0) {
                                autoAccountDB.addDatas(saveAutoConfig);
                            }
                            //更新自动记账
                            JSONArray updateAutoConfig = retJson.optJSONArray("updateAutoConfig");
                            if (updateAutoConfig != null && updateAutoConfig.length() > 0) {
                                autoAccountDB.update(updateAutoConfig);
                            }
                            //删除自动记账
                            JSONArray deleteAutoConfig = retJson.optJSONArray("deleteAutoConfig");
                            if (deleteAutoConfig != null && deleteAutoConfig.length() > 0) {
                                for (int i = 0; i < deleteAutoConfig.length(); i++) {
                                    JSONObject obj = deleteAutoConfig.getJSONObject(i);
                                    dbManger.deleteDateByUuid("AUTOACCOUNT", obj.getString("uuid"));
                                }
                            }

                            //添加新增预算
                            JSONArray addBudget = retJson.optJSONArray("addBudget");
                            if (addBudget != null && addBudget.length() > 0) {
                                bookDB.addBudget(addBudget);
                            }
                            //新增更新预算
                            JSONArray updateBudget = retJson.optJSONArray("updateBudget");
                            if (updateBudget != null && updateBudget.length() > 0) {
                                bookDB.updateBudget(updateBudget);
                            }

                            // Server settings overwrite the stored user: autoCount, userPhoto and
                            // imgPwd are required and throw if absent, wifi falls back to 0 when
                            // missing, and backUpType keeps its stored value unless sent. A throw
                            // here comes after the table writes above, which stay in place.
                            UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication.getApplication());
                            userInfo.setAutoSend(retJson.getInt("autoCount"));
                            userInfo.setPhotoUrl(retJson.getString("userPhoto"));
                            userInfo.setGRPAssword(retJson.getString("imgPwd"));
                            userInfo.setAutoSend(retJson.getInt("autoCount"));
                            userInfo.setWifiBackup(retJson.optInt("wifi"));
                            if (retJson.has("backUpType")) {
                                userInfo.setAutoBackup(retJson.getInt("backUpType"));
                            }
                            // The backup time is stamped from the device clock, not from any value
                            // in the reply.
                            userInfo.setBackupTime(System.currentTimeMillis());
                            UserInfo.setCurUserInfo(MeApplication.getApplication(), userInfo);

                            // 更新预算数据
                            BugsetDbManger bugsetDbManger = new BugsetDbManger(MeApplication.getApplication());
                            bookDB.updateBudget(bugsetDbManger.getBugsetByUserId());
                            MainActivity.refresh = true;
                        }
                        // Runs even when the reply carried no data object, so local pending
                        // changes are still pushed and uploadData reports the final message.
                        uploadData();
                    } else if (mJson.getInt("result") == 100) {
                        if (onBackupComplete != null) {
                            onBackupComplete.complete("非法用户，备份失败，请重新登录");
                        }
                    } else {
                        if (onBackupComplete != null) {
                            onBackupComplete.complete("备份失败，请稍后再试");
                        }
                    }

                } catch (JSONException e) {
                    // Any JSON error, including a missing required key after some tables were
                    // already written, ends the task without calling uploadData; the earlier
                    // writes are not undone here.
                    e.printStackTrace();
                    if (onBackupComplete != null) {
                        onBackupComplete.complete("备份失败，请稍后再试");
                    }
                }
            }
            break;
            case TYPE_DOWNLOAD_ALL: {
                downloadAll();
            }break;
            case TYPE_DOWNLOAD_UPDATE:{
                downloadUpdate();
            }break;
        }
    }

    /**
     * Sends all pending local changes in one request and, only when the server answers 0, clears
     * their pending state. The listener gets a message in every path.
     */
    public void uploadData() {
        RequestData request = new RequestData(RequestData.TYPE_TOURIST_BACKUP);
        //用户备份
        if (type == TYPE_USER_BACKUP) {
            request = new RequestData(RequestData.TYPE_USER_BACKUP);
            UserInfo userInfo = UserInfo.getCurUserInfo(mContext);
            request.addNVP("imgpwd", userInfo.getGRPAssword());
            request.addNVP("backUpType", userInfo.getAutoBackup());
            request.addNVP("autoBackup", 0);
            request.addNVP("wifi", userInfo.getWifiBackup());
            request.addNVP("autoCount", userInfo.getAutoSend());
        } else {
            //游客备份
            request = new RequestData(RequestData.TYPE_TOURIST_BACKUP);
            request.addNVP("imgpwd", "");
            request.addNVP("autoBackup", 1);
            request.addNVP("wifi", 0);
            request.addNVP("autoCount", 0);
        }
        //判断是否有可以上传的数据
        boolean isUpload = false;

        // The chain stops at the first non-empty list, so isUpload is true exactly when any of the
        // 13 pending lists has entries. For example, with no pending books or categories but 2 new
        // records, the checks reach accountDB.getAddCommitData, which has length 2, and the upload
        // goes ahead.
        if (bookDB.getAddCommitData().length() != 0) {
            isUpload = true;
        } else if (bookDB.getDeleteCommitData().length() != 0) {
            isUpload = true;
        } else if (categoryDB.getAddCommitData().length() != 0) {
            isUpload = true;
        } else if (categoryDB.getModifyCommitData().length() != 0) {
            isUpload = true;
        } else if (categoryDB.getDeleteCommitData().length() != 0) {
            isUpload = true;
        } else if (accountDB.getAddCommitData().length() != 0) {
            isUpload = true;
        } else if (accountDB.getDeleteCommitData().length() != 0) {
            isUpload = true;
        } else if (accountDB.getModifyCommitData().length() != 0) {
            isUpload = true;
        } else if (bookDB.getAddCommitBugset().length() != 0) {
            isUpload = true;
        } else if (bookDB.getModifyCommitBugset().length() != 0) {
            isUpload = true;
        } else if (autoAccountDB.getAddCommitData().length() != 0) {
            isUpload = true;
        } else if (autoAccountDB.getModifyCommitData().length() != 0) {
            isUpload = true;
        } else if (autoAccountDB.getDeleteCommitData().length() != 0) {
            isUpload = true;
        }

        // All 13 lists are attached even when only one has entries, each getter being called again
        // here.
        if (isUpload) {
            request.addNVP("saveBook", bookDB.getAddCommitData());// 保存新增账本
            request.addNVP("deleteBook", bookDB.getDeleteCommitData());// 保存删除账本
            request.addNVP("saveCategory", categoryDB.getAddCommitData());// 保存新增类别
            request.addNVP("updateCategory", categoryDB.getModifyCommitData());// 保存更新类别
            request.addNVP("deleteCategory", categoryDB.getDeleteCommitData());// 保存删除类别
            request.addNVP("saveCount", accountDB.getAddCommitData());// 保存新增数据
            request.addNVP("deleteCount", accountDB.getDeleteCommitData());// 保存删除数据
            request.addNVP("updataCount", accountDB.getModifyCommitData());// 保存更新数据
            request.addNVP("saveBudget", bookDB.getAddCommitBugset());// 保存新增预算
            request.addNVP("updataBudget", bookDB.getModifyCommitBugset());// 保存更新预算
            request.addNVP("saveAutoConfig", autoAccountDB.getAddCommitData());//新增自动记账
            request.addNVP("updataAutoConfig", autoAccountDB.getModifyCommitData());//更新自动记账
            request.addNVP("deleteAutoConfig", autoAccountDB.getDeleteCommitData());//删除自动记账

            // Logs the full request text, pending data included.
            Utils.print("request=上传=" + request.toString());
            try {
                List<File> files = new ArrayList<File>();
                // Collects one attachment for each newly added record whose imgPath is present and
                // non-empty; for example, three new records whose imgPath values are "/a.jpg", an
                // empty string and null give a list holding one file.
                for (int i = 0; i < accountDB.getAddCommitData().length(); i++) {
                    JSONObject dataJson = accountDB.getAddCommitData().getJSONObject(i);
                    if (!dataJson.isNull("imgPath") && dataJson.getString("imgPath")
                            .length() > 0) {
                        File f = new File(dataJson.getString("imgPath"));
                        files.add(f);
                    }
                }
                // The same request text is sent with the files, and the reply's result alone
                // decides whether the pending state is cleared.
                JSONObject retJson = request.uploadFiles(request.toString(), files);
                Utils.print("===上传结果=" + retJson.toString());
                // Only on result 0 are the four table managers told to change their records' state
                // and remove their deleted rows; any other result or a JSON error leaves the
                // pending lists as they were.
                if (retJson.getInt("result") == 0) {
                    // 上传成功后，删除提交的数据
                    bookDB.modifyState();
                    bookDB.deleteData();
                    categoryDB.modifyState();
                    categoryDB.deleteData();
                    accountDB.modifyState();
                    accountDB.deleteData();
                    autoAccountDB.modifyState();
                    autoAccountDB.deleteData();
                    if (onBackupComplete != null) {
                        onBackupComplete.complete("备份成功！");
                    }
                    Utils.print("备份成功！");
                } else {
                    if (onBackupComplete != null) {
                        onBackupComplete.complete("备份失败，请稍后再试！");
                        Utils.print("备份成功！");
                    }
                }


            } catch (JSONException e) {
                // A malformed reply is a failed backup; the pending state stays for the next one.
                e.printStackTrace();
                if (onBackupComplete != null) {
                    onBackupComplete.complete("备份失败，请稍后再试！");
                }
            }
        } else {
            if (onBackupComplete != null) {
                onBackupComplete.complete("备份成功！");
                Utils.print("备份成功！");
            }
        }

    }

    /**
     * Fetches the full data set and inserts each array with addDatas; unlike downloadUpdate there
     * are no update or delete steps, and history budgets go to the separate budget table. The data
     * object and every array key are required: a missing one throws, the catch only prints it, and
     * arrays already inserted stay. No listener is called on any path.
     */
    public void downloadAll() {

        try {
            RequestData request = new RequestData(RequestData.TYPE_USER_DOWNLOAD_ALL);
            JSONObject mjson = request.uploadFiles(request.toString(), null);

            Utils.debug("===MyRunnable下载全部数据====" + mjson);
            // Any result other than 0 ends the method without touching the tables.
            if (mjson.getInt("result") == 0) {
                JSONObject retJson = mjson.getJSONObject("data");
                JSONArray accountBook = retJson.getJSONArray("accountBook");
                if (accountBook != null && accountBook.length() > 0) {
                    bookDB.addDatas(accountBook);
                }
                JSONArray bookCategory = retJson.getJSONArray("bookCategory");
                if (bookCategory != null && bookCategory.length() > 0) {
                    categoryDB.addDatas(bookCategory);
                }
                JSONArray generalCount = retJson.getJSONArray("generalCount");
                if (generalCount != null && generalCount.length() > 0) {
                    accountDB.addDatas(generalCount);
                }
                //自动记账
                JSONArray autoConfig = retJson.getJSONArray("autoConfig");
                if (autoConfig != null && autoConfig.length() > 0) {
                    autoAccountDB.addDatas(autoConfig);
                }
                // Runs whether or not any auto config arrived.
                autoAccountDB.updateAuto();
                //预算
                JSONArray budget = retJson.getJSONArray("budget");
                if (budget != null && budget.length() > 0) {
                    bookDB.addBudget(budget);
                }

                //历史预算
                JSONArray historyBudget = retJson.getJSONArray("historyBudget");
                if (historyBudget != null && historyBudget.length() > 0) {
                    // History budgets are written straight to the budget table, while current
                    // budgets go through bookDB.addBudget.
                    new BugsetDbManger(MeApplication.getApplication()).addDatas(historyBudget);
                }

                // Same settings merge as the user-backup path: required autoCount, userPhoto and
                // imgPwd, optional wifi and backUpType, and a device-clock backup time.
                UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication.getApplication());
                userInfo.setAutoSend(retJson.getInt("autoCount"));
                userInfo.setPhotoUrl(retJson.getString("userPhoto"));
                userInfo.setGRPAssword(retJson.getString("imgPwd"));
                userInfo.setAutoSend(retJson.getInt("autoCount"));
                userInfo.setWifiBackup(retJson.optInt("wifi"));
                if (retJson.has("backUpType")) {
                    userInfo.setAutoBackup(retJson.getInt("backUpType"));
                }
                userInfo.setBackupTime(System.currentTimeMillis());
                UserInfo.setCurUserInfo(MeApplication.getApplication(), userInfo);

                // 更新预算数据
                BugsetDbManger bugsetDbManger = new BugsetDbManger(MeApplication.getApplication());
                bookDB.updateBudget(bugsetDbManger.getBugsetByUserId());
                MainActivity.refresh = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies the server's incremental changes in the same order as the user-backup path in run,
     * but uploads nothing afterwards and calls no listener. Every array key here is read with
     * getJSONArray, so a reply missing any one of them throws after the earlier arrays were
     * applied, and the catch only prints the error.
     */
    public void downloadUpdate() {
        try {
            RequestData request = new RequestData(RequestData.TYPE_USER_DOWNLOAD_UPDATE);
            JSONObject mjson = request.uploadFiles(request.toString(), null);
            Utils.debug("===MyRunnable下载更新数据====" + mjson);
            // Both conditions must hold; result 0 without a data object leaves the tables
            // untouched.
            if (mjson.getInt("result") == 0 && mjson.has("data")) {
                JSONObject retJson = mjson.optJSONObject("data");
                //添加账本
                JSONArray addBook = retJson.getJSONArray("addBook");
                if (addBook != null && addBook.length() > 0) {
                    bookDB.addDatas(addBook);
                }
                //删除账本
                JSONArray deleteBook = retJson.getJSONArray("deleteBook");
                if (deleteBook != null && deleteBook.length() > 0) {
                    for (int i = 0; i < deleteBook.length(); i++) {
                        JSONObject obj = deleteBook.getJSONObject(i);
                        dbManger.deleteDateByUuid("ACCOUNTBOOK", obj.getString("uuid"));
                        categoryDB.deleteByBookUuid(obj.getString("uuid"));
                    }
                }

                //添加类别
                JSONArray bookCategory = retJson.getJSONArray("bookCategory");
                if (bookCategory != null && bookCategory.length() > 0) {
                    categoryDB.addDatas(bookCategory);
                }
                // 更新类别
                JSONArray updateCategory = retJson.getJSONArray("updateCategory");
                if (updateCategory != null && updateCategory.length() > 0) {
                    categoryDB.update(updateCategory);
                }
                // 删除类别
                JSONArray deleteCategory = retJson.getJSONArray("deleteCategory");
                if (deleteCategory != null && deleteCategory.length() > 0) {
                    for (int i = 0; i < deleteCategory.length(); i++) {
                        JSONObject obj = deleteCategory.getJSONObject(i);
                        // Deleted categories are found by categoryUuid, while the other delete
                        // lists use uuid.
                        dbManger.deleteDateByUuid("BOOKCATEGORY", obj.optString("categoryUuid"));
                    }
                }
                // 添加账本数据
                JSONArray addGeneralCount = retJson.getJSONArray("addGeneralCount");
                if (addGeneralCount != null && addGeneralCount.length() > 0) {
                    accountDB.addDatas(addGeneralCount);
                }
                // 更新账本数据
                JSONArray updateGeneralCount = retJson.getJSONArray("updateGeneralCount");
                if (updateGeneralCount != null && updateGeneralCount.length() > 0) {
                    accountDB.update(updateGeneralCount);
                }
                // 删除账本数据
                JSONArray deleteGeneralCount = retJson.getJSONArray("deleteGeneralCount");
                if (deleteGeneralCount != null && deleteGeneralCount.length() > 0) {
                    for (int i = 0; i < deleteGeneralCount.length(); i++) {
                        JSONObject obj = deleteGeneralCount.getJSONObject(i);
                        dbManger.deleteDateByUuid("ACCOUNT", obj.getString("uuid"));
                    }
                }

                //添加自动记账
                JSONArray saveAutoConfig = retJson.getJSONArray("saveAutoConfig");
                if (saveAutoConfig != null && saveAutoConfig.length() > 0) {
                    autoAccountDB.addDatas(saveAutoConfig);
                }
                //更新自动记账
                JSONArray updateAutoConfig = retJson.getJSONArray("updateAutoConfig");
                if (updateAutoConfig != null && updateAutoConfig.length() > 0) {
                    autoAccountDB.update(updateAutoConfig);
                }
                //删除自动记账
                JSONArray deleteAutoConfig = retJson.getJSONArray("deleteAutoConfig");
                if (deleteAutoConfig != null && deleteAutoConfig.length() > 0) {
                    for (int i = 0; i < deleteAutoConfig.length(); i++) {
                        JSONObject obj = deleteAutoConfig.getJSONObject(i);
                        dbManger.deleteDateByUuid("AUTOACCOUNT", obj.getString("uuid"));
                    }
                }

                //添加新增预算
                JSONArray addBudget = retJson.getJSONArray("addBudget");
                if (addBudget != null && addBudget.length() > 0) {
                    bookDB.addBudget(addBudget);
                }
                //新增更新预算
                JSONArray updateBudget = retJson.getJSONArray("updateBudget");
                if (updateBudget != null && updateBudget.length() > 0) {
                    bookDB.updateBudget(updateBudget);
                }

                // A missing autoCount, userPhoto or imgPwd throws here, after all table changes
                // were applied, and skips the save, the budget reload and the refresh flag.
                UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication.getApplication());
                userInfo.setAutoSend(retJson.getInt("autoCount"));
                userInfo.setPhotoUrl(retJson.getString("userPhoto"));
                userInfo.setGRPAssword(retJson.getString("imgPwd"));
                userInfo.setAutoSend(retJson.getInt("autoCount"));
                userInfo.setWifiBackup(retJson.optInt("wifi"));
                if (retJson.has("backUpType")) {
                    userInfo.setAutoBackup(retJson.getInt("backUpType"));
                }
                userInfo.setBackupTime(System.currentTimeMillis());
                UserInfo.setCurUserInfo(MeApplication.getApplication(), userInfo);

                // 更新预算数据
                BugsetDbManger bugsetDbManger = new BugsetDbManger(MeApplication.getApplication());
                // Budgets are re-read from the budget table only after the settings are saved.
                bookDB.updateBudget(bugsetDbManger.getBugsetByUserId());
                MainActivity.refresh = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single static listener used by every task; passing null silences the backup
     * messages, since every call site checks for null first.
     */
    public static void setonBackupCompleteListener(OnBackupComplete onBackupCompleteListener) {
        onBackupComplete = onBackupCompleteListener;
    }

    /**
     * complete is called directly on whatever thread runs the task, so an implementation that
     * touches views must post to the main thread itself.
     */
    public interface OnBackupComplete {
        void complete(String msg);
    }


}
