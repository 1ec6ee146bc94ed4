/*
 * Guice module that binds SpaceSDK to its existing singleton, so every injection of SpaceSDK
 * yields that same object.
 */
package space.sdk.core.injection;

import com.google.inject.AbstractModule;

import space.sdk.core.SpaceSDK;

public class InjectionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SpaceSDK.class).toInstance(SpaceSDK.getInstance());
    }
}
