/*
 * Builds a help menu screen with a back icon and three numbered titles. Each title opens
 * AppHelpActivity with a string extra "type" of "1", "2" or "3", and the back icon finishes this
 * screen. The number prefix is added in code to the localized title text, so the resource strings
 * hold no numbering.
 */
package com.tortetec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseActivity;

public class HelpTitleActivity extends BaseActivity {
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_title);
        back = findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpTitleActivity.this.finish();
            }
        });
        title2 = findViewById(R.id.title2);
        title1 = findViewById(R.id.title1);
        title3 = findViewById(R.id.title3);
        // The "type" value passed here must match what AppHelpActivity reads to choose which help
        // page to show.
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpTitleActivity.this,AppHelpActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpTitleActivity.this,AppHelpActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
            }
        });
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpTitleActivity.this,AppHelpActivity.class);
                intent.putExtra("type","3");
                startActivity(intent);
            }
        });
        // The displayed number and the "type" extra for each title are kept in matching order, 1
        // to 3.
        title1.setText("1、"+getString(R.string.app_use1));
        title2.setText("2、"+getString(R.string.app_use2));
        title3.setText("3、"+getString(R.string.app_use3));
    }
}
