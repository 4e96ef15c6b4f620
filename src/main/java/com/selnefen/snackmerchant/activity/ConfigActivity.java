/*
 * Debug settings screen that shows the current base server URL and the console switch, checks the
 * edited address and stores both in shared preferences before closing.
 */
package com.selnefen.snackmerchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.views.ProgressHUD;

/**
 * 调试配置（非 release 包）：服务器地址与控制台开关
 */
public class ConfigActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setTitle("配置");

        EditText serverAddress = findViewById(R.id.et_serverAddress);
        Switch console = findViewById(R.id.switch_console);
        serverAddress.setText(new AppUri(this).getAppBaseUrl());
        console.setChecked(SharedPreferencesUtil.getConsoleEnable());

        Button save = findViewById(R.id.btn_save);
        save.setOnClickListener(v -> {
            String address = serverAddress.getText().toString().trim();
            if (!TextUtils.isEmpty(address) && !StringTool.checkIsHttp(address)) {
                ProgressHUD.showToast(this, "请输入正确的服务器地址");
                return;
            }
            // Nothing is written until the address check passes, so both settings change together.
            SharedPreferencesUtil.setServerAddress(address);
            SharedPreferencesUtil.setConsoleEnable(console.isChecked());
            finish();
        });
    }
}
