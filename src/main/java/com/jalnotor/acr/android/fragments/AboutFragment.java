/*
 * Shows the bundled about page from the app's assets in a web view and toasts "Beta mode" when
 * Uatu reports beta mode. Review clicks go to TaskHelper's marketplace task.
 */
package com.jalnotor.acr.android.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotor.acr.android.comics.Uatu;
import com.jalnotor.acr.android.tools.TaskHelper;
import com.jalnotor.acr.android.tools.UIHelper;

public class AboutFragment extends DrawerFragment {

    TextView reviewLabel;

    WebView aboutWebview;

    void bindData() {
        aboutWebview.loadUrl("file:///android_asset/about/about.html");
        if (Uatu.isInBetaMode(getActivity()))
            UIHelper.toast(getActivity(), "Beta mode");
    }

    public void reviewClick(View v) {
        TaskHelper.marketplaceTask(getActivity());
    }
}
