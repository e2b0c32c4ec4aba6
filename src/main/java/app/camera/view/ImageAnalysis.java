/*
 * Sets up a camera use case that feeds frames to an analyzer. The constructor chooses the frame
 * analyzer from the MODE option. onSuggestedResolution calls createPipeline, which builds an image
 * reader at that size, attaches the analyzer as its listener on an executor, and registers the
 * reader's surface and an error listener in a session setup. enableAnalysis and disableAnalysis
 * flip the analyzer's active flag, and disabling also releases the current surface and clears the
 * analyzer. Config builds and checks the option bundle, and Defaults supplies the fallback sizes,
 * priority and aspect.
 */
package app.camera.view;

import android.media.ImageReader;
import android.util.Size;

import androidx.camera.core.impl.DeferrableSurface;

import core.AnalysisConfig;
import core.CameraHandle;
import core.FixedSurface;
import core.MutableOptionBundle;
import core.MutableOptions;
import core.Option;
import core.OptionBundle;
import core.Options;
import core.OptionsFactory;
import core.OutputOptions;
import core.ReaderProxy;
import core.SessionSetup;
import core.UseCaseOptions;

import executors.BackgroundExecutor;

import futures.FutureUtils;

import helpers.DateFormatter;

import interop.ActionRunnable;

import options.TargetOptions;
import options.ThreadOptions;

