/*
 * Takes one delivered result; ResultRegistry passes it an ActivityResult.
 */
package app.listeners;

public interface ResultCallback {
    void onResult(Object result);
}
