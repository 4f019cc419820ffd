/*
 * Lets the user toggle a VPN preference. onResume loads the stored "vpn_switch" value into the
 * switch, defaulting to on. The OK button writes the switch state back, opens ConnectionActivity
 * and closes this screen.
 */
package com.tortetec.Lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.tortetec.ConnectionActivity;
import com.tortetec.util.SharedPreferencesUtil;

public class VpnSettingActivity extends AppCompatActivity {
    private final String TAG = "VpnSettingActivity";
    private Switch mVpnSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_setting);
        mVpnSwitch = findViewById(R.id.vpn_setting_switch);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate refreshes the switch each time the screen returns
        // to the foreground, not only when it is first created.
        boolean isOpenVpn = SharedPreferencesUtil.getBoolean(this,"vpn_switch",true);
        mVpnSwitch.setChecked(isOpenVpn);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the OK button id is handled, and clicks from any other view do nothing.
     */
    public void onBtnClick(View view){
        switch (view.getId()){
            case R.id.vpn_setting_ok:

                SharedPreferencesUtil.setBoolean(this,"vpn_switch",this.mVpnSwitch.isChecked());
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ConnectionActivity.class);
                this.startActivity(intent);
                // Finishing removes this screen, so going back from ConnectionActivity does not
                // return here.
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
