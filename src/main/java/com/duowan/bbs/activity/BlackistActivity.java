/*
 * Hosts a BlacklistFragment in fragment_container, under a back icon that acts like the back key.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duowan.bbs.R;

public class BlackistActivity extends FragmentActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, BlackistActivity.class));
	}

	private BlacklistFragment blacklistFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (savedInstanceState != null) {
			// After recreation, the fragment manager has already restored the fragment, so it is
			// looked up instead of being added a second time.
			blacklistFragment = (BlacklistFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			blacklistFragment = BlacklistFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, blacklistFragment).commit();
		}
	}
}
