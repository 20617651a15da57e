/*
 * Part of the device's system side (see Device): on a phone, finish() hands an activity's result
 * to the system, which parcels it then and there; what the activity does to the result's objects
 * afterwards no longer reaches the screen that asked for it. Robolectric keeps the very Intent
 * instead, so this shadow of Activity parcels the result at finish() as the system would.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package org.dravoza.kgty.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sends the result Intent through a Parcel and back before the activity finishes, so the caller
 * gets a separate copy; the copy's extras take the class loader of the original Intent's class.
 */
@Implements(Activity.class)
public class ResultShadow extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		Intent data = getResultIntent();
		if (data != null) {
			Parcel p = Parcel.obtain();
			data.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			p.recycle();
			copy.setExtrasClassLoader(data.getClass().getClassLoader());
			setResult(getResultCode(), copy);
		}
		super.finish();
	}
}
