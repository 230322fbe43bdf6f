package unnamed;

/**
 * Runs at the time given to ScheduledTask and then resumes the continuation on the event loop.
 * toString appends the continuation to the base text.
 */
public final class DelayedTask extends ScheduledTask {
    public final EventLoopDispatcher eventLoop;
    public final PendingResume continuation;

    public DelayedTask(EventLoopDispatcher eventLoop, long time, PendingResume continuation) {
        super(time);
        this.eventLoop = eventLoop;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        this.continuation.resumeOn(this.eventLoop);
    }

    @Override
    public final String toString() {
        String base = super.toString();
        return new StringBuilder(base).append(this.continuation).toString();
    }
}