import tools.Analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

  public static final Defaults DEFAULTS = new Defaults();

  /**
   * Holds the surface of the current reader. It is replaced on each createPipeline call and
   * released and nulled by disableAnalysis, so at most one surface stays alive.
   */
  public FixedSurface deferrable;

  public final Object lock = new Object();

  public ImageAnalysis.Analyzer analyzer;

  /**
   * Chosen once in the constructor and shared by every pipeline built later. Its active flag,
   * rotation and contents are changed in place rather than by replacement.
   */
  public final FrameAnalyzer analyzerImpl;

  public ImageAnalysis(AnalysisConfig config) {
    super(config);

    // MODE 1 analyzes frames inline. Any other value, including the default 0, hands frames to an
    // executor.
    if (((Integer) ((AnalysisConfig) currentConfig).retrieve(AnalysisConfig.MODE, 0)).intValue() == 1) {
      analyzerImpl = new InlineFrameAnalyzer();
    } else {
      // lazily creates the shared background executor
      BackgroundExecutor background;
      if (BackgroundExecutor.instance != null) {
        background = BackgroundExecutor.instance;
      } else {
        synchronized (BackgroundExecutor.class) {
          if (BackgroundExecutor.instance == null) {
            BackgroundExecutor.instance = new BackgroundExecutor();
          }
        }
        background = BackgroundExecutor.instance;
      }
      // A configured EXECUTOR option takes priority. The shared background executor is only the
      // fallback, but it is still created first.
      Executor executor = config.retrieve(ThreadOptions.EXECUTOR, background);
      analyzerImpl = new ExecutorFrameAnalyzer(executor);
    }
  }

  @Override
  public final UseCaseOptions<?> defaultOptions(boolean applyDefaults, OptionsFactory useCaseConfigFactory) {
    Options useConfig = useCaseConfigFactory.get(OptionsFactory.Kind.IMAGE_ANALYSIS);

    if (applyDefaults) {
      DEFAULTS.getClass();

      // Merging with Defaults.CONFIG fills in the default size, maximum size, priority and aspect
      // wherever the factory's options leave them unset.
      useConfig = Options.merge(useConfig, Defaults.CONFIG);
    }

    // The options go through Config first, so the returned config also carries the target class
    // and a generated target name.
    return useConfig == null ? null : new AnalysisConfig(OptionBundle.copyOf(((Config) builderFor(useConfig)).bundle));
  }

  @Override
  public final UseCaseOptions.Builder<?, ?, ?> builderFor(Options config) {
    return new Config(MutableOptionBundle.from(config));
  }

  @Override
  public final void enableAnalysis() {
    // Only sets the flag and builds nothing, so frames reach the analyzer only after a pipeline
    // exists.
    analyzerImpl.active = true;
  }

  @Override
  public final void disableAnalysis() {
    Analytics.checkMainThread();

    // The surface is released before the flag is cleared and the analyzer is emptied. After this
    // call, a new pipeline is needed before analysis can resume.
    if (deferrable != null) {
      deferrable.a();

      deferrable = null;
    }

    analyzerImpl.active = false;
    
    analyzerImpl.clear();
  }

  @Override
  public final Size onSuggestedResolution(Size suggestedResolution) {
    AnalysisConfig config = (AnalysisConfig)currentConfig;
    // Rebuilds the whole session setup each time a resolution is suggested, and accepts the
    // suggestion unchanged.
    sessionSetup = createPipeline(cameraId(), config, suggestedResolution).build();

    return suggestedResolution;
  }
  
  public final SessionSetup.Builder createPipeline(String cameraId, AnalysisConfig config, Size resolution) {
    // Must run on the main thread, because it swaps the shared surface field and reads the
    // attached camera.
    Analytics.checkMainThread();

    // lazily creates the shared background executor
    BackgroundExecutor background;
    if (BackgroundExecutor.instance != null) {
      background = BackgroundExecutor.instance;
    } else {
      synchronized (BackgroundExecutor.class) {
        if (BackgroundExecutor.instance == null) {
          BackgroundExecutor.instance = new BackgroundExecutor();
        }
      }
      background = BackgroundExecutor.instance;
    }
    Executor executor = config.retrieve(ThreadOptions.EXECUTOR, background);
    executor.getClass();

    // Sets how many images the platform reader can hold. Mode 1 uses QUEUE_DEPTH, which defaults
    // to 6. Every other mode uses 4. For example, with MODE unset the reader is created with room
    // for 4 images.
    int imageQueueDepth =
        ((Integer) ((AnalysisConfig) currentConfig).retrieve(AnalysisConfig.MODE, 0)).intValue() == 1
            ? ((Integer) ((AnalysisConfig) currentConfig).retrieve(AnalysisConfig.QUEUE_DEPTH, 6)).intValue()
            : 4;
    
    ReaderQueue imageReader;

    // A configured reader factory replaces the platform ImageReader. In that case imageQueueDepth
    // is not used.
    if (((ReaderFactory) config.retrieve(AnalysisConfig.READER_FACTORY, null)) != null) {
      ReaderFactory imageReaderFactory = (ReaderFactory)config.retrieve(AnalysisConfig.READER_FACTORY, null);
      int width = resolution.getWidth();
      int height = resolution.getHeight();
      int format = currentConfig.inputFormat();
      ReaderProxy imageReaderProxy = imageReaderFactory.create();

      imageReader = new ReaderQueue(imageReaderProxy);
    } else {
      ImageReader metadataImageReader =
          ImageReader.newInstance(resolution.getWidth(), resolution.getHeight(), currentConfig.inputFormat(), imageQueueDepth);
      
      ReaderAdapter imageReaderProxy = new ReaderAdapter(metadataImageReader);

      imageReader = new ReaderQueue(imageReaderProxy);
    }

    CameraHandle camera = null;
    // The attached camera is read under cameraLock and then used outside the lock. If no camera is
    // attached yet, the analyzer keeps its previous rotation.
    synchronized (cameraLock) {
      camera = attachedCamera;
    }

    if (camera != null) {
      analyzerImpl.rotation = camera.info().sensorRotation(((OutputOptions) currentConfig).rotation());
    }

    // From here on, each frame the reader produces is delivered to the shared analyzer on the
    // chosen executor.
    imageReader.setListener(analyzerImpl, executor);

    SessionSetup.Builder sessionConfigBuilder = SessionSetup.Builder.from(config);

    // The old surface is released before the new one replaces it, so rebuilding on a new
    // resolution leaves no stale surface in use.
    DeferrableSurface previous = deferrable;
    if (previous != null) {
      previous.a();
    }

    deferrable = new FixedSurface(imageReader.getSurface());
    // The listener is attached to the surface's termination future, so the reader is acted on only
    // after the surface is done; it runs on a direct executor.
    FutureUtils.wrap(deferrable.e).addListener(new ActionRunnable(1, imageReader), DateFormatter.directExecutor());

    FixedSurface surface = deferrable;
    // The same surface goes both into the session outputs and into the capture request's targets,
    // so frames are actually streamed to the reader.
    sessionConfigBuilder.surfaces.add(surface);
    sessionConfigBuilder.captureBuilder.surfaces.add(surface);
    // The error listener keeps the camera id, config and resolution, so the pipeline can be
    // rebuilt with the same arguments after a session error.
    sessionConfigBuilder.errorListeners.add(new SessionErrorListener(this, cameraId, config, resolution, 0));
    
    return sessionConfigBuilder;
  }

  @Override
  public final String toString() {
    StringBuilder result = android.support.v4.media.b_2.m("ImageAnalysis:");
    result.append(name());
    
    return result.toString();
  }

  public interface Analyzer {

    void applyCrop(RequestListener listener);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface AnalysisMode {
  }

  /**
   * The static block builds CONFIG once, when the class is first used. The DEFAULTS instance
   * carries no state of its own.
   */
  public static final class Defaults {

    public static final AnalysisConfig CONFIG;

    static {
      // Defaults are a 640x480 target size capped at 1920x1080, priority 1 and aspect option 0.
      Size size = new Size(640, 480);
      Size high = new Size(1920, 1080);
      Config config = new Config();
      config.bundle.put(OutputOptions.DEFAULT_SIZE, size);
      config.bundle.put(OutputOptions.MAX_SIZE, high);
      config.bundle.put(UseCaseOptions.PRIORITY, 1);
      config.bundle.put(OutputOptions.ASPECT, 0);
      CONFIG = new AnalysisConfig(OptionBundle.copyOf(config.bundle));
    }
  }

  /**
   * Wraps a mutable bundle. build copies it into an immutable AnalysisConfig, so later puts do not
   * change configs that were already built.
   */
  public static final class Config implements UseCaseOptions.Builder {
  
    public final MutableOptionBundle bundle;

    public Config() {
      this(MutableOptionBundle.create());
    }

    @Override
    public final MutableOptions options() {
      return bundle;
    }

    @Override
    public final UseCaseOptions build() {
      return new AnalysisConfig(OptionBundle.copyOf(bundle));
    }

    public Config(MutableOptionBundle mutableOptionsBundle) {
      bundle = mutableOptionsBundle;

      Object targetClassValue = null;
      try {
        targetClassValue = mutableOptionsBundle.lookup(TargetOptions.TARGET_CLASS);
      } catch (IllegalArgumentException e) {
        // option not set
      }
      Class targetClass = (Class) targetClassValue;

      // A bundle already aimed at another use case class is refused. One aimed at ImageAnalysis,
      // or at nothing, is accepted and stamped.
      if (targetClass != null && !targetClass.equals(ImageAnalysis.class)) {
        throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
      }

      bundle.put(TargetOptions.TARGET_CLASS, ImageAnalysis.class);

      OptionBundle currentBundle = bundle;
      Option option = TargetOptions.TARGET_NAME;
      Object canonicalName = null;
      try {
        canonicalName = currentBundle.lookup(option);
      } catch (IllegalArgumentException e) {
        // option not set
      }

      // A name that is already set is kept. Otherwise a random UUID suffix makes each unnamed
      // instance distinct, for example the canonical class name followed by a dash and a UUID.
      if (canonicalName == null) {
        String uniqueId = ImageAnalysis.class.getCanonicalName() + "-" + UUID.randomUUID();
        bundle.put(TargetOptions.TARGET_NAME, uniqueId);
      }
    }
  }
}
