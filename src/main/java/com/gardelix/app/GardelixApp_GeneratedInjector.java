package com.gardelix.app;

/**
 * SingletonC implements this, so the root component injects GardelixApp.
 */
public interface GardelixApp_GeneratedInjector {
  void injectGardelixApp(GardelixApp gardelixApp);
}
