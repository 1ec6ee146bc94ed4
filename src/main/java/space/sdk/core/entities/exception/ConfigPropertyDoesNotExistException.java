/*
 * Checked exception with a fixed message and no cause.
 */
package space.sdk.core.entities.exception;

public class ConfigPropertyDoesNotExistException extends Exception{

    public ConfigPropertyDoesNotExistException(){
        super("Config Property does not exist");
    }

}
