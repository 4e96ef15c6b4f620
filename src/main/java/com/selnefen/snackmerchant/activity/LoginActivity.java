/*
 * Runs the merchant login screen: username, password and image code by default, with an SMS-code
 * mode that has its own toggle and send button only when useSmsLogin is true. onCreate fixes
 * account mode and calls resetLoginForm, which clears the fields, sets hints, icons and keyboard
 * types for the mode, and fetches a captcha through loadImageCode. onLogin checks the fields in a
 * fixed order, posts them through DataRequest.login, stores the returned token and uploads the
 * push client id. After AppLaunchActivity.checkMerchant it either hands RESULT_OK back to a
 * LoginVM caller or opens the main activity.
 */
package com.selnefen.snackmerchant.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.ViewModel.LoginVM;
import com.selnefen.snackmerchant.databinding.ActivityLoginBinding;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.services.MyPushService;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.ColorUtil;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.HttpRequest;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.util.TimerUtil;
import com.selnefen.snackmerchant.views.Dialog;
import com.selnefen.snackmerchant.views.LoadingDialog;
import com.selnefen.snackmerchant.views.ProgressHUD;
import com.igexin.sdk.PushManager;

import java.util.Timer;

public class LoginActivity extends AppBaseActivity {

    /**
     * View binding inflated in onCreate; every UI method below reads and writes the form through
     * it.
     */
    private ActivityLoginBinding binding;

    /**
     * True for username, password and image code, false for phone and SMS code; the password
     * watcher, loadImageCode, resetLoginForm and onLogin all branch on it.
     */
    private boolean isAccountLogin = false;

    /**
     * Seconds left on the SMS resend countdown; -1 means idle, which enables the send button and
     * stops the timer.
     */
    private int smsCodeTime = -1;

    /**
     * Timer that lowers smsCodeTime once per tick; updateSmsCodeBtn cancels it when the count
     * reaches -1.
     */
    private Timer smsCodeTimer = null;

    /**
     * Read only in initListener, so changing it after onCreate does not attach or hide the mode
     * toggle.
     */
    private boolean useSmsLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavigationBarStyle barStyle = new NavigationBarStyle();
        barStyle.hidden = true;
        setNavigationBarStyle(barStyle);

        initListener();

        // Clears the shared push-alert flag each time the login screen is created.
        MyPushService.IS_PUSH_ALERT_SHOW = false;

        // Set before resetLoginForm so the first form is in account mode and a captcha is fetched
        // right away.
        isAccountLogin = true;

