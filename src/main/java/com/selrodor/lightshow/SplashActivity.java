/*
 * Launch step that reads the client API key from resources, starts CUEActivity with it, and
 * finishes so Back does not return here.
 */
package com.selrodor.lightshow;

import android.app.Activity;
import android.content.Intent;

import com.selrodor.live.CUEActivity;
import com.rader.southcarolina.R;

public class SplashActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        String clientAPIKey = getString(R.string.cue_client_api_key);
        startActivity(new Intent(SplashActivity.this, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, clientAPIKey));
        finish();
    }
}
