/*
 * A started-only service with no work of its own: onBind returns null.
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * hotkeyservice.
 */
public class KaguHotKeyService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
