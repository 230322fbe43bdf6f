/*
 * Connects a Cocos2d-x game's native code to the InMobi Android SDK for three ad formats: a banner
 * added to the game's layout, an interstitial, and a rewarded ad that is also built as an
 * InMobiInterstitial. All state is static and shared. init creates a main-looper Handler, and
 * every other entry point reports an error until that Handler exists. Entry points check in-flight
 * flags on the calling thread, then post the SDK and view work to the main thread, where one lock
 * per format guards the ad reference. Results go back only through the native callbacks at the end
 * of the class: a typed code with a detail number, a raw event name, and, depending on the format,
 * a ready flag, bounds or a reward.
 */
package org.cydanor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, so the class works as one process-wide ad manager
 * for the native side, and calls for one format see whatever the previous call for that format
 * left behind.
 */
public class InmobiHelper {
    // banner callback
    private static final int BANNER_FAILED = -1;
    /**
     * Negative codes mark failures. BANNER_FAILED carries a mapped SDK status from -1 to -20, or 0
     * if the status is not in the table. BANNER_ERROR carries a number that names the check or
     * catch in this class that raised it: for example 1 means createBanner ran before init, 2
     * means there was no layout, and 3 means building the banner threw.
     */
    private static final int BANNER_ERROR = -2;
    /**
     * CREATE and REQUEST are sent back to back while the banner is built. SHOW is sent only when a
     * load succeeds, always just before the bounds callback. HIDE is sent on close and on the
     * replace path.
     */
    private static final int BANNER_CREATE = 1;
    private static final int BANNER_REQUEST = 2;
    private static final int BANNER_SHOW = 3;
    private static final int BANNER_HIDE = 4;
    private static final int BANNER_CLICK = 5;
    // interstitial callback
    private static final int INTERSTITIAL_FAILED = -1;
    /**
     * INTERSTITIAL_ERROR details identify the raising site in the same way as the banner codes.
     * The fixed detail -30 is used when the SDK reports a display failure, which keeps it outside
     * the -1 to -20 status range.
     */
    private static final int INTERSTITIAL_ERROR = -2;
    private static final int INTERSTITIAL_CREATE = 1;
    private static final int INTERSTITIAL_REQUEST = 2;
    /**
     * LOAD goes out together with nativeInterstitialReadyCallback(true) on load success. SHOW goes
     * out when the SDK reports the ad displayed. CLOSED goes out on dismissal and, while a request
     * is in flight, when the user leaves the app.
     */
    private static final int INTERSTITIAL_LOAD = 3;
    private static final int INTERSTITIAL_SHOW = 4;
    private static final int INTERSTITIAL_CLOSED = 5;
    private static final int INTERSTITIAL_CLICK = 6;

    // reward callback
    private static final int REWARD_FAILED = -1;
    /**
     * The reward codes follow the same scheme. REWARD_FAILED carries the mapped SDK status,
     * REWARD_ERROR carries a site number, and display failure uses -30.
     */
    private static final int REWARD_ERROR = -2;
    private static final int REWARD_CREATE = 1;
    private static final int REWARD_REQUEST = 2;
    private static final int REWARD_LOAD = 3;
    private static final int REWARD_SHOW = 4;
    private static final int REWARD_BACKAPP = 5;
    /**
     * REWARD_REWARED is sent from onRewardsUnlocked and is followed right away by
     * nativeRewardSuccessCallback. REWARD_BACKAPP is the code used when the ad is dismissed.
     */
    private static final int REWARD_REWARED = 6;
    /**
     * Sent only by releaseRewardVideo, after the rewarded ad object and its ID have been dropped.
     */
    private static final int REWARD_RELEASE = 7;

    // banner position
    private static final int BANNERPOSITION_ANY = 0;
    /**
     * The position is a bit mask. The low bits pick the vertical row (TOP, MIDDLE, BOTTOM) and the
     * 0x10 to 0x40 bits pick the horizontal column, so TOP | CENTER is 0x21. A value of exactly 0
     * makes createBanner ignore gravity and place the banner absolutely from the offsets.
     */
    private static final int BANNERPOSITION_TOP = 0x0001;
    private static final int BANNERPOSITION_MIDDLE = 0x0002;
    private static final int BANNERPOSITION_BOTTOM = 0x0004;
    private static final int BANNERPOSITION_LEFT = 0x0010;
    private static final int BANNERPOSITION_CENTER = 0x0020;
    private static final int BANNERPOSITION_RIGHT = 0x0040;
    // inmobi
    private static String m_strBannerID = "";
    /**
     * Placement IDs are kept as decimal strings and parsed with Long.parseLong only when the SDK
     * object is built. An ID that does not parse as a long therefore shows up later, as the ERROR
     * code from that load's catch block, not at prepare time.
     */
    private static String m_strInterstitialID = "";
    private static String m_strRewardID = "";
    /**
     * In-flight flags. createBanner, loadInterstitial and loadRewardVideo each return without any
     * callback while their flag is set. The listeners, the show methods, the prepare and release
     * methods and the exception paths each clear the flag on their own terms.
     */
    private static boolean m_bRequestBanner = false;
    private static boolean m_bRequestInterstitital = false;
    private static boolean m_bRequestReward = false;
    /**
     * The current SDK objects; null means none exists. The banner object also stands for the
     * attached view, which isBannerShowed and refreshBanner both test.
     */
    private static InMobiBanner m_inmobiBanner = null;
    private static InMobiInterstitial m_inmobiInterstitial = null;
    private static InMobiInterstitial m_inmobiReward = null;
    /**
     * The last createBanner arguments. refreshBanner passes them back into createBanner, so a
     * rebuilt banner keeps its size type, position mask and offsets.
     */
    private static int m_iBannerType = 0;
    private static int m_iBannerPosition = 0;
    private static int m_iBannerOffsetX = 0;
    private static int m_iBannerOffsetY = 0;

