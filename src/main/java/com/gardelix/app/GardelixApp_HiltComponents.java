/*
 * Declares the app's dependency-injection component tree as nested Dagger components, plus the
 * modules that link each parent to its children. SingletonC is the root and its builder modules
 * attach ActivityRetainedC and ServiceC. ActivityRetainedC attaches ActivityC and ViewModelC,
 * ActivityC attaches FragmentC and ViewC, and FragmentC attaches ViewWithFragmentC. A child sees
 * the bindings of every ancestor, so NetworkModule, installed on the root, reaches the whole tree.
 * Each builder module exposes a child's Builder under the matching Hilt builder type, and the Hilt
 * managers reach it through the entry-point interfaces that the parent components implement.
 */
package com.gardelix.app;

import com.gardelix.app.di.NetworkModule;
import com.gardelix.app.location.LocationShareService_GeneratedInjector;
import com.gardelix.app.player.PlaybackService_GeneratedInjector;
import com.gardelix.app.push.GardelixMessagingService_GeneratedInjector;
import com.gardelix.app.ui.blog.BlogPostViewModel_HiltModules;
import com.gardelix.app.ui.blog.BlogViewModel_HiltModules;
import com.gardelix.app.ui.components.AppDialogsViewModel_HiltModules;
import com.gardelix.app.ui.create.AiChatViewModel_HiltModules;
import com.gardelix.app.ui.create.CreateViewModel_HiltModules;
import com.gardelix.app.ui.create.VoiceViewModel_HiltModules;
import com.gardelix.app.ui.game.GameViewModel_HiltModules;
import com.gardelix.app.ui.home.FeedViewModel_HiltModules;
import com.gardelix.app.ui.home.HomeViewModel_HiltModules;
import com.gardelix.app.ui.home.TrackListViewModel_HiltModules;
import com.gardelix.app.ui.library.LibraryViewModel_HiltModules;
import com.gardelix.app.ui.login.LoginViewModel_HiltModules;
import com.gardelix.app.ui.messages.ChatViewModel_HiltModules;
import com.gardelix.app.ui.messages.DialogsViewModel_HiltModules;
import com.gardelix.app.ui.messages.NotificationsViewModel_HiltModules;
import com.gardelix.app.ui.music.AlbumViewModel_HiltModules;
import com.gardelix.app.ui.music.PlaylistViewModel_HiltModules;
import com.gardelix.app.ui.music.TrackViewModel_HiltModules;
import com.gardelix.app.ui.player.FullPlayerViewModel_HiltModules;
import com.gardelix.app.ui.profile.ActivityViewModel_HiltModules;
import com.gardelix.app.ui.profile.FollowsViewModel_HiltModules;
import com.gardelix.app.ui.profile.StatisticsViewModel_HiltModules;
import com.gardelix.app.ui.profile.UserViewModel_HiltModules;
import com.gardelix.app.ui.search.SearchViewModel_HiltModules;
import com.gardelix.app.ui.settings.SettingsViewModel_HiltModules;
import com.gardelix.app.ui.wallet.WalletViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holds only nested component and module types; nothing here carries state.
 */
