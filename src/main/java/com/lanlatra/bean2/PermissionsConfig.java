/*
 * One switch with a getter and a setter; a new instance starts with it off.
 */
package com.lanlatra.bean2;

/**
 * Whether the permission gate is on (update type 2).
 */
public class PermissionsConfig {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
