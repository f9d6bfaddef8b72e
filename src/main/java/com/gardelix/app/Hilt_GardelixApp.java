/*
 * Gives the application a Hilt singleton component and injects the application's own fields from
 * it. The component manager wraps a supplier that builds the Dagger singleton component with the
 * application as its context. The component is created on the first generatedComponent call, and
 * onCreate makes that call through hiltInternalInject before the platform's onCreate.
 */
package com.gardelix.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of GardelixApp: owns the singleton component, which is built on first use and then
 * lives as long as the application.
 */
public abstract class Hilt_GardelixApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before the injector runs, so a second call to hiltInternalInject does nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The supplier runs when the manager first needs the component; Hilt_GardelixApp.this is the
      // application instance the context module hands to the graph.
      return DaggerGardelixApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_GardelixApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Injection runs before super.onCreate, so the component exists before any other code of the
   * application runs.
   */
  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // This is a known unsafe cast, but is safe in the only correct use case:
      // GardelixApp extends Hilt_GardelixApp
      ((GardelixApp_GeneratedInjector) generatedComponent()).injectGardelixApp(UnsafeCasts.<GardelixApp>unsafeCast(this));
    }
  }
}
