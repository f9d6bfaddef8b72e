/*
 * Wires the app's object graph for Hilt as a tree of nested components: an application-wide
 * singleton component at the root, then a retained component per activity, and activity, fragment,
 * view, service and ViewModel components below it. Each component is created by a small builder
 * that insists on its Android owner before build() runs. The singleton component holds fifteen
 * lazily built, memoized providers for shared objects such as the HTTP client, API, token and
 * settings stores, realtime connection and player. Every lower component reaches those providers
 * through the SingletonCImpl reference passed down each builder. MainActivity and three services
 * get them by member injection, and ViewModels get them by constructor through a per-component
 * provider table keyed by class name. Nothing is built until first requested, so one get() can
 * construct a whole chain of dependencies.
 */
package com.gardelix.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.gardelix.app.data.CreateDraft;
import com.gardelix.app.data.Realtime;
import com.gardelix.app.data.TrackActions;
import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthInterceptor;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.auth.SettingsStore;
import com.gardelix.app.data.auth.SocialAuth;
import com.gardelix.app.data.auth.TokenStore;
import com.gardelix.app.data.offline.OfflineStore;
import com.gardelix.app.di.NetworkModule_ApiFactory;
import com.gardelix.app.di.NetworkModule_JsonFactory;
import com.gardelix.app.di.NetworkModule_OkHttpFactory;
import com.gardelix.app.location.LocationShareService;
import com.gardelix.app.location.LocationShareService_MembersInjector;
import com.gardelix.app.player.PlaybackService;
import com.gardelix.app.player.PlaybackService_MembersInjector;
import com.gardelix.app.player.PlayerConnection;
import com.gardelix.app.push.ChatNotifier;
import com.gardelix.app.push.PushRegistrar;
import com.gardelix.app.push.GardelixMessagingService;
import com.gardelix.app.push.GardelixMessagingService_MembersInjector;
import com.gardelix.app.ui.blog.BlogPostViewModel;
import com.gardelix.app.ui.blog.BlogPostViewModel_HiltModules;
import com.gardelix.app.ui.blog.BlogViewModel;
import com.gardelix.app.ui.blog.BlogViewModel_HiltModules;
import com.gardelix.app.ui.components.AppDialogsViewModel;
import com.gardelix.app.ui.components.AppDialogsViewModel_HiltModules;
import com.gardelix.app.ui.create.AiChatViewModel;
import com.gardelix.app.ui.create.AiChatViewModel_HiltModules;
import com.gardelix.app.ui.create.CreateViewModel;
import com.gardelix.app.ui.create.CreateViewModel_HiltModules;
import com.gardelix.app.ui.create.VoiceViewModel;
import com.gardelix.app.ui.create.VoiceViewModel_HiltModules;
import com.gardelix.app.ui.game.GameViewModel;
import com.gardelix.app.ui.game.GameViewModel_HiltModules;
import com.gardelix.app.ui.home.FeedViewModel;
import com.gardelix.app.ui.home.FeedViewModel_HiltModules;
import com.gardelix.app.ui.home.HomeViewModel;
import com.gardelix.app.ui.home.HomeViewModel_HiltModules;
import com.gardelix.app.ui.home.TrackListViewModel;
import com.gardelix.app.ui.home.TrackListViewModel_HiltModules;
import com.gardelix.app.ui.library.LibraryViewModel;
import com.gardelix.app.ui.library.LibraryViewModel_HiltModules;
import com.gardelix.app.ui.login.LoginViewModel;
import com.gardelix.app.ui.login.LoginViewModel_HiltModules;
import com.gardelix.app.ui.messages.ChatViewModel;
import com.gardelix.app.ui.messages.ChatViewModel_HiltModules;
import com.gardelix.app.ui.messages.DialogsViewModel;
import com.gardelix.app.ui.messages.DialogsViewModel_HiltModules;
import com.gardelix.app.ui.messages.NotificationsViewModel;
import com.gardelix.app.ui.messages.NotificationsViewModel_HiltModules;
import com.gardelix.app.ui.music.AlbumViewModel;
import com.gardelix.app.ui.music.AlbumViewModel_HiltModules;
import com.gardelix.app.ui.music.PlaylistViewModel;
import com.gardelix.app.ui.music.PlaylistViewModel_HiltModules;
import com.gardelix.app.ui.music.TrackViewModel;
import com.gardelix.app.ui.music.TrackViewModel_HiltModules;
import com.gardelix.app.ui.player.FullPlayerViewModel;
import com.gardelix.app.ui.player.FullPlayerViewModel_HiltModules;
import com.gardelix.app.ui.profile.ActivityViewModel;
import com.gardelix.app.ui.profile.ActivityViewModel_HiltModules;
import com.gardelix.app.ui.profile.FollowsViewModel;
import com.gardelix.app.ui.profile.FollowsViewModel_HiltModules;
import com.gardelix.app.ui.profile.StatisticsViewModel;
import com.gardelix.app.ui.profile.StatisticsViewModel_HiltModules;
import com.gardelix.app.ui.profile.UserViewModel;
import com.gardelix.app.ui.profile.UserViewModel_HiltModules;
import com.gardelix.app.ui.search.SearchViewModel;
import com.gardelix.app.ui.search.SearchViewModel_HiltModules;
import com.gardelix.app.ui.settings.SettingsViewModel;
import com.gardelix.app.ui.settings.SettingsViewModel_HiltModules;
import com.gardelix.app.ui.wallet.WalletViewModel;
import com.gardelix.app.ui.wallet.WalletViewModel_HiltModules;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

/**
 * Entry point that holds only the static builder; it has no instances of its own, and all
 * component state lives in the nested Impl classes.
 */
