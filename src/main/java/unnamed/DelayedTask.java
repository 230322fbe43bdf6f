package unnamed;

/**
 * Runs at the time given to ScheduledTask and then resumes the listener on the job. toString
 * appends the listener to the base text.
 */
public final class DelayedTask extends ScheduledTask {
    public final EventLoopDispatcher job;
    public final PendingResume listener;

    public DelayedTask(EventLoopDispatcher job, long time, PendingResume listener) {
        super(time);
        this.job = job;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.resumeOn(this.job);
    }

    @Override
    public final String toString() {
        String base = super.toString();
        return new StringBuilder(base).append(this.listener).toString();
    }
}
