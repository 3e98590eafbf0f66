/*
 * Signals that an agreement step has finished; it carries no result.
 */
package app.callback;

public interface AgreementCallback {
    void onComplete();
}
