package app.ui;

/** The two sides of a task that FileNameTask runs off the main thread and answers on a Handler. */
public final class TaskUtils {
    public interface CallableTask {
        Object call() throws Exception;
    }

    public interface TaskResultHolder {
        void onResult(Object result);
    }
}
