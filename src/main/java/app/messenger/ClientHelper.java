/*
 * Bundles several unrelated helpers that share two untyped fields, primary and secondary, whose
 * meaning is fixed by the constructor that built the instance. Each method casts those fields to
 * the types its role expects. The roles are a token-request key remover, a pending-task remover, a
 * resource string lookup, a binder-to-messenger wrapper, an upload completion handler and a
 * Reed-Solomon error correction encoder whose generator polynomials are cached in secondary. A
 * method called on an instance built for another role fails with ClassCastException, so
 * construction and use must match.
 */
package app.messenger;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.salesforce.marketingcloud.R;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.BundleStore;
import measurement.MeasurementRuntime;
import measurement.NetworkMonitor;
import measurement.TimestampPref;
import measurement.UploadCallback;
import measurement.UploadEngine;

import reedsolomon.GaloisField;
import reedsolomon.GaloisPoly;

import registry.TokenRequests;

import rpc.RpcQueue;

import tasks.CompletionListener;
import tasks.PendingResult;
import tasks.ResultSource;
import tasks.ResultTransform;

import validation.Checks;

public final class ClientHelper implements CompletionListener, UploadCallback, ResultTransform {
    /**
     * Second slot; depending on the constructor it holds a lookup key, a package name, a queue, a
     * compat messenger, an upload engine or the generator polynomial list.
     */
    public final Object secondary;
    /**
     * First slot; depending on the constructor it holds the token registry, a task source,
     * Resources, a Messenger, a field or a concurrent map, and it is null for a compat binder.
     */
    public final Object primary;

