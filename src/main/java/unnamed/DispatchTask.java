/*
 * Packs one deferred action into a Runnable: a type code plus three untyped slots (owner, payload
 * and argument) that the constructors fill and run reads back. run switches on the code and casts
 * each slot to the type its case expects, so a mismatch only shows up as a ClassCastException when
 * the task runs. Most cases hand the three values to a static helper of another class, while cases
 * 4, 5, 14, 15, 17, 24 and 25 do their work inline. Case 24 launches a WorkRunner and attaches a
 * type 17 task to its future, so those two cases are the start and the finish of one work run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.impl.sdk.AppLovinError;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV8Plus;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;
import com.ironsource.He;
import com.ironsource.Ib$a;
import com.ironsource.S2;
import com.ironsource.Ta;
import com.mbridge.msdk.config.component.info.InfoCpt;
import com.tiktok.appevents.TTAppEventLogger;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.axmol.lib.AxmolMediaEngine;
import org.json.JSONObject;

// A Runnable whose action is selected by taskType.
public final class DispatchTask implements Runnable {
    /**
     * Set once by a constructor and never changed; run selects its case from it, and any code
     * without its own case, including negative values, goes to the default branch.
     */
    public final byte taskType;
    public final Object owner;
    public final Object payload;
    public final Object argument;
    /** Set only by the type 4 constructor; case 4 reports the outcome to it. */
    private ScheduleCallback callback;

    /**
     * Builds a type 16 task from the map, the context and the initialization callback; when it
     * runs, case 16 wraps the last two in a PlayReviewManager.
     */
    public DispatchTask(MintegralMediationAdapter adapter, Map map, Context context, InitializationCompleteCallback initializationCompleteCallback) {
        this.taskType = (byte) 16;
        this.owner = map;
        this.payload = context;
        this.argument = initializationCompleteCallback;
    }

    @Override
    public final void run() {
        // Each case reads the slots in the order the matching constructor filled them and returns
        // at once, so no case falls through to the next.
        switch (taskType) {
            // Cases like this one only cast the three slots and pass them to a static helper, so
            // all of their behaviour lives in that helper.
            case 0:
                AppLovinAdServiceImpl.i((AppLovinAdServiceImpl) owner, (AppLovinAd) argument, (AppLovinAdLoadListener) payload);
                return;
            case 1:
                AppLovinAdServiceImpl.e((AppLovinAdServiceImpl) owner, (AppLovinError) argument, (AppLovinAdLoadListener) payload);
                return;
            case 2:
                AxmolMediaEngine.d((AxmolMediaEngine) owner, (TrackSink) payload, (AxmolMediaEngine) argument);
                return;
            case 3:
                AxmolMediaEngine.g((AxmolMediaEngine) owner, (String) payload, (AxmolMediaEngine) argument);
                return;
            case 4:
                TransportScheduler scheduler = (TransportScheduler) this.owner;
                TransportContext transportContext = (TransportContext) this.payload;
                String backendName = transportContext.backendName;
                EventPayload event = (EventPayload) this.argument;
                Logger logger = TransportScheduler.LOGGER;
                // Every failure in scheduling is logged and handed to the callback, including a
                // backend that is not a DecoratingBackend. Success hands it null.
                try {
                    // A null lookup for the context's backend name is not thrown; it is logged and
                    // reported to the callback as an IllegalArgumentException that names the
                    // backend.
                    TransportBackend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        callback.onSchedule(new IllegalArgumentException(message));
                    } else {
                        // The backend decorates the event first, and only the decorated result is
                        // persisted, by a type 0 PersistEventTask running inside the scheduler's
                        // guard.
                        EventPayload decorated = ((DecoratingBackend) backend).decorate(event);
                        scheduler.guard.runCriticalSection(new PersistEventTask(scheduler, transportContext, decorated, (byte) 0));
                        // Success is reported only after the critical section returns, so an
                        // exception thrown inside it goes to the catch instead.
                        callback.onSchedule(null);
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.onSchedule(e);
                }
                return;
            case 5:
                EmojiConfigHolder configHolder = (EmojiConfigHolder) this.owner;
                LoaderCallback loaderCallback = (LoaderCallback) this.payload;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.argument;
                try {
                    // A null config is turned into a RuntimeException so that it takes the same
                    // failure path as any other throwable from this block.
                    FontProviderConfig config = EmojiFontConfigs.createConfig(configHolder.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) config.loader;
                    // The executor is set under the loader's own lock and before load starts, so
                    // any code that syncs on that lock sees the new pool.
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor;
                    }
                    // On success the pool is left running; the FontLoadCallback receives both the
                    // loader callback and the pool.
                    config.loader.load(new FontLoadCallback(loaderCallback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    // Any throwable, including one thrown by load itself, is passed to the
                    // callback, and then the pool is shut down.
                    loaderCallback.onFailed(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 6:
                EnhancedIntentService.a((EnhancedIntentService) owner, (Intent) payload, (TaskCompletionSource) argument);
                return;
            case 7:
                Ib$a.c((He) owner, (Context) payload, (com.ironsource.w5) argument);
                return;
            case 8:
                ImageViewUtils.g((com.applovin.impl.sdk.l) owner, (Bitmap) payload, (ImageView) argument);
                return;
            case 9:
                InAppPurchaseBillingClientWrapperV8Plus.g((InAppPurchaseBillingClientWrapperV8Plus) owner, (InAppPurchaseUtils.IAPProductType) payload, (InAppPurchaseBillingClientWrapperV8Plus.PurchaseQueryResultCallback) argument);
                return;
            case 10:
                InfoCpt.u((InfoCpt) owner, (AtomicBoolean) payload, (com.mbridge.msdk.config.component.base.b) argument);
                return;
            case 11:
                MaxAdViewImpl.n((MaxAdViewImpl) owner, (com.applovin.impl.mediation.ads.a.a_2) payload, (com.applovin.impl.i) argument);
                return;
            case 12:
                MaxFullscreenAdImpl.b.c((MaxFullscreenAdImpl.b) owner, (com.applovin.impl.g3) payload, (MaxAd) argument);
                return;
            case 13:
                MaxFullscreenAdImpl.b.b((MaxFullscreenAdImpl.b) owner, (String) payload, (MaxError) argument);
                return;
            case 14:
                PlayerEventRelay relay = (PlayerEventRelay) owner;
                MediaQueueSource queueSource = (MediaQueueSource) payload;
                MediaPeriodKey readingPeriod = (MediaPeriodKey) argument;
                EventCollector collector = relay.collector;
                ExtractorOptions periods = queueSource.getPeriods();
                MediaPeriodQueueTracker tracker = collector.queueTracker;
                PlayerConstants playerConstants = collector.player;
                // getClass is a null check here: a null player throws before the tracker is
                // touched.
                playerConstants.getClass();
                // The period list is snapshotted into the tracker's queue on every call, even when
                // the list is empty.
                tracker.queue = ListSnapshot.copyOf(periods);
                // When the list is empty, playingPeriod and readingPeriod keep their previous
                // values.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = (MediaPeriodKey) periods.get(0);
                    // A null reading period throws here, after queue and playingPeriod have
                    // already been replaced.
                    readingPeriod.getClass();
                    tracker.readingPeriod = readingPeriod;
                }
                MediaPeriodKey currentPeriod = (MediaPeriodKey) tracker.currentPeriod;
                // currentPeriod is only computed when it is unset; an existing value is kept even
                // though the queue was just replaced.
                if (currentPeriod == null) {
                    tracker.currentPeriod = MediaPeriodQueueTracker.findCurrentPeriod(playerConstants, (ListSnapshot) tracker.queue, (MediaPeriodKey) tracker.playingPeriod, (TimelinePeriod) tracker.period);
                }
                // The timeline is refreshed last, once the queue and period fields are in place.
                tracker.updateTimeline(playerConstants.getCurrentTimeline());
                return;
            case 15:
                ForwardingListener forwardingListener = (ForwardingListener) owner;
                Pair pair = (Pair) payload;
                // The pair's first value goes on as an Integer and its second as a MediaPeriodKey
                // to the source list's event listener, which must be an EventCollector for the
                // cast to succeed.
                MediaLoadInfo loadInfo = (MediaLoadInfo) argument;
                ((EventCollector) forwardingListener.sourceList.eventListener).onLoadEvent((Integer) pair.first, (MediaPeriodKey) pair.second, loadInfo);
                return;
            case 16:
                // The context and initialization callback are wrapped in a type 6
                // PlayReviewManager, and that wrapper is what the init call receives as its third
                // argument.
                MintegralMediationAdapter.d.init((Map) owner, (Context) payload, new PlayReviewManager((Context) payload, (InitializationCompleteCallback) argument, (byte) 6));
                return;
            case 17:
                WorkProcessor processor = (WorkProcessor) owner;
                ResultFuture resultFuture = (ResultFuture) payload;
                WorkRunner runner = (WorkRunner) argument;
                // Defaults to true, so a future that is interrupted or fails still reports
                // reschedule = true to every listener.
                boolean reschedule = true;
                try {
                    reschedule = (Boolean) resultFuture.future.get();
                } catch (InterruptedException | ExecutionException unused) {
                }
                WorkGenerationKey finishedKey;
                ArrayList listeners;
                synchronized (processor.lock) {
                    finishedKey = WorkSpecIds.keyOf(runner.workSpec);
                    String finishedId = finishedKey.workSpecId;
                    // The runner is removed only if the map still holds this same runner; a newer
                    // runner registered under the same id stays in place.
                    if (processor.getRunner(finishedId) == runner) {
                        processor.removeRunner(finishedId);
                    }
                    WorkLog.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + finishedId + " executed; reschedule = " + reschedule);
                    // The listeners are copied while the lock is held and called after it is
                    // released, so onExecuted runs without processor.lock and the loop is not
                    // affected by later changes to the listener list.
                    listeners = new ArrayList(processor.executionListeners);
                }
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((ExecutionListener) listeners.get(i)).onExecuted(finishedKey, reschedule);
                }
                return;
            case 18:
                S2.j0((S2) owner, (View) payload, (FrameLayout.LayoutParams) argument);
                return;
            case 19:
                SdkProperties.a((IUnityAdsInitializationListener) owner, (UnityAds.UnityAdsInitializationError) payload, (String) argument);
                return;
            case 20:
                TTAppEventLogger.f((String) owner, (JSONObject) payload, (JSONObject) argument);
                return;
            case 21:
                Ta.m((ListenerRef) owner, (ListenerEvent) payload, (Ta) argument);
                return;
            case 22:
                UnityAds.a((IUnityAdsShowListener) owner, (String) payload, (Throwable) argument);
                return;
            case 23:
                UnityAds.c((IUnityAdsLoadListener) owner, (String) payload, (Throwable) argument);
                return;
            case 24:
                PlayReviewManager playReviewManager = (PlayReviewManager) owner;
                StartToken token = (StartToken) payload;
                RuntimeExtras extras = (RuntimeExtras) argument;
                WorkProcessor startProcessor = (WorkProcessor) playReviewManager.delegate;
                WorkGenerationKey startKey = token.key;
                String startId = startKey.workSpecId;
                ArrayList tagList = new ArrayList();
                // The WorkDefinition is read inside a database transaction; tagList is handed to
                // WorkSpecLookup and later to the runner builder.
                WorkDefinition workDefinition = (WorkDefinition) startProcessor.workDatabase.runInTransaction(new WorkSpecLookup(startProcessor, tagList, startId));
                // If no definition exists for the id, the start is reported as not started before
                // any lock is taken.
                if (workDefinition == null) {
                    WorkLog.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id " + startKey);
                    startProcessor.notifyNotStarted(startKey);
                    return;
                }
                // Everything from the running check to registering the runner happens under
                // processor.lock, so two starts for one id cannot both launch a runner.
                synchronized (startProcessor.lock) {
                    boolean alreadyRunning;
                    synchronized (startProcessor.lock) {
                        alreadyRunning = startProcessor.getRunner(startId) != null;
                    }
                    // A running id always has a non-empty token set, because a runner is only ever
                    // registered together with a one-token set further down.
                    if (alreadyRunning) {
                        Set tokens = (Set) startProcessor.workRunIds.get(startId);
                        // Compares against the first stored token. For example, while generation 2
                        // is running, another generation 2 token joins the set, but a generation 3
                        // token is reported as not started.
                        if (((StartToken) tokens.iterator().next()).key.generation == startKey.generation) {
                            tokens.add(token);
                            WorkLog.get().debug(WorkProcessor.TAG, "Work " + startKey + " is already enqueued for processing");
                        } else {
                            startProcessor.notifyNotStarted(startKey);
                        }
                        return;
                    }
                    // Not running, but the stored definition's generation differs from the
                    // requested one (for example, definition at 4 and key at 3), so the start is
                    // refused.
                    if (workDefinition.generation != startKey.generation) {
                        startProcessor.notifyNotStarted(startKey);
                        return;
                    }
                    WorkRunnerBuilder builder = new WorkRunnerBuilder(startProcessor.appContext, startProcessor.configuration, startProcessor.taskExecutor, startProcessor, startProcessor.workDatabase, workDefinition, tagList);
                    // Runtime extras are applied only when they are given; otherwise the builder
                    // keeps its own value.
                    if (extras != null) {
                        builder.runtimeExtras = extras;
                    }
                    WorkRunner newRunner = new WorkRunner(builder);
                    // The run starts on the runner's dispatcher combined with a fresh job and
                    // executes a type 1 RunWorkTask.
                    ResultFuture launchedFuture = FutureBuilders.launch(newRunner.taskExecutor.dispatcher.plus(Jobs.create()), new RunWorkTask(newRunner, null, (byte) 1));
                    // A type 17 task listens on the future through the main executor, so case 17
                    // removes the runner and notifies the execution listeners when the run ends.
                    launchedFuture.addListener(new DispatchTask(startProcessor, launchedFuture, newRunner, (byte) 17), startProcessor.taskExecutor.mainExecutor);
                    // Registering inside the lock matters even though the launch came first: the
                    // type 17 listener for a very fast run also needs this lock, so it cannot look
                    // for the runner before it is stored here.
                    startProcessor.runningWork.put(startId, newRunner);
                    HashSet newTokens = new HashSet();
                    newTokens.add(token);
                    startProcessor.workRunIds.put(startId, newTokens);
                }
                WorkLog.get().debug(WorkProcessor.TAG, new StringBuilder(WorkProcessor.class.getSimpleName()).append(": processing ").append(startKey).toString());
                return;
            case 25:
                WorkOutcome outcome = (WorkOutcome) owner;
                BooleanRef resultRef = (BooleanRef) payload;
                WorkRunner workRunner = (WorkRunner) argument;
                // Stays false in every branch that neither retries nor reschedules; resultRef
                // receives the final value.
                boolean rescheduled = false;
                if (outcome instanceof FinishedOutcome) {
                    WorkResult result = ((FinishedOutcome) outcome).result;
                    WorkSpecStore specStore = workRunner.workSpecStore;
                    String workSpecId = workRunner.workSpecId;
                    WorkSpecStoreImpl specStoreImpl = (WorkSpecStoreImpl) specStore;
                    // The state is read before the progress statement runs; a null state skips all
                    // result handling and leaves rescheduled false.
                    WorkState state = specStoreImpl.getState(workSpecId);
                    WorkProgressStore progressStore = (WorkProgressStore) workRunner.workDatabase.workProgressDao();
                    // A type 6 KeyedStatement runs on the progress database for this id, whatever
                    // the state.
                    DatabaseCalls.perform(progressStore.database, false, true, new KeyedStatement(workSpecId, (byte) 6));
                    if (state != null) {
                        // Results are applied only while the work is RUNNING.
                        if (state == WorkState.RUNNING) {
                            WorkDefinition definition = workRunner.workSpec;
                            String description = workRunner.workDescription;
                            if (result instanceof SuccessResult) {
                                WorkLog.get().info(WorkRunnerLog.TAG, "Worker result SUCCESS for ".concat(description));
                                // Periodic work is reset rather than finished, and the same
                                // happens in the failure branch below.
                                if (definition.isPeriodic()) {
                                    workRunner.resetPeriodic();
                                } else {
                                    specStoreImpl.setState(WorkState.SUCCEEDED, workSpecId);
                                    OutputData outputData = ((SuccessResult) result).outputData;
                                    DatabaseCalls.perform(specStoreImpl.database, false, true, new BoundAction((byte) 19, outputData, workSpecId));
                                    // One timestamp is taken here so that every dependent
                                    // unblocked by this success gets the same last enqueue time.
                                    long currentTimeMillis = System.currentTimeMillis();
                                    DependencyStore dependencyStore = (DependencyStore) workRunner.dependencyStore;
                                    for (String dependentId : (List<String>) dependencyStore.getDependents(workSpecId)) {
                                        // A dependent moves to ENQUEUED and into unblockedIds only
                                        // if it is BLOCKED and the type 1 KeyedStatement on the
                                        // dependency database returns true.
                                        if (specStoreImpl.getState(dependentId) == WorkState.BLOCKED
                                                && (Boolean) DatabaseCalls.perform(dependencyStore.database, true, false, new KeyedStatement(dependentId, (byte) 1))) {
                                            WorkLog.get().info(WorkRunnerLog.TAG, "Setting status to enqueued for ".concat(dependentId));
                                            specStoreImpl.setState(WorkState.ENQUEUED, dependentId);
                                            specStoreImpl.setLastEnqueueTime(currentTimeMillis, dependentId);
                                            workRunner.unblockedIds.add(dependentId);
                                        }
                                    }
                                }
                            } else if (!(result instanceof RetryResult)) {
                                // Any result that is neither a SuccessResult nor a RetryResult is
                                // handled as a failure.
                                WorkLog.get().info(WorkRunnerLog.TAG, "Worker result FAILURE for ".concat(description));
                                if (definition.isPeriodic()) {
                                    workRunner.resetPeriodic();
                                } else {
                                    workRunner.markFailed(result);
                                }
                            } else {
                                WorkLog.get().info(WorkRunnerLog.TAG, "Worker result RETRY for ".concat(description));
                                // A retry reschedules with code -256 and reports rescheduled =
                                // true.
                                workRunner.reschedule(-256);
                                rescheduled = true;
                            }
                        } else if (!state.isFinished()) {
                            // Reached when the state is neither RUNNING nor finished: the work is
                            // rescheduled with code -512 and reports true. A finished state does
                            // nothing and reports false.
                            workRunner.reschedule(-512);
                            rescheduled = true;
                        }
                    }
                    resultRef.value = rescheduled;
                } else if (outcome instanceof CancelledOutcome) {
                    // A cancelled run is finished with a FailureResult and is never reported as
                    // rescheduled.
                    workRunner.finishWith(new FailureResult());
                    resultRef.value = false;
                } else if (outcome instanceof StoppedOutcome) {
                    // A stop reports whatever stopWith returns for the outcome's stop reason.
                    resultRef.value = workRunner.stopWith(((StoppedOutcome) outcome).stopReason);
                } else if (outcome instanceof ErrorOutcome) {
                    // A retryable error stops with code -256 and reports what stopWith returns;
                    // any other error fails the work and reports false.
                    if (((ErrorOutcome) outcome).retry) {
                        rescheduled = workRunner.stopWith(-256);
                    } else {
                        workRunner.finishWith(new FailureResult());
                    }
                    resultRef.value = rescheduled;
                } else {
                    // Any other outcome type goes to the no-match check.
                    WhenChecks.noBranchMatched();
                }
                return;
            case 26:
                com.mbridge.msdk.config.dynamic.binddata.wrapper.a.i((com.mbridge.msdk.config.dynamic.binddata.wrapper.d) owner, (String) payload, argument);
                return;
            case 27:
                com.mbridge.msdk.config.manager.a.h((com.mbridge.msdk.config.manager.a) owner, (Context) payload, (String) argument);
                return;
            case 28:
                com.applovin.impl.adview.a.K((com.applovin.impl.adview.a) owner, (String) payload, (String) argument);
                return;
            // This branch casts the slots to its own types, so a task built with an unlisted code
            // but different slot types fails here with a ClassCastException.
            default:
                com.applovin.impl.a1.g((com.applovin.impl.a1) owner, (com.applovin.impl.w0) payload, (Activity) argument);
                return;
        }
    }

    /**
     * Type 1 task: the listener goes into payload and the error into argument, which is the order
     * in which case 1 casts them.
     */
    public DispatchTask(AppLovinAdServiceImpl appLovinAdServiceImpl, AppLovinError appLovinError, AppLovinAdLoadListener appLovinAdLoadListener) {
        this.taskType = (byte) 1;
        this.owner = appLovinAdServiceImpl;
        this.payload = appLovinAdLoadListener;
        this.argument = appLovinError;
    }

    /**
     * The callback is kept in its own field, since case 4 reads the scheduler, the context and the
     * event from the three slots.
     */
    public DispatchTask(TransportScheduler scheduler, TransportContext transportContext, ScheduleCallback callback, EventPayload event) {
        this.taskType = (byte) 4;
        this.owner = scheduler;
        this.payload = transportContext;
        this.argument = event;
        this.callback = callback;
    }

    /**
     * General constructor: the slots are filled in parameter order, and the caller must choose a
     * type whose case casts them to matching types; case 24 uses it to build the type 17 listener.
     */
    public DispatchTask(Object first, Object second, Object third, byte type) {
        this.taskType = type;
        this.owner = first;
        this.payload = second;
        this.argument = third;
    }
}
