package camera;

import com.google.android.gms.tasks.Task;

/**
 * Callback that receives a finished task.
 *
 * @param <ResultT>
 *            the type of the task's result
 */
public interface ResultCallback<ResultT> {
    /**
     * Called with the finished task.
     *
     * @param task
     *            the finished task
     */
    void onResult(Task<ResultT> task);
}
