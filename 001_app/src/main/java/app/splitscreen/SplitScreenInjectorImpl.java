package app.splitscreen;

import dagger.internal.Preconditions;

import di.AppComponent;

/**
 * Injector that copies three dependencies out of an AppComponent into a SplitScreenFragment's
 * package-visible fields. It holds no state beyond that component.
 */
public final class SplitScreenInjectorImpl implements SplitScreenInjector {
    private AppComponent appComponent;

    private void initialize(Builder builder) {
        this.appComponent = Builder.getAppComponent(builder);
    }

    /**
     * Each getter result is passed through Preconditions.checkNotNull with a message, so a component that yields null for
     * context, core dependencies or tracker surfaces here, not later in the fragment.
     */
    private SplitScreenFragment injectFragment(SplitScreenFragment instance) {
        FragmentFieldInjector.setContext(instance, Preconditions.checkNotNull(this.appComponent.context(), "Cannot return null from a non-@Nullable component method"));
        FragmentFieldInjector.setCoreDependencies(instance, Preconditions.checkNotNull(this.appComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method"));
        FragmentFieldInjector.setPlaybackTracker(instance, Preconditions.checkNotNull(this.appComponent.playbackTracker(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void inject(SplitScreenFragment fragment) {
        injectFragment(fragment);
    }

    /**
     * Private so instances only come from Builder.build, which has already rejected a missing
     * AppComponent.
     */
    private SplitScreenInjectorImpl(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AppComponent appComponent;

        static AppComponent getAppComponent(Builder builder) {
            return builder.appComponent;
        }

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // The value goes through Preconditions.checkNotNull before it is stored. build still checks for null
            // separately.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public SplitScreenInjector build() {
            // Calling build without appComponent(...) fails fast, naming the missing type.
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new SplitScreenInjectorImpl(this);
        }
    }
}
