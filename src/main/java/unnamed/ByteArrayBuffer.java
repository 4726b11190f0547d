package unnamed;

/**
 * A reusable byte array. reset grows data only when it is shorter than the new limit.
 */
public final class ByteArrayBuffer {
    public byte[] data = new byte[0];
    public int limit;

    public void reset(int limit) {
        if (data.length < limit) {
            data = new byte[limit];
        }
        this.limit = limit;
    }
}
