/*
 * Supplies a DisplayFragment with its dependencies, all taken from one ActivityComponent. A
 * builder must receive that component before build(), and each inject call copies six values from
 * it into the fragment, checking each one against null first.
 */
package com.melrizo.player.view.display;

import dagger.internal.Preconditions;





import di.ActivityComponent;

import player.DisplayInjector;


public final class DisplayComponent implements DisplayInjector {
    private ActivityComponent activityComponent;

    public static DisplayComponentBuilder builder() {
        return new DisplayComponentBuilder();
    }

    public static final class DisplayComponentBuilder {
        private ActivityComponent activityComponent;

        private DisplayComponentBuilder() {
        }

        public DisplayComponentBuilder setActivityComponent(ActivityComponent activityComponent) {
            // Null is rejected here at once, so build() only has to catch the case where this
            // setter was never called.
            this.activityComponent = Preconditions.checkNotNull(activityComponent);
            return this;
        }

        /**
         * Throws IllegalStateException naming ActivityComponent when the setter was skipped;
         * otherwise the new component keeps the given activity component for every later
         * injection.
         */
        public DisplayInjector build() {
            if (activityComponent == null)
                throw new IllegalStateException(ActivityComponent.class.getCanonicalName() + " must be set");

            return new DisplayComponent(this);
        }
    }

    private DisplayComponent(DisplayComponentBuilder builder) {
        initialize(builder);
    }

    private void initialize(DisplayComponentBuilder builder) {
        activityComponent = builder.activityComponent;
    }

    @Override
    public void inject(DisplayFragment instance) {
        injectFields(instance);
    }

    private DisplayFragment injectFields(DisplayFragment instance) {
        // Values are fetched from the activity component on every inject call, not cached here; a
        // null return fails with the given message before that fragment field is set.
        DisplayFragment_MembersInjector.injectAppPreferences(instance, Preconditions.checkNotNull(activityComponent.appPreferences(), "Cannot return null from a non-@Nullable component method"));
        // Both this field and the appUpdater field injected below receive the same
        // activityComponent.appUpdater() value.
        DisplayFragment_MembersInjector.injectAppConfigRepository(instance, Preconditions.checkNotNull(activityComponent.appUpdater(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragment_MembersInjector.injectContext(instance, Preconditions.checkNotNull(activityComponent.context(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragment_MembersInjector.injectCoreDependencies(instance, Preconditions.checkNotNull(activityComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragment_MembersInjector.injectAppUpdater(instance, Preconditions.checkNotNull(activityComponent.appUpdater(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragment_MembersInjector.injectMainViewModel(instance, Preconditions.checkNotNull(activityComponent.viewModel(), "Cannot return null from a non-@Nullable component method"));
        return instance;

    }
}
