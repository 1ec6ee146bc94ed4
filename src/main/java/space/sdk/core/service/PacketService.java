/*
 * Service with no packet logic of its own: init only prints its section banner, register does
 * nothing and the logger comes from the injector.
 */
package space.sdk.core.service;

import com.google.inject.Singleton;

import space.sdk.core.SpaceSDK;

@Singleton
public class PacketService implements Service<PacketService> {
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public String getName() {
        return "Packet";
    }

    @Override
    public void init() {
        System.out.println(ls.info("---- Packet Service"));
    }

    @Override
    public void register(PacketService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
