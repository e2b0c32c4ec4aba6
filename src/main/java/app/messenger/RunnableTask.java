/*
 * Runnable whose work is chosen by kind, with target and arg cast to the types that kind expects.
 * Kind 0 times out a pending messenger request, 2 runs a delayed task when not on the main thread,
 * 3 processes a request parcel, 4 loads a flag override and wakes a waiter, 5 queues a task and
 * starts an upload, 6 sets the event interceptor, 7 notifies a completion listener and 8 drains a
 * reference queue. Kind 1 or any other value binds the camera use cases. A kind paired with
 * arguments of the wrong types fails with ClassCastException.
 */
package app.messenger;

import android.util.Log;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import camera.CameraErrorListener;
import camera.CameraSession;

import cleanup.CleanableReference;

import com.google.android.gms.cloudmessaging.zzp;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import concurrent.MainExecutor;

import dispatch.DispatchTask;

import env.ThreadCheck;

import events.EventInterceptor;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import measurement.DelayedTask;
import measurement.EventLogger;
import measurement.Flags;
import measurement.MeasurementRuntime;
import measurement.RequestParcel;
import measurement.ServiceBinder;
import measurement.UploadEngine;
import measurement.WorkerComponent;

import tasks.CompletionListener;
import tasks.CompletionRelay;
import tasks.PendingResult;

import threading.Threads;

import usecase.AnalysisUseCase;
import usecase.AnalyzerTask;
import usecase.FrameProcessor;
import usecase.PreviewUseCase;
import usecase.SurfaceRequest;

import useconfig.AnalysisConfig;
import useconfig.ImageOutputConfig;
import useconfig.MutableOptions;
import useconfig.Option;
import useconfig.PreviewConfig;

import v4.FrameAnalyzer;

import validation.Checks;

