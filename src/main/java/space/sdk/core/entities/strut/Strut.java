package space.sdk.core.entities.strut;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Struts are bit conversion structures used to decode data models from data byte arrays, as well as encode data models to data byte arrays.
 * These byte arrays are meant to be as lean as possible, since they are typically sent to machines and are never human readable.
 *
 * These Struts are a critical part of the SDK, as databases, and device communication use Struts heavily in order to perform transactions.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Strut {
    /**
     * Byte Order of the Struct.
     * @return the byte order of the struct.
     */
    ByteOrder byteOrder();

    /**
     * Size of the Strut in bytes.
     * @return the size of the struct.
     */
    int size() default -1;

    /**
     * Does the Struct have a checksum?
     * @return yes or no
     */
    boolean hasChecksum() default false;

    /**
     * The byte order of the checksum.
     * @return the byte order of the checksum, is ignored if no checksum is set to true.
     */
    ByteOrder checkSumOrder() default ByteOrder.BIG;

    /**
     * What to fill the struct with if byte array is smaller than the struct size.
     * @return the byte
     */
    byte fillWith() default 0x00;
}
