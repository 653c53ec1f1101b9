package com.sellato.rlife;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host part: a device's WebView provider hands the bridge a ServiceWorkerController;
 * Robolectric has no provider, so this one takes the bridge's client and does nothing with it.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      @Override
      public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        return null;
      }

      @Override
      public void setServiceWorkerClient(ServiceWorkerClient client) {}
    };
  }
}