    /**
     * Takes the second slot first, the reverse of the field declaration order.
     */
    public ClientHelper(Object secondary, Object primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Removes the key from the registry's pending map while synchronized on the registry object,
     * so the removal is serialized with any other code locking that object, then returns the given
     * result unchanged.
     */
    @Override
    public final Object then(PendingResult result) {
        TokenRequests requests = (TokenRequests) this.primary;
        String key = (String) this.secondary;
        synchronized (requests) {
            requests.pending.remove(key);
        }
        return result;
    }

    /**
     * Removes the finished task source from the queue's pending collection; secondary must be the
     * RpcQueue and primary the source.
     */
    @Override
    public final void onComplete(PendingResult result) {
        ((RpcQueue) this.secondary).pending.remove((ResultSource) this.primary);
    }

    /**
     * Builds the instance used by then(): the registry goes to primary and the key to secondary.
     */
    public ClientHelper(TokenRequests requests, String str) {
        this.primary = requests;
        this.secondary = str;
    }

    /**
     * Copies a string to a new key only when it is non-empty; a missing, null or empty value
     * writes nothing, so any existing value under toKey in dest survives. Example: fromKey holding
     * "" leaves dest as it was.
     */
    public static void copyBundleString(String fromKey, String toKey, Bundle source, Bundle dest) {
        String string = source.getString(fromKey);
        if (!TextUtils.isEmpty(string)) {
            dest.putString(toKey, string);
        }
    }

    /**
     * Looks the name up as a string resource in the package held by secondary; getIdentifier
     * returns 0 when no such resource exists, and that case returns null instead of calling
     * getString with an invalid id.
     */
    public final String getResourceString(String lang) {
        int identifier = ((Resources) this.primary).getIdentifier(lang, "string", (String) this.secondary);
        if (identifier == 0) {
            return null;
        }
        return ((Resources) this.primary).getString(identifier);
    }

    /**
     * Takes the package name of a string resource compiled into the app, so later lookups by name
     * search the package that actually holds the app's resources.
     */
    public ClientHelper(Context context) {
        Checks.notNull(context);
        Resources resources = context.getResources();
        this.primary = resources;
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Chooses the wrapper by interface descriptor: a plain messenger goes into primary, the compat
     * form into secondary, and exactly one of the two ends up non-null. Any other descriptor,
     * including null, is logged and rejected with RemoteException.
     */
    public ClientHelper(IBinder binder) throws RemoteException {
        String interfaceDescriptor = binder.getInterfaceDescriptor();
        if ("android.os.IMessenger".equals(interfaceDescriptor)) {
            this.primary = new Messenger(binder);
            this.secondary = null;
        } else if ("com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
            this.secondary = new MessengerCompat(binder);
            this.primary = null;
        } else {
            String valueOf = String.valueOf(interfaceDescriptor);
            Log.w("MessengerIpcClient", valueOf.length() != 0 ? "Invalid interface descriptor: ".concat(valueOf) : new String("Invalid interface descriptor: "));
            throw new RemoteException();
        }
    }

    /**
     * Handles the server's answer to an upload; it must run on the engine's worker thread after
     * the engine is initialized.
     */
    @Override
    public final void onUploadComplete(String appId, int status, Throwable error, byte[] response, Map headers) {
        UploadEngine engine = (UploadEngine) this.secondary;
        engine.getScheduler().checkOnWorkerThread();
        engine.checkInitialized();
        try {
            // A null body becomes empty so the size logged on success is 0.
            if (response == null) {
                response = new byte[0];
            }
            // Takes the ids of the rows sent in this upload and clears the engine's field, so the
            // field no longer holds them once this callback runs.
            List list = engine.uploadingRowIds;
            Checks.notNull(list);
            engine.uploadingRowIds = null;
            // Only status 200 or 204 with no error counts as success. For example, 200 with a
            // non-null error, or 201, takes the failure path below.
            boolean z = true;
            if (status != 200) {
                if (status != 204) {
                    z = false;
                }
            }
            if ((error == null) && z) {
                try {
                    // Records the success time and clears the failure time before the uploaded
                    // rows are deleted.
                    TimestampPref lastSuccess = engine.prefs.lastUploadSuccess;
                    lastSuccess.set(System.currentTimeMillis());
                    engine.prefs.lastUploadFailure.set(0L);
                    engine.scheduleNextUpload();
                    engine.getLog().verbose.logValues(Integer.valueOf(status), Integer.valueOf(response.length), "Successful upload. Got network response. code, size");
                    BundleStore store = engine.store;
                    UploadEngine.requireInitialized(store);
                    // All deletions share one transaction; if a deletion throws past the check
                    // below, setTransactionSuccessful is skipped and the finally block only ends
                    // the transaction.
                    store.beginTransaction();
                    try {
                        for (Long rowId : (List<Long>) list) {
                            try {
                                BundleStore deleteStore = engine.store;
                                UploadEngine.requireInitialized(deleteStore);
                                long longValue = rowId.longValue();
                                deleteStore.checkOnWorkerThread();
                                deleteStore.checkInitialized();
                                try {
                                    // Each row id must delete exactly one row; zero matches are
                                    // treated as a database error.
                                    if (deleteStore.getDatabase().delete("queue", "rowid=?", new String[]{String.valueOf(longValue)}) != 1) {
                                        throw new SQLiteException("Deleted fewer rows from queue than expected");
                                    }
                                } catch (SQLiteException e) {
                                    ((MeasurementRuntime) deleteStore.runtime).getLog().error.logValue(e, "Failed to delete a bundle in a queue table");
                                    throw e;
                                }
                            } catch (SQLiteException e2) {
                                // A failed deletion is tolerated only for ids listed in
                                // pendingDeletionIds; any other id aborts the loop and lands in
                                // the database error handler below.
                                List allowedFailures = engine.pendingDeletionIds;
                                if (allowedFailures == null || !allowedFailures.contains(rowId)) {
                                    throw e2;
                                }
                            }
                        }
                        BundleStore commitStore = engine.store;
                        UploadEngine.requireInitialized(commitStore);
                        commitStore.setTransactionSuccessful();
                    } finally {
                        BundleStore endStore = engine.store;
                        UploadEngine.requireInitialized(endStore);
                        endStore.endTransaction();
                    }
                    engine.pendingDeletionIds = null;
                    NetworkMonitor network = engine.network;
                    UploadEngine.requireInitialized(network);
                    // With no network or nothing left to send, the scheduled time is reset to -1
                    // before rescheduling; otherwise the next batch is sent straight away.
                    if (!network.isNetworkConnected() || !engine.hasPendingUploads()) {
                        engine.scheduledUploadTime = -1L;
                        engine.scheduleNextUpload();
                    } else {
                        engine.uploadData();
                    }
                    // Zero marks uploading as enabled again after an earlier database error.
                    engine.uploadDisabledAt = 0L;
                    return;
                } catch (SQLiteException e3) {
                    engine.getLog().error.logValue(e3, "Database error while trying to delete uploaded bundles");
                    engine.uploadDisabledAt = SystemClock.elapsedRealtime();
                    engine.getLog().verbose.logValue(engine.uploadDisabledAt, "Disable upload, time");
                    return;
                }
            }
            // Failure path: the rows are marked as retried and the next upload is scheduled.
            engine.getLog().verbose.logValues(Integer.valueOf(status), error, "Network upload failed. Will retry later. code, error");
            TimestampPref lastFailure = engine.prefs.lastUploadFailure;
            lastFailure.set(System.currentTimeMillis());
            // Statuses 503 and 429 also record a server backoff time before the rows are marked;
            // any other failing status only marks them. Example: 500 takes the first branch, while
            // 429 falls through to the backoff branch.
            if (status != 503) {
                if (status != 429) {
                    BundleStore retryStore = engine.store;
                    UploadEngine.requireInitialized(retryStore);
                    retryStore.markRetried(list);
                    engine.scheduleNextUpload();
                    return;
                }
            }
            TimestampPref serverBackoff = engine.prefs.lastServerBackoff;
            serverBackoff.set(System.currentTimeMillis());
            BundleStore backoffStore = engine.store;
            UploadEngine.requireInitialized(backoffStore);
            backoffStore.markRetried(list);
            engine.scheduleNextUpload();
        } finally {
            engine.uploading = false;
            engine.finishUpload();
        }
    }

    /**
     * Computes numECWords Reed-Solomon check words for the leading data.length - numECWords
     * entries and writes them in place into the trailing numECWords entries. Example: data of
     * length 10 with numECWords 3 encodes entries 0 to 6 and fills entries 7 to 9.
     */
    public final void encodeErrorCorrection(int[] data, int numECWords) {
        if (numECWords == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = data.length - numECWords;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        // The cache holds at index k the generator of degree k and is extended one factor at a
        // time until index numECWords exists. Example: with only the constant 1 cached and
        // numECWords 2, the loop adds entries 1 and 2.
        if (numECWords >= ((List) this.secondary).size()) {
            List<GaloisPoly> generators = (List) this.secondary;
            GaloisPoly lastGenerator = generators.get(generators.size() - 1);
            for (int size = ((List) this.secondary).size(); size <= numECWords; size++) {
                GaloisField field = (GaloisField) this.primary;
                // Builds the factor x + expTable[size-1+generatorBase], coefficients highest
                // degree first; addition and subtraction are both XOR here, so this is also x
                // minus that root.
                int[] factorCoefficients = new int[2];
                factorCoefficients[0] = 1;
                int expIndex = size - 1 + field.generatorBase;
                factorCoefficients[1] = field.expTable[expIndex];
                GaloisPoly factor = new GaloisPoly(field, factorCoefficients);
                if (!lastGenerator.field.equals(field)) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                if (!lastGenerator.isZero() && !factor.isZero()) {
                    int[] left = lastGenerator.coefficients;
                    int leftLength = left.length;
                    int[] right = factor.coefficients;
                    int rightLength = right.length;
                    // Polynomial product: each pair of terms adds into position i+j, using field
                    // multiplication and XOR as addition.
                    int[] product = new int[leftLength + rightLength - 1];
                    for (int i = 0; i < leftLength; i++) {
                        int coefficient = left[i];
                        for (int j = 0; j < rightLength; j++) {
                            int index = i + j;
                            int previous = product[index];
                            product[index] = lastGenerator.field.multiply(coefficient, right[j]) ^ previous;
                        }
                    }
                    GaloisField productField = lastGenerator.field;
                    lastGenerator = new GaloisPoly(productField, product);
                } else {
                    // A zero operand makes the product the field's zero polynomial.
                    lastGenerator = lastGenerator.field.zero;
                }
                ((List) this.secondary).add(lastGenerator);
            }
        }
        // Generator of degree numECWords, taken from the cache.
        GaloisPoly generator = (GaloisPoly) ((List) this.secondary).get(numECWords);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(data, 0, infoCoefficients, 0, dataBytes);
        GaloisField field = (GaloisField) this.primary;
        // Shifting the message up by numECWords degrees leaves room for a remainder that fits in
        // the low numECWords positions.
        GaloisPoly info = new GaloisPoly(field, infoCoefficients).multiplyByMonomial(numECWords, 1);
        if (!info.field.equals(generator.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generator.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        GaloisField infoField = info.field;
        GaloisPoly quotient = infoField.zero;
        int[] generatorCoefficients = generator.coefficients;
        int generatorDegree = generatorCoefficients.length - 1;
        // generatorDegree equals length - 1, so this index is always 0, the leading coefficient.
        int leadingTerm = generatorCoefficients[generatorCoefficients.length - 1 - generatorDegree];
        if (leadingTerm == 0) {
            throw new ArithmeticException();
        }
        // Inverse through the tables: exponents wrap at size - 1, so exp[size - 1 - log(lead)]
        // times lead gives exp[size - 1], which is 1.
        int inverseLeadingTerm = infoField.expTable[infoField.size - infoField.logTable[leadingTerm] - 1];
        GaloisPoly remainder;
        GaloisPoly term;
        // polynomial long division; the remainder holds the error correction words
        for (remainder = info; remainder.coefficients.length - 1 >= generator.coefficients.length - 1 && !remainder.isZero(); remainder = remainder.addOrSubtract(term)) {
            // Each step scales the generator so its leading term matches the remainder's, shifts
            // it by the degree difference and adds it. This cancels the remainder's leading term,
            // and the loop stops once the degree drops below numECWords or the remainder is zero.
            int[] remainderCoefficients = remainder.coefficients;
            int degreeDifference = remainderCoefficients.length - 1 - (generator.coefficients.length - 1);
            GaloisField scaleField = info.field;
            int remainderDegree = remainderCoefficients.length - 1;
            int scale = scaleField.multiply(remainderCoefficients[remainderCoefficients.length - 1 - remainderDegree], inverseLeadingTerm);
            term = generator.multiplyByMonomial(degreeDifference, scale);
            GaloisField monomialField = info.field;
            if (degreeDifference < 0) {
                throw new IllegalArgumentException();
            }
            GaloisPoly monomial;
            if (scale == 0) {
                monomial = monomialField.zero;
            } else {
                degreeDifference++;
                int[] monomialCoefficients = new int[degreeDifference];
                monomialCoefficients[0] = scale;
                monomial = new GaloisPoly(monomialField, monomialCoefficients);
            }
            quotient = quotient.addOrSubtract(monomial);
        }
        // The remainder can have fewer than numECWords coefficients, so the gap is filled with
        // zeros first to keep the check words right-aligned. Example: numECWords 4 with a
        // 3-coefficient remainder writes one 0 and then the three coefficients.
        int[] coefficients = remainder.coefficients;
        int padding = numECWords - coefficients.length;
        for (int i = 0; i < padding; i++) {
            data[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, data, dataBytes + padding, coefficients.length);
    }

    /**
     * Seeds the cache with the constant polynomial 1, the generator for zero check words, so the
     * cache is never empty when the encoder reads its last entry.
     */
    public ClientHelper(GaloisField field) {
        ArrayList arrayList = new ArrayList();
        this.secondary = arrayList;
        this.primary = field;
        arrayList.add(new GaloisPoly(field, new int[]{1}));
    }

    /**
     * Map with initial capacity 16, load factor 0.75 and concurrency level 10, stored with a new
     * reference queue.
     */
    public ClientHelper() {
        this.primary = new ConcurrentHashMap(16, 0.75f, 10);
        this.secondary = new ReferenceQueue();
    }
}
