/*
 * Fills eight fields of a MainActivity from eight providers. The constructor, or create, only
 * stores the providers. injectMembers then calls get() once on each provider in field order and
 * passes each result to a static setter that writes the field directly. The static setters can
 * also be called on their own to set one field without touching the providers.
 */
package com.gardelix.app;

import com.gardelix.app.data.Realtime;
import com.gardelix.app.data.TrackActions;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.auth.SettingsStore;
import com.gardelix.app.data.auth.SocialAuth;
import com.gardelix.app.data.offline.OfflineStore;
import com.gardelix.app.player.PlayerConnection;
import com.gardelix.app.push.PushRegistrar;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, so the caller builds the activity itself and this class
 * only assigns already-built dependencies to it.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<PlayerConnection> playerProvider;

  private final Provider<TrackActions> actionsProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<Realtime> realtimeProvider;

  private final Provider<SocialAuth> socialProvider;

  private final Provider<OfflineStore> offlineProvider;

  private final Provider<PushRegistrar> pushProvider;

  /**
   * Stores the providers without calling them; no dependency is created until injectMembers runs.
   */
  public MainActivity_MembersInjector(Provider<AuthRepository> authProvider,
      Provider<PlayerConnection> playerProvider, Provider<TrackActions> actionsProvider,
      Provider<SettingsStore> settingsProvider, Provider<Realtime> realtimeProvider,
      Provider<SocialAuth> socialProvider, Provider<OfflineStore> offlineProvider,
      Provider<PushRegistrar> pushProvider) {
    this.authProvider = authProvider;
    this.playerProvider = playerProvider;
    this.actionsProvider = actionsProvider;
    this.settingsProvider = settingsProvider;
    this.realtimeProvider = realtimeProvider;
    this.socialProvider = socialProvider;
    this.offlineProvider = offlineProvider;
    this.pushProvider = pushProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor.
   */
  public static MembersInjector<MainActivity> create(Provider<AuthRepository> authProvider,
      Provider<PlayerConnection> playerProvider, Provider<TrackActions> actionsProvider,
      Provider<SettingsStore> settingsProvider, Provider<Realtime> realtimeProvider,
      Provider<SocialAuth> socialProvider, Provider<OfflineStore> offlineProvider,
      Provider<PushRegistrar> pushProvider) {
    return new MainActivity_MembersInjector(authProvider, playerProvider, actionsProvider, settingsProvider, realtimeProvider, socialProvider, offlineProvider, pushProvider);
  }

  /**
   * Each call asks every provider again, so whether a second activity gets new instances or shared
   * ones depends only on how each provider was bound. A provider that throws stops injection,
   * leaving the earlier fields set and the later ones unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectAuth(instance, authProvider.get());
    injectPlayer(instance, playerProvider.get());
    injectActions(instance, actionsProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectRealtime(instance, realtimeProvider.get());
    injectSocial(instance, socialProvider.get());
    injectOffline(instance, offlineProvider.get());
    injectPush(instance, pushProvider.get());
  }

  /**
   * Writes the field directly, so MainActivity's field must not be private and must stay visible
   * to this package; the same holds for every setter below.
   */
  public static void injectAuth(MainActivity instance, AuthRepository auth) {
    instance.auth = auth;
  }

  public static void injectPlayer(MainActivity instance, PlayerConnection player) {
    instance.player = player;
  }

  public static void injectActions(MainActivity instance, TrackActions actions) {
    instance.actions = actions;
  }

  public static void injectSettings(MainActivity instance, SettingsStore settings) {
    instance.settings = settings;
  }

  public static void injectRealtime(MainActivity instance, Realtime realtime) {
    instance.realtime = realtime;
  }

  public static void injectSocial(MainActivity instance, SocialAuth social) {
    instance.social = social;
  }

  public static void injectOffline(MainActivity instance, OfflineStore offline) {
    instance.offline = offline;
  }

  public static void injectPush(MainActivity instance, PushRegistrar push) {
    instance.push = push;
  }
}