    /**
     * The main-looper Handler created by init. Every entry point treats a null Handler as "not
     * initialized", and all SDK and view work is posted through it.
     */
    private static Handler m_Handler = null;
    /**
     * The single pending auto-refresh task. refreshBanner removes it before scheduling a new one,
     * so at most one refresh is queued at a time.
     */
    private static Runnable m_RunnableRefresh = null;

    /**
     * Set by loadInterstitial and read by the next interstitial onAdLoadSucceeded, which shows the
     * ad at once when it is true. It is reset to false after every successful load.
     */
    private static boolean m_bInterstitialAutoShow = false;

    /**
     * There is one lock per format, so banner work never waits on interstitial or reward work.
     * Each lock guards its format's SDK object while the main thread replaces, shows or queries
     * it.
     */
    private static final Object m_SyncBanner = new Object();
    private static final Object m_SyncInterstitial = new Object();
    private static final Object m_SyncReward = new Object();

    /**
     * Starts the SDK once. The Handler is assigned before InMobiSdk.init, so a second call returns
     * at once even if the first initialization failed. The outcome is only logged and never
     * reported to native code, so native code learns of a failed init only when later SDK requests
     * fail.
     */
    public static void init(String strID) {
        if (m_Handler != null) {
            return;
        }
        m_Handler = new Handler(Looper.getMainLooper());

        Activity pActivity = Cocos2dxHelper.getActivity();
        // Consent values passed to InMobiSdk.init are fixed here and do not come from the caller.
        // If building the JSON throws, the trace is printed and init still runs with whatever keys
        // were added.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "0");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // This lambda is the SDK's completion listener: a non-null error means initialization
        // failed. It writes only to the log under the tag "Inmobi".
        InMobiSdk.init(pActivity, strID, consentObject, (error) -> {
            if (error != null) {
                Log.e("Inmobi", "InMobi Init failed: " + error.getMessage());
            } else {
                Log.d("Inmobi", "InMobi Init Successful");
            }
        });
    }

