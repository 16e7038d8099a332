package com.ralvilix.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;

/**
 * This is first activity when running app.
 */

public class SpalshActivity extends Activity {
    g interstitial;
    /**
     * Launch the main activity and finish
     */
    private void launchMainActivity()
    {
        Handler handler = new Handler();
        // The handler uses the looper of the calling thread. After an ad load failure the main
        // activity starts 1500 ms later.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(SpalshActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    /**
     * Do not allow user go back to splash screen
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Create the interstitial ads.
        interstitial = new g(this);
        interstitial.a(getResources().getString(R.string.add_init_id));
        c_2 adRequest = new c_2.a().a();

        // Load ads into Interstitial Ads
        interstitial.a(adRequest);

        // Show the interstitial when the ad is loaded
        interstitial.a(new com.google.android.gms.ads.a_2() {

            @Override
            public void a() {
                // Shows the ad as soon as it loads; the main activity then starts only when the ad
                // is closed.
                interstitial.b();
                super.a();
            }

            // Invoke the launch activity when the ad is failed to load
            @Override
            public void a(int errorCode) {
                launchMainActivity();
                super.a(errorCode);
            }

            // Invoke the launch activity and finish this activity when closing the loaded ad
            @Override
            public void c() {
                // Starts the main activity at once when the ad closes, and finishes so Back cannot
                // return here.
                final Intent mainIntent = new Intent(SpalshActivity.this, MainActivity.class);
                SpalshActivity.this.startActivity(mainIntent);
                SpalshActivity.this.finish();
            }

        });
    }
}
