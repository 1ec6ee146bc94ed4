/*
 * Contract for services; the default init prints a loading line built from getName through
 * getLogger.
 */
package space.sdk.core.service;

public interface Service<C> {

    public default void init() {
        System.out.println(getLogger().info("Loading "+ getName() +" Service..."));
    }

    @Deprecated
    public String getName();

    @Deprecated
    public void register(C c);

    @Deprecated
    public LogServiceOld getLogger();
}
