/*
 * Shows one of three help topics, choosing a title and body string pair from the "type" extra. The
 * back arrow finishes the screen.
 */
package com.tortetec;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseActivity;

/**
 * Shows the help topic that HelpTitleActivity's "type" extra names: "1", "2" or "3".
 */
public class AppHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);
        String type = getIntent().getStringExtra("type");
        // Topic 1 is the default, so a missing extra or any value other than "2" or "3" shows it.
        int title = R.string.app_use1;
        int content = R.string.app_help1;
        if ("2".equals(type)) {
            title = R.string.app_use2;
            content = R.string.app_help2;
        } else if ("3".equals(type)) {
            title = R.string.app_use3;
            content = R.string.app_help3;
        }
        ((TextView) findViewById(R.id.help_title)).setText(title);
        ((TextView) findViewById(R.id.help_content)).setText(content);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
