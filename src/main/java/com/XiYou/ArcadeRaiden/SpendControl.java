package com.XiYou.ArcadeRaiden;

import android.app.Activity;

import com.ellevan.pay.IAPControlCC;
import com.ellevan.pay.iPay;
import com.ellevan.pay.libgoogle.PayGoogle;

/**
 * The game's pay controller: Google Play as the backend, results back to the Cocos2d-x engine.
 */
public class SpendControl extends IAPControlCC {
	/** The game's products; the engine's pay id is the index into this list. */
	public static final String[] PRODUCT_IDS = {"gold_1", "gold_2", "gold_3", "life_1", "one_cent_gift"};

	public static SpendControl getInstance() {
		return (SpendControl) instance;
	}

	@Override
	protected iPay onCreatePay() {
		return new PayGoogle(this);
	}

	@Override
	public void init(Activity act) {
		super.init(act);
		((PayGoogle) pay).init(PRODUCT_IDS);
	}

	public void Pay(int payId) {
		Pay(PRODUCT_IDS[payId]);
	}
}
