/*
 * A Seekable that also reports a timestamp and a scale and converts values.
 */
package unnamed;

public interface TimeSource extends Seekable {
    long convert(long value);

    int getScale();

    long getTimestamp();
}
