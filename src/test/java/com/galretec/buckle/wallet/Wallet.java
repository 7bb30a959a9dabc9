package com.galretec.buckle.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.TestBackend.withText;

/** What the wallet tests share: a logged-in user kept on the device, screens, texts and lists. */
final class Wallet {

    private Wallet() {
    }

    /** The text of a view of the latest dialog showing that view ("" when there is none). */
    static String dialogText(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return ((TextView) shown.get(i).findViewById(id)).getText().toString();
            }
        }
        return "";
    }

    /** The rows a list shows, laid out. */
    static int rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The view of row position of a list, laid out. */
    static android.view.View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in row position of a list. */
    static String rowText(Activity screen, int listId, int position, int id) {
        return ((TextView) row(screen, listId, position).findViewById(id)).getText().toString();
    }

    static void clickRow(Activity screen, int listId, int position) {
        row(screen, listId, position).performClick();
    }

    /** Clicks the view showing text (or its nearest clickable parent) under root, once it shows. */
    static boolean clickText(android.view.View root, String text) {
        waitForRunning(() -> withText(root, text) != null);
        return clickShown(root, text);
    }

    /** Clicks the view showing text (or its nearest clickable parent) under root, as it is now. */
    static boolean clickShown(android.view.View root, String text) {
        android.view.View found = withText(root, text);
        while (found != null && !found.isClickable()) {
            found = found.getParent() instanceof android.view.View ? (android.view.View) found.getParent() : null;
        }
        return found != null && found.performClick();
    }

}