public final class DaggerGardelixApp_HiltComponents_SingletonC {
  private DaggerGardelixApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call starts a fresh Builder, so two builds would produce two independent graphs, each
   * with its own TokenStore, OkHttpClient and other "singletons" that do not see each other.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() refuses to continue while
     * it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException on a null module, so this field is either never
      // set or holds a real module, never an explicit null.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public GardelixApp_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when the module was never supplied; every binding that needs
      // a Context (TokenStore, SettingsStore, ChatNotifier, PushRegistrar, SocialAuth,
      // OfflineStore, PlayerConnection, ChatViewModel) reads it from this module.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Application-lifetime component. Its constructor assigns every provider field before returning,
   * which matters because each SwitchingProvider reads sibling provider fields only when get()
   * runs; a get() issued before initialize finished would meet a null field.
   */
  private static final class SingletonCImpl extends GardelixApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference handed to every provider and child builder, so nested classes reach the
     * singletons through one named field whichever component they sit in.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field below holds a DoubleCheck wrapper: the first get() builds the object,
     * and every later get(), from any component or thread, returns that same instance.
     */
    private Provider<TokenStore> tokenStoreProvider;

    private Provider<AuthInterceptor> authInterceptorProvider;

    private Provider<OkHttpClient> okHttpProvider;

    private Provider<Json> jsonProvider;

    private Provider<GardelixApi> apiProvider;

    private Provider<PushRegistrar> pushRegistrarProvider;

    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<SettingsStore> settingsStoreProvider;

    private Provider<OfflineStore> offlineStoreProvider;

    private Provider<PlayerConnection> playerConnectionProvider;

    private Provider<TrackActions> trackActionsProvider;

    private Provider<ChatNotifier> chatNotifierProvider;

    private Provider<Realtime> realtimeProvider;

    private Provider<SocialAuth> socialAuthProvider;

