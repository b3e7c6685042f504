/*
 * Lets the action-only UpdateService intent that DownloadTest sends be accepted, by running the
 * stock service-intent validation only when the app targets API 21 or higher.
 */
package org.valtelio.xtheme;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses a service intent that names only an action from targetSdkVersion 21 on;
 * Robolectric refuses it at any target. This makes the host behave as Android does for this app.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceIntentShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Below 21 the check is skipped entirely, so any service intent is accepted.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
