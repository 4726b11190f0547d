package unnamed;

/**
 * A source that can be positioned. TimeSource extends it.
 */
public interface Seekable {
}