    private Provider<CreateDraft> createDraftProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      // Kept for the bindings that need the application Context; SwitchingProvider reads it
      // through this field each time such a binding is constructed.
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Assignment order here does not follow dependency order (TokenStore has id 4 but comes first,
     * AuthRepository has id 0 but comes seventh), and it need not, because only wrappers are
     * created here and nothing is constructed. What must hold is that each id matches its type
     * parameter, since get() casts blindly. Pairing SwitchingProvider<Json> with id 4 would hand a
     * TokenStore to a Json consumer, and the failure would surface there as a ClassCastException.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.tokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<TokenStore>(singletonCImpl, 4));
      this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonCImpl, 3));
      this.okHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 2));
      this.jsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 5));
      this.apiProvider = DoubleCheck.provider(new SwitchingProvider<GardelixApi>(singletonCImpl, 1));
      this.pushRegistrarProvider = DoubleCheck.provider(new SwitchingProvider<PushRegistrar>(singletonCImpl, 6));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 0));
      // SettingsStore (9), OfflineStore (8) and PlayerConnection (7) are assigned in the reverse
      // of their ids; again only the id-to-type pairing matters.
      this.settingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<SettingsStore>(singletonCImpl, 9));
      this.offlineStoreProvider = DoubleCheck.provider(new SwitchingProvider<OfflineStore>(singletonCImpl, 8));
      this.playerConnectionProvider = DoubleCheck.provider(new SwitchingProvider<PlayerConnection>(singletonCImpl, 7));
      this.trackActionsProvider = DoubleCheck.provider(new SwitchingProvider<TrackActions>(singletonCImpl, 10));
      this.chatNotifierProvider = DoubleCheck.provider(new SwitchingProvider<ChatNotifier>(singletonCImpl, 12));
      this.realtimeProvider = DoubleCheck.provider(new SwitchingProvider<Realtime>(singletonCImpl, 11));
      this.socialAuthProvider = DoubleCheck.provider(new SwitchingProvider<SocialAuth>(singletonCImpl, 13));
      // CreateDraft has no dependencies, yet it is still wrapped in DoubleCheck, so
      // AiChatViewModel and CreateViewModel both receive one shared draft object rather than one
      // each.
      this.createDraftProvider = DoubleCheck.provider(new SwitchingProvider<CreateDraft>(singletonCImpl, 14));
    }

    /**
     * Nothing is set on GardelixApp, as it has no injected members.
     */
    @Override
    public void injectGardelixApp(GardelixApp gardelixApp) {
    }

    /**
     * Returns an empty set, so no binding contributes a value for this Hilt flag and Hilt's
     * default fragment context behavior applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new builder on each call; the retained component itself exists only once build()
      // is called with a SavedStateHandleHolder.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Returns a new builder per call; each service injection builds its own ServiceCImpl, but
      // all of them point at this same singleton component.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * One class serves all fifteen singleton bindings and picks what to build by the integer id
     * fixed at construction. It holds only the component reference and the id, so it constructs a
     * new object on every call and relies on the surrounding DoubleCheck to keep just the first.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Valid range is 0 to 14; any other value reaches the default branch and throws
       * AssertionError on the first get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // First-use dependency chain, as an example: AuthRepository (0) asks for GardelixApi (1),
        // which asks for OkHttpClient (2), then AuthInterceptor (3), then TokenStore (4), and also
        // Json (5) and PushRegistrar (6). A constructor cycle among these cases would keep
        // re-entering get() and never return.
        switch (id) {
          case 0: // com.gardelix.app.data.auth.AuthRepository 
          // The arguments are evaluated left to right, so GardelixApi is fetched first, then
          // TokenStore, then PushRegistrar. By the time TokenStore is requested, the API chain has
          // already built it through AuthInterceptor, and its DoubleCheck returns that cached
          // store instead of creating a second one. PushRegistrar then reuses the same API and
          // store.
          return (T) new AuthRepository(singletonCImpl.apiProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.pushRegistrarProvider.get());

          case 1: // com.gardelix.app.data.api.GardelixApi 
          // NetworkModule's api factory combines the client and Json; the result is memoized by
          // apiProvider, so the services, the stores and every ViewModel except LoginViewModel
          // call through this one API object.
          return (T) NetworkModule_ApiFactory.api(singletonCImpl.okHttpProvider.get(), singletonCImpl.jsonProvider.get());

          case 2: // okhttp3.OkHttpClient 
          // The single OkHttpClient is built around AuthInterceptor. GardelixApi, OfflineStore,
          // Realtime and ChatViewModel all share this client and its interceptor.
          return (T) NetworkModule_OkHttpFactory.okHttp(singletonCImpl.authInterceptorProvider.get());

          case 3: // com.gardelix.app.data.auth.AuthInterceptor 
          // AuthInterceptor receives the same TokenStore instance that AuthRepository,
          // PushRegistrar and SocialAuth receive, so all of them act on one object.
          return (T) new AuthInterceptor(singletonCImpl.tokenStoreProvider.get());

          case 4: // com.gardelix.app.data.auth.TokenStore 
          // TokenStore is given the application Context from the module rather than an activity
          // Context, so it can be shared across activities without holding any of them.
          return (T) new TokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // kotlinx.serialization.json.Json 
          // Json takes no inputs; its single memoized instance is shared by GardelixApi,
          // OfflineStore and ChatViewModel.
          return (T) NetworkModule_JsonFactory.json();

          case 6: // com.gardelix.app.push.PushRegistrar 
          // PushRegistrar depends on GardelixApi and TokenStore but not on AuthRepository, so
          // building it does not recurse back into case 0.
          return (T) new PushRegistrar(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.apiProvider.get(), singletonCImpl.tokenStoreProvider.get());

          case 7: // com.gardelix.app.player.PlayerConnection 
          // PlayerConnection needs OfflineStore, whose construction in turn needs GardelixApi and
          // AuthRepository. On a cold start, the first request for the player therefore builds the
          // entire auth and network chain plus SettingsStore before the player object itself.
          return (T) new PlayerConnection(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.offlineStoreProvider.get());

          case 8: // com.gardelix.app.data.offline.OfflineStore 
          // OfflineStore has six inputs, the most of any singleton here, including both
          // GardelixApi and the raw OkHttpClient plus Json. Its AuthRepository request lands on
          // case 0, which never asks for OfflineStore, so construction does not loop back here.
          return (T) new OfflineStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.settingsStoreProvider.get(), singletonCImpl.okHttpProvider.get(), singletonCImpl.jsonProvider.get());

          case 9: // com.gardelix.app.data.auth.SettingsStore 
          // Needs only the Context; the one SettingsStore is shared by OfflineStore, MainActivity
          // and SettingsViewModel.
          return (T) new SettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.gardelix.app.data.TrackActions 
          // TrackActions combines the API, the player and the offline store. Because building
          // PlayerConnection already builds OfflineStore, the OfflineStore passed here is the one
          // that PlayerConnection holds.
          return (T) new TrackActions(singletonCImpl.apiProvider.get(), singletonCImpl.playerConnectionProvider.get(), singletonCImpl.offlineStoreProvider.get());

          case 11: // com.gardelix.app.data.Realtime 
          // Realtime takes the raw OkHttpClient rather than GardelixApi, plus AuthRepository and
          // ChatNotifier. It is injected into MainActivity, DialogsViewModel and
          // NotificationsViewModel, and all three see this one instance.
          return (T) new Realtime(singletonCImpl.okHttpProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.chatNotifierProvider.get());

          case 12: // com.gardelix.app.push.ChatNotifier 
          // Needs only the Context; the same notifier goes to Realtime, ChatViewModel and
          // GardelixMessagingService.
          return (T) new ChatNotifier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.gardelix.app.data.auth.SocialAuth 
          // SocialAuth receives both TokenStore and AuthRepository; since AuthRepository was
          // itself built with that TokenStore, both references point at one store.
          return (T) new SocialAuth(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.apiProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 14: // com.gardelix.app.data.CreateDraft 
          // Has no dependencies, so this case never triggers further construction.
          return (T) new CreateDraft();

          // Reached only when initialize paired a provider with an id outside 0 to 14; the
          // AssertionError carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the component retained across configuration changes of one activity. Hilt supplies
   * the SavedStateHandleHolder, and build() refuses to run without it.
   */
  private static final class ActivityRetainedCBuilder implements GardelixApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // A null holder throws NullPointerException here, before build() is ever reached.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException when savedStateHandleHolder() was never called; the holder is
      // then handed to the component's initializer.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Holds one memoized ActivityRetainedLifecycle and hands out activity builders. It defines no
   * app bindings of its own, so its children obtain every app object from the singleton component.
   */
  private static final class ActivityRetainedCImpl extends GardelixApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Wrapped in DoubleCheck, so repeated getActivityRetainedLifecycle() calls during this
      // component's life return one lifecycle object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Passes both the singleton and this retained component down, so activity components created
      // under the same retained scope share one retained parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Uses the same id dispatch as the singleton provider, but only id 0 exists here.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle comes from a Hilt factory that takes no inputs; memoization happens in
          // the DoubleCheck that wraps this provider.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Requires the Service instance before build(); a new service component is created for each
   * service that asks to be injected.
   */
  private static final class ServiceCBuilder implements GardelixApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ServiceC build() {
      // Throws IllegalStateException when service() was not called. The Service is checked and
      // passed on, but no binding in ServiceCImpl reads it.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Has no service-scoped bindings: each inject method copies singleton instances into the
   * service's fields. As a result a service sees the same API, notifier and registrar as
   * activities and ViewModels do.
   */
  private static final class ServiceCImpl extends GardelixApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectLocationShareService(LocationShareService locationShareService) {
      // Each public override delegates to a private helper that returns the instance, which keeps
      // one injection routine per service type.
      injectLocationShareService2(locationShareService);
    }

    @Override
    public void injectPlaybackService(PlaybackService playbackService) {
      injectPlaybackService2(playbackService);
    }

    @Override
    public void injectGardelixMessagingService(GardelixMessagingService gardelixMessagingService) {
      injectGardelixMessagingService2(gardelixMessagingService);
    }

    /**
     * LocationShareService and PlaybackService receive the same GardelixApi singleton as every
     * other consumer.
     */
    private LocationShareService injectLocationShareService2(LocationShareService instance) {
      LocationShareService_MembersInjector.injectApi(instance, singletonCImpl.apiProvider.get());
      return instance;
    }

    private PlaybackService injectPlaybackService2(PlaybackService instance) {
      PlaybackService_MembersInjector.injectApi(instance, singletonCImpl.apiProvider.get());
      return instance;
    }

    private GardelixMessagingService injectGardelixMessagingService2(
        GardelixMessagingService instance) {
      // The notifier is set before the registrar. If neither exists yet, the registrar request is
      // the one that triggers the API, HTTP client and TokenStore chain.
      GardelixMessagingService_MembersInjector.injectNotifier(instance, singletonCImpl.chatNotifierProvider.get());
      GardelixMessagingService_MembersInjector.injectRegistrar(instance, singletonCImpl.pushRegistrarProvider.get());
      return instance;
    }
  }

  /**
   * Carries the singleton and retained parents so that the activity component it builds can reach
   * both scopes.
   */
  private static final class ActivityCBuilder implements GardelixApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity throws NullPointerException immediately.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when activity() was never called; the activity is checked but
      // ActivityCImpl keeps no reference to it.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component. It injects MainActivity, exposes the set of ViewModel keys and the
   * factory that builds ViewModel components, and creates fragment and view builders that point
   * back to it.
   */
  private static final class ActivityCImpl extends GardelixApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new factory around the current key map and a fresh ViewModelCBuilder.
      // Hilt then creates each ViewModel by giving that builder a SavedStateHandle and lifecycle,
      // so every ViewModel gets its own ViewModelCImpl.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists the 26 ViewModel classes this graph can construct, keyed by fully qualified class
      // name. LazyClassKeyMap resolves a Class lookup through its name, so a key string that
      // differs from the real class name makes that ViewModel invisible. ImmutableMap.build()
      // rejects duplicate keys with IllegalArgumentException, so listing a class twice fails when
      // this method runs. The keys must stay identical to those in getHiltViewModelMap.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(26).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_ActivityViewModel, ActivityViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_create_AiChatViewModel, AiChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_music_AlbumViewModel, AlbumViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_components_AppDialogsViewModel, AppDialogsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_blog_BlogPostViewModel, BlogPostViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_blog_BlogViewModel, BlogViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_ChatViewModel, ChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_create_CreateViewModel, CreateViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_DialogsViewModel, DialogsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_home_FeedViewModel, FeedViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_FollowsViewModel, FollowsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_player_FullPlayerViewModel, FullPlayerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_game_GameViewModel, GameViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_home_HomeViewModel, HomeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_library_LibraryViewModel, LibraryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_login_LoginViewModel, LoginViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_NotificationsViewModel, NotificationsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_music_PlaylistViewModel, PlaylistViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_search_SearchViewModel, SearchViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_settings_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_StatisticsViewModel, StatisticsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_home_TrackListViewModel, TrackListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_music_TrackViewModel, TrackViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_UserViewModel, UserViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_create_VoiceViewModel, VoiceViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_gardelix_app_ui_wallet_WalletViewModel, WalletViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder each time; the builder cannot build until both savedStateHandle and
      // viewModelLifecycle have been set.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments get this activity component as their parent, and their ViewModel factory is the
      // activity's (see FragmentCImpl).
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views built here get the activity and its ancestors as parents but no fragment.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Fills eight fields from singletons in a fixed order. On a cold start the first call, for
     * AuthRepository, builds the API, HTTP client, interceptor, TokenStore, Json and
     * PushRegistrar. The player request then adds SettingsStore and OfflineStore and reuses the
     * rest. By the final push request, PushRegistrar already exists and is simply returned.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAuth(instance, singletonCImpl.authRepositoryProvider.get());
      MainActivity_MembersInjector.injectPlayer(instance, singletonCImpl.playerConnectionProvider.get());
      MainActivity_MembersInjector.injectActions(instance, singletonCImpl.trackActionsProvider.get());
      MainActivity_MembersInjector.injectSettings(instance, singletonCImpl.settingsStoreProvider.get());
      // Realtime is built here if no ViewModel requested it first, and ChatNotifier is built with
      // it.
      MainActivity_MembersInjector.injectRealtime(instance, singletonCImpl.realtimeProvider.get());
      MainActivity_MembersInjector.injectSocial(instance, singletonCImpl.socialAuthProvider.get());
      MainActivity_MembersInjector.injectOffline(instance, singletonCImpl.offlineStoreProvider.get());
      MainActivity_MembersInjector.injectPush(instance, singletonCImpl.pushRegistrarProvider.get());
      return instance;
    }

    /**
     * Holds the class-name strings used as keys in getViewModelKeys. Field order is irrelevant
     * because each string is referenced by name.
     */
    private static final class LazyClassKeyProvider {
      static String com_gardelix_app_ui_home_FeedViewModel = "com.gardelix.app.ui.home.FeedViewModel";

      static String com_gardelix_app_ui_game_GameViewModel = "com.gardelix.app.ui.game.GameViewModel";

      static String com_gardelix_app_ui_settings_SettingsViewModel = "com.gardelix.app.ui.settings.SettingsViewModel";

      static String com_gardelix_app_ui_library_LibraryViewModel = "com.gardelix.app.ui.library.LibraryViewModel";

      static String com_gardelix_app_ui_wallet_WalletViewModel = "com.gardelix.app.ui.wallet.WalletViewModel";

      static String com_gardelix_app_ui_music_AlbumViewModel = "com.gardelix.app.ui.music.AlbumViewModel";

      static String com_gardelix_app_ui_profile_FollowsViewModel = "com.gardelix.app.ui.profile.FollowsViewModel";

      static String com_gardelix_app_ui_home_HomeViewModel = "com.gardelix.app.ui.home.HomeViewModel";

      static String com_gardelix_app_ui_home_TrackListViewModel = "com.gardelix.app.ui.home.TrackListViewModel";

      static String com_gardelix_app_ui_profile_UserViewModel = "com.gardelix.app.ui.profile.UserViewModel";

      static String com_gardelix_app_ui_messages_ChatViewModel = "com.gardelix.app.ui.messages.ChatViewModel";

      static String com_gardelix_app_ui_music_PlaylistViewModel = "com.gardelix.app.ui.music.PlaylistViewModel";

      static String com_gardelix_app_ui_create_AiChatViewModel = "com.gardelix.app.ui.create.AiChatViewModel";

      static String com_gardelix_app_ui_messages_NotificationsViewModel = "com.gardelix.app.ui.messages.NotificationsViewModel";

      static String com_gardelix_app_ui_create_CreateViewModel = "com.gardelix.app.ui.create.CreateViewModel";

      static String com_gardelix_app_ui_blog_BlogViewModel = "com.gardelix.app.ui.blog.BlogViewModel";

      static String com_gardelix_app_ui_profile_StatisticsViewModel = "com.gardelix.app.ui.profile.StatisticsViewModel";

      static String com_gardelix_app_ui_components_AppDialogsViewModel = "com.gardelix.app.ui.components.AppDialogsViewModel";

      static String com_gardelix_app_ui_player_FullPlayerViewModel = "com.gardelix.app.ui.player.FullPlayerViewModel";

      static String com_gardelix_app_ui_search_SearchViewModel = "com.gardelix.app.ui.search.SearchViewModel";

      static String com_gardelix_app_ui_login_LoginViewModel = "com.gardelix.app.ui.login.LoginViewModel";

      static String com_gardelix_app_ui_music_TrackViewModel = "com.gardelix.app.ui.music.TrackViewModel";

      static String com_gardelix_app_ui_profile_ActivityViewModel = "com.gardelix.app.ui.profile.ActivityViewModel";

      static String com_gardelix_app_ui_create_VoiceViewModel = "com.gardelix.app.ui.create.VoiceViewModel";

      static String com_gardelix_app_ui_blog_BlogPostViewModel = "com.gardelix.app.ui.blog.BlogPostViewModel";

      static String com_gardelix_app_ui_messages_DialogsViewModel = "com.gardelix.app.ui.messages.DialogsViewModel";

      ActivityViewModel com_gardelix_app_ui_profile_ActivityViewModel2;

      AiChatViewModel com_gardelix_app_ui_create_AiChatViewModel2;

      AlbumViewModel com_gardelix_app_ui_music_AlbumViewModel2;

      AppDialogsViewModel com_gardelix_app_ui_components_AppDialogsViewModel2;

      BlogPostViewModel com_gardelix_app_ui_blog_BlogPostViewModel2;

      BlogViewModel com_gardelix_app_ui_blog_BlogViewModel2;

      ChatViewModel com_gardelix_app_ui_messages_ChatViewModel2;

      CreateViewModel com_gardelix_app_ui_create_CreateViewModel2;

      DialogsViewModel com_gardelix_app_ui_messages_DialogsViewModel2;

      FeedViewModel com_gardelix_app_ui_home_FeedViewModel2;

      FollowsViewModel com_gardelix_app_ui_profile_FollowsViewModel2;

      FullPlayerViewModel com_gardelix_app_ui_player_FullPlayerViewModel2;

      GameViewModel com_gardelix_app_ui_game_GameViewModel2;

      HomeViewModel com_gardelix_app_ui_home_HomeViewModel2;

      LibraryViewModel com_gardelix_app_ui_library_LibraryViewModel2;

      LoginViewModel com_gardelix_app_ui_login_LoginViewModel2;

      NotificationsViewModel com_gardelix_app_ui_messages_NotificationsViewModel2;

      PlaylistViewModel com_gardelix_app_ui_music_PlaylistViewModel2;

      SearchViewModel com_gardelix_app_ui_search_SearchViewModel2;

      SettingsViewModel com_gardelix_app_ui_settings_SettingsViewModel2;

      StatisticsViewModel com_gardelix_app_ui_profile_StatisticsViewModel2;

      TrackListViewModel com_gardelix_app_ui_home_TrackListViewModel2;

      TrackViewModel com_gardelix_app_ui_music_TrackViewModel2;

      UserViewModel com_gardelix_app_ui_profile_UserViewModel2;

      VoiceViewModel com_gardelix_app_ui_create_VoiceViewModel2;

      WalletViewModel com_gardelix_app_ui_wallet_WalletViewModel2;
    }
  }

  /**
   * Requires a View before build(); the resulting view component records its three parents but
   * defines no bindings of its own.
   */
  private static final class ViewCBuilder implements GardelixApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // A null view throws NullPointerException here.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ViewC build() {
      // Throws IllegalStateException when view() was never called; ViewCImpl does not keep the
      // View.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Defines no inject methods or providers; it only records its parent components.
   */
  private static final class ViewCImpl extends GardelixApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for a fragment's component; it carries the activity component so the fragment can
   * share the activity's ViewModel setup.
   */
  private static final class FragmentCBuilder implements GardelixApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.FragmentC build() {
      // Throws IllegalStateException when fragment() was not called; FragmentCImpl does not keep
      // the Fragment.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Fragment component with no bindings of its own. It hands ViewModel creation to its activity
   * and builds children for views inside the fragment.
   */
  private static final class FragmentCImpl extends GardelixApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment's ViewModels come from the same key set and
      // providers as the activity's; each call still creates a new factory object.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes all four ancestors so that a view inside a fragment can reach the fragment,
      // activity, retained and singleton scopes.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Works like ViewCBuilder, but for views attached to a fragment; it needs the View before
   * build().
   */
  private static final class ViewWithFragmentCBuilder implements GardelixApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException without a view; the View is not kept by the component built
      // here.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Defines no bindings; it only keeps references to its four parents.
   */
  private static final class ViewWithFragmentCImpl extends GardelixApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Collects the two inputs Hilt supplies for each ViewModel, its SavedStateHandle and its
   * ViewModelLifecycle. build() checks them in that order and throws IllegalStateException for the
   * first one missing.
   */
  private static final class ViewModelCBuilder implements GardelixApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle throws NullPointerException here rather than at build().
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public GardelixApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component used to create ViewModels, with one instance per ViewModel being created. It keeps
   * the SavedStateHandle because BlogPostViewModel (case 4) is the only constructor here that
   * takes it.
   */
  private static final class ViewModelCImpl extends GardelixApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by case 4 of SwitchingProvider. It belongs to the ViewModel created through this
     * component, so each BlogPostViewModel sees its own handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck, so each get() constructs a new ViewModel.
     * The component keeps no ViewModel itself, and reuse across configuration changes depends on
     * whatever stores the object the factory returns.
     */
    private Provider<ActivityViewModel> activityViewModelProvider;

    private Provider<AiChatViewModel> aiChatViewModelProvider;

    private Provider<AlbumViewModel> albumViewModelProvider;

    private Provider<AppDialogsViewModel> appDialogsViewModelProvider;

    private Provider<BlogPostViewModel> blogPostViewModelProvider;

    private Provider<BlogViewModel> blogViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<CreateViewModel> createViewModelProvider;

    private Provider<DialogsViewModel> dialogsViewModelProvider;

    private Provider<FeedViewModel> feedViewModelProvider;

    private Provider<FollowsViewModel> followsViewModelProvider;

    private Provider<FullPlayerViewModel> fullPlayerViewModelProvider;

    private Provider<GameViewModel> gameViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<LibraryViewModel> libraryViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<PlaylistViewModel> playlistViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<StatisticsViewModel> statisticsViewModelProvider;

    private Provider<TrackListViewModel> trackListViewModelProvider;

    private Provider<TrackViewModel> trackViewModelProvider;

    private Provider<UserViewModel> userViewModelProvider;

    private Provider<VoiceViewModel> voiceViewModelProvider;

    private Provider<WalletViewModel> walletViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Both initializers run before the constructor returns; between them they assign all 26
      // providers, ids 0 to 24 in initialize and id 25 in initialize2.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Ids follow the alphabetical order of the ViewModel class names. Each id must equal the
     * matching case in SwitchingProvider.get(); a mismatch builds the wrong class, and the failure
     * shows up as a cast error at the caller.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.activityViewModelProvider = new SwitchingProvider<ActivityViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.aiChatViewModelProvider = new SwitchingProvider<AiChatViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.albumViewModelProvider = new SwitchingProvider<AlbumViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.appDialogsViewModelProvider = new SwitchingProvider<AppDialogsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.blogPostViewModelProvider = new SwitchingProvider<BlogPostViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.blogViewModelProvider = new SwitchingProvider<BlogViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.chatViewModelProvider = new SwitchingProvider<ChatViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.createViewModelProvider = new SwitchingProvider<CreateViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.dialogsViewModelProvider = new SwitchingProvider<DialogsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.feedViewModelProvider = new SwitchingProvider<FeedViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.followsViewModelProvider = new SwitchingProvider<FollowsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.fullPlayerViewModelProvider = new SwitchingProvider<FullPlayerViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.gameViewModelProvider = new SwitchingProvider<GameViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.homeViewModelProvider = new SwitchingProvider<HomeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.libraryViewModelProvider = new SwitchingProvider<LibraryViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.notificationsViewModelProvider = new SwitchingProvider<NotificationsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.playlistViewModelProvider = new SwitchingProvider<PlaylistViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.settingsViewModelProvider = new SwitchingProvider<SettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.statisticsViewModelProvider = new SwitchingProvider<StatisticsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.trackListViewModelProvider = new SwitchingProvider<TrackListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.trackViewModelProvider = new SwitchingProvider<TrackViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.userViewModelProvider = new SwitchingProvider<UserViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.voiceViewModelProvider = new SwitchingProvider<VoiceViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // WalletViewModel, id 25, is the last entry. Another ViewModel would need a field, an
      // assignment, a case in get(), key strings in both LazyClassKeyProvider classes, and an
      // entry in both key maps.
      this.walletViewModelProvider = new SwitchingProvider<WalletViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Maps each ViewModel class name to its provider. The 26 keys mirror getViewModelKeys one
      // for one, and duplicate keys would make build() throw just as in that method.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(26).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_ActivityViewModel, (Provider) activityViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_create_AiChatViewModel, (Provider) aiChatViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_music_AlbumViewModel, (Provider) albumViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_components_AppDialogsViewModel, (Provider) appDialogsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_blog_BlogPostViewModel, (Provider) blogPostViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_blog_BlogViewModel, (Provider) blogViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_ChatViewModel, (Provider) chatViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_create_CreateViewModel, (Provider) createViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_DialogsViewModel, (Provider) dialogsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_home_FeedViewModel, (Provider) feedViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_FollowsViewModel, (Provider) followsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_player_FullPlayerViewModel, (Provider) fullPlayerViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_game_GameViewModel, (Provider) gameViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_home_HomeViewModel, (Provider) homeViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_library_LibraryViewModel, (Provider) libraryViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_login_LoginViewModel, (Provider) loginViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_messages_NotificationsViewModel, (Provider) notificationsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_music_PlaylistViewModel, (Provider) playlistViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_search_SearchViewModel, (Provider) searchViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_settings_SettingsViewModel, (Provider) settingsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_StatisticsViewModel, (Provider) statisticsViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_home_TrackListViewModel, (Provider) trackListViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_music_TrackViewModel, (Provider) trackViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_profile_UserViewModel, (Provider) userViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_create_VoiceViewModel, (Provider) voiceViewModelProvider).put(LazyClassKeyProvider.com_gardelix_app_ui_wallet_WalletViewModel, (Provider) walletViewModelProvider).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Returns an empty map: no ViewModel here is built through an assisted factory, and all come
      // from getHiltViewModelMap.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Builds one ViewModel per get() by id, 0 to 25. Every dependency except the SavedStateHandle
     * is fetched from the singleton providers, so ViewModels share, rather than own, the API,
     * auth, realtime and store objects.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Valid range is 0 to 25; any other value throws AssertionError from the default branch.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.gardelix.app.ui.profile.ActivityViewModel 
          // Most ViewModels need only GardelixApi. For these, the first get() after app start may
          // still build the whole network chain if nothing else has touched it yet.
          return (T) new ActivityViewModel(singletonCImpl.apiProvider.get());

          case 1: // com.gardelix.app.ui.create.AiChatViewModel 
          // AiChatViewModel and CreateViewModel (case 7) receive the same CreateDraft singleton,
          // so both hold one draft object.
          return (T) new AiChatViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.createDraftProvider.get());

          case 2: // com.gardelix.app.ui.music.AlbumViewModel 
          return (T) new AlbumViewModel(singletonCImpl.apiProvider.get());

          case 3: // com.gardelix.app.ui.components.AppDialogsViewModel 
          return (T) new AppDialogsViewModel(singletonCImpl.apiProvider.get());

          case 4: // com.gardelix.app.ui.blog.BlogPostViewModel 
          // This is the only case that reads viewModelCImpl. The handle comes from the component
          // built for this particular ViewModel.
          return (T) new BlogPostViewModel(singletonCImpl.apiProvider.get(), viewModelCImpl.savedStateHandle);

          case 5: // com.gardelix.app.ui.blog.BlogViewModel 
          return (T) new BlogViewModel(singletonCImpl.apiProvider.get());

          case 6: // com.gardelix.app.ui.messages.ChatViewModel 
          // ChatViewModel makes its own calls through the shared OkHttpClient and Json in addition
          // to GardelixApi. It also shares ChatNotifier with Realtime and the messaging service.
          return (T) new ChatViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.apiProvider.get(), singletonCImpl.okHttpProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.chatNotifierProvider.get(), singletonCImpl.jsonProvider.get());

          case 7: // com.gardelix.app.ui.create.CreateViewModel 
          return (T) new CreateViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.createDraftProvider.get());

          case 8: // com.gardelix.app.ui.messages.DialogsViewModel 
          // Shares the singleton Realtime with NotificationsViewModel and MainActivity. If this
          // ViewModel is created before either of them, the request builds Realtime along with
          // ChatNotifier and AuthRepository.
          return (T) new DialogsViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.realtimeProvider.get());

          case 9: // com.gardelix.app.ui.home.FeedViewModel 
          return (T) new FeedViewModel(singletonCImpl.apiProvider.get());

          case 10: // com.gardelix.app.ui.profile.FollowsViewModel 
          return (T) new FollowsViewModel(singletonCImpl.apiProvider.get());

          case 11: // com.gardelix.app.ui.player.FullPlayerViewModel 
          return (T) new FullPlayerViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 12: // com.gardelix.app.ui.game.GameViewModel 
          return (T) new GameViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 13: // com.gardelix.app.ui.home.HomeViewModel 
          // HomeViewModel is the only ViewModel given OfflineStore, and it is the same instance
          // that PlayerConnection and TrackActions hold.
          return (T) new HomeViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.offlineStoreProvider.get());

          case 14: // com.gardelix.app.ui.library.LibraryViewModel 
          return (T) new LibraryViewModel(singletonCImpl.apiProvider.get());

          case 15: // com.gardelix.app.ui.login.LoginViewModel 
          // LoginViewModel is the one ViewModel not given GardelixApi directly; it gets
          // AuthRepository and SocialAuth, both of which were constructed with that API.
          return (T) new LoginViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.socialAuthProvider.get());

          case 16: // com.gardelix.app.ui.messages.NotificationsViewModel 
          // Gets the same Realtime instance as DialogsViewModel, plus the shared AuthRepository.
          return (T) new NotificationsViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.realtimeProvider.get());

          case 17: // com.gardelix.app.ui.music.PlaylistViewModel 
          return (T) new PlaylistViewModel(singletonCImpl.apiProvider.get());

          case 18: // com.gardelix.app.ui.search.SearchViewModel 
          return (T) new SearchViewModel(singletonCImpl.apiProvider.get());

          case 19: // com.gardelix.app.ui.settings.SettingsViewModel 
          // Gets the same SettingsStore that OfflineStore and MainActivity use.
          return (T) new SettingsViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.settingsStoreProvider.get());

          case 20: // com.gardelix.app.ui.profile.StatisticsViewModel 
          return (T) new StatisticsViewModel(singletonCImpl.apiProvider.get());

          case 21: // com.gardelix.app.ui.home.TrackListViewModel 
          return (T) new TrackListViewModel(singletonCImpl.apiProvider.get());

          case 22: // com.gardelix.app.ui.music.TrackViewModel 
          return (T) new TrackViewModel(singletonCImpl.apiProvider.get());

          case 23: // com.gardelix.app.ui.profile.UserViewModel 
          return (T) new UserViewModel(singletonCImpl.apiProvider.get());

          case 24: // com.gardelix.app.ui.create.VoiceViewModel 
          return (T) new VoiceViewModel(singletonCImpl.apiProvider.get());

          case 25: // com.gardelix.app.ui.wallet.WalletViewModel 
          // Like several ViewModels above, it pairs the shared API with the shared AuthRepository.
          return (T) new WalletViewModel(singletonCImpl.apiProvider.get(), singletonCImpl.authRepositoryProvider.get());

          // Only ids outside 0 to 25 reach here.
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Holds the same key strings as the activity-level holder, in a different order. Only the
     * string values matter, and they must match between the two maps and the real class names.
     */
    private static final class LazyClassKeyProvider {
      static String com_gardelix_app_ui_profile_StatisticsViewModel = "com.gardelix.app.ui.profile.StatisticsViewModel";

      static String com_gardelix_app_ui_music_PlaylistViewModel = "com.gardelix.app.ui.music.PlaylistViewModel";

      static String com_gardelix_app_ui_library_LibraryViewModel = "com.gardelix.app.ui.library.LibraryViewModel";

      static String com_gardelix_app_ui_settings_SettingsViewModel = "com.gardelix.app.ui.settings.SettingsViewModel";

      static String com_gardelix_app_ui_profile_FollowsViewModel = "com.gardelix.app.ui.profile.FollowsViewModel";

      static String com_gardelix_app_ui_blog_BlogPostViewModel = "com.gardelix.app.ui.blog.BlogPostViewModel";

      static String com_gardelix_app_ui_components_AppDialogsViewModel = "com.gardelix.app.ui.components.AppDialogsViewModel";

      static String com_gardelix_app_ui_home_FeedViewModel = "com.gardelix.app.ui.home.FeedViewModel";

      static String com_gardelix_app_ui_create_AiChatViewModel = "com.gardelix.app.ui.create.AiChatViewModel";

      static String com_gardelix_app_ui_profile_UserViewModel = "com.gardelix.app.ui.profile.UserViewModel";

      static String com_gardelix_app_ui_wallet_WalletViewModel = "com.gardelix.app.ui.wallet.WalletViewModel";

      static String com_gardelix_app_ui_profile_ActivityViewModel = "com.gardelix.app.ui.profile.ActivityViewModel";

      static String com_gardelix_app_ui_messages_DialogsViewModel = "com.gardelix.app.ui.messages.DialogsViewModel";

      static String com_gardelix_app_ui_login_LoginViewModel = "com.gardelix.app.ui.login.LoginViewModel";

      static String com_gardelix_app_ui_music_TrackViewModel = "com.gardelix.app.ui.music.TrackViewModel";

      static String com_gardelix_app_ui_home_HomeViewModel = "com.gardelix.app.ui.home.HomeViewModel";

      static String com_gardelix_app_ui_home_TrackListViewModel = "com.gardelix.app.ui.home.TrackListViewModel";

      static String com_gardelix_app_ui_music_AlbumViewModel = "com.gardelix.app.ui.music.AlbumViewModel";

      static String com_gardelix_app_ui_blog_BlogViewModel = "com.gardelix.app.ui.blog.BlogViewModel";

      static String com_gardelix_app_ui_create_VoiceViewModel = "com.gardelix.app.ui.create.VoiceViewModel";

      static String com_gardelix_app_ui_player_FullPlayerViewModel = "com.gardelix.app.ui.player.FullPlayerViewModel";

      static String com_gardelix_app_ui_messages_ChatViewModel = "com.gardelix.app.ui.messages.ChatViewModel";

      static String com_gardelix_app_ui_messages_NotificationsViewModel = "com.gardelix.app.ui.messages.NotificationsViewModel";

      static String com_gardelix_app_ui_search_SearchViewModel = "com.gardelix.app.ui.search.SearchViewModel";

      static String com_gardelix_app_ui_game_GameViewModel = "com.gardelix.app.ui.game.GameViewModel";

      static String com_gardelix_app_ui_create_CreateViewModel = "com.gardelix.app.ui.create.CreateViewModel";

      ActivityViewModel com_gardelix_app_ui_profile_ActivityViewModel2;

      AiChatViewModel com_gardelix_app_ui_create_AiChatViewModel2;

      AlbumViewModel com_gardelix_app_ui_music_AlbumViewModel2;

      AppDialogsViewModel com_gardelix_app_ui_components_AppDialogsViewModel2;

      BlogPostViewModel com_gardelix_app_ui_blog_BlogPostViewModel2;

      BlogViewModel com_gardelix_app_ui_blog_BlogViewModel2;

      ChatViewModel com_gardelix_app_ui_messages_ChatViewModel2;

      CreateViewModel com_gardelix_app_ui_create_CreateViewModel2;

      DialogsViewModel com_gardelix_app_ui_messages_DialogsViewModel2;

      FeedViewModel com_gardelix_app_ui_home_FeedViewModel2;

      FollowsViewModel com_gardelix_app_ui_profile_FollowsViewModel2;

      FullPlayerViewModel com_gardelix_app_ui_player_FullPlayerViewModel2;

      GameViewModel com_gardelix_app_ui_game_GameViewModel2;

      HomeViewModel com_gardelix_app_ui_home_HomeViewModel2;

      LibraryViewModel com_gardelix_app_ui_library_LibraryViewModel2;

      LoginViewModel com_gardelix_app_ui_login_LoginViewModel2;

      NotificationsViewModel com_gardelix_app_ui_messages_NotificationsViewModel2;

      PlaylistViewModel com_gardelix_app_ui_music_PlaylistViewModel2;

      SearchViewModel com_gardelix_app_ui_search_SearchViewModel2;

      SettingsViewModel com_gardelix_app_ui_settings_SettingsViewModel2;

      StatisticsViewModel com_gardelix_app_ui_profile_StatisticsViewModel2;

      TrackListViewModel com_gardelix_app_ui_home_TrackListViewModel2;

      TrackViewModel com_gardelix_app_ui_music_TrackViewModel2;

      UserViewModel com_gardelix_app_ui_profile_UserViewModel2;

      VoiceViewModel com_gardelix_app_ui_create_VoiceViewModel2;

      WalletViewModel com_gardelix_app_ui_wallet_WalletViewModel2;
    }
  }
}
