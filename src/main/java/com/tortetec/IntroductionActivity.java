/*
 * Shows one bundled HTML document in a WebView, picked from the "type" intent extra and the device
 * locale. "privacy" selects the privacy policy, and any other value, including a missing extra,
 * selects the user agreement. Traditional Chinese, Simplified Chinese or English assets are chosen
 * by substring checks on the locale string. The back icon finishes the activity.
 */
package com.tortetec;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.tortetec.Lenovo.R;

import java.util.Locale;

public class IntroductionActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView ivBack;
    private WebView mWebView;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        type = getIntent().getStringExtra("type");
        mWebView = findViewById(R.id.wv_faq);
        ivBack = findViewById(R.id.iv_faq_back);
        webSetting();
        String locale;
        // On N and later the first entry of the user's locale list is used, and older versions
        // fall back to the default Locale. Its string looks like "zh_TW" or "zh_CN_#Hans".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0).toString();
        } else {
            locale = Locale.getDefault().toString();
        }
        Log.e("tag", "locale:" + locale);
        String url;
        if ("privacy".equals(type)) {
            // Traditional is checked first, so "zh_HK" or "zh_TW_#Hant" get the hant page, "zh_CN"
            // gets hans, and anything else, such as "en_US", gets English.
            if (locale.contains("Hant") || locale.contains("TW") || locale.contains("HK")) {
                url = "file:///android_asset/privacy-hant.html";
            } else if (locale.contains("Hans") || locale.contains("zh_CN")) {
                url = "file:///android_asset/privacy-hans.html";
            } else {//默认
                url = "file:///android_asset/privacy-en.html";
            }
        } else {
            if (locale.contains("Hant") || locale.contains("TW") || locale.contains("HK")) {
                url = "file:///android_asset/useragreement-hant.html";
            } else if (locale.contains("Hans") || locale.contains("zh_CN")) {
                url = "file:///android_asset/useragreement-hans.html";
            } else {//默认
                url = "file:///android_asset/useragreement-en.html";
            }
        }
        mWebView.loadUrl(url);
        ivBack.setOnClickListener(this);
    }

    /**
     * Enables JavaScript and file access from file URLs for the local asset pages. Wide viewport
     * with overview mode fits the page to the screen width, and zoom is allowed.
     */
    private void webSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        WebSettings settings = mWebView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
