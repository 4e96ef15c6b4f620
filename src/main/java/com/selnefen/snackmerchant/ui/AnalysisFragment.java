/*
 * Shows the business-analysis web page through the shared web view fragment.
 */
package com.selnefen.snackmerchant.ui;

public class AnalysisFragment extends WebViewFragment {

    @Override
    public String webUrl() {
        return "/business-analysis/index";
    }

}
