/*
 * Runs one of many deferred two-argument actions, chosen by a byte id fixed at construction, so
 * one Runnable class can be posted for many unrelated callers. Each run casts both stored
 * arguments to the types its branch expects and then either forwards them to a single method or
 * does the work inline. The inline branches drain playback state updates, re-post events onto a
 * handler, tag and submit a store event, finish a scheduled job, register a connectivity receiver
 * and turn the active network into a type code. Any id outside 0 to 28 falls to the network-type
 * branch.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController;

import avector.Function;

import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.facebook.appevents.aam.MetadataViewObserver;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV8Plus;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.login.widget.LoginButton;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.ImageDownload;
import com.inmobi.ads.InMobiBanner;
import com.ironsource.C4;
import com.ironsource.F1;
import com.ironsource.G9;
import com.ironsource.Ib;
import com.ironsource.Ib$a;
import com.ironsource.J1;
import com.ironsource.Je;
import com.ironsource.N5;
import com.ironsource.O5;
import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.mbridge.msdk.out.strategy.component.NativeComponentStrategy;
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class TwoArgDispatchTask implements Runnable {
    /**
     * Ids 0 to 28 each have their own case in run; every other value takes the default branch.
     */
    public final byte methodId;
    /**
     * Its type depends on methodId; a pairing that does not match the branch fails with
     * ClassCastException when run casts it.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Takes the id last although it is stored first; callers must pass the two arguments in the
     * order their branch casts them.
     */
    public TwoArgDispatchTask(Object firstArg, Object secondArg, byte methodId) {
        this.methodId = methodId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Starts true so that, once case 6 finds a pending discontinuity, it stays set unless the
        // new state keeps the same period and position.
        boolean positionDiscontinuity = true;
        switch (this.methodId) {
            // Ids 0 to 3 pass the controller and its failure, response or exception to that
            // controller's static handlers.
            case 0:
                CredentialProviderGetSignInIntentController.q((CredentialProviderGetSignInIntentController) this.firstArg, (GetCredentialUnknownException) this.secondArg);
                return;
            case 1:
                CredentialProviderGetSignInIntentController.o((CredentialProviderGetSignInIntentController) this.firstArg, (CredentialFailure) this.secondArg);
                return;
            case 2:
                CredentialProviderGetSignInIntentController.u((CredentialProviderGetSignInIntentController) this.firstArg, (GetCredentialResponse) this.secondArg);
                return;
            case 3:
                CredentialProviderGetSignInIntentController.h((CredentialProviderGetSignInIntentController) this.firstArg, (GetCredentialUnsupportedException) this.secondArg);
                return;
            case 4:
                EventForwarder forwarder = (EventForwarder) this.firstArg;
                PendingEvent event = (PendingEvent) this.secondArg;
                // Reaches the dispatcher through the forwarder's callback holder; the event is
                // re-posted as a new task with id 2 on that dispatcher's handler.
                DebugReviewManager debugReviewManager = ((CallbackHolder) forwarder.callbackHolder).dispatcher;
                Handler handler = (Handler) debugReviewManager.handler;
                // With no handler the event is dropped and nothing is delivered.
                if (handler != null) {
                    handler.post(new EventDispatchTask(debugReviewManager, event, (byte) 2));
                    return;
                }
                return;
            case 5:
                // Delivers the size info straight to the listener's video listener, on whatever
                // thread runs this task.
                DebugReviewManager debugReviewManager2 = (DebugReviewManager) this.firstArg;
                ((VideoListenerHolder) debugReviewManager2.listener).videoListener.onVideoSizeChanged((VideoSizeInfo) this.secondArg);
                return;
            case 6:
                PlayerConstants playerConstants = (PlayerConstants) this.firstArg;
                StateUpdate stateUpdate = (StateUpdate) this.secondArg;
                int i = PlayerConstants.sharedValue;
                // Each update carries a count of acknowledgements; the pending count drops by it
                // and the state is applied only once it reaches zero, e.g. 3 pending minus 2
                // leaves 1 and returns without applying anything.
                int remainingAcks = playerConstants.pendingAcks - stateUpdate.acks;
                playerConstants.pendingAcks = remainingAcks;
                // The discontinuity flag and reason latch across updates, so one reported by an
                // earlier update still counts when the final update arrives.
                if (stateUpdate.hasDiscontinuity) {
                    playerConstants.pendingDiscontinuityReason = stateUpdate.discontinuityReason;
                    playerConstants.pendingDiscontinuity = true;
                }
                if (remainingAcks == 0) {
                    MediaTimeline timeline = stateUpdate.state.timeline;
                    // Going from a non-empty timeline to an empty one clears the masking window
                    // index and masking position.
                    if (!playerConstants.playerState.timeline.isEmpty() && timeline.isEmpty()) {
                        playerConstants.maskingWindowIndex = -1;
                        playerConstants.maskingPositionMs = 0;
                    }
                    if (!timeline.isEmpty()) {
                        // The cast assumes any non-empty timeline is a CompositeTimeline; the loop
                        // copies each child onto the source holder at the same index, so it needs
                        // at least as many holders as children.
                        List list = Arrays.asList(((CompositeTimeline) timeline).timelines);
                        gh0.i(list.size() == playerConstants.sourceHolders.size());
                        for (int childIndex = 0; childIndex < list.size(); childIndex++) {
                            ((SourceHolder) playerConstants.sourceHolders.get(childIndex)).timeline = (MediaTimeline) list.get(childIndex);
                        }
                    }
                    // Long.MIN_VALUE plus one, kept as the window start position whenever no
                    // position discontinuity is reported.
                    long discontinuityWindowStartPositionUs = -9223372036854775807L;
                    if (playerConstants.pendingDiscontinuity) {
                        // The same period with a start position equal to the current position
                        // means nothing actually jumped.
                        if (stateUpdate.state.periodId.equals(playerConstants.playerState.periodId) && stateUpdate.state.startPositionUs == playerConstants.playerState.positionUs) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // Empty timelines and ad periods take the raw start position;
                            // otherwise the period's offset is added, e.g. a start of 2,000,000 us
                            // in a period offset by 500,000 us gives 2,500,000 us. getPeriod fills
                            // the shared period object.
                            if (timeline.isEmpty() || stateUpdate.state.periodId.isAd()) {
                                discontinuityWindowStartPositionUs = stateUpdate.state.startPositionUs;
                            } else {
                                PlayerState state = stateUpdate.state;
                                long startPositionUs = state.startPositionUs;
                                timeline.getPeriod(state.periodId.uid, playerConstants.period);
                                discontinuityWindowStartPositionUs = startPositionUs + playerConstants.period.offsetUs;
                            }
                        }
                    } else {
                        positionDiscontinuity = false;
                    }
                    // Cleared before updateState so the next batch of updates starts without a
                    // stale discontinuity, then the state is applied with the flag, the latched
                    // reason and the computed window start.
                    playerConstants.pendingDiscontinuity = false;
                    playerConstants.updateState(stateUpdate.state, 1, positionDiscontinuity, playerConstants.pendingDiscontinuityReason, discontinuityWindowStartPositionUs, -1);
                    return;
                }
                return;
            // From here to id 27, apart from 15 and 17, each case only casts its two arguments and
            // passes them to one method; note that id 20 takes the String first and the button
            // second, the reverse of id 19.
            case 7:
                F1.d((F1) this.firstArg, (J1) this.secondArg);
                return;
            case 8:
                Function.showToastOn((AppCompatActivity) this.firstArg, (String) this.secondArg);
                return;
            case 9:
                ((PayloadHandler) this.firstArg).handle((Payload) this.secondArg);
                return;
            case 10:
                Ib.d((Je) this.firstArg, (Je) this.secondArg);
                return;
            case 11:
                Ib$a.b((com.ironsource.w5) this.firstArg, (Je) this.secondArg);
                return;
            case 12:
                ImageDownload.h((ImageDownload) this.firstArg, (TaskCompletionSource) this.secondArg);
                return;
            case 13:
                InAppPurchaseBillingClientWrapperV8Plus.e((InAppPurchaseBillingClientWrapperV8Plus.PurchaseQueryResultCallback) this.firstArg, (InAppPurchaseUtils.IAPProductType) this.secondArg);
                return;
            case 14:
                InMobiBanner.a((InMobiBanner) this.firstArg, (BannerEvent) this.secondArg);
                return;
            case 15:
                HashMap sourceMap = (HashMap) this.firstArg;
                O5 storeEvent = (O5) this.secondArg;
                int i4 = InlineStoreActivity.c;
                try {
                    // Works on a copy, or on an empty map for null input, so the caller's map is
                    // not changed.
                    Map eventData = sourceMap != null ? new HashMap(sourceMap) : new HashMap();
                    String strategyTag = "strategy:".concat(String.valueOf(G9.APP_ACTIVITY.c()));
                    Object ext1 = eventData.get("ext1");
                    // Prefix an existing non-empty ext1 value with the strategy tag
                    if (ext1 instanceof String && !TextUtils.isEmpty((String) ext1)) {
                        eventData.put("ext1", strategyTag + "," + ext1);
                    } else {
                        // A missing, empty or non-String ext1 is replaced by the tag alone; an
                        // ext1 of "a" instead becomes the tag, a comma and "a".
                        eventData.put("ext1", strategyTag);
                    }
                    // The tagged data goes out as a JSONObject paired with the store event in an
                    // N5.
                    com.ironsource.dc.o0().q().a(new N5(storeEvent, new JSONObject(eventData)));
                    return;
                } catch (Exception e) {
                    // Any exception while building or submitting is handed to C4.d().a, and the
                    // event is not sent.
                    C4.d().a(e);
                    return;
                }
            case 16:
                IronSourceThreadManager.n((Runnable) this.firstArg, (CountDownLatch) this.secondArg);
                return;
            case 17:
                JobService jobService = (JobInfoSchedulerService) this.firstArg;
                JobParameters jobParameters = (JobParameters) this.secondArg;
                int i5 = JobInfoSchedulerService.a;
                // Reports the job as finished with no reschedule requested.
                jobService.jobFinished(jobParameters, false);
                return;
            case 18:
                LevelPlayNativeAd.f((LevelPlayNativeAd) this.firstArg, (IronSourceError) this.secondArg);
                return;
            case 19:
                LoginButton.b((LoginButton) this.firstArg, (FetchedAppSettings) this.secondArg);
                return;
            case 20:
                LoginButton.c((String) this.firstArg, (LoginButton) this.secondArg);
                return;
            case 21:
                MaxFullscreenAdImpl.s((MaxFullscreenAdImpl) this.firstArg, (Long) this.secondArg);
                return;
            case 22:
                MaxFullscreenAdImpl.b.e((MaxFullscreenAdImpl.b) this.firstArg, (MaxAd) this.secondArg);
                return;
            case 23:
                MaxFullscreenAdImpl.b.f((MaxFullscreenAdImpl.b) this.firstArg, (com.applovin.impl.g3) this.secondArg);
                return;
            case 24:
                ((EventSink) this.firstArg).accept((SinkEvent) this.secondArg);
                return;
            case 25:
                MediationServiceImpl.b.g((MediationServiceImpl.b) this.firstArg, (MaxAd) this.secondArg);
                return;
            case 26:
                MetadataViewObserver.a((View) this.firstArg, (MetadataViewObserver) this.secondArg);
                return;
            case 27:
                NativeComponentStrategy.j((NativeComponentStrategy) this.firstArg, (Exception) this.secondArg);
                return;
            case 28:
                NetworkTypeTracker tracker = (NetworkTypeTracker) this.firstArg;
                Context context = (Context) this.secondArg;
                // Each run of this case registers a separate DispatchReceiver with id 3 for
                // connectivity change broadcasts on the given context.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(new DispatchReceiver(tracker, (byte) 3), intentFilter);
                return;
            default:
                // Maps the active network to a network type code for the tracker
                DispatchReceiver receiver = (DispatchReceiver) this.firstArg;
                Context context2 = (Context) this.secondArg;
                NetworkTypeTracker tracker2 = (NetworkTypeTracker) receiver.target;
                // The network type stays 0 when the connectivity service is missing or when
                // reading the active network throws SecurityException.
                ConnectivityManager connectivityManager = (ConnectivityManager) context2.getSystemService("connectivity");
                int networkType = 0;
                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // No active network, or one that is not connected, yields 1.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            int type = activeNetworkInfo.getType();
                            // Types 0, 4 and 5 are refined by subtype below; type 1 gives 2, type
                            // 6 gives 5, type 9 gives 7 and any other type gives 8.
                            if (!(type == 0 || type == 4 || type == 5)) {
                                if (type == 1) {
                                    networkType = 2;
                                } else if (type == 6) {
                                    networkType = 5;
                                } else if (type != 9) {
                                    networkType = 8;
                                } else {
                                    networkType = 7;
                                }
                            } else {
                                // Subtypes 1 and 2 give 3, 13 gives 5, 18 gives 2, the listed
                                // middle values give 4, and 0, 16, 19 or any unlisted value gives
                                // 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 0:
                                    default:
                                        networkType = 6;
                                        break;
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 gives 9 from Android Q up and 0 below it.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                            networkType = 0;
                                            break;
                                        } else {
                                            networkType = 9;
                                            break;
                                        }
                                }
                            }
                        } else {
                            networkType = 1;
                        }
                    } catch (SecurityException unused) {
                    }
                }
                // On Android S and later a result of 5 is not reported directly but handed with
                // the context to Api31Helper.resolveNetworkType; any other result, or any result
                // on older versions, goes straight to the tracker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || networkType != 5) {
                    tracker2.onNetworkTypeChanged(networkType);
                    return;
                } else {
                    Api31Helper.resolveNetworkType(context2, tracker2);
                    return;
                }
        }
    }
}
