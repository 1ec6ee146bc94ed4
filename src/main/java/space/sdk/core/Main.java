/*
 * Starts the SDK by calling onLoad, the injector boot and onEnable in that order, then keeps the
 * main thread sleeping in an endless loop so the process stays alive.
 */
package space.sdk.core;

import space.sdk.core.entities.events.EventInterface;
import space.sdk.core.injection.AppInjector;

public class Main implements EventInterface {

    public static void main(String[] args) {

        SpaceSDK sdk = new SpaceSDK();

        sdk.onLoad();
        AppInjector.boot();
        sdk.onEnable();

        while(true){
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
