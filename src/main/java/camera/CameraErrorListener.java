package camera;

import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;

/**
 * Gets the camera provider of a starting {@link CameraSource}: binds the camera when it is ready.
 * Logs a camera failure, moves the source's lifecycle back to CREATED and reports status 302.
 */
public final class CameraErrorListener implements FutureCallback<ProcessCameraProvider> {
        public final CameraSource source;

        public CameraErrorListener(CameraSource source) {
            super();
            this.source = source;
        }

        @Override
        public final void onSuccess(ProcessCameraProvider provider) {
            // A camera that cannot be bound (none with the wanted facing, or in use) is reported
            // like a provider that failed.
            try {
                source.bind(provider);
            } catch (RuntimeException e) {
                onFailure(e);
            }
        }

        @Override
        public final void onFailure(Throwable t) {
            String message = t.getLocalizedMessage();
            CameraSource.logger.e("CameraXSource", message);

            // The state drops to CREATED before 302 is reported.
            source.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

            source.notifyError(302);
        }
    }
