/*
 * Turns the marked primitive fields of a subclass into a fixed byte layout and back, using
 * reflection. init must run first. It reads the class's Strut annotation and gathers the marked
 * fields in the order getDeclaredFields returns them, and both encode and decode walk that order.
 * encode writes each field in the strut's byte order, pads the result, and can append a checksum.
 * decode checks and strips the checksum, pads the input the same way, and reads the values back
 * into this object.
 */
package space.sdk.core.entities.strut;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

import space.sdk.core.entities.checksum.CheckSum;

/**
 * Encodes the {@link StrutElement} fields of a {@link Strut} class to bytes and decodes them back.
 * The bytes are padded with fillWith up to size; with hasChecksum the CheckSum of those bytes
 * follows as a short in checkSumOrder.
 */
public abstract class StrutInterface<C> {

    /**
     * Both are set by init. encode and decode dereference them, so calling either one before init
     * throws NullPointerException.
     */
    private Strut strut;
    private LinkedList<Field> elements;

    public void init() throws Exception {
        strut = getClass().getAnnotation(Strut.class);
        // Without the annotation there is no size, order, fill or checksum setting to work from,
        // so init stops here.
        if (strut == null) {
            throw new Exception(getClass().getName() + " is not annotated with @Strut");
        }
        elements = new LinkedList<>();
        // Only fields declared on the runtime class itself are seen, because getDeclaredFields
        // skips inherited ones.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(StrutElement.class)) {
                field.setAccessible(true);
                elements.add(field);
            }
        }
    }

    public byte[] encode() throws IllegalAccessException {
        // The length is the sum of the primitive sizes. For a short plus a byte, this is 3 bytes
        // before padding.
        int length = 0;
        for (Field field : elements) {
            length += sizeOf(field.getType());
        }
        ByteBuffer buffer = ByteBuffer.allocate(length).order(order(strut.byteOrder()));
        for (Field field : elements) {
            Class<?> type = field.getType();
            if (type == byte.class) buffer.put(field.getByte(this));
            else if (type == boolean.class) buffer.put((byte) (field.getBoolean(this) ? 1 : 0));
            else if (type == short.class) buffer.putShort(field.getShort(this));
            else if (type == char.class) buffer.putChar(field.getChar(this));
            else if (type == int.class) buffer.putInt(field.getInt(this));
            else if (type == long.class) buffer.putLong(field.getLong(this));
            else if (type == float.class) buffer.putFloat(field.getFloat(this));
            else if (type == double.class) buffer.putDouble(field.getDouble(this));
        }
        // Padding comes before the checksum, so the sum also covers the fill bytes. An encoding
        // already longer than size is kept whole.
        byte[] data = fill(buffer.array());
        if (!strut.hasChecksum()) {
            return data;
        }
        // Putting a byte array ignores the buffer's order, so switching to checkSumOrder
        // afterwards affects only the two-byte sum.
        return ByteBuffer.allocate(data.length + 2).put(data)
                .order(order(strut.checkSumOrder())).putShort(new CheckSum(data).getSum()).array();
    }

    @SuppressWarnings("unchecked")
    public C decode(byte[] bytes) throws IllegalAccessException {
        if (strut.hasChecksum()) {
            // The last two bytes are taken as the sum. Input shorter than two bytes gives copyOf a
            // negative length, so it throws.
            byte[] data = Arrays.copyOf(bytes, bytes.length - 2);
            short sum = ByteBuffer.wrap(bytes, data.length, 2).order(order(strut.checkSumOrder())).getShort();
            // The sum is recomputed over the data as received. This matches encode, because encode
            // summed bytes that were already padded to size.
            if (sum != new CheckSum(data).getSum()) {
                throw new IllegalArgumentException("Checksum mismatch in " + getClass().getSimpleName());
            }
            bytes = data;
        }
        // Padding again lets shorter input decode, with missing fields read from fill bytes. Input
        // still too short makes a get throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(fill(bytes)).order(order(strut.byteOrder()));
        for (Field field : elements) {
            Class<?> type = field.getType();
            if (type == byte.class) field.setByte(this, buffer.get());
            else if (type == boolean.class) field.setBoolean(this, buffer.get() != 0);
            else if (type == short.class) field.setShort(this, buffer.getShort());
            else if (type == char.class) field.setChar(this, buffer.getChar());
            else if (type == int.class) field.setInt(this, buffer.getInt());
            else if (type == long.class) field.setLong(this, buffer.getLong());
            else if (type == float.class) field.setFloat(this, buffer.getFloat());
            else if (type == double.class) field.setDouble(this, buffer.getDouble());
        }
        // The cast assumes C is the subclass itself. Values are written into this instance, not a
        // new one.
        return (C) this;
    }

    /**
     * Pads bytes shorter than the strut's size with fillWith.
     */
    private byte[] fill(byte[] bytes) {
        // Input at or above size comes back unchanged, so size acts as a minimum and never as a
        // cap.
        if (bytes.length >= strut.size()) {
            return bytes;
        }
        byte[] filled = Arrays.copyOf(bytes, strut.size());
        // Only the tail is filled. For example, 3 bytes with size 6 get fillWith at indexes 3 to
        // 5.
        Arrays.fill(filled, bytes.length, filled.length, strut.fillWith());
        return filled;
    }

    private static int sizeOf(Class<?> type) {
        if (type == byte.class || type == boolean.class) return 1;
        if (type == short.class || type == char.class) return 2;
        if (type == int.class || type == float.class) return 4;
        // long and double take 8 bytes, and any other type also falls through to 8.
        return 8;
    }

    private static java.nio.ByteOrder order(ByteOrder byteOrder) {
        return byteOrder == ByteOrder.BIG ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN;
    }
}
