/*
 * Gathers several small callbacks into one class, and each method casts owner and argument to the
 * types it needs. applyCrop passes on a crop rectangle and then delegates to another analyzer.
 * apply loads a batch of stored events for one context and attaches their metadata. resultOf loads
 * events through a scheduler's store. provideSurface uses kind to choose between recording the
 * completer in an AtomicReference and handing a surface to a request. Each method assumes the
 * fields hold its own types, so an instance built for one role fails with a ClassCastException in
 * another.
 */
package app.camera.view;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.Surface;

import adapters.Pipeline;

import events.EventStore;
import events.StoredEvent;
import events.StoredEventValue;

import guard.Guard;

import helpers.DateFormatter;

import interop.CursorCallback;

import logging.EventLogger;

import scheduling.UploadScheduler;

import tasks.Task;

import transport.EventContext;
import transport.EventRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class SurfaceProvider implements ImageAnalysis.Analyzer, Pipeline.Processor, Task.Callback, Guard.Section, EventStore.Transform {
  public final int kind;
  public final Object owner;
  public final Object argument;

  /**
   * kind is read only by provideSurface. The value 1 selects the reference branch, and any other
   * value selects the surface branch.
   */
  public SurfaceProvider(int kind, Object owner, Object argument) {
    this.kind = kind;
    this.owner = owner;
    this.argument = argument;
  }

  @Override
  public final void applyCrop(RequestListener listener) {
    ImageAnalysis self = (ImageAnalysis)owner;
    ImageAnalysis.Analyzer listener2 = (ImageAnalysis.Analyzer)argument;

    // The crop rectangle is set only when the use case has one. The wrapped analyzer is called in
    // both cases.
    Rect rect = self.cropRect;
    if (rect != null) {
      listener.setCropRect(rect);
    }
    
    listener2.applyCrop(listener);
  }

  @Override
  public final Object apply(Object observable) {
    EventStore self = (EventStore)owner;
    EventContext transportContext = (EventContext)argument;
    SQLiteDatabase db = (SQLiteDatabase)observable;
    final EventLogger logger = EventStore.logger;
    
    self.getClass();
    ArrayList events = new ArrayList();
    // Without a stored context id no events are queried, so the list stays empty.
    Long contextId = EventStore.findContextId(db, transportContext);
    if (contextId != null) {
      // At most batchSize rows are read, and the callback collects them into events.
      EventStore.query(db.query(
          "events",
          new String[] {"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
          "context_id = ?",
          new String[] {contextId.toString()},
          null,
          null,
          null,
          String.valueOf(self.config.batchSize())), new androidx.camera.view.c_2(self, events, transportContext));
    }
    
    HashMap map = new HashMap();
    // Builds the id filter from the loaded events. For ids 3, 7 and 9 it produces event_id IN
    // (3,7,9).
    StringBuilder sb = new StringBuilder("event_id IN (");
    for (int i = 0; i < events.size(); i++) {
      sb.append(((StoredEvent)events.get(i)).id());
      if (i < events.size() - 1) {
        sb.append(',');
      }
    }
    sb.append(')');
    String s = sb.toString();
    // Metadata rows are gathered into map, keyed by event id, with a set of name/value entries for
    // each event.
    EventStore.query(db.query(
        "event_metadata",
        new String[] {"event_id", "name", "value"},
        s,
        null,
        null,
        null,
        null), new CursorCallback(7, map));

    ListIterator it = events.listIterator();
    while (it.hasNext()) {
      StoredEvent h = (StoredEvent)it.next();
      // An event that has metadata is rebuilt with those entries and replaced in place through
      // ListIterator.set, so the list keeps its order. Events without metadata are returned
      // unchanged.
      if (map.containsKey(h.id())) {
        EventRecord.Builder spino = h.event().toBuilder();
        Iterator segunda = ((Set)map.get(h.id())).iterator();
        while (segunda.hasNext()) {
          EventStore.Metadata m = (EventStore.Metadata)segunda.next();
          spino.addMetadata(m.name, m.value);
        }
        it.set(new StoredEventValue(h.id(), h.context(), spino.build()));
      }
    }
    
    return events;
  }

  @Override
  public final Object resultOf() {
    UploadScheduler self = (UploadScheduler)owner;
    EventContext transportContext = (EventContext)argument;
    
    // Delegates straight to the store. The result is whatever load returns for this context.
    return self.store.load(transportContext);
  }

  @Override
  public final String provideSurface(Pipeline.Completer completer) {
    switch (kind) {
      case 1:
      {
        AtomicReference reference = (AtomicReference)owner;
        String name = (String)argument;
        // Keeps the completer so that other code holding the reference can settle it later.
        reference.set(completer);
    
        // For example, the name "preview" returns "preview-Surface".
        return name + "-Surface";
      }
      default:
      {
        androidx.camera.view.r_2 self = (androidx.camera.view.r_2)owner;
        Surface surface = (Surface)argument;
        
        self.getClass();
        Logger.debug("TextureViewImpl");
        
        // The completer is set only when the request's callback runs on the main executor, not
        // when this method returns.
        self.g.a(surface, DateFormatter.mainExecutor(), it -> completer.set(it));
    
        return "provideSurface[request=" + self.g + " surface=" + surface + "]";
      }
    }
  }
}
