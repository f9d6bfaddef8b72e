/*
 * ActivityC implements this, so the activity component injects MainActivity.
 */
package com.gardelix.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
