package com.talletor.slideshowmaker.mnpphototovideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MainActivity;

public class splashscreeen_mnp extends AppCompatActivity {
	private Thread splaceTread;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		AdHelper.initialize(this);
		AdHelper.preload(this);
		// Waits 2.5 seconds off the UI thread, then opens MainActivity and closes the splash so
		// Back does not return to it. Any exception, including an interrupt, is swallowed and no
		// navigation happens, as when the splash is closed before the wait ends.
		splaceTread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2500);
					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);
					finish();
				} catch (Exception e) {
				}
			}
		};
		splaceTread.start();

	}

	@Override
	protected void onDestroy() {
		splaceTread.interrupt();
		super.onDestroy();
	}
}
