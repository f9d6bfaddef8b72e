/*
 * Declares the Dagger entry point that fills the injected fields of a LocationShareService.
 */
package com.gardelix.app.location;

public interface LocationShareService_GeneratedInjector {
  /** @see com.gardelix.app.location.LocationShareService */
  void injectLocationShareService(LocationShareService locationShareService);
}