import worker.AnalysisExecutor;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public RunnableTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Stores the first argument in arg and the second in target, the reverse of the other
     * two-object constructor.
     */
    public RunnableTask(Object target, Object arg, int kind) {
        this.kind = kind;
        this.arg = target;
        this.target = arg;
    }

    /**
     * Shorthand for kind 5: queue c on the engine and start uploading.
     */
    public RunnableTask(UploadEngine s, Runnable c) {
        this.kind = 5;
        this.target = s;
        this.arg = c;
    }

    /**
     * Builds a 480x360 analysis use case wired to the session's analyzer and executor, then binds
     * it to the session's lifecycle, adding a preview only while the session holds a live surface
     * provider. A provider reference that exists but was cleared reports an error and binds
     * nothing, while no reference at all binds analysis alone. Each successful bind sets the
     * session state to 1.
     */
    private final void bindCamera() {
        CameraErrorListener listener = (CameraErrorListener) this.target;
        ProcessCameraProvider cameraProvider = (ProcessCameraProvider) this.arg;
        cameraProvider.d();
        Size size = new Size(480, 360);
        AnalysisUseCase.Builder analysisBuilder = new AnalysisUseCase.Builder();
        analysisBuilder.options.insert(ImageOutputConfig.OPTION_TARGET_RESOLUTION, size);
        analysisBuilder.options.insert(AnalysisConfig.OPTION_STRATEGY, 0);
        MutableOptions analysisOptions = analysisBuilder.options;
        Option analysisAspectOption = ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO;
        Object analysisAspectRatio = null;
        // retrieve throws IllegalArgumentException for an absent option, which is treated as null.
        try {
            analysisAspectRatio = analysisOptions.retrieve(analysisAspectOption);
        } catch (IllegalArgumentException ignored) {
        }
        // A target resolution and an aspect ratio cannot both be set; only the resolution is
        // inserted above, so this passes unless the options already held an aspect ratio.
        if (analysisAspectRatio != null) {
            MutableOptions resolutionOptions = analysisBuilder.options;
            Option resolutionOption = ImageOutputConfig.OPTION_TARGET_RESOLUTION;
            Object resolution = null;
            try {
                resolution = resolutionOptions.retrieve(resolutionOption);
            } catch (IllegalArgumentException ignored) {
            }
            if (resolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        Object analysisDefaults = AnalysisUseCase.DEFAULT_CONFIG;
        // The config is built from a snapshot of the builder's options.
        MutableOptions analysisSnapshot = MutableOptions.from(analysisBuilder.options);
        AnalysisConfig analysisConfig = new AnalysisConfig(analysisSnapshot);
        AnalysisUseCase analysis = new AnalysisUseCase(analysisConfig);
        CameraSession session = listener.session;
        AnalysisExecutor executor = session.analysisExecutor;
        FrameAnalyzer analyzer = session.analyzer;
        // Both the use case lock and the processor lock are held so that the analyzer and its
        // executor change together.
        synchronized (analysis.analysisLock) {
            FrameProcessor processor = analysis.frameProcessor;
            AnalyzerTask analyzerTask = new AnalyzerTask(0, analysis, analyzer);
            synchronized (processor.lock) {
                processor.analyzer = analyzerTask;
                processor.executor = executor;
            }
            // State 1 is set and announced only on the first subscription; later calls just
            // replace the analyzer.
            if (analysis.subscribedAnalyzer == null) {
                analysis.state = 1;
                analysis.notifyState();
            }
            analysis.subscribedAnalyzer = analyzer;
        }
        Reference surfaceProviderRef = listener.session.surfaceProviderRef;
        // A preview is added only while the provider reference is set and still resolves.
        if (surfaceProviderRef != null && surfaceProviderRef.get() != null) {
            PreviewUseCase.Builder previewBuilder = new PreviewUseCase.Builder();
            previewBuilder.options.insert(ImageOutputConfig.OPTION_TARGET_RESOLUTION, size);
            MutableOptions previewOptions = previewBuilder.options;
            Option previewAspectOption = ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO;
            Object previewAspectRatio = null;
            try {
                previewAspectRatio = previewOptions.retrieve(previewAspectOption);
            } catch (IllegalArgumentException ignored) {
            }
            if (previewAspectRatio != null) {
                MutableOptions resolutionOptions = previewBuilder.options;
                Option resolutionOption = ImageOutputConfig.OPTION_TARGET_RESOLUTION;
                Object resolution = null;
                try {
                    resolution = resolutionOptions.retrieve(resolutionOption);
                } catch (IllegalArgumentException ignored) {
                }
                if (resolution != null) {
                    throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                }
            }
            Object previewDefaults = PreviewUseCase.DEFAULT_CONFIG;
            Object previewConfigDefaults = PreviewConfig.DEFAULT_CONFIG;
            MutableOptions previewSnapshot = MutableOptions.from(previewBuilder.options);
            PreviewConfig previewConfig = new PreviewConfig(previewSnapshot);
            PreviewUseCase preview = new PreviewUseCase(previewConfig);
            // The reference is read again here; if it was cleared since the check above, the null
            // branch gives the preview state 2 instead.
            PreviewUseCase.SurfaceProvider surfaceProvider = (PreviewUseCase.SurfaceProvider) listener.session.surfaceProviderRef.get();
            MainExecutor defaultExecutor = PreviewUseCase.DEFAULT_EXECUTOR;
            // The provider is changed on the main thread only; checkMainThread is called before it
            // is set.
            Threads.checkMainThread();
            if (surfaceProvider == null) {
                preview.surfaceProvider = null;
                preview.state = 2;
                preview.notifyState();
            } else {
                preview.surfaceProvider = surfaceProvider;
                preview.surfaceProviderExecutor = defaultExecutor;
                preview.state = 1;
                preview.notifyState();
                // A surface request that arrived before a provider was set is dispatched now; the
                // flag is cleared only when both provider and request were present and the
                // dispatch was queued.
                if (preview.hasPendingRequest) {
                    SurfaceRequest pendingRequest = preview.pendingSurfaceRequest;
                    PreviewUseCase.SurfaceProvider provider = preview.surfaceProvider;
                    int sent;
                    if (provider != null && pendingRequest != null) {
                        preview.surfaceProviderExecutor.execute(new DispatchTask(2, provider, pendingRequest));
                        sent = 1;
                    } else {
                        sent = 0;
                    }
                    if (sent != 0) {
                        preview.notifyTransformation();
                        preview.hasPendingRequest = false;
                    }
                } else if (preview.attachedResolution != null) {
                    preview.sessionConfig = preview.createPipeline(preview.getCameraId(), (PreviewConfig) preview.currentConfig, preview.attachedResolution).build();
                    preview.updateSessionConfig();
                }
            }
            CameraSession.LOGGER.debug("bind to lifecycle");
            CameraSession bindSession = listener.session;
            cameraProvider.bindToLifecycle(bindSession, bindSession.cameraSelector, preview, analysis);
            listener.session.setState(1);
            return;
        }
        Reference destroyedRef = listener.session.surfaceProviderRef;
        // A reference that exists but no longer resolves means the provider is gone: the error is
        // reported and nothing is bound.
        if (destroyedRef != null && destroyedRef.get() == null) {
            listener.onError(new IllegalStateException("The SurfaceProvider has been destroyed."));
            return;
        }
        CameraSession analysisSession = listener.session;
        // No provider reference at all: analysis is bound alone.
        cameraProvider.bindToLifecycle(analysisSession, analysisSession.cameraSelector, analysis);
        listener.session.setState(1);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Looks the request up by id under the connection lock; if a response already
                // removed it, nothing happens. Removal comes before fail, so a late response
                // cannot find the request again, and unbindIfIdle runs afterwards.
                Connection connection = (Connection) this.target;
                int requestId = ((Request) this.arg).requestId;
                synchronized (connection) {
                    Request<?> request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        StringBuilder sb = new StringBuilder(31);
                        sb.append("Timing out request: ");
                        sb.append(requestId);
                        Log.w("MessengerIpcClient", sb.toString());
                        connection.pendingRequests.remove(requestId);
                        request.fail(new zzp("Timed out waiting for response"));
                        connection.unbindIfIdle();
                    }
                }
                return;
            default:
                // Kind 1 and any unlisted kind bind the camera.
                bindCamera();
                return;
            case 2:
                ((WorkerComponent) this.target).prepare();
                if (!ThreadCheck.isMainThread()) {
                    boolean scheduled = ((DelayedTask) this.arg).scheduledTime != 0;
                    ((DelayedTask) this.arg).scheduledTime = 0L;
                    if (scheduled) {
                        ((DelayedTask) this.arg).execute();
                        return;
                    }
                    return;
                }
                ((WorkerComponent) this.target).getScheduler().post(this);
                return;
            case 3:
                ((ServiceBinder) this.arg).engine.ensureInitialized();
                RequestParcel parcel = (RequestParcel) this.target;
                ServiceBinder binder = (ServiceBinder) this.arg;
                binder.engine.process(parcel);
                return;
            case 4:
                // Stores the flag override for the app id in the shared reference while holding
                // its monitor; notify in finally wakes a thread waiting on that reference even if
                // the lookup throws.
                synchronized (((AtomicReference) this.target)) {
                    try {
                        ((AtomicReference) this.target).set(((MeasurementRuntime) ((EventLogger) this.arg).runtime).config.getString(((MeasurementRuntime) ((EventLogger) this.arg).runtime).getIdentity().getAppId(), Flags.FLAG_OVERRIDE));
                    } finally {
                        ((AtomicReference) this.target).notify();
                    }
                }
                return;
            case 5:
                // The pending task list is created on first use, the task appended and an upload
                // started; this must run on the engine's worker thread.
                UploadEngine engine = (UploadEngine) this.target;
                Runnable runnable = (Runnable) this.arg;
                engine.ensureInitialized();
                engine.getScheduler().checkOnWorkerThread();
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList();
                }
                engine.pendingTasks.add(runnable);
                ((UploadEngine) this.target).uploadData();
                return;
            case 6:
                EventLogger logger = ((AppMeasurementDynamiteService) this.arg).a.getEventLogger();
                EventInterceptor interceptor = (EventInterceptor) this.target;
                logger.checkOnWorkerThread();
                logger.checkInitialized();
                // A non-null interceptor that differs from the current one goes through checkState
                // with the condition that none is set yet; null or the same instance skip that
                // check.
                if (interceptor != null) {
                    EventInterceptor current = logger.eventInterceptor;
                    if (interceptor != current) {
                        Checks.checkState("EventInterceptor already set.", current == null);
                    }
                }
                logger.eventInterceptor = interceptor;
                return;
            case 7:
                // The listener is read and called under the relay's lock; a null listener means
                // nothing is called.
                synchronized (((CompletionRelay) this.arg).lock) {
                    CompletionListener listener = ((CompletionRelay) this.arg).listener;
                    if (listener != null) {
                        listener.onComplete((PendingResult) this.target);
                    }
                }
                return;
            case 8:
                ReferenceQueue queue = (ReferenceQueue) this.target;
                Set owners = (Set) this.arg;
                // Blocks on the queue until a reference is enqueued and repeats until owners is
                // empty, which is checked only between dequeued references; an interrupt while
                // waiting is ignored and the loop continues.
                while (!owners.isEmpty()) {
                    try {
                        CleanableReference reference = (CleanableReference) queue.remove();
                        // Cleanup runs only for a reference still in its live set, so a reference
                        // already removed from that set is skipped.
                        if (reference.liveReferences.remove(reference)) {
                            reference.clear();
                            reference.cleanup.run();
                        }
                    } catch (InterruptedException unused) {
                    }
                }
                return;
        }
    }
}
