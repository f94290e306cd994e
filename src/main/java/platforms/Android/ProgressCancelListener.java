/*
 * The cancel listener of the startup progress dialog. It also publishes itself in the static shown
 * field, so other code can ask whether the dialog is blocking. Cancelling sets the flag that
 * ServiceInitThread polls and exits the app. StartRunnable clears shown when it dismisses the
 * dialog.
 */
package platforms.Android;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stands for the progress dialog shown while the services start: cancelling it stops the wait and
 * exits; while it shows, it blocks the game's touches.
 */
public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The listener of the last dialog shown, or null.
     */
    public static ProgressCancelListener shown;
    private final SolonGame game;
    private final AtomicBoolean cancel;

    ProgressCancelListener(SolonGame game, AtomicBoolean cancel) {
        this.game = game;
        this.cancel = cancel;
        // The newest listener replaces any earlier one.
        shown = this;
    }

    public boolean isBlocking() {
        // False once the dialog field is null or the dialog is no longer showing.
        return game.progressDialog != null && game.progressDialog.isShowing();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel.set(true);
        game.exitApp();
    }
}
