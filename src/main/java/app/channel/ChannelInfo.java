/*
 * An immutable value naming a channel by key and scene. Equality covers both fields, and its
 * string form is what fromString parses back.
 */
package app.channel;

import androidx.annotation.NonNull;

/**
 * A (key, scene) pair naming a stream channel or a peer. Its hashCode goes on the wire, so it is a
 * fixed function of key and scene; the text form "key-scene" splits at the last '-'.
 */
public final class ChannelInfo {
    private final String key;
    private final int scene;

    private ChannelInfo(String key, int scene) {
        this.key = key;
        this.scene = scene;
    }

    public static ChannelInfo of(String key, int scene) {
        return new ChannelInfo(key, scene);
    }

    /**
     * Returns null for text that is not "key-scene".
     */
    public static ChannelInfo fromString(String text) {
        if (text == null) {
            return null;
        }
        // The split is at the last '-', so keys may contain '-': "live-hd-2" gives key "live-hd"
        // and scene 2.
        int p = text.lastIndexOf('-');
        if (p < 0) {
            return null;
        }
        try {
            // A non-numeric scene, as in "a-b", returns null rather than throwing.
            return of(text.substring(0, p), Integer.parseInt(text.substring(p + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public int getScene() {
        return scene;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelInfo)) {
            return false;
        }
        ChannelInfo that = (ChannelInfo) o;
        return scene == that.scene && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        // String.hashCode is fixed by the language, so the same pair hashes alike on every device.
        return 31 * key.hashCode() + scene;
    }

    @NonNull
    @Override
    public String toString() {
        return key + "-" + scene;
    }
}
