/*
 * Centred popup with a progress bar and percentage text. The views are found in onCreate, so
 * setProgress calls made before the popup is created are ignored.
 */
package com.selnefen.snackmerchant.views;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selnefen.snackmerchant.R;
import com.lxj.xpopup.core.CenterPopupView;

public class ProgressLoadingView extends CenterPopupView {

    private ProgressBar progressBar;
    private TextView progress;

    public ProgressLoadingView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_download;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        progressBar = findViewById(R.id.loadingView);
        progress = findViewById(R.id.progress);
    }

    public void setProgress(int value) {
        if (progressBar != null) {
            // The bar animates to the new value instead of jumping to it.
            progressBar.setProgress(value, true);
            // %% prints a literal percent sign: 42 gives "42%".
            progress.setText(String.format("%s%%", value));
        }
    }
}
