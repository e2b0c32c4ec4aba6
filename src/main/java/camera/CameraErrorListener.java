package camera;

import android.util.Log;

import androidx.appcompat.widget.m_2;
import androidx.lifecycle.f;

import callback.FailureListener;

/**
 * Logs a camera failure, moves the source's lifecycle back to CREATED and reports status 302.
 */
public final class CameraErrorListener implements FailureListener {
        public final CameraSource source;

        public CameraErrorListener(CameraSource source) {
            super();
            this.source = source;
        }

        @Override
        public final void onFailure(Throwable t) {
            m_2 logger = CameraSource.logger;
            String message = t.getLocalizedMessage();
            // Formatting and logging are skipped unless ERROR is loggable for the tag held by the
            // logger.
            if (Log.isLoggable((String) logger.e, Log.ERROR)) {
                Log.e("CameraXSource", logger.t(message));
            }

            // The state drops to CREATED before 302 is reported.
            source.lifecycleRegistry.setCurrentState(f.c_2.CREATED);

            source.notifyError(302);
        }
    }
