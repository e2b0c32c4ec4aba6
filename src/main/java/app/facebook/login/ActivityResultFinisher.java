/*
 * Ends the hosting activity once a web dialog completes, returning the dialog's result bundle as
 * extras with RESULT_OK.
 */
package app.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogFragment;
import com.facebook.internal.WebDialog;

public final class ActivityResultFinisher implements WebDialog.OnCompleteListener {
    public final FacebookDialogFragment owner;

    public ActivityResultFinisher(FacebookDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Bundle result, FacebookException exception) {
        Fragment fragment = this.owner;
        Activity activity = fragment.getActivity();
        // A fragment that is no longer attached returns no activity, and then nothing is finished.
        if (activity != null) {
            Intent intent = new Intent();
            // A null result becomes an empty bundle; the exception argument is never read, so
            // RESULT_OK is sent either way.
            if (result == null) {
                result = new Bundle();
            }

            intent.putExtras(result);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
