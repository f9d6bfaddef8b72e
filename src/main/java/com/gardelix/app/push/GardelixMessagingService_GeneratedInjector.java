package com.gardelix.app.push;

/**
 * Hilt uses this hook to inject fields into a GardelixMessagingService instance.
 */
public interface GardelixMessagingService_GeneratedInjector {
  void injectGardelixMessagingService(GardelixMessagingService unused);
}
