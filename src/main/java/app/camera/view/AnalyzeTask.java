/*
 * Runs frame analysis off the caller's thread. provideSurface wraps the stored analyzer, queue and
 * listener, together with the caller's completer, in an AnalyzeJob. It queues the job on the
 * executor and returns at once, so the job, not this call, settles the completer.
 */
package app.camera.view;

import adapters.Pipeline;

import java.util.concurrent.Executor;

public final class AnalyzeTask implements Pipeline.Processor {

  public final FrameAnalyzer analyzer;
  public final Executor executor;
  public final Queue queue;
  public final ImageAnalysis.Analyzer listener;

  public AnalyzeTask(FrameAnalyzer analyzer, Executor executor, Queue queue, ImageAnalysis.Analyzer listener) {
    this.analyzer = analyzer;
    this.executor = executor;
    this.queue = queue;
    this.listener = listener;
  }

  @Override
  public final String provideSurface(Pipeline.Completer completer) {
    FrameAnalyzer analyzer = this.analyzer;
    Executor executor = this.executor;
    Queue queue = this.queue;
    ImageAnalysis.Analyzer listener = this.listener;
    
    executor.execute(new AnalyzeJob(analyzer, queue, listener, completer));
    
    // The fixed tag is returned before the job has run, so it says nothing about the analysis
    // result.
    return "analyzeImage";
  }
}
