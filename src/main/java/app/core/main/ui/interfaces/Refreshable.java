package app.core.main.ui.interfaces;

/**
 * A fragment whose content can be loaded again, e.g. after a login.
 */
public interface Refreshable {

    void onRetry();
}
