/*
 * Forwards a browser dialog's completion, with its bundle and exception unchanged, to the owning
 * DialogHostFragment's onDialogComplete.
 */
package app.facebook.login;

import android.os.Bundle;

import com.facebook.FacebookException;

public final class LoginCompleteListener implements BrowserDialog.OnCompleteListener {
    public final DialogHostFragment owner;

    @Override
    public final void onCompleted(Bundle bundle, FacebookException exception) {
        DialogHostFragment fragment = this.owner;
        fragment.onDialogComplete(bundle, exception);
    }

    public LoginCompleteListener(DialogHostFragment owner) {
        this.owner = owner;
    }
}
