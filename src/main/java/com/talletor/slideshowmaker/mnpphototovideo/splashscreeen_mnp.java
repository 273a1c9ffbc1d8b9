package com.talletor.slideshowmaker.mnpphototovideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MainActivity;

public class splashscreeen_mnp extends AppCompatActivity {
	private Thread splashThread;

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
		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2500);
					startActivity(new Intent(getBaseContext(), MainActivity.class));
					finish();
				} catch (Exception e) {
				}
			}
		};
		splashThread.start();

	}

	@Override
	protected void onDestroy() {
		splashThread.interrupt();
		super.onDestroy();
	}
}