        resetLoginForm();
    }

    private void initListener() {
        if (useSmsLogin) {
            binding.btnLoginType.setOnClickListener(v -> {
                isAccountLogin = !isAccountLogin;
                resetLoginForm();
            });
            binding.btnSmsCode.setOnClickListener(v -> onSendSmsCode());
        } else {
            binding.btnLoginType.setVisibility(View.GONE);
        }

        binding.imgImageCode.setOnClickListener(v -> loadImageCode());
        binding.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Format checking runs only in account mode on non-empty text, so empty or SMS
                // input hides the message; the visibility of tvErrMessage also acts as the
                // validation state that onLogin reads.
                if (!isAccountLogin || TextUtils.isEmpty(s.toString())) {
                    binding.tvErrMessage.setVisibility(View.GONE);
                } else if (StringTool.checkPassword(s.toString())) {
                    binding.tvErrMessage.setVisibility(View.GONE);
                } else {
                    binding.tvErrMessage.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.btnLogin.setOnClickListener(v -> onLogin());
        binding.btnAgreement.setOnClickListener(v -> openPath("/static/h5/argeement.html"));
        binding.btnPrivacy.setOnClickListener(v -> openPath("/static/h5/privacy/index.html"));
    }

    /**
     * 发送手机验证码
     */
    private void onSendSmsCode() {
        String account = binding.etAccount.getText().toString();
        // Validates the phone before any request, so a bad number shows a toast and starts no
        // countdown.
        if (!StringTool.checkPhoneNumber(account)) {
            ProgressHUD.showToast(this, "请输入正确的手机号码");
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(this).setMessage("请稍候...").show();
        DataRequest request = new DataRequest();
        request.getLoginSmsCode(account, new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                ProgressHUD.showSuccess(getContext(), "发送成功");
                loadingDialog.dismiss();

                // Countdown example: the button shows "60s", then "59s" down to "0s"; the tick
                // after "0s" sets -1, which cancels the timer and restores the enabled button, 62
                // updates in all.
                smsCodeTime = 60;
                updateSmsCodeBtn();
                smsCodeTimer = new TimerUtil().startTimer(1, () -> {
                    smsCodeTime--;
                    updateSmsCodeBtn();
                });
            }

            @Override
            public void onFailure(String data, int errCode, String errMessage) {
                loadingDialog.dismiss();
                new Dialog(getContext()).setTitle("获取失败")
                        .setMessage(errMessage)
                        .show();
            }
        });
    }

    /**
     * 打开协议/隐私政策页面
     *
     * @param path 协议/隐私政策页面路径
     */
    private void openPath(String path) {
        // Builds an absolute URL from the app origin and the relative path; WebActivity.getUrl
        // later reads the "url" value back.
        String url = new AppUri(this).getOrigin() + path;
        NavigationBarStyle barStyle = new NavigationBarStyle();
        // The pushed web page shows its navigation bar, unlike this screen, which hides it in
        // onCreate.
        barStyle.hidden = false;
        new Navigation.Request(this, WebActivity.class)
                .putSerializable("navigationBarStyle", JSONObject.toJSONString(barStyle))
                .putSerializable("url", url)
                .push();
    }

    /**
     * 更新手机验证码按钮状态与文本
     */
    private void updateSmsCodeBtn() {
        // A disabled button prevents a second send request while the countdown runs.
        if (smsCodeTime == -1) {
            if (smsCodeTimer != null) {
                smsCodeTimer.cancel();
            }

            binding.btnSmsCode.setText("获取验证码");
            binding.btnSmsCode.setEnabled(true);
            binding.btnSmsCode.setTextColor(getColor(R.color.tintColor));
        } else {
            binding.btnSmsCode.setText(String.format("%ss", smsCodeTime));
            binding.btnSmsCode.setEnabled(false);
            binding.btnSmsCode.setTextColor(ColorUtil.parseCssColor("#999999"));
        }
    }

    /**
     * 重置登录表单
     */
    private void resetLoginForm() {
        // Clearing the password also fires the text watcher with empty text, which hides any
        // earlier format error.
        binding.etAccount.setText("");
        binding.etPassword.setText("");

        if (isAccountLogin) {
            binding.imgAccount.setImageResource(R.mipmap.ic_account);
            binding.etAccount.setHint("请输入账号");
            // The email-address variation gives a text keyboard suited to account names.
            binding.etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            binding.imgPassword.setImageResource(R.mipmap.ic_password);
            binding.etPassword.setHint("请输入密码");
            binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            binding.btnSmsCode.setVisibility(View.GONE);
            binding.lyImageCode.setVisibility(View.VISIBLE);
            binding.btnLoginType.setText("手机验证码登录");

            String accountInfo = "";
            if (!TextUtils.isEmpty(accountInfo)) {
                String[] array = accountInfo.split(" \\| ");
                binding.etAccount.setText(array[0]);
                binding.etPassword.setText(array[1]);
            }

            // A fresh captcha is fetched each time account mode is entered.
            loadImageCode();
        } else {
            // SMS mode hides the captcha row; loadImageCode also returns early in this mode.
            binding.lyImageCode.setVisibility(View.GONE);
            binding.imgAccount.setImageResource(R.mipmap.ic_phone);
            binding.etAccount.setHint("请输入手机号码");
            binding.etAccount.setInputType(InputType.TYPE_CLASS_PHONE);

            binding.imgPassword.setImageResource(R.mipmap.ic_code);
            binding.etPassword.setHint("请输入验证码");
            binding.etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

            binding.btnSmsCode.setVisibility(View.VISIBLE);
            binding.btnLoginType.setText("账号密码登录");
        }
    }

    /**
     * 加载图形验证码
     */
    private void loadImageCode() {
        // Skipped in SMS mode, which also makes the retry call after a failed login harmless
        // there.
        if (!isAccountLogin) {
            return;
        }
        binding.loadingImgCode.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the image's space, so the row does not jump while the
        // spinner shows.
        binding.imgImageCode.setVisibility(View.INVISIBLE);
        DataRequest request = new DataRequest();
        request.getLoginImageCode(new HttpRequest.CallBackType<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data, String msg) {
                setImageCode(data);
            }

            @Override
            public void onFailure(Bitmap data, int errCode, String errMessage) {
                // On failure the image is cleared with null and the spinner is hidden, so the user
                // can tap the image to try again.
                setImageCode(null);
                showErrorAlert("获取图形验证码失败", errMessage, false);
            }
        });
    }

    private void setImageCode(Bitmap bitmap) {
        binding.loadingImgCode.setVisibility(View.INVISIBLE);
        binding.imgImageCode.setVisibility(View.VISIBLE);
        binding.imgImageCode.setImageBitmap(bitmap);
    }

    private void onLogin() {
        JSONObject params = new JSONObject();
        // Example params: account mode sends loginType "pwd" with username, password and
        // imageCode; SMS mode sends loginType "sms" with mobile and smsCode, the code taken from
        // the password field.
        params.put("loginType", isAccountLogin ? "pwd" : "sms");

        String account = binding.etAccount.getText().toString();
        String password = binding.etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ProgressHUD.showToast(this, isAccountLogin ? "请输入用户名" : "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ProgressHUD.showToast(this, isAccountLogin ? "请输入密码" : "请输入验证码");
            return;
        }
        if (isAccountLogin) {
            // Returns without a toast because the format error is already on screen.
            if (binding.tvErrMessage.getVisibility() == View.VISIBLE) {
                return;
            }

            String imageCode = binding.etImageCode.getText().toString();
            if (TextUtils.isEmpty(imageCode)) {
                ProgressHUD.showToast(this, "请输入验证码");
                return;
            }
            params.put("username", account);
            params.put("password", password);
            params.put("imageCode", imageCode);
        } else {
            params.put("mobile", account);
            params.put("smsCode", password);
        }

        // The agreement checkbox is checked last, after every field has passed.
        if (!binding.cbAgreement.isChecked()) {
            ProgressHUD.showToast(this, "请阅读并同意《用户协议》和《隐私政策》");
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(this).setMessage("登录中...").show();
        DataRequest request = new DataRequest();
        request.login(params, new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                loadingDialog.dismiss();

                JSONObject json = JSONObject.parseObject(data);
                String token = json.getString("token");
                // A success reply without a token is still treated as a failed login and shows the
                // server message.
                if (TextUtils.isEmpty(token)) {
                    showErrorAlert("登录失败", msg, false);
                    return;
                }
                // The token is stored before the push id upload and the merchant check, so those
                // later requests can use it.
                SharedPreferencesUtil.setLoginToken(token);
                new DataRequest().upLoadPushToken(PushManager.getInstance().getClientid(getContext()));
                AppLaunchActivity.checkMerchant(LoginActivity.this, () -> {
                    // Launched through LoginVM, the screen returns RESULT_OK to its caller.
                    // Otherwise it opens the main activity. Either way it finishes afterwards.
                    if (isFromLoginVm()) {
                        setResult(RESULT_OK);
                    } else {
                        new Navigation.Request(getContext(), MyApplication.getAppMainActivityClass())
                                .noAnimation()
                                .push();
                    }
                    finish();
                });
            }

            @Override
            public void onFailure(String data, int errCode, String errMessage) {
                loadingDialog.dismiss();
                showErrorAlert("登录失败", errMessage, false);

                // Fetches a new image code so the retry uses a fresh one.
                loadImageCode();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    private boolean isFromLoginVm() {
        // Returns true only when the intent carries the int extra requestCode equal to
        // LoginVM.REQUEST_CODE_LOGIN. A missing extra defaults to -1, which counts as false.
        return getIntent().getIntExtra("requestCode",-1) == LoginVM.REQUEST_CODE_LOGIN;
    }
}
