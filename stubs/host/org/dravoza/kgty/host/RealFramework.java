/*
 * Stands in for those of Robolectric's own shadows that fake what the app needs done for real:
 * ActivityGroup, TabActivity, TabHost and TabHost.TabSpec (getTabHost() hands out a new, detached TabHost; addTab
 * adds no indicator to the TabWidget; no tab content is shown or hidden) and
 * MediaStore.Images.Media (getBitmap gives a blank 100x100 bitmap instead of reading the picture
 * through the media store). These empty shadows let the framework's own code run, as on a phone.
 * Registered in src/test/resources/robolectric.properties.
 */
package org.dravoza.kgty.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.provider.MediaStore;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public class RealFramework {

	/** ActivityGroup's own code too, under the shadow every activity has here (ResultShadow) */
	@Implements(ActivityGroup.class)
	public static class Group extends ResultShadow {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(MediaStore.Images.Media.class)
	public static class Images {
	}
}
