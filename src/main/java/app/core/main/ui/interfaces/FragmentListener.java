package app.core.main.ui.interfaces;

import android.view.View;

/**
 * Implemented by the activity that hosts the main fragments: messages, progress and navigation.
 */
public interface FragmentListener {

    void showMessage(String message);

    void showMessageAndHideProgress(String message);

    void showActionMessage(String message, String actionText, View.OnClickListener listener);

    void selectNavigationItem(int itemId);

    void showProgress();

    void hideProgress();
}
