package com.ralvilix.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This is first activity when running app.
 */

public class SpalshActivity extends Activity {
    InterstitialAd interstitial;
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
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_init_id));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest);

        // Show the interstitial when the ad is loaded
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it loads; the main activity then starts only when the ad
                // is closed.
                interstitial.show();
                super.onAdLoaded();
            }

            // Invoke the launch activity when the ad is failed to load
            @Override
            public void onAdFailedToLoad(int errorCode) {
                launchMainActivity();
                super.onAdFailedToLoad(errorCode);
            }

            // Invoke the launch activity and finish this activity when closing the loaded ad
            @Override
            public void onAdClosed() {
                // Starts the main activity at once when the ad closes, and finishes so Back cannot
                // return here.
                final Intent mainIntent = new Intent(SpalshActivity.this, MainActivity.class);
                SpalshActivity.this.startActivity(mainIntent);
                SpalshActivity.this.finish();
            }

        });
    }
}
