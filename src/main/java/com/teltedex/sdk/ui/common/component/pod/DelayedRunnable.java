package com.teltedex.sdk.ui.common.component.pod;

/**
 * Runnable whose run only calls the owning dialog's focusNameField; it schedules nothing
 * itself.
 */
final class DelayedRunnable implements Runnable {

    public static Runnable create(AlternativeRecipientDialog dialog) {
        return new DelayedRunnable(dialog);
    }

    private final AlternativeRecipientDialog owner;

    private DelayedRunnable(AlternativeRecipientDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        AlternativeRecipientDialog.focusNameField(owner);
    }

}
