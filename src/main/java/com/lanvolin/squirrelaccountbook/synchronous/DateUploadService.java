/*
 * Pushes pending local changes of the account book database to a server, one table per request,
 * and reports the outcome as a broadcast. An incoming intent starts either the table chain or a
 * lone image upload. run() picks the first table with pending data, and the matching upload method
 * builds a RequestData with its added, deleted and modified rows. requestSuccess writes the
 * server's per-row statuses back to the local tables and then calls run() again. The chain ends
 * with a success broadcast (followed by the image upload when asked for), or with an error
 * broadcast on a failed response, a JSON error or the tenth run() call.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateUploadService extends BaseRequest {

    /**
     * Action of every broadcast sent by sendResult; receivers must filter on this exact string to
     * get results.
     */
    public static final String UPLOAD_ACTION = "com.squirrel.buckup.upload";
    /**
     * Carried in the message extra when any step fails or the call limit is reached.
     */
    public static final String UPLOAD_ERROR = "数据备份失败";
    /**
     * Carried in the message extra once no table has pending data, before any image upload starts.
     */
    public static final String UPLOAD_SUCCESS = "数据备份成功";
    /**
     * Counts run() calls for the life of this instance. It is only ever incremented, and the tenth
     * call ends the chain with an error.
     */
    private int mBuckupCount = 0;
    /**
     * Set by an "image" intent so that run() follows its success broadcast with an image upload;
     * nothing in this class sets it back to false.
     */
    private boolean image=false;
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and broadcasts nothing.
        if (intent != null) {
            // "imageonly" sends only pending account images. "image" runs the table chain and then
            // sends the images; every other type, including a missing one, runs the table chain.
            if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("imageonly")) {
                uploadAccountImage();
            } else if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("image")) {
                image = true;
                run();
            } else {
                run();
            }
        }
    }

    // Uploads the next table with pending changes; called again after each successful response.
    public void run() {
        // Incremented before the check, so calls one to nine may send a request and the tenth
        // fails. With all five tables pending and each cleared by one response, run() is called
        // six times, and the sixth call finds nothing left. If a table still reports pending rows
        // after its response, for example because the server gave some rows a nonzero status, that
        // same table is sent again on each call until the count reaches 10.
        mBuckupCount += 1;
        if (mBuckupCount >= 10) {
            sendResult(UPLOAD_ERROR);
        } else {
            // Tables are tried in a fixed order: a later table is uploaded only when every earlier
            // one reports a zero pending length, so each call sends at most one request.
            if (mBookDB.getCommitDataLength() != 0) {
                uploadBook();
            } else if (mCategoryDB.getCommitDataLength() != 0) {
                uploadCategory();
            } else if (mAccountDB.getCommitDataLength() != 0) {
                uploadAccount();
            } else if (mAutoAccountDB.getCommitDataLength() != 0) {
                uploadAuto();
            } else if (mBudgetDB.getCommitDataLength() != 0) {
                uploadBudget();
            } else {
                // The success broadcast goes out before the image upload, so a good image response
                // is never reported as success. A failed image response still reaches requestError
                // and broadcasts an error.
                sendResult(UPLOAD_SUCCESS);

                if(image){
                    uploadAccountImage();
                }
            }

        }

    }

    /**
     * Sends added and deleted books; no modified set is sent for books. Without a current user the
     * tourist endpoint is used, as in every table upload below. requestSuccess matches the
     * response by the request id chosen here.
     */
    private void uploadBook() {
        JSONArray newbooks = mBookDB.getAddCommitData();
        JSONArray delbooks = mBookDB.getDeleteCommitData();
        RequestData bookDate;
        if (UserInfo.getCurUserInfo(this) == null) {
            bookDate = new RequestData(RequestData.UPLOAD_TOURIST_BOOK);
        } else {
            bookDate = new RequestData(RequestData.UPLOAD_BOOK);
        }
        bookDate.addNVP("newbooks", newbooks);
        bookDate.addNVP("delbooks", delbooks);
        request(bookDate);
    }

    /**
     * Sends modified, deleted and added categories under the keys editc, delc and newc. The
     * response returns them under different keys, which categoryResult reads.
     */
    private void uploadCategory() {
        JSONArray newcategory = mCategoryDB.getAddCommitData();
        JSONArray delcategory = mCategoryDB.getDeleteCommitData();
        JSONArray updatecategory = mCategoryDB.getModifyCommitData();
        RequestData categoryDate;
        if (UserInfo.getCurUserInfo(this) == null) {
            categoryDate = new RequestData(RequestData.UPLOAD_TOURIST_CATEGORY);
        } else {
            categoryDate = new RequestData(RequestData.UPLOAD_CATEGORY);
        }
        categoryDate.addNVP("editc", updatecategory);
        categoryDate.addNVP("delc", delcategory);
        categoryDate.addNVP("newc", newcategory);
        request(categoryDate);
    }

    /**
     * Sends modified, deleted and added account entries. The response uses the same three keys,
     * which accountResult reads.
     */
    private void uploadAccount() {
        JSONArray newaccount = mAccountDB.getAddCommitData();
        JSONArray delaccount = mAccountDB.getDeleteCommitData();
        JSONArray updateaccount = mAccountDB.getModifyCommitData();
        RequestData accountDate;
        if (UserInfo.getCurUserInfo(this) == null) {
            accountDate = new RequestData(RequestData.UPLOAD_TOURIST_ACCOUNT);
        } else {
            accountDate = new RequestData(RequestData.UPLOAD_ACCOUNT);
        }
        accountDate.addNVP("edititems", updateaccount);
        accountDate.addNVP("delitems", delaccount);
        accountDate.addNVP("newitems", newaccount);
        request(accountDate);
    }

    /**
     * Built the same way as the account upload but from the AUTOACCOUNT data; its response is read
     * by autoResult.
     */
    private void uploadAuto() {
        JSONArray newauto = mAutoAccountDB.getAddCommitData();
        JSONArray delauto = mAutoAccountDB.getDeleteCommitData();
        JSONArray upadteauto = mAutoAccountDB.getModifyCommitData();
        RequestData autoDate;
        if (UserInfo.getCurUserInfo(this) == null) {
            autoDate = new RequestData(RequestData.UPLOAD_TOURIST_AUTO);
        } else {
            autoDate = new RequestData(RequestData.UPLOAD_AUTO);
        }
        autoDate.addNVP("edititems", upadteauto);
        autoDate.addNVP("delitems", delauto);
        autoDate.addNVP("newitems", newauto);
        request(autoDate);

    }
    /**
     * Sends only added and modified budgets; no deletion array is sent, and budgetResult deletes
     * nothing.
     */
    private void uploadBudget() {
        JSONArray addbudget = mBudgetDB.getAddCommitBugset();
        JSONArray updatebudget = mBudgetDB.getModifyCommitBugset();
        RequestData budgetDate;
        if (UserInfo.getCurUserInfo(this) == null) {
            budgetDate = new RequestData(RequestData.UPLOAD_TOURIST_BUDGET);
        } else {
            budgetDate = new RequestData(RequestData.UPLOAD_BUDGET);
        }
        budgetDate.addNVP("newitems", addbudget);
        budgetDate.addNVP("edititems", updatebudget);
        request(budgetDate);

    }
    /**
     * Sends account image files only when images are pending and the recorded network state is
     * Wi-Fi. Otherwise no request is made and no broadcast is sent. The files go through
     * uploadFiles rather than request, and the response comes back under the UPLOAD_ACCOUNT_IMAGE
     * id.
     */
    private void uploadAccountImage() {
        if(mAccountDB.getCommitImageDataLength()!=0&&MeApplication.NETWORK_STATE==Constants.NETWORK_STATE_WIFI){
            RequestData request = new RequestData(RequestData.UPLOAD_ACCOUNT_IMAGE);
            Map<String, File> map = mAccountDB.getAddImageFiles();
            uploadFiles(request, map);
        }

    }
    @Override
    public void requestSuccess(int requestId,JSONObject response) {
        // Only a zero "result" advances the chain. Any other value is a failed request.
        if (response.optInt("result") != 0) {
            // A nonzero result takes the same path as a transport error: the backup flag is
            // cleared and an error is broadcast, which ends the chain.
            requestError(requestId, response);
            return;
        }
        // A response with no result key reads as 0 under optInt and is handled as a success here.
        try {
            // Each table branch writes the server's statuses back and then calls run() for the
            // next table. The image branch does not call run(), so the chain ends there.
            if (requestId == RequestData.UPLOAD_TOURIST_BOOK || requestId == RequestData.UPLOAD_BOOK) {
                if (response.optInt("result") == 0) {
                    bookResult(response);
                    run();
                }


            } else if (requestId == RequestData.UPLOAD_TOURIST_CATEGORY || requestId == RequestData.UPLOAD_CATEGORY) {

                if (response.optInt("result") == 0) {
                    categoryResult(response);
                    run();
                }


            } else if (requestId == RequestData.UPLOAD_TOURIST_ACCOUNT || requestId == RequestData.UPLOAD_ACCOUNT) {
                if (response.optInt("result") == 0) {
                    accountResult(response);
                    run();
                }

            } else if (requestId == RequestData.UPLOAD_TOURIST_AUTO || requestId == RequestData.UPLOAD_AUTO) {
                if (response.optInt("result") == 0) {
                    autoResult(response);
                    run();
                }

            } else if (requestId == RequestData.UPLOAD_TOURIST_BUDGET || requestId == RequestData.UPLOAD_BUDGET) {
                if (response.optInt("result") == 0) {
                    budgetResult(response);
                    run();
                }

            } else if (requestId == RequestData.UPLOAD_ACCOUNT_IMAGE) {
                if (response.optInt("result") == 0) {
                    imageResult(response);
                }
            }

            // Reached for every request id with a zero result, image uploads included.
            updateBuckupState(1);

        } catch (JSONException e) {
            // getJSONObject throws when an array element is not an object. Rows handled before
            // that element keep the local changes already applied, and the chain stops with an
            // error broadcast.
            updateBuckupState(0);
            e.printStackTrace();
            sendResult(UPLOAD_ERROR);
        }
    }

    @Override
    public void requestError(int requestId,JSONObject response) {
        // Clears the user's backup flag and broadcasts the error. run() is not called again, so
        // the chain stops here.
        updateBuckupState(0);
        sendResult(UPLOAD_ERROR);
    }

    /**
     * Stores state as the current user's isUpdate value and saves the user back: 1 after each
     * successful response and 0 on any failure. With no current user nothing is stored, which is
     * the tourist case.
     */
    private void updateBuckupState(int state) {
        UserInfo info = UserInfo.getCurUserInfo(this);
        if (info != null) {
            info.setIsUpdate(state);
            UserInfo.setCurUserInfo(this, info);
        }
    }

    /**
     * Writes the server's per-row statuses for books back to the local table. Status 0 on a
     * deleted uuid removes the local row, and status 0 on a new uuid sets its isUpdate to 1.
     * Entries with a blank uuid or a nonzero status leave the row unchanged. optInt reads a
     * missing status as 0, so an entry carrying only a uuid counts as accepted.
     */
    private void bookResult(JSONObject response) throws JSONException {
        JSONArray delbooks = response.optJSONArray("delbooks");
        JSONArray newbooks = response.optJSONArray("newbooks");
        if (delbooks != null) {
            for (int i = 0; i < delbooks.length(); i++) {
                String uuid = delbooks.getJSONObject(i).optString("uuid");
                int status = delbooks.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    mDbManger.deleteDateByUuid("ACCOUNTBOOK", uuid);
                }
            }
        }
        if (newbooks != null) {
            for (int i = 0; i < newbooks.length(); i++) {
                String uuid = newbooks.getJSONObject(i).optString("uuid");
                int status = newbooks.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("ACCOUNTBOOK", values, "uuid=?", new String[]{uuid});
                }
            }
        }

    }

    /**
     * Same rules for categories, read from newCatBack, delCatBack and editCatBack. Added and
     * edited rows both get isUpdate 1.
     */
    private void categoryResult(JSONObject response) throws JSONException {
        JSONArray newcatogory = response.optJSONArray("newCatBack");
        JSONArray delcatogory = response.optJSONArray("delCatBack");
        JSONArray updatecatogory = response.optJSONArray("editCatBack");
        if (delcatogory != null) {
            for (int i = 0; i < delcatogory.length(); i++) {
                String uuid = delcatogory.getJSONObject(i).optString("uuid");
                int status = delcatogory.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    mDbManger.deleteDateByUuid("BOOKCATEGORY", uuid);
                }
            }
        }
        if (newcatogory != null) {
            for (int i = 0; i < newcatogory.length(); i++) {
                String uuid = newcatogory.getJSONObject(i).optString("uuid");
                int status = newcatogory.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("BOOKCATEGORY", values, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updatecatogory != null) {
            for (int i = 0; i < updatecatogory.length(); i++) {
                String uuid = updatecatogory.getJSONObject(i).optString("uuid");
                int status = updatecatogory.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("BOOKCATEGORY", values, "uuid=?", new String[]{uuid});
                }
            }
        }

    }

    /**
     * Same rules for account entries in the ACCOUNT table. isImageUpdate is left alone here;
     * imageResult handles it.
     */
    private void accountResult(JSONObject response) throws JSONException {
        JSONArray newaccount = response.optJSONArray("newitems");
        JSONArray dela = response.optJSONArray("delitems");
        JSONArray updatea = response.optJSONArray("edititems");
        if (dela != null) {
            for (int i = 0; i < dela.length(); i++) {
                String uuid = dela.getJSONObject(i).optString("uuid");
                int status = dela.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    mDbManger.deleteDateByUuid("ACCOUNT", uuid);
                }
            }
        }
        if (newaccount != null) {
            for (int i = 0; i < newaccount.length(); i++) {
                String uuid = newaccount.getJSONObject(i).optString("uuid");
                int status = newaccount.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updatea != null) {
            for (int i = 0; i < updatea.length(); i++) {
                String uuid = updatea.getJSONObject(i).optString("uuid");
                int status = updatea.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                }
            }
        }

    }

    /**
     * Same rules for AUTOACCOUNT rows, read from the same three keys as account entries.
     */
    private void autoResult(JSONObject response) throws JSONException {
        JSONArray newaccount = response.optJSONArray("newitems");
        JSONArray dela = response.optJSONArray("delitems");
        JSONArray updatea = response.optJSONArray("edititems");
        if (dela != null) {
            for (int i = 0; i < dela.length(); i++) {
                String uuid = dela.getJSONObject(i).optString("uuid");
                int status = dela.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    mDbManger.deleteDateByUuid("AUTOACCOUNT", uuid);
                }
            }
        }
        if (newaccount != null) {
            for (int i = 0; i < newaccount.length(); i++) {
                String uuid = newaccount.getJSONObject(i).optString("uuid");
                int status = newaccount.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updatea != null) {
            for (int i = 0; i < updatea.length(); i++) {
                String uuid = updatea.getJSONObject(i).optString("uuid");
                int status = updatea.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
                }
            }
        }

    }

    /**
     * Marks accepted new and edited budgets in the BUGSET table; no deletion array is read.
     */
    private void budgetResult(JSONObject response) throws JSONException {
        JSONArray newbudget = response.optJSONArray("newitems");
        JSONArray updateb = response.optJSONArray("edititems");
        if (newbudget != null) {
            for (int i = 0; i < newbudget.length(); i++) {
                String uuid = newbudget.getJSONObject(i).optString("uuid");
                int status = newbudget.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("BUGSET", values, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updateb != null) {
            for (int i = 0; i < updateb.length(); i++) {
                String uuid = updateb.getJSONObject(i).optString("uuid");
                int status = updateb.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid) && status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    mDbManger.updateData("BUGSET", values, "uuid=?", new String[]{uuid});
                }
            }
        }

    }

    /**
     * Unlike the table results, image success is status 1, which sets isImageUpdate to 1 on the
     * account row. Any other status, including a missing one that reads as 0, takes the fallback
     * branch below.
     */
    private void imageResult(JSONObject response) throws JSONException {
        JSONArray imageArray = response.optJSONArray("uploadFilesBack");
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                String uuid = imageArray.getJSONObject(i).optString("uuid");
                int status = imageArray.getJSONObject(i).optInt("status");
                if (!Utils.isBlank(uuid)&&status==1) {
                    ContentValues values = new ContentValues();
                    values.put("isImageUpdate", 1);
                    mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                } else if(!Utils.isBlank(uuid)){
                    // Failed upload: mark as done only if neither its book nor its category exists locally
                    Cursor cursor = mDbManger.selctorDate("ACCOUNT","uuid=?",new String[]{uuid});
                    // With no matching local account row, the image stays pending.
                    if(cursor.moveToNext()){
                        String bookUuid = cursor.getString(cursor.getColumnIndex("accountBookUuid"));
                        String categoryUuid = cursor.getString(cursor.getColumnIndex("categoryUuid"));
                        if(!mDbManger.isExist("ACCOUNTBOOK",bookUuid)&&!mDbManger.isExist("BOOKCATEGORY",categoryUuid)){
                            ContentValues values = new ContentValues();
                            values.put("isImageUpdate", 1);
                            mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                        }

                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Puts msg in the message extra. This broadcast is the only way results leave the service.
     */
    private void sendResult(String msg) {
        Intent intent = new Intent();
        intent.setAction(UPLOAD_ACTION);
        intent.putExtra("message", msg);
        sendBroadcast(intent);
    }

}
