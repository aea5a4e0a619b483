/*
 * Bridges a BackgroundTask and whichever activity currently hosts it. A subclass builds the task
 * in createTask, and proceed runs it. The task reports to this fragment's TaskCallback methods,
 * which store any result and send each event through deliver. deliver looks up the real callback
 * on the current activity and queues the event when none is found; onActivityCreated replays the
 * queue in order. Because the fragment is retained, the task, the result and the queue all survive
 * an activity being recreated.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A retained fragment without a view that runs one BackgroundTask and is that task's callback. It
 * asks the current activity for the real callback at each event, so results reach the activity
 * recreated after a rotation; events that come while there is none are replayed later.
 */
public abstract class WorkerFragment extends Fragment implements TaskCallback {
    /**
     * Event codes kept in missedEvents. FINISHED, and any unknown code, reach onFinished through
     * the switch's default branch.
     */
    private static final int STARTED = 0, SUCCEEDED = 1, FAILED = 2, CANCELLED = 3, FINISHED = 4;
    /**
     * Keeps arrival order. Example: after a rotation during a run, SUCCEEDED then FINISHED are
     * queued and later replayed in that order.
     */
    private final List<Integer> missedEvents = new ArrayList<Integer>();
    private BackgroundTask task;
    /**
     * One slot serves both success and failure. A replay reads it at delivery time, so a later
     * run's result replaces an undelivered one.
     */
    private Object result;

    /**
     * Builds the task to run, with this fragment as its callback; context is the application's.
     */
    protected abstract BackgroundTask createTask(Context context);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps this instance, with its task and queue, through rotations.
        setRetainInstance(true);
    }

    /**
     * Starts the task the first time, and replays the missed events. Done here rather than in
     * onCreate or onAttach, because a restored fragment gets those inside the activity's
     * super.onCreate, before the activity has built the fields its host methods and callbacks use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (task == null) {
            // A retained fragment still has its task after the activity is recreated, so no second
            // run starts.
            proceed();
        }
        // The queue is copied and cleared first because deliver queues an event again when there
        // is still no callback. Iterating the live list would meet those re-added entries and
        // throw ConcurrentModificationException.
        List<Integer> events = new ArrayList<Integer>(missedEvents);
        missedEvents.clear();
        for (int event : events) {
            deliver(event);
        }
    }

    /**
     * Starts a new task unless one is pending or running.
     */
    public void proceed() {
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            // Requires an attached activity. The application context keeps the task from holding
            // on to an activity that is destroyed.
            task = createTask(getActivity().getApplicationContext());
            // An AsyncTask can execute only once, which is why a new task is built for each run.
            task.execute((Object[]) new Void[0]);
        }
    }

    public void cancel() {
        if (task != null) {
            // true asks AsyncTask to interrupt the worker thread if it is running.
            task.cancel(true);
        }
    }

    private void deliver(int event) {
        Object host = getActivity();
        // A detached fragment has a null activity, which matches neither interface, so the event
        // is queued.
        TaskCallback callback = host instanceof TaskCallbackProvider ? ((TaskCallbackProvider) host).getTaskCallback(this)
                : host instanceof WorkerCallbackProvider ? ((WorkerCallbackProvider) host).getWorkerCallback(this) : null;
        if (callback == null) {
            missedEvents.add(event);
            return;
        }
        switch (event) {
            case STARTED:
                callback.onStarted();
                break;
            case SUCCEEDED:
                callback.onSuccess(result);
                break;
            case FAILED:
                callback.onFailure(result);
                break;
            case CANCELLED:
                callback.onCancelled();
                break;
            default:
                callback.onFinished();
        }
    }

    @Override
    public void onStarted() {
        deliver(STARTED);
    }

    @Override
    public void onSuccess(Object result) {
        // Stored before delivery so that a queued SUCCEEDED can still find it when it is replayed.
        this.result = result;
        deliver(SUCCEEDED);
    }

    @Override
    public void onFailure(Object result) {
        this.result = result;
        deliver(FAILED);
    }

    @Override
    public void onCancelled() {
        deliver(CANCELLED);
    }

    @Override
    public void onFinished() {
        deliver(FINISHED);
    }
}
