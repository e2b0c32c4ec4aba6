package br.com.ralratro.mobitsplaza;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class SilentFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(@NonNull Exception e) {
        // No action is taken in case of failure.
    }
}
