/*
 * Callers keep this handle and call dispose to stop the work.
 */
package app.util;

/**
 * A scheduled or running piece of work that can be called off.
 */
public interface Cancelable {
    void dispose();
}
