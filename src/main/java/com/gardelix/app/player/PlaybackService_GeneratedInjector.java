/*
 * Declares the Dagger entry point that injects fields into a PlaybackService.
 */
package com.gardelix.app.player;

public interface PlaybackService_GeneratedInjector {
  /** @see com.gardelix.app.player.PlaybackService */
  void injectPlaybackService(PlaybackService playbackService);
}
