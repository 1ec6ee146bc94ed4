/*
 * The default onLoad registers the implementing object with AppInjector as an injection root.
 */
package space.sdk.core.injection;

public interface InjectionRoot {

    default void onLoad() {
        AppInjector.registerInjectionRoot(this);
    }
}
