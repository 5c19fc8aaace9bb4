package com.XiYou.ArcadeRaiden;

import android.os.Bundle;

import com.ellevan.sdk.ControlActivity;

/**
 * The game's launcher activity: starts the pay control with itself.
 */
public class AppActivity extends ControlActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpendControl spendControl = new SpendControl();
		spendControl.init(this);
		spendControl.Start();
	}
}