    /*
     *
     * banner function
     *
     */
    public static void createBanner(final String strID, final int iType, final int iPosition, final int iOffsetX, final int iOffsetY) {
        // Builds, places and loads a banner. If a banner already exists, it first posts a destroy
        // and then calls itself again from the main thread, so replacing a banner takes two passes
        // through this method. Calling it before init reports BANNER_ERROR 1.
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 1);
            return;
        }

        ResizeLayout framelayout = Cocos2dxHelper.getLayout();
        // Reports BANNER_ERROR 2 when Cocos2dxHelper has no layout to attach the banner view to.
        // The in-flight flag is not touched on this path.
        if (framelayout == null) {
            nativeBannerCallback(BANNER_ERROR, 2);
            return;
        }

        // The flag is set before anything is posted. A second call that arrives before the main
        // thread runs the task therefore returns silently instead of building a second banner.
        if (m_bRequestBanner) return;
        m_bRequestBanner = true;

        // Replace path. On the main thread it destroys the old banner under the lock, sends
        // BANNER_HIDE and then nativeBannerCallback(0, 0), a type with no named constant. The
        // recursive call then finds no banner and takes the normal path below with the same
        // arguments.
        if (m_inmobiBanner != null) {
            m_Handler.post(() -> {
                synchronized (m_SyncBanner) {
                    if (m_inmobiBanner != null) {
                        m_inmobiBanner.destroy();
                        m_inmobiBanner = null;
                        nativeBannerCallback(BANNER_HIDE, 0);
                    }
                }
                // This must run before the recursive createBanner. Otherwise the flag set above
                // would make that call return at once, and no new banner would be built.
                m_bRequestBanner = false;
                nativeBannerCallback(0, 0);
                createBanner(strID, iType, iPosition, iOffsetX, iOffsetY);
            });
            return;
        }

        // The arguments are stored only on the normal path, after the existing-banner check, so
        // the fields always describe the banner actually being built. refreshBanner relies on
        // them.
        m_strBannerID = strID;
        m_iBannerType = iType;
        m_iBannerPosition = iPosition;
        m_iBannerOffsetX = iOffsetX;
        m_iBannerOffsetY = iOffsetY;

        m_Handler.post(() -> {
            try {
                Cocos2dxActivity pActivity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                // point[0] is the surface width and point[1] its height. The default size is the
                // full surface width by 50 and applies to any iType outside the switch; for
                // example, iType 0 on a surface 1080 wide gives 1080 by 50.
                int[] point = new int[2];
                pActivity.getSurfaceViewResolution(point);
                int iWidth = point[0];
                int iHeight = 50;

                // The same width and height go both to setBannerSize and to the view's
                // LayoutParams, so the requested ad size and the laid-out view size are always the
                // same numbers.
                switch (iType) {
                    case 3:
                        iWidth = 320;
                        iHeight = 100;
                        break;
                    case 1:
                        iWidth = 320;
                        iHeight = 50;
                        break;
                    case 2:
                        iWidth = 468;
                        iHeight = 60;
                        break;
                    case 4:
                        iWidth = 728;
                        iHeight = 90;
                        break;
                    case 5:
                        iWidth = 300;
                        iHeight = 250;
                        break;
                    case 6:
                        iWidth = 160;
                        iHeight = 600;
                        break;
                }

                synchronized (m_SyncBanner) {
                    // The ID is parsed before the constructor runs. A non-numeric ID therefore
                    // leaves m_inmobiBanner unchanged and lands in the catch, which clears the
                    // flag and reports BANNER_ERROR 3.
                    m_inmobiBanner = new InMobiBanner(pActivity, Long.parseLong(strID));
                    m_inmobiBanner.setBannerSize(iWidth, iHeight);

                    // Every override reports its event name through nativeBannerRawCallback and
                    // then calls the SDK default. Only display, load success, both failures and
                    // click also change state or send a typed code.
                    BannerAdEventListener pBannerAdEventListener = new BannerAdEventListener() {
                        @Override
                        public void onAdDismissed(InMobiBanner ad) {
                            nativeBannerRawCallback("onAdDismissed");
                            super.onAdDismissed(ad);
                        }

                        @Override
                        public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
                            nativeBannerRawCallback("onRewardsUnlocked");
                            super.onRewardsUnlocked(ad, rewards);
                        }

                        @Override
                        public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
                            nativeBannerRawCallback("onAdFetchSuccessful");
                            super.onAdFetchSuccessful(ad, info);
                        }

                        @Override
                        public void onRequestPayloadCreated(byte[] payload) {
                            nativeBannerRawCallback("onRequestPayloadCreated");
                            super.onRequestPayloadCreated(payload);
                        }

                        @Override
                        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                            nativeBannerRawCallback("onRequestPayloadCreationFailed");
                            super.onRequestPayloadCreationFailed(status);
                        }

                        @Override
                        public void onUserLeftApplication(InMobiBanner ad) {
                            nativeBannerRawCallback("onUserLeftApplication");
                            super.onUserLeftApplication(ad);
                        }

                        @Override
                        public void onAdDisplayed(InMobiBanner ad) {
                            // Display sets the in-flight flag back to true. After that,
                            // createBanner calls return silently until a load result, closeBanner,
                            // the replace path or the exception path clears it again.
                            m_bRequestBanner = true;
                            nativeBannerRawCallback("onAdDisplayed");
                            super.onAdDisplayed(ad);
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
                            // On load success the flag is cleared, a layout pass is requested, and
                            // the view is raised within its parent and redrawn before its edges
                            // are read for the bounds callback.
                            m_bRequestBanner = false;
                            nativeBannerRawCallback("onAdLoadSucceeded");
                            int[] point = new int[2];
                            pActivity.getSurfaceViewResolution(point);
                            ad.requestLayout();
                            ad.bringToFront();
                            ad.invalidate();

                            int iBannerLeft = ad.getLeft();
                            int iBannerTop = ad.getTop();
                            int iBannerRight = ad.getRight();
                            int iBannerBottom = ad.getBottom();
                            // The y sent to native code is measured up from the bottom of the
                            // surface to the banner's bottom edge. With a surface height of 1920
                            // and a banner bottom at 1900, iBottomY is 20. x, width and height are
                            // plain view coordinates.
                            int iBottomY = point[1] - iBannerBottom;
                            int iWidth = iBannerRight - iBannerLeft;
                            int iHeight = iBannerBottom - iBannerTop;

                            // BANNER_SHOW is sent before the bounds, so native code always
                            // receives the show event first and the position just after it.
                            nativeBannerCallback(BANNER_SHOW, 0);
                            nativeBannerBoundCallback(iBannerLeft, iBottomY, iWidth, iHeight);
                            super.onAdLoadSucceeded(ad, info);
                        }

                        @Override
                        public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                            // Maps the SDK status to a negative code from -1 to -20 in the order
                            // listed; any status not listed leaves 0. The same table appears in
                            // all six fetch and load failure handlers, so a change to one must be
                            // made in every copy. For example, NO_FILL gives raw "onAdFetchFailed:
                            // -2" and then BANNER_FAILED with -2.
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            // A failure clears the flag so a new createBanner is accepted. The
                            // view stays attached and m_inmobiBanner stays set, so isBannerShowed
                            // still returns true and refreshBanner can still rebuild the banner.
                            m_bRequestBanner = false;
                            nativeBannerRawCallback("onAdFetchFailed: " + iErrorCode);
                            nativeBannerCallback(BANNER_FAILED, iErrorCode);
                            super.onAdFetchFailed(ad, status);
                        }

                        @Override
                        public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                            // Uses the same table as onAdFetchFailed. For example,
                            // REQUEST_TIMED_OUT reports raw "onAdLoadFailed: -5" followed by
                            // BANNER_FAILED with -5.
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            m_bRequestBanner = false;
                            nativeBannerRawCallback("onAdLoadFailed: " + iErrorCode);
                            nativeBannerCallback(BANNER_FAILED, iErrorCode);
                            super.onAdLoadFailed(ad, status);
                        }

                        @Override
                        public void onAdClicked(InMobiBanner ad, Map<Object, Object> map) {
                            // A click sends the raw name and BANNER_CLICK but leaves the in-flight
                            // flag and the view unchanged.
                            nativeBannerRawCallback("onAdClicked");
                            nativeBannerCallback(BANNER_CLICK, 0);
                            super.onAdClicked(ad, map);
                        }
                    };
                    m_inmobiBanner.setListener(pBannerAdEventListener);

                    // The vertical bits are tested TOP first, then BOTTOM, then MIDDLE, so a mask
                    // with TOP | BOTTOM behaves as TOP. Within a row, LEFT wins over RIGHT and
                    // RIGHT over CENTER. With no horizontal bit, gravity keeps the value the
                    // LayoutParams constructor gave it.
                    FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(iWidth, iHeight);
                    boolean bOffset = false;
                    if ((iPosition & BANNERPOSITION_TOP) > 0) {
                        if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                            pLayoutParams.gravity = (Gravity.TOP | Gravity.START);
                        } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                            pLayoutParams.gravity = (Gravity.TOP | Gravity.END);
                        } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                            pLayoutParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        }
                        bOffset = true;
                    } else if ((iPosition & BANNERPOSITION_BOTTOM) > 0) {
                        if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                            pLayoutParams.gravity = (Gravity.BOTTOM | Gravity.START);
                        } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                            pLayoutParams.gravity = (Gravity.BOTTOM | Gravity.END);
                        } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                            pLayoutParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        }
                        bOffset = true;
                    } else if ((iPosition & BANNERPOSITION_MIDDLE) > 0) {
                        if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                            pLayoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.START);
                        } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                            pLayoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.END);
                        } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                            pLayoutParams.gravity = (Gravity.CENTER);
                        }
                        bOffset = true;
                    } else if (iPosition == BANNERPOSITION_ANY) {
                        pLayoutParams.leftMargin = iOffsetX;
                        pLayoutParams.topMargin = (point[1] - iOffsetY - iHeight);
                        bOffset = false;
                    } else {
                        bOffset = true;
                    }
                    // The sign of each offset picks the margin. A positive X sets the left margin
                    // and a negative X the right margin; a positive Y sets the bottom margin and a
                    // negative Y the top margin. For example, TOP | CENTER with iOffsetY -20 gives
                    // a top margin of 20 and no bottom margin.
                    if (bOffset) {
                        if (iOffsetX != 0 || iOffsetY != 0) {
                            if (iOffsetX > 0) {
                                pLayoutParams.leftMargin = iOffsetX;
                            } else if (iOffsetX < 0) {
                                pLayoutParams.rightMargin = -iOffsetX;
                            }

                            if (iOffsetY > 0) {
                                pLayoutParams.bottomMargin = iOffsetY;
                            } else if (iOffsetY < 0) {
                                pLayoutParams.topMargin = -iOffsetY;
                            }
                        }
                    }
                    // The view is attached before load is called, and CREATE then REQUEST are sent
                    // while the lock is still held, so isBannerShowed on another thread waits
                    // until the banner is fully set up.
                    framelayout.addView(m_inmobiBanner, pLayoutParams);

                    nativeBannerCallback(BANNER_CREATE, 0);

                    m_inmobiBanner.load();
                    nativeBannerCallback(BANNER_REQUEST, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_bRequestBanner = false;
                nativeBannerCallback(BANNER_ERROR, 3);
            }
        });
    }

    /**
     * Destroys the banner on the main thread and drops the reference. BANNER_HIDE is sent even
     * when no banner existed, and the flag is cleared so a new createBanner is accepted. A pending
     * refresh task is not cancelled here; when it fires and finds no banner, it reports
     * BANNER_ERROR 7 and does not reschedule.
     */
    public static void closeBanner() {
        if (m_Handler == null) {
            // Calling this before init reports BANNER_ERROR 4 from the calling thread, and nothing
            // is posted.
            nativeBannerCallback(BANNER_ERROR, 4);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncBanner) {
                m_bRequestBanner = false;

                try {
                    if (m_inmobiBanner != null) {
                        m_inmobiBanner.destroy();
                        m_inmobiBanner = null;
                    }

                    nativeBannerCallback(BANNER_HIDE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the banner now or on a timer. Any pending task is cancelled first. An argument of 0
     * rebuilds at once; a positive value, in seconds, schedules a rebuild that reschedules itself;
     * a negative value only cancels. m_strBannerID is set only by createBanner, so calling this
     * before any banner was created reports BANNER_ERROR 5.
     */
    public static void refreshBanner(final int iRefreshTime) {
        if (m_Handler == null || m_strBannerID == null || m_strBannerID.isEmpty()) {
            nativeBannerCallback(BANNER_ERROR, 5);
            return;
        }

        if (m_RunnableRefresh != null) {
            m_Handler.removeCallbacks(m_RunnableRefresh);
        }
        m_RunnableRefresh = null;

        // An immediate rebuild needs a live banner, otherwise it reports BANNER_ERROR 6.
        // createBanner then takes its replace path, or returns silently if a banner request is
        // still in flight.
        if (iRefreshTime == 0) {
            synchronized (m_SyncBanner) {
                if (m_inmobiBanner == null) {
                    nativeBannerCallback(BANNER_ERROR, 6);
                    return;
                }

                createBanner(m_strBannerID, m_iBannerType, m_iBannerPosition, m_iBannerOffsetX, m_iBannerOffsetY);
            }
        } else if (iRefreshTime > 0) {
            // This task runs on the main thread. After posting the rebuild, it calls
            // refreshBanner, which draws a new random delay for the next cycle. If the banner was
            // closed in the meantime, it reports BANNER_ERROR 7 and the cycle ends.
            m_RunnableRefresh = () -> {
                synchronized (m_SyncBanner) {
                    if (m_inmobiBanner == null) {
                        nativeBannerCallback(BANNER_ERROR, 7);
                        return;
                    }

                    createBanner(m_strBannerID, m_iBannerType, m_iBannerPosition, m_iBannerOffsetX, m_iBannerOffsetY);
                    refreshBanner(iRefreshTime);
                }
            };

            // random delay of up to half the refresh time, never below 30 seconds
            Random pRandom = new Random();
            // For example, a refresh time of 60 gives 60 plus 0 to 29, so 60 to 89 seconds, while
            // 10 gives 10 to 14, which is then raised to 30. Math.max keeps the bound passed to
            // nextInt at 1 or more when the refresh time is 1, because nextInt throws for a bound
            // of 0.
            int iTime = iRefreshTime + pRandom.nextInt(Math.max(1, iRefreshTime / 2));
            if (iTime < 30) iTime = 30;

            // The seconds are multiplied by a long literal, so the product is computed as a long
            // millisecond count.
            m_Handler.postDelayed(m_RunnableRefresh, iTime * 1000L);
        }
    }

    /**
     * Reports whether a banner object exists, not whether an ad has loaded or is visible: it is
     * true from creation, through load failures, until closeBanner runs. It reads the field on the
     * caller's thread, so a create or close still waiting on the Handler is not yet reflected.
     * Calling it before init sends BANNER_ERROR 8 and returns false.
     */
    public static boolean isBannerShowed() {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 8);
            return false;
        }

        synchronized (m_SyncBanner) {
            return m_inmobiBanner != null;
        }
    }

    /*
     *
     * interstitial function
     *
     */
    public static void prepareInterstitial(String strID) {
        // Records the interstitial placement ID on the calling thread without touching the SDK. A
        // null or empty ID, or no init, gives INTERSTITIAL_ERROR 1. A different ID drops the
        // existing ad object, so showInterstitial can no longer show an ad loaded for the old ID.
        // The flag is cleared so the next loadInterstitial is accepted even if an earlier load has
        // not reported yet.
        if (m_Handler == null || strID == null || strID.isEmpty()) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 1);
            return;
        }

        if (m_inmobiInterstitial != null && !m_strInterstitialID.equals(strID)) {
            m_inmobiInterstitial = null;
        }

        m_bRequestInterstitital = false;

        m_strInterstitialID = strID;

        nativeInterstitialCallback(INTERSTITIAL_CREATE, 0);
    }

    /**
     * Starts an interstitial load on the main thread, and bAutoShow makes a successful load show
     * the ad at once. It needs a prior prepareInterstitial, otherwise it reports error 3. A
     * successful load does not clear the flag, so after a load without auto-show, further calls
     * return silently until a show, prepare, display, display-failure, dismissal or leave event
     * clears it.
     */
    public static void loadInterstitial(boolean bAutoShow) {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 2);
            return;
        }

        if (m_strInterstitialID == null || m_strInterstitialID.length() == 0) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 3);
            return;
        }

        if (m_bRequestInterstitital) return;
        m_bRequestInterstitital = true;

        m_bInterstitialAutoShow = bAutoShow;

        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                try {
                    // REQUEST is sent before the object is built, so an ID that does not parse
                    // produces REQUEST followed by ERROR 4.
                    nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);

                    Activity pActivity = Cocos2dxHelper.getActivity();
                    // Every load builds a new InMobiInterstitial and replaces any previous one.
                    // The listener belongs only to this object.
                    m_inmobiInterstitial = new InMobiInterstitial(pActivity, Long.parseLong(m_strInterstitialID), new InterstitialAdEventListener() {
                        @Override
                        public void onAdWillDisplay(InMobiInterstitial ad) {
                            nativeInterstitialRawCallback("onAdWillDisplay");
                            super.onAdWillDisplay(ad);
                        }

                        @Override
                        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
                            nativeInterstitialRawCallback("onRewardsUnlocked");
                            super.onRewardsUnlocked(ad, rewards);
                        }

                        @Override
                        public void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info) {
                            nativeInterstitialRawCallback("onAdFetchSuccessful");
                            super.onAdFetchSuccessful(ad, info);
                        }

                        @Override
                        public void onRequestPayloadCreated(byte[] payload) {
                            nativeInterstitialRawCallback("onRequestPayloadCreated");
                            super.onRequestPayloadCreated(payload);
                        }

                        @Override
                        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                            nativeInterstitialRawCallback("onRequestPayloadCreationFailed");
                            super.onRequestPayloadCreationFailed(status);
                        }

                        @Override
                        public void onUserLeftApplication(InMobiInterstitial ad) {
                            nativeInterstitialRawCallback("onUserLeftApplication");
                            // Leaving the app sends CLOSED only while the in-flight flag is set,
                            // and then clears the flag. onAdDismissed sends CLOSED
                            // unconditionally, so both can arrive for the same ad.
                            if (m_bRequestInterstitital) {
                                nativeInterstitialCallback(INTERSTITIAL_CLOSED, 0);
                            }
                            m_bRequestInterstitital = false;
                            super.onUserLeftApplication(ad);
                        }

                        @Override
                        public void onAdFetchFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                            // Same status table as the banner listener. For example,
                            // NETWORK_UNREACHABLE produces raw "onAdFetchFailed:-1", with no space
                            // after the colon, and INTERSTITIAL_FAILED with -1.
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            m_bRequestInterstitital = false;
                            nativeInterstitialRawCallback("onAdFetchFailed:" + iErrorCode);
                            nativeInterstitialCallback(INTERSTITIAL_FAILED, iErrorCode);
                            super.onAdFetchFailed(ad, status);
                        }

                        @Override
                        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
                            // Display clears the flag, so a new load can be started while the ad
                            // is still on screen.
                            m_bRequestInterstitital = false;
                            nativeInterstitialRawCallback("onAdDisplayed");
                            nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
                            super.onAdDisplayed(ad, info);
                        }

                        @Override
                        public void onAdDisplayFailed(InMobiInterstitial ad) {
                            m_bRequestInterstitital = false;
                            nativeInterstitialRawCallback("onAdDisplayFailed");
                            // A display failure clears the flag and reports the fixed detail -30
                            // as an ERROR, not as FAILED.
                            nativeInterstitialCallback(INTERSTITIAL_ERROR, -30);
                            super.onAdDisplayFailed(ad);
                        }

                        @Override
                        public void onAdDismissed(InMobiInterstitial ad) {
                            nativeInterstitialRawCallback("onAdDismissed");
                            // CLOSED is sent before the flag is cleared, so a loadInterstitial
                            // issued from the native CLOSED handler on this thread still sees the
                            // flag set and returns silently.
                            nativeInterstitialCallback(INTERSTITIAL_CLOSED, 0);
                            m_bRequestInterstitital = false;
                            super.onAdDismissed(ad);
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                            nativeInterstitialRawCallback("onAdLoadSucceeded");
                            // Load success sends LOAD and ready true but leaves the flag set. With
                            // auto-show, the ad is shown immediately and its reference dropped, so
                            // isInterstitialReady afterwards reports ERROR 9 and false until the
                            // next load.
                            nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
                            nativeInterstitialReadyCallback(true);

                            if (m_bInterstitialAutoShow) {
                                ad.show();
                                m_inmobiInterstitial = null;
                            }
                            m_bInterstitialAutoShow = false;

                            super.onAdLoadSucceeded(ad, info);
                        }

                        @Override
                        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            m_bRequestInterstitital = false;
                            nativeInterstitialRawCallback("onAdLoadFailed:" + iErrorCode);
                            nativeInterstitialCallback(INTERSTITIAL_FAILED, iErrorCode);
                            super.onAdLoadFailed(ad, status);
                        }

                        @Override
                        public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
                            nativeInterstitialRawCallback("onAdClicked");
                            nativeInterstitialCallback(INTERSTITIAL_CLICK, 0);
                            super.onAdClicked(ad, map);
                        }
                    });

                    // load is asynchronous, and its outcome arrives only through the listener
                    // above.
                    m_inmobiInterstitial.load();
                } catch (Exception e) {
                    // Any exception while building or loading clears the flag and sends
                    // INTERSTITIAL_ERROR 4.
                    e.printStackTrace();
                    m_bRequestInterstitital = false;
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 4);
                }
            }
        });
    }

    /**
     * Shows the loaded interstitial on the main thread and drops the reference, so each loaded ad
     * is shown at most once. If the ad exists but is not ready, nothing is sent and the object is
     * kept. With no object it sends error 6, and an SDK exception sends 7. The flag is cleared
     * first in every posted run, so a new load is accepted afterwards.
     */
    public static void showInterstitial() {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                try {
                    m_bRequestInterstitital = false;
                    if (m_inmobiInterstitial != null) {
                        if (m_inmobiInterstitial.isReady()) {
                            m_inmobiInterstitial.show();
                            m_inmobiInterstitial = null;
                        }
                    } else {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
                }
            }
        });
    }

    /**
     * Answers through nativeInterstitialReadyCallback rather than a return value. Without init it
     * sends ERROR 0 and false at once on the calling thread. On the main thread, both a missing ID
     * and a missing ad send ERROR 9 before false, and an exception from isReady sends nothing at
     * all.
     */
    public static void isInterstitialReady() {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 0);
            nativeInterstitialReadyCallback(false);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                try {
                    if (m_strInterstitialID == null || m_strInterstitialID.length() == 0) {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 9);
                        nativeInterstitialReadyCallback(false);
                        return;
                    }

                    if (m_inmobiInterstitial != null) {
                        boolean bReady = m_inmobiInterstitial.isReady();
                        nativeInterstitialReadyCallback(bReady);
                    } else {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 9);
                        nativeInterstitialReadyCallback(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     *
     * reward function
     *
     */
    public static void prepareRewardVideo(String strID) {
        // Works like prepareInterstitial but does not check the ID: only a missing Handler gives
        // REWARD_ERROR 1. A null or empty ID is stored as given and fails later, when
        // loadRewardVideo parses it.
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 1);
            return;
        }

        if (m_inmobiReward != null && !m_strRewardID.equals(strID)) {
            m_inmobiReward = null;
        }

        m_bRequestReward = false;

        m_strRewardID = strID;

        nativeRewardCallback(REWARD_CREATE, 0);
    }

    /**
     * Drops the rewarded ad, its ID and the flag on the main thread, then sends REWARD_RELEASE. A
     * later loadRewardVideo needs prepareRewardVideo first, because the cleared ID no longer
     * parses as a number.
     */
    public static void releaseRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 2);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                try {
                    m_bRequestReward = false;
                    m_inmobiReward = null;
                    m_strRewardID = "";

                    nativeRewardCallback(REWARD_RELEASE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 3);
                }
            }
        });
    }

    /**
     * Loads a rewarded ad on the main thread. There is no ID check here: a missing or non-numeric
     * ID makes Long.parseLong throw, which clears the flag and sends REWARD_ERROR 5. A successful
     * load leaves the flag set, so further calls return silently until display, display failure,
     * dismissal, reward, prepare or release clears it.
     */
    public static void loadRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 4);
            return;
        }
        if (m_bRequestReward) return;
        m_bRequestReward = true;

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                try {
                    Activity pActivity = Cocos2dxHelper.getActivity();
                    // The rewarded ad uses the same InMobiInterstitial class as the interstitial
                    // path; only the placement ID, the lock and this listener differ.
                    m_inmobiReward = new InMobiInterstitial(pActivity, Long.parseLong(m_strRewardID), new InterstitialAdEventListener() {
                        @Override
                        public void onAdWillDisplay(InMobiInterstitial ad) {
                            nativeRewardRawCallback("onAdWillDisplay");
                            super.onAdWillDisplay(ad);
                        }

                        @Override
                        public void onUserLeftApplication(InMobiInterstitial ad) {
                            // Unlike the interstitial listener, leaving the app here sends only
                            // the raw name; it neither sends a typed code nor clears the flag.
                            nativeRewardRawCallback("onUserLeftApplication");
                            super.onUserLeftApplication(ad);
                        }

                        @Override
                        public void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info) {
                            nativeRewardRawCallback("onAdFetchSuccessful");
                            super.onAdFetchSuccessful(ad, info);
                        }

                        @Override
                        public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
                            // A click on a rewarded ad sends only the raw name, with no typed
                            // click code, because the reward codes have none.
                            nativeRewardRawCallback("onAdClicked");
                            super.onAdClicked(ad, map);
                        }

                        @Override
                        public void onRequestPayloadCreated(byte[] payload) {
                            nativeRewardRawCallback("onRequestPayloadCreated");
                            super.onRequestPayloadCreated(payload);
                        }

                        @Override
                        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                            nativeRewardRawCallback("onRequestPayloadCreationFailed");
                            super.onRequestPayloadCreationFailed(status);
                        }

                        @Override
                        public void onAdFetchFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                            // Same status table as the other failure handlers. The raw text has a
                            // space after the colon, for example "onAdFetchFailed: -2".
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            m_bRequestReward = false;
                            nativeRewardRawCallback("onAdFetchFailed: " + iErrorCode);
                            nativeRewardCallback(REWARD_FAILED, iErrorCode);
                            super.onAdFetchFailed(ad, status);
                        }

                        @Override
                        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
                            // Display clears the flag and sends REWARD_SHOW; the ad object was
                            // already dropped by showRewardVideo.
                            m_bRequestReward = false;
                            nativeRewardRawCallback("onAdDisplayed");
                            nativeRewardCallback(REWARD_SHOW, 0);
                            super.onAdDisplayed(ad, info);
                        }

                        @Override
                        public void onAdDisplayFailed(InMobiInterstitial ad) {
                            m_bRequestReward = false;
                            nativeRewardRawCallback("onAdDisplayFailed");
                            // A display failure reports the fixed detail -30 as REWARD_ERROR and
                            // clears the flag.
                            nativeRewardCallback(REWARD_ERROR, -30);
                            super.onAdDisplayFailed(ad);
                        }

                        @Override
                        public void onAdDismissed(InMobiInterstitial ad) {
                            // Dismissal clears the flag and reports REWARD_BACKAPP, whether or not
                            // a reward was unlocked first.
                            m_bRequestReward = false;
                            nativeRewardRawCallback("onAdDismissed");
                            nativeRewardCallback(REWARD_BACKAPP, 0);
                            super.onAdDismissed(ad);
                        }

                        @Override
                        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
                            // Builds "value=key," for each entry, in the map's iteration order;
                            // for example, a map of "coins" to 10 yields "10=coins,". This text
                            // goes only into the raw callback. The success callback always
                            // receives the fixed amount 100 and a blank name, whatever the map
                            // holds.
                            StringBuilder builder = new StringBuilder();
                            for (Object key : rewards.keySet()) {
                                builder.append(rewards.get(key)).append("=").append(key).append(",");
                            }
                            m_bRequestReward = false;
                            nativeRewardRawCallback("onRewardsUnlocked: " + builder);
                            // REWARED always comes before the success callback, so native code
                            // sees the typed event first.
                            nativeRewardCallback(REWARD_REWARED, 0);
                            nativeRewardSuccessCallback(100, "");
                            super.onRewardsUnlocked(ad, rewards);
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                            // Load success reports LOAD and ready true but leaves m_bRequestReward
                            // set, so a second loadRewardVideo is ignored until the ad is shown or
                            // the state is reset.
                            nativeRewardRawCallback("onAdLoadSucceeded");
                            nativeRewardCallback(REWARD_LOAD, 0);
                            nativeRewardReadyCallback(true);
                            super.onAdLoadSucceeded(ad, info);
                        }

                        @Override
                        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                            InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
                            int iErrorCode = 0;

                            if (statusCode == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                                iErrorCode = -1;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                                iErrorCode = -2;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                                iErrorCode = -3;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                                iErrorCode = -4;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                                iErrorCode = -5;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                                iErrorCode = -6;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                                iErrorCode = -7;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                                iErrorCode = -8;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                                iErrorCode = -9;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                                iErrorCode = -10;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                                iErrorCode = -11;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                                iErrorCode = -12;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                                iErrorCode = -13;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING) {
                                iErrorCode = -14;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING) {
                                iErrorCode = -15;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD) {
                                iErrorCode = -16;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED) {
                                iErrorCode = -17;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD) {
                                iErrorCode = -18;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR) {
                                iErrorCode = -19;
                            } else if (statusCode == InMobiAdRequestStatus.StatusCode.LOW_MEMORY) {
                                iErrorCode = -20;
                            }

                            m_bRequestReward = false;
                            nativeRewardRawCallback("onAdLoadFailed:" + iErrorCode);
                            // Load failure uses the same table. Its raw text has no space after
                            // the colon, unlike fetch failure: "onAdLoadFailed:-2" against
                            // "onAdFetchFailed: -2".
                            nativeRewardCallback(REWARD_FAILED, iErrorCode);
                            super.onAdLoadFailed(ad, status);
                        }
                    });

                    // REQUEST is sent only after the object is built, the reverse of the
                    // interstitial path, so a bad ID here gives ERROR 5 with no REQUEST before it.
                    nativeRewardCallback(REWARD_REQUEST, 0);
                    m_inmobiReward.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    m_bRequestReward = false;
                    nativeRewardCallback(REWARD_ERROR, 5);
                }
            }
        });
    }

    /**
     * Shows the rewarded ad if it is ready and drops the reference, so each ad is shown once. If
     * it is not ready, nothing is sent and the object is kept. No object gives ERROR 7 and an SDK
     * exception gives ERROR 8. Unlike showInterstitial, this leaves the in-flight flag unchanged.
     */
    public static void showRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 6);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                if (m_inmobiReward == null) {
                    nativeRewardCallback(REWARD_ERROR, 7);
                    return;
                }

                try {
                    if (m_inmobiReward.isReady()) {
                        m_inmobiReward.show();
                        m_inmobiReward = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 8);
                }
            }
        });
    }

    /**
     * Answers through nativeRewardReadyCallback. The order of the two callbacks differs by case:
     * without init, false is sent before ERROR 9, while a missing ad sends ERROR 10 before false.
     * An exception from isReady sends nothing.
     */
    public static void isRewardVideoReady() {
        if (m_Handler == null) {
            nativeRewardReadyCallback(false);
            nativeRewardCallback(REWARD_ERROR, 9);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                if (m_inmobiReward == null) {
                    nativeRewardCallback(REWARD_ERROR, 10);
                    nativeRewardReadyCallback(false);
                    return;
                }

                try {
                    nativeRewardReadyCallback(m_inmobiReward.isReady());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Implemented in the game's native code. Early errors call it from the calling thread and
     * posted work calls it from the main thread, so the native side must accept calls from both.
     */
    private static native void nativeRewardCallback(int iType, int iErrorCode);

    /**
     * Receives true on load success, and otherwise the result of a readiness query, including
     * false when the ad is missing.
     */
    private static native void nativeRewardReadyCallback(boolean bResult);

    /**
     * Receives SDK event names. Fetch failures add ": " and the mapped code, load failures add ":"
     * and the code, and reward unlocks add ": " and the value=key list.
     */
    private static native void nativeRewardRawCallback(String strMessage);

    /**
     * Called only from onRewardsUnlocked, always with 100 and a blank name.
     */
    private static native void nativeRewardSuccessCallback(int iAmount, String strName);

    /**
     * Takes one of the INTERSTITIAL_* codes; the second argument is a mapped status for FAILED and
     * a site number or -30 for ERROR.
     */
    private static native void nativeInterstitialCallback(int iType, int iErrorCode);

    private static native void nativeInterstitialReadyCallback(boolean bResult);

    /**
     * Both interstitial failure names put the code straight after the colon, for example
     * "onAdLoadFailed:-7".
     */
    private static native void nativeInterstitialRawCallback(String strMessage);

    /**
     * Takes one of the BANNER_* codes, plus the type 0 sent on the replace path in createBanner.
     */
    private static native void nativeBannerCallback(int iType, int iErrorCode);

    /**
     * x is the banner's left edge and y the gap from the surface bottom up to the banner's bottom
     * edge; width and height come from the laid-out view.
     */
    private static native void nativeBannerBoundCallback(int x, int y, int width, int height);

    /**
     * Both banner failure names put a space after the colon, for example "onAdLoadFailed: -5".
     */
    private static native void nativeBannerRawCallback(String strMessage);
}
