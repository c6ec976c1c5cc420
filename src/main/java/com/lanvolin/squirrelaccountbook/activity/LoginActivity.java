/*
 * Signs a user in by phone number and password, stores the returned account as the current user
 * and offers to pull server data. onCreate builds the views; initView wires the back,
 * forgot-password and register links to this activity's onClick; initDate adds the clear buttons,
 * their visibility watchers and the submit handler. Submitting sends a RequestData.LOGIN request.
 * On result 0, requestSuccess saves a UserInfo, sends the stored push token, updates budgets
 * through BugsetDbManger and shows a dialog whose two choices both lead to UserInfoActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.DateDownloadService;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView                  mIv_back,mBtn_clear1,mBtn_clear2;
    private EditText                   mEt_phoneNum,mEt_password;
    private Button   mBtn_commit;
    private TextView                   mTv_fogortpassword,mTv_regist;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        // initDate uses the views found by initView, so these two calls cannot swap order.
        initDate();
    }

    private void initView()
    {
        mIv_back = (ImageView) findViewById(R.id.login_iv_back);
        mEt_phoneNum = (EditText) findViewById(R.id.login_et_mobil);
        mEt_password = (EditText) findViewById(R.id.login_et_paw);
        mTv_fogortpassword = (TextView) findViewById(R.id.login_tv_forgetpaw);
        mTv_regist = (TextView) findViewById(R.id.login_tv_regist);
        mBtn_commit = (Button) findViewById(R.id.login_btn_commit);
        mBtn_clear1 = (ImageView) findViewById(R.id.login_btn_clear1);
        mBtn_clear2 = (ImageView) findViewById(R.id.login_btn_clear2);
        // Only these three views route to the activity's onClick; the clear and submit buttons get
        // their own listeners in initDate.
        mIv_back.setOnClickListener(this);
        mTv_fogortpassword.setOnClickListener(this);
        mTv_regist.setOnClickListener(this);
    }

    private void initDate()
    {
        mEt_phoneNum.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each clear button is shown only while its field holds text: typing one digit
                // shows it and deleting that digit hides it again.
                if(s.length()>0) {
                    mBtn_clear1.setVisibility(View.VISIBLE);
                }else {
                    mBtn_clear1.setVisibility(View.GONE);
                }
            }
        });
        mEt_password.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length()>0) {
                    mBtn_clear2.setVisibility(View.VISIBLE);
                }else {
                    mBtn_clear2.setVisibility(View.GONE);
                }
            }
        });
        mBtn_clear1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires the watcher above, which hides this button again.
                mEt_phoneNum.setText("");
            }
        });
        mBtn_clear2.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mEt_password.setText("");
            }
        });
        mBtn_commit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both fields are trimmed before the blank checks, so leading or trailing spaces
                // are neither validated nor sent.
                String mobile = mEt_phoneNum.getText().toString().trim();
                String passwordCode = mEt_password.getText().toString().trim();
                if(Utils.isBlank(mobile))
                {
                    Toast.makeText(LoginActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
                }else if(Utils.isBlank(passwordCode)){
                    Toast.makeText(LoginActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                }else
                {
                    RequestData request = new RequestData(RequestData.LOGIN);
                    request.addNVP("phoneCode", mobile);
                    // The password is passed through Md5Utils.MD5 before sending. PhoneActivity
                    // later compares the same transform of a typed password against the "pwd"
                    // value stored from the login reply.
                    request.addNVP("pwd", Md5Utils.MD5(passwordCode));
                    request(request);
                    // The refresh flag is set here when the request goes out, and set again below
                    // on a successful reply.
                    MainActivity.refresh = true;
                }

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login_iv_back:
                finish();
                break;
            case R.id.login_tv_forgetpaw:
                // The trimmed phone number is handed over as the "mobile" extra, and this screen
                // stays on the back stack beneath ResettingActivity.
                Intent intent = new Intent(LoginActivity.this,
                        ResettingActivity.class);
                intent.putExtra("mobile", mEt_phoneNum.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.login_tv_regist:
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                // Registration replaces this screen: finish removes it, so backing out of
                // RegistActivity does not return here.
                finish();
                break;

        }
    }
    @Override
    public void requestSuccess(int requestId, JSONObject response)
    {
        if(requestId==RequestData.LOGIN)
        {
            try
            {
                    // Result 0 is the only success case; any other value shows the reply's
                    // "message" text. If "result" or "message" is missing, the JSONException is
                    // caught below.
                    if(response.getInt("result") == 0){
                    MainActivity.refresh = true;
                    MobclickAgent.onEvent(LoginActivity.this, "login");
                    JSONObject data = response.getJSONObject("data");
                    UserInfo user = new UserInfo();
                    // optInt and optString fall back to 0 and an empty string when a key is
                    // absent, so a partial data object still yields a UserInfo. Only backUpType is
                    // guarded with has, so a missing value leaves UserInfo's own default in place.
                    user.setId(data.optInt("id"));
                    user.setName(data.optString("name"));
                    user.setEmail(data.optString("email"));
                    user.setPassword(data.optString("pwd"));
                    user.setPhotoUrl(data.optString("photoURL"));
                    user.setUserToken(data.optString("token"));
                    user.setMobile(data.optString("phoneCode"));
                    user.setAutoSend(data.optInt("autoCount"));
                    user.setWifiBackup(data.optInt("wifi"));
                    user.setIsChecked(0);
                    user.setIsUpdate(0);
                    user.setIsUpdateImage(0);
                    user.setIsDownLoad(0);
                    if(data.has("backUpType")) {
                        user.setAutoBackup(data.getInt("backUpType"));
                    }
                    Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();
                    // The new user is stored before registXGPush and the budget update run.
                    UserInfo.setCurUserInfo(LoginActivity.this, user);
                    registXGPush();
                    BugsetDbManger mangerBugset=new BugsetDbManger(this);
                    mangerBugset.updateBudget();
                    // Both buttons open UserInfoActivity and finish this screen. Only the download
                    // button also starts DateDownloadService, with the "showToast" extra set to
                    // true.
                    Utils.showMsgWithCancel2(LoginActivity.this, "登录成功，是否下载服务端的数据？", "下载", 
                            new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            startService(new Intent(LoginActivity.this,DateDownloadService.class).putExtra("showToast", true));
                            startActivity(new Intent(LoginActivity.this, UserInfoActivity.class));
                            finish();
                            dialog.dismiss();
                        }
                    },new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            startActivity(new Intent(LoginActivity.this, UserInfoActivity.class));
                            finish();
                            dialog.dismiss();
                        }
                    });
                   
                  
                }else 
                {
                    Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            }catch (JSONException e){
                // A malformed reply is only logged; the screen stays open and shows no toast.
                e.printStackTrace();
            }
        }
        // The superclass handling runs for every request id after the login branch, including the
        // TOKEN_XG reply sent from registXGPush.
        super.requestSuccess(requestId, response);
       
    }
    /**
     * Sends the value saved under the "push" preference key as a RequestData.TOKEN_XG request, and
     * sends nothing when that value is null or empty. The reply reaches requestSuccess, which
     * passes it only to the superclass.
     */
    private void registXGPush()
    {
        if (SharePreferenceHelp.getInstance(this).getStringValue("push") != null
                && !SharePreferenceHelp.getInstance(this).getStringValue("push").equals(""))
        {
            RequestData requestTag = new RequestData(
                    RequestData.TOKEN_XG);
            requestTag.addNVP("pushToken",
                    SharePreferenceHelp.getInstance(LoginActivity.this)
                            .getStringValue("push"));
            request(requestTag);
        }
    }
    @Override
    public void requestError(int requestId, JSONObject response)
    {
        // Errors, including failed logins at the transport level, are left entirely to
        // BaseActivity.
        super.requestError(requestId, response);
    }
}
