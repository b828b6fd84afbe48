package fun.logic.common.libgdx.util;

import com.badlogic.gdx.Gdx;

import fun.logic.common.util.concurrency.Executor;

/**
 * Android-style background task on the project's Executor: onPreExecute runs on the calling
 * thread, doInBackground on the executor, and onPostExecute is posted to the render thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private final Executor mExecutor;

    public AsyncTask(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Runs the runnable once on the executor after the given milliseconds.
     */
    public static void delay(Executor executor, int milliseconds, Runnable runnable) {
        // The runnable is not posted to the render thread, unlike onPostExecute, so it must not
        // touch the scene.
        executor.schedule(runnable, milliseconds);
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        return null;
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // Runs synchronously before the work is queued, so whatever it sets up is ready for
        // doInBackground.
        onPreExecute();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // Posted to the render thread so onPostExecute may touch the scene; it runs even
                // when the result is null.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
