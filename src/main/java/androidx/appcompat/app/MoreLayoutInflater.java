package androidx.appcompat.app;

/**
 * A delegate whose layout inflation a skin can hook into.
 */
public interface MoreLayoutInflater {
}