public final class GardelixApp_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated; only its nested types are
   * used.
   */
  private GardelixApp_HiltComponents() {}

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          GardelixApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          GardelixApp_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements GardelixApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Per-view-model component holding one BindsModule for each view model. ActivityRetainedC lists
   * the same view models as KeyModule entries, 26 in each list, so adding or removing a view model
   * means editing both lists together. HiltViewModelFactory reaches the view models bound here
   * through ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          ActivityViewModel_HiltModules.BindsModule.class,
          AiChatViewModel_HiltModules.BindsModule.class,
          AlbumViewModel_HiltModules.BindsModule.class,
          AppDialogsViewModel_HiltModules.BindsModule.class,
          BlogPostViewModel_HiltModules.BindsModule.class,
          BlogViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          CreateViewModel_HiltModules.BindsModule.class,
          DialogsViewModel_HiltModules.BindsModule.class,
          FeedViewModel_HiltModules.BindsModule.class,
          FollowsViewModel_HiltModules.BindsModule.class,
          FullPlayerViewModel_HiltModules.BindsModule.class,
          GameViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          PlaylistViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StatisticsViewModel_HiltModules.BindsModule.class,
          TrackListViewModel_HiltModules.BindsModule.class,
          TrackViewModel_HiltModules.BindsModule.class,
          UserViewModel_HiltModules.BindsModule.class,
          VoiceViewModel_HiltModules.BindsModule.class,
          WalletViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Declares no methods of its own, so its whole surface comes from ViewModelComponentBuilder,
    // the type under which ViewModelCBuilderModule exposes it.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that is retained across a single activity instance. It installs
   * ActivityCBuilderModule and ViewModelCBuilderModule, so both ActivityC and ViewModelC are
   * created beneath it. It also holds the SavedStateHandle and retained-lifecycle wrapper modules
   * and one KeyModule per view model, matching ViewModelC's BindsModule list entry for entry.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ActivityViewModel_HiltModules.KeyModule.class,
          AiChatViewModel_HiltModules.KeyModule.class,
          AlbumViewModel_HiltModules.KeyModule.class,
          AppDialogsViewModel_HiltModules.KeyModule.class,
          BlogPostViewModel_HiltModules.KeyModule.class,
          BlogViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          CreateViewModel_HiltModules.KeyModule.class,
          DialogsViewModel_HiltModules.KeyModule.class,
          FeedViewModel_HiltModules.KeyModule.class,
          FollowsViewModel_HiltModules.KeyModule.class,
          FullPlayerViewModel_HiltModules.KeyModule.class,
          GameViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          PlaylistViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StatisticsViewModel_HiltModules.KeyModule.class,
          TrackListViewModel_HiltModules.KeyModule.class,
          TrackViewModel_HiltModules.KeyModule.class,
          UserViewModel_HiltModules.KeyModule.class,
          VoiceViewModel_HiltModules.KeyModule.class,
          WalletViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Exposed to SingletonC's graph as ActivityRetainedComponentBuilder by
    // ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-level child of ActivityRetainedC. Implementing MainActivity_GeneratedInjector is what
   * lets it fill MainActivity's injected fields, and the default view model factory entry points
   * give the activity access to HiltViewModelFactory. Its FragmentCBuilderModule and
   * ViewCBuilderModule make FragmentC and ViewC its children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound as ActivityComponentBuilder by ActivityCBuilderModule, which ActivityRetainedC
    // installs.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragment-level child of ActivityC whose only module is ViewWithFragmentCBuilderModule, which
   * makes ViewWithFragmentC its child. FragmentEntryPoint gives fragments the default view model
   * factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Bound as FragmentComponentBuilder by FragmentCBuilderModule on ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf of the fragment branch with no modules, so it sees only bindings inherited from FragmentC
   * and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound as ViewWithFragmentComponentBuilder by ViewWithFragmentCBuilderModule on FragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Leaf under ActivityC with no modules; components built here see activity-level and wider
   * bindings but nothing from FragmentC.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Direct child of SingletonC rather than of ActivityRetainedC. The three services whose
   * injectors it implements therefore see only root-level bindings, such as NetworkModule's, and
   * never activity or view model bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements LocationShareService_GeneratedInjector,
      PlaybackService_GeneratedInjector,
      GardelixMessagingService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Bound as ServiceComponentBuilder by ServiceCBuilderModule on the root.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Listing ViewModelC under subcomponents makes its Builder injectable in the component that
   * installs this module, here ActivityRetainedC.
   */
  @dagger.Module(
      subcomponents = {
          ViewModelC.class
      }
  )
  abstract interface ViewModelCBuilderModule {
    // @Binds aliases the concrete Builder to ViewModelComponentBuilder without an implementation
    // body; Dagger supplies the ViewModelC.Builder itself.
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed on SingletonC, which makes ActivityRetainedC a child of the root.
   */
  @dagger.Module(
      subcomponents = {
          ActivityRetainedC.class
      }
  )
  abstract interface ActivityRetainedCBuilderModule {
    // Code asking for ActivityRetainedComponentBuilder, including the builder entry point
    // SingletonC implements, receives ActivityRetainedC.Builder through this alias.
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, placing ActivityC beneath it.
   */
  @dagger.Module(
      subcomponents = {
          ActivityC.class
      }
  )
  abstract interface ActivityCBuilderModule {
    // Same aliasing pattern as the other builder modules, here for ActivityComponentBuilder.
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed on FragmentC, so a view tied to a fragment gets a component under that fragment's.
   */
  @dagger.Module(
      subcomponents = {
          ViewWithFragmentC.class
      }
  )
  abstract interface ViewWithFragmentCBuilderModule {
    // Lets ViewWithFragmentComponentBuilderEntryPoint on FragmentC reach
    // ViewWithFragmentC.Builder.
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC, making FragmentC its child.
   */
  @dagger.Module(
      subcomponents = {
          FragmentC.class
      }
  )
  abstract interface FragmentCBuilderModule {
    // Lets FragmentComponentBuilderEntryPoint on ActivityC reach FragmentC.Builder.
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed on ActivityC, so plain views hang off the activity and not off a fragment.
   */
  @dagger.Module(
      subcomponents = {
          ViewC.class
      }
  )
  abstract interface ViewCBuilderModule {
    // Lets ViewComponentBuilderEntryPoint on ActivityC reach ViewC.Builder.
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on SingletonC, attaching ServiceC to the root.
   */
  @dagger.Module(
      subcomponents = {
          ServiceC.class
      }
  )
  abstract interface ServiceCBuilderModule {
    // Lets the ServiceComponentBuilderEntryPoint implemented by SingletonC reach ServiceC.Builder
    // as ServiceComponentBuilder.
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
