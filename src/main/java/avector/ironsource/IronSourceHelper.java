/*
 * Bridges the IronSource mediation SDK to native engine code for banner, interstitial and
 * rewarded-video ads. Each public static method is an entry point: it first checks that init has
 * created the main-looper Handler, then posts SDK and view work to the main thread. SDK listener
 * events go back to native code through the native callback methods, as state/error integer pairs,
 * raw event strings, readiness flags, banner bounds and reward details. Banner state (the current
 * view, its requested type, position and offsets, and a pending reload) is shared under
 * m_SyncBanner, while interstitial and reward state use their own locks. init must run first with
 * a non-empty key; until then every entry point reports an error state or returns false.
 */
package avector.ironsource;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import avector.Function;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Locale;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;

public class IronSourceHelper {
   /**
    * Position bit flags, combined with OR: 0x1/0x2/0x4 pick the vertical edge and 0x10/0x20/0x40
    * the horizontal one. For example 0x4|0x20 = 0x24 gives bottom, centred.
    */
   private static final int BANNERPOSITION_TOP = 0x1;
   private static final int BANNERPOSITION_MIDDLE = 0x2;
   private static final int BANNERPOSITION_BOTTOM = 0x4;
   private static final int BANNERPOSITION_LEFT = 0x10;
   private static final int BANNERPOSITION_CENTER = 0x20;
   private static final int BANNERPOSITION_RIGHT = 0x40;

   /**
    * Zero means no flag is set, so createBanner places the banner with absolute offsets instead of
    * gravity.
    */
   private static final int BANNERPOSITION_ANY = 0;
   /**
    * Banner states are passed as the first argument of nativeBannerCallback, with negative values
    * for failures. When BANNER_ERROR is sent, the second argument reuses a positive state constant
    * (or a plain number) to mark which step failed.
    */
   private static final int BANNER_FAILED = -1;
   private static final int BANNER_ERROR = -2;
   private static final int BANNER_CREATE = 1;
   private static final int BANNER_REQUEST = 2;
   private static final int BANNER_SHOW = 3;
   private static final int BANNER_BACKAPP = 4;
   private static final int BANNER_HIDE = 5;

   /**
    * Reward states for nativeRewardCallback. As with banners, REWARD_ERROR calls put a step
    * constant or a plain number in the error slot.
    */
   private static final int REWARD_FAILED = -1;
   private static final int REWARD_ERROR = -2;
   private static final int REWARD_CREATE = 1;
   private static final int REWARD_REQUEST = 2;
   private static final int REWARD_LOAD = 3;
   private static final int REWARD_SHOW = 4;
   private static final int REWARD_BACKAPP = 5;
   private static final int REWARD_REWARED = 6;
   private static final int REWARD_RELEASE = 7;

   /**
    * Interstitial states for nativeInterstitialCallback. INTERSTITIAL_ERROR calls mark the failing
    * step the same way.
    */
   private static final int INTERSTITIAL_FAILED = -1;
   private static final int INTERSTITIAL_ERROR = -2;
   private static final int INTERSTITIAL_CREATE = 1;
   private static final int INTERSTITIAL_REQUEST = 2;
   private static final int INTERSTITIAL_LOAD = 3;
   private static final int INTERSTITIAL_SHOW = 4;
   private static final int INTERSTITIAL_OPEN = 5;
   private static final int INTERSTITIAL_CLOSED = 6;

   /**
    * Bound to the main looper and created once by init. Its being non-null is the "initialised"
    * test that every entry point checks before doing anything.
    */
   static Handler m_Handler = null;

   /**
    * Guards m_ironSourceBanner. It also stops the destroy, create and layout-listener paths from
    * interleaving when they run from different posted runnables.
    */
   final static Object m_SyncBanner = new Object();
   /**
    * True from the moment createBanner accepts a request until the load succeeds or fails, or
    * until close, reload or an exception clears it. While it is true, another createBanner call is
    * rejected with BANNER_ERROR/BANNER_SHOW.
    */
   static boolean m_bRequestBanner = false;
   /**
    * Last requested banner parameters. They are kept so that reloadBanner and the replace-existing
    * path of createBanner can rebuild the same banner.
    */
   static private int m_iBannerType;
   static private int m_iBannerPosition;
   static private int m_iBannerOffsetX;
   static private int m_iBannerOffsetY;

   /**
    * The banner view currently attached to the engine layout, or null when none exists.
    * isBannerShowed reports only whether this is non-null.
    */
   static IronSourceBannerLayout m_ironSourceBanner = null;

   /**
    * The delayed retry last scheduled by reloadBanner. A successful load, closeBanner or a new
    * reloadBanner call cancels it.
    */
   static Runnable m_RunnableReload
           = null;

   final static private Object m_SyncInterstitial = new Object();
   /**
    * When true, the next interstitial that becomes ready is shown at once. This is set by
    * loadInterstitial(true) and by showInterstitial when nothing is ready yet.
    */
   static boolean m_bInterstitialAutoShow = false;
   /**
    * Set when loadInterstitial issues a request. The listener registered by prepareInterstitial
    * clears it in onAdReady and in onAdLoadFailed, and loadInterstitial when the request throws.
    */
   static boolean m_isLoadingInterstitial = false;

   final static private Object m_SyncRewardVideo = new Object();
   /**
    * Makes rewardinit register the rewarded-video listener only once across init and
    * prepareRewardVideo, until releaseRewardVideo removes it.
    */
   static private boolean m_bRewardInit = false;
   /**
    * Set when loadRewardVideo issues a request, and cleared when the listener hears whether a
    * video is available. While it is true, later loads that find no available video return
    * without requesting again.
    */
   static private boolean m_isLoadingReward = false;

   /**
    * Held in a field so the lambda can remove itself once the banner gets a non-zero height.
    */
   static View.OnLayoutChangeListener m_BannerLayoutChangeLinstener = null;

   /**
    * An empty key or a second call returns without doing anything, so the Handler is created at
    * most once. All SDK setup runs later on the main thread.
    */
   public static void init(String key) {

      if (null != m_Handler || key.isEmpty())
         return;

      m_Handler = new Handler(Looper.getMainLooper());
      m_Handler.post(() ->
      {
         final Activity activity = AxmolEngine.getActivity();
         // Metadata flags are set before IronSource.init so they are in place when the SDK
         // initialises.
         IronSource.setMetaData("AdMob_TFCD", "true");
         IronSource.setMetaData("AdMob_TFUA", "true");
         IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");
         IronSource.setMetaData("AppLovin_AgeRestrictedUser", "true");
         IronSource.shouldTrackNetworkState(activity, true);

         // The rewarded listener is registered before the SDK starts, so early availability events
         // already reach the native callbacks.
         rewardinit();
         IronSource.init(activity, key, () -> Log.i("ironSource", "onInitializationComplete"), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);

         // Integration validation and logging of the key run only in debug builds.
         if (Function.isDebug()) {
            Log.i("ironSourceSDK", "AppKey: " + key);
            IntegrationHelper.validateIntegration(activity);
         }
      });
   }

   public static void setConsent(boolean consent) {
      IronSource.setConsent(consent);
   }

   /**
    * Requests a banner asynchronously, and native code learns the outcome only through callbacks.
    * The sequence is CREATE, then REQUEST, then SHOW together with a bounds callback, or FAILED
    * followed by an automatic retry. If a banner already exists, it is destroyed first and this
    * method runs again on the main thread.
    */
   public static void createBanner(int iBannerType, int iBannerPosition, int iBannerOffsetX, int iBannerOffsetY) {
      if (null == m_Handler) {
         nativeBannerCallback(BANNER_ERROR, BANNER_CREATE);
         return;
      }

      // The layout is only checked here; the posted runnable further down uses this captured
      // reference when it adds the view.
      final ResizeLayout layout = AxmolEngine.getLayout();
      if (null == layout) {
         nativeBannerCallback(BANNER_ERROR, BANNER_REQUEST);
         return;
      }

      // Rejects overlapping requests. Because the flag is set below before any posting, a second
      // call made before the first finishes is refused.
      if (m_bRequestBanner) {
         nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
         return;
      }

      m_iBannerType = iBannerType;
      m_iBannerPosition = iBannerPosition;
      m_iBannerOffsetX = iBannerOffsetX;
      m_iBannerOffsetY = iBannerOffsetY;

      m_bRequestBanner = true;

      // Replace path: destroy the current banner and report HIDE and then (0, 0). The flag is
      // cleared before the recursive call, otherwise that call would hit the overlap check and
      // fail.
      if (null != m_ironSourceBanner) {
         m_Handler.post(() ->
         {
            synchronized (m_SyncBanner) {
               if (null != m_ironSourceBanner) {
                  IronSource.destroyBanner(m_ironSourceBanner);
                  nativeBannerCallback(BANNER_HIDE, 0);
                  ViewGroup currentLayout = AxmolEngine.getLayout();
                  if (null != currentLayout) {
                     currentLayout.removeView(m_ironSourceBanner);
                  }
                  m_ironSourceBanner = null;
               }
            }
            m_bRequestBanner = false;
            nativeBannerCallback(0, 0);
            createBanner(iBannerType, iBannerPosition, iBannerOffsetX, iBannerOffsetY);
         });
         return;
      }

      final AxmolActivity avectorActivity = (AxmolActivity) AxmolEngine.getActivity();
      try {
         m_Handler.post(() ->
         {
            // Default size is 320x50 dp. The height is raised by surface height in dp: for example
            // 1080 px at density 3.0 gives 360 dp and keeps 50, density 2.0 gives 540 dp and 60,
            // and anything over 720 dp gives 90.
            ISBannerSize bannerSize = ISBannerSize.BANNER;
            int w = 320;
            int h = 50;

            int[] resolution = new int[2];
            avectorActivity.getSurfaceViewResolution(resolution);

            DisplayMetrics displayMetrics = avectorActivity.getResources().getDisplayMetrics();
            float dip = resolution[1] / displayMetrics.density;
            if (dip > 400 && dip <= 720) {
               h = 60;
            } else if (dip > 720) {
               h = 90;
            }

            // Types not listed (including 0 and 1) keep the default 320 wide with the height
            // chosen above. Smart types 7 and 8 take the full surface width in dp and keep that
            // height.
            switch (m_iBannerType) {
               case 5: // rectangle
                  bannerSize = ISBannerSize.RECTANGLE;
                  w = 300;
                  h = 250;
                  break;
               case 2: // full banner
                  bannerSize = new ISBannerSize("FULLBANNER", 468, 60);
                  w = 468;
                  h = 60;
                  break;
               case 4: // leaderboard
                  bannerSize = new ISBannerSize("LEADERBOARD", 728, 90);
                  w = 728;
                  h = 90;
                  break;
               case 3: // large
                  bannerSize = ISBannerSize.LARGE;
                  w = 320;
                  h = 90;
                  break;
               case 6: // wide skyscraper
                  bannerSize = new ISBannerSize("WIDESKYSCRAPER", 160, 600);
                  w = 160;
                  h = 600;
                  break;
               case 7: // smart, full surface width
               case 8:
                  w = (int) (resolution[0] / displayMetrics.density);
                  bannerSize = new ISBannerSize("SMART", w, h);
                  break;
            }

            Log.i("IronSource", "Banner Size: W: " + w + ", H: " + h);
            // Converts dp to pixels. For example 320 dp at density 2.0 becomes 640 px. bh is used
            // for absolute placement below and bw in the bounds callback.
            final int bw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, avectorActivity.getResources().getDisplayMetrics());
            final int bh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, avectorActivity.getResources().getDisplayMetrics());
            synchronized (m_SyncBanner) {
               // The banner is created and its listener attached under the lock, so the onAdLoaded
               // and close paths never see a half-built banner.
               m_ironSourceBanner = IronSource.createBanner(avectorActivity, bannerSize);
               m_ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                  @Override
                  public void onAdLoaded(AdInfo adInfo) {

                     // A successful load cancels any pending 30-second retry, so a loaded banner
                     // is not torn down and rebuilt.
                     if (null != m_RunnableReload) {
                        Log.i("IronSource", "Banner stop auto reload");
                        m_Handler.removeCallbacks(m_RunnableReload);
                        m_RunnableReload = null;
                     }

                     nativeBannerRawCallback("onBannerAdLoaded");
                     nativeBannerCallback(BANNER_SHOW, 0);

                     int[] resolution = new int[2];
                     avectorActivity.getSurfaceViewResolution(resolution);
                     //left and bottom of parent surface view, based left-top
                     m_bRequestBanner = false;
                     synchronized (m_SyncBanner) {
                        if (null != m_ironSourceBanner) {
                           m_ironSourceBanner.setVisibility(View.VISIBLE);
                           m_ironSourceBanner.requestLayout();
                           m_ironSourceBanner.bringToFront();
                           m_ironSourceBanner.invalidate();
                           int cx = m_ironSourceBanner.getLeft();
                           int cy = m_ironSourceBanner.getTop();
                           // Height is taken from the laid-out view. The y value sent below flips
                           // the top-left origin to the bottom-left: a 1920 px surface with top
                           // 1820 and height 100 gives y = 0.
                           int ch = Math.abs(m_ironSourceBanner.getTop() - m_ironSourceBanner.getBottom());
                           if (ch != 0)
                              nativeBannerBoundCallback(cx, resolution[1] - cy - ch, bw, ch);
                           else {
                              // not laid out yet: report the bounds once the banner gets a height
                              m_ironSourceBanner.setVisibility(View.INVISIBLE);
                              // This listener path reports the left, width and height given by
                              // the layout pass, with y flipped as above.
                              m_BannerLayoutChangeLinstener = (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) ->
                              {
                                 synchronized (m_SyncBanner) {
                                    int h = bottom - top;
                                    if (h != 0) {
                                       m_ironSourceBanner.setVisibility(View.VISIBLE);
                                       m_ironSourceBanner.removeOnLayoutChangeListener(m_BannerLayoutChangeLinstener);
                                       m_BannerLayoutChangeLinstener = null;
                                       nativeBannerBoundCallback(left, resolution[1] - top - h, right - left, h);
                                    }
                                 }
                              };
                              m_ironSourceBanner.addOnLayoutChangeListener(m_BannerLayoutChangeLinstener);
                           }

                        }
                     }
                  }

                  @Override
                  public void onAdLoadFailed(IronSourceError error) {
                     nativeBannerRawCallback("onBannerAdLoadFailed:" + error.getErrorCode());
                     m_bRequestBanner = false;
                     nativeBannerCallback(BANNER_FAILED, error.getErrorCode());
                     reloadBanner();
                  }

                  @Override
                  public void onAdClicked(AdInfo adInfo) {
                     nativeBannerRawCallback("onBannerAdClicked");
                  }

                  @Override
                  public void onAdLeftApplication(AdInfo adInfo) {
                     nativeBannerRawCallback("onBannerAdLeftApplication");
                  }

                  @Override
                  public void onAdScreenPresented(AdInfo adInfo) {
                     nativeBannerRawCallback("onBannerAdScreenPresented");
                  }

                  // Returning from the ad's full-screen view is reported as BANNER_BACKAPP.
                  @Override
                  public void onAdScreenDismissed(AdInfo adInfo) {
                     nativeBannerRawCallback("onBannerAdScreenDismissed");
                     nativeBannerCallback(BANNER_BACKAPP, 0);
                  }
               });

               FrameLayout.LayoutParams layoutParams;
               // Smart banners stretch to the parent's width; all other types wrap their content.
               if (m_iBannerType == 7 || m_iBannerType == 8) {
                  layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               } else {
                  layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               }

               // TOP is checked before BOTTOM and MIDDLE, so a value with several vertical bits
               // uses the first match. A vertical bit with no horizontal bit leaves gravity unset.
               if ((m_iBannerPosition & BANNERPOSITION_TOP) > 0) {
                  if ((m_iBannerPosition & BANNERPOSITION_LEFT) > 0) {
                     layoutParams.gravity = Gravity.TOP | Gravity.START;
                  } else if ((m_iBannerPosition & BANNERPOSITION_RIGHT) > 0) {
                     layoutParams.gravity = Gravity.TOP | Gravity.END;
                  } else if ((m_iBannerPosition & BANNERPOSITION_CENTER) > 0) {
                     layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                  }
               } else if ((m_iBannerPosition & BANNERPOSITION_BOTTOM) > 0) {
                  if ((m_iBannerPosition & BANNERPOSITION_LEFT) > 0) {
                     layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                  } else if ((m_iBannerPosition & BANNERPOSITION_RIGHT) > 0) {
                     layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                  } else if ((m_iBannerPosition & BANNERPOSITION_CENTER) > 0) {
                     layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                  }
               } else if ((m_iBannerPosition & BANNERPOSITION_MIDDLE) > 0) {
                  if ((m_iBannerPosition & BANNERPOSITION_LEFT) > 0) {
                     layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                  } else if ((m_iBannerPosition & BANNERPOSITION_RIGHT) > 0) {
                     layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                  } else if ((m_iBannerPosition & BANNERPOSITION_CENTER) > 0) {
                     layoutParams.gravity = Gravity.CENTER;
                  }
               } else if (m_iBannerPosition == BANNERPOSITION_ANY) {
                  layoutParams.leftMargin = m_iBannerOffsetX;
                  layoutParams.topMargin = resolution[1] - m_iBannerOffsetY - bh;
                  layout.addView(m_ironSourceBanner, layoutParams);
                  nativeBannerCallback(BANNER_CREATE, 0);
                  try {
                     IronSource.loadBanner(m_ironSourceBanner);
                     nativeBannerCallback(BANNER_REQUEST, 0);
                  } catch (Exception e) {
                     e.printStackTrace(System.out);
                     m_bRequestBanner = false;
                     nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
                  }

                  return;
               }

               // Relative offsets: a positive X becomes a left margin and a negative X a right
               // margin of its absolute size. A positive Y pushes up from the bottom, and a
               // negative Y such as -20 becomes a topMargin of 20.
               if (m_iBannerOffsetX != 0 || m_iBannerOffsetY != 0) {
                  if (m_iBannerOffsetX > 0) {
                     layoutParams.leftMargin = m_iBannerOffsetX;
                  } else if (m_iBannerOffsetX < 0) {
                     layoutParams.rightMargin = -m_iBannerOffsetX;
                  }

                  if (m_iBannerOffsetY > 0) {
                     layoutParams.bottomMargin = m_iBannerOffsetY;
                  } else if (m_iBannerOffsetY < 0) {
                     layoutParams.topMargin = -m_iBannerOffsetY;
                  }
               }

               // The view is attached before loadBanner, so CREATE is always reported before
               // REQUEST. A thrown load clears the request flag so later calls are not locked out.
               layout.addView(m_ironSourceBanner, layoutParams);
               nativeBannerCallback(BANNER_CREATE, 0);
               try {
                  IronSource.loadBanner(m_ironSourceBanner);
                  nativeBannerCallback(BANNER_REQUEST, 0);
               } catch (Exception e) {
                  e.printStackTrace(System.out);
                  m_bRequestBanner = false;
                  nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
               }

            }
         });
      } catch (Exception e) {
         e.printStackTrace(System.out);
         m_bRequestBanner = false;
         nativeBannerCallback(BANNER_ERROR, BANNER_BACKAPP);
      }
   }

   /**
    * Cancels any pending retry right away on the calling thread, then destroys and detaches the
    * banner on the main thread. HIDE is reported only if a banner existed.
    */
   public static void closeBanner() {
      if (null == m_Handler) {
         nativeBannerCallback(BANNER_ERROR, BANNER_HIDE);
         return;
      }

      if (null != m_RunnableReload) {
         m_Handler.removeCallbacks(m_RunnableReload);
         m_RunnableReload = null;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncBanner) {
            m_bRequestBanner = false;
            if (null != m_ironSourceBanner) {
               IronSource.destroyBanner(m_ironSourceBanner);
               nativeBannerCallback(BANNER_HIDE, 0);
               ViewGroup layout = AxmolEngine.getLayout();
               if (null != layout) {
                  layout.removeView(m_ironSourceBanner);
               }
            }
            // Set to null even when no banner existed, so the state is consistent after any close.
            m_ironSourceBanner = null;
         }
      });

   }

   /**
    * Reads the shared view under the lock. Before init it also sends an error callback with 9 in
    * the error slot.
    */
   public static boolean isBannerShowed() {
      if (null == m_Handler) {
         nativeBannerCallback(BANNER_ERROR, 9);
         return false;
      }

      synchronized (m_SyncBanner) {
         return (null != m_ironSourceBanner);
      }

   }

   /**
    * Computes the pixel size for a banner type without creating anything, and returns it as
    * "width,height". For example, type 5 at density 2.0 gives "600,500". Smart types report width
    * 0, and their height here is always the 50 dp default, not the surface-based height that
    * createBanner uses.
    */
   public static String getBannerSize(int iBannerType) {
      final AxmolActivity avectorActivity = (AxmolActivity) AxmolEngine.getActivity();
      // The resolution is fetched but this method does not use it.
      int[] resolution = new int[2];
      avectorActivity.getSurfaceViewResolution(resolution);
      // 320, 50
      int w = 320;
      int h = 50;

      switch (iBannerType) {
         case 5: // rectangle
            w = 300;
            h = 250;
            break;
         case 2: // full banner
            w = 468;
            h = 60;
            break;
         case 4: // leaderboard
            w = 728;
            h = 90;
            break;
         case 6: // wide skyscraper
            w = 160;
            h = 600;
            break;
         case 3: // large
            w = 320;
            h = 90;
            break;
         case 7: // smart
         case 8:
            w = 0;
            break;
      }

      final int bw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              w, avectorActivity.getResources().getDisplayMetrics());
      final int bh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              h, avectorActivity.getResources().getDisplayMetrics());
      // Locale.US keeps the digits ASCII so native code can parse the string whatever the device
      // locale is.
      return String.format(Locale.US, "%d,%d", bw, bh);
   }

   /**
    * Schedules one rebuild of the last requested banner after 30000 ms. A retry that is already
    * pending is replaced, so at most one is queued.
    */
   protected static void reloadBanner() {
      Log.i("IronSource", "Banner will reload after 30s");
      if (null != m_RunnableReload)
         m_Handler.removeCallbacks(m_RunnableReload);

      // The runnable runs on the main thread. It destroys and detaches any leftover banner and
      // clears the request flag before calling createBanner, so the new request is not rejected as
      // overlapping.
      m_RunnableReload = () ->
      {
         Log.i("IronSource", "Banner reload");
         m_bRequestBanner = false;
         if (null != m_ironSourceBanner) {
            IronSource.destroyBanner(m_ironSourceBanner);
            ViewGroup layout = AxmolEngine.getLayout();
            if (null != layout) {
               layout.removeView(m_ironSourceBanner);
            }
            m_ironSourceBanner = null;
         }

         createBanner(m_iBannerType, m_iBannerPosition, m_iBannerOffsetX, m_iBannerOffsetY);
      };

      m_Handler.postDelayed(m_RunnableReload, 30000);

   }

   /**
    * Registers the SDK-wide interstitial listener and then reports CREATE. This should run before
    * loadInterstitial, because the loading flag and auto-show are handled only inside this
    * listener.
    */
   public static void prepareInterstitial() {
      if (null == m_Handler) {
         nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_CREATE);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncInterstitial) {
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
               @Override
               public void onAdReady(AdInfo adInfo) {
                  // Ready clears the loading flag, reports readiness and LOAD, and then honours a
                  // pending auto-show request exactly once.
                  m_isLoadingInterstitial = false;
                  nativeInterstitialRawCallback("onInterstitialAdReady");
                  nativeInterstitialReadyCallback(true);
                  nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
                  if (m_bInterstitialAutoShow) {
                     IronSource.showInterstitial();
                     m_bInterstitialAutoShow = false;
                  }
               }

               @Override
               public void onAdLoadFailed(IronSourceError error) {
                  // Clearing the flag lets the next loadInterstitial issue a fresh request.
                  m_isLoadingInterstitial = false;
                  nativeInterstitialRawCallback("onInterstitialAdLoadFailed");
                  nativeInterstitialCallback(INTERSTITIAL_FAILED, error.getErrorCode());
                  Log.d("IronSource", String.format("Interstitial error: %s", error.getErrorMessage()));
               }

               @Override
               public void onAdOpened(AdInfo adInfo) {
                  nativeInterstitialRawCallback("onInterstitialAdOpened");
                  nativeInterstitialCallback(INTERSTITIAL_OPEN, 0);
               }

               @Override
               public void onAdShowSucceeded(AdInfo adInfo) {
                  nativeInterstitialRawCallback("onInterstitialAdShowSucceeded");
               }

               @Override
               public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                  nativeInterstitialRawCallback("onInterstitialAdShowFailed:" + ironSourceError.getErrorMessage());
               }

               @Override
               public void onAdClicked(AdInfo adInfo) {
                  nativeInterstitialRawCallback("onInterstitialAdClicked");
               }

               @Override
               public void onAdClosed(AdInfo adInfo) {
                  nativeInterstitialRawCallback("onInterstitialAdClosed");
                  nativeInterstitialCallback(INTERSTITIAL_CLOSED, 0);
               }
            });
            nativeInterstitialCallback(INTERSTITIAL_CREATE, 0);
         }
      });
   }

   /**
    * If a load is already in flight, only the auto-show choice is updated: the request is not
    * repeated and the result comes through onAdReady. Otherwise the SDK is checked on the main
    * thread, and the method either reports an ad already ready or starts a new load.
    */
   public static void loadInterstitial(boolean autoShow) {
      if (null == m_Handler) {
         nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_REQUEST);
         return;
      }

      if (m_isLoadingInterstitial) {
         m_bInterstitialAutoShow = autoShow;
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncInterstitial) {
            m_bInterstitialAutoShow = autoShow;
            boolean bReady = IronSource.isInterstitialReady();
            if (bReady) {
               nativeInterstitialReadyCallback(true);
               nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
               // An ad that is already ready with autoShow set goes through showInterstitial,
               // which posts another runnable that checks readiness again before showing.
               if (m_bInterstitialAutoShow) {
                  showInterstitial();
                  m_bInterstitialAutoShow = false;
               }
            } else {
               try {
                  // The flag is set before the request, so a second call arriving before onAdReady
                  // takes the early-return path.
                  m_isLoadingInterstitial = true;
                  nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);
                  IronSource.loadInterstitial();
               } catch (Exception e) {
                  e.printStackTrace(System.out);
                  m_isLoadingInterstitial = false;
                  nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_SHOW);
               }
            }
         }
      });
   }

   /**
    * Shows the ad at once if it is ready. Otherwise it sets auto-show so the next onAdReady
    * displays it, without starting a load itself.
    */
   public static void showInterstitial() {
      if (null == m_Handler) {
         nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncInterstitial) {
            try {
               boolean bReady = IronSource.isInterstitialReady();
               if (bReady) {
                  nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
                  IronSource.showInterstitial();
                  m_bInterstitialAutoShow = false;
               } else {
                  m_bInterstitialAutoShow = true;
               }

            } catch (Exception e) {
               e.printStackTrace(System.out);
               nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
            }
         }
      });
   }

   /**
    * Always returns the SDK's readiness checked on the calling thread. With forceCheck, it also
    * posts a main-thread readiness callback, and before init it reports an error and false through
    * the callbacks as well.
    */
   public static boolean isInterstitialReady(boolean forceCheck) {
      if (forceCheck) {
         if (null == m_Handler) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 8);
            nativeInterstitialReadyCallback(false);
            return false;
         }

         m_Handler.post(() ->
         {
            synchronized (m_SyncInterstitial) {
               nativeInterstitialReadyCallback(IronSource.isInterstitialReady());
            }
         });
      } else {
         if (null == m_Handler)
            return false;
      }

      synchronized (m_SyncInterstitial) {
         return IronSource.isInterstitialReady();
      }
   }

   /**
    * Ensures the rewarded listener is registered (only once, via rewardinit) and reports CREATE.
    * If registration throws, it reports REWARD_ERROR with REWARD_REQUEST in the error slot.
    */
   public static void prepareRewardVideo() {
      if (null == m_Handler) {
         nativeRewardCallback(REWARD_ERROR, REWARD_CREATE);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncRewardVideo) {
            try {
               rewardinit();
               nativeRewardCallback(REWARD_CREATE, 0);
            } catch (Exception e) {
               e.printStackTrace(System.out);
               nativeRewardCallback(REWARD_ERROR, REWARD_REQUEST);
            }
         }
      });
   }

   /**
    * The flag is set before registering, so concurrent or repeated calls never add a second
    * listener.
    */
   private static void rewardinit() {
      if (m_bRewardInit)
         return;

      m_bRewardInit = true;
      IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
         @Override
         public void onAdAvailable(AdInfo adInfo) {
            m_isLoadingReward = false;
            nativeRewardRawCallback("onRewardedVideoAvailabilityChanged");
            nativeRewardCallback(REWARD_LOAD, 0);
            nativeRewardReadyCallback(true);
         }

         @Override
         public void onAdUnavailable() {
            m_isLoadingReward = false;
            nativeRewardRawCallback("onRewardedVideoAvailabilityChanged");
            nativeRewardReadyCallback(false);
         }

         @Override
         public void onAdOpened(AdInfo adInfo) {
            nativeRewardRawCallback("onRewardedVideoAdOpened");
            nativeRewardCallback(REWARD_SHOW, 0);
         }

         @Override
         public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            nativeRewardRawCallback("onRewardedVideoAdLoadFailed: " + ironSourceError.getErrorMessage());
            nativeRewardCallback(REWARD_FAILED, ironSourceError.getErrorCode());
            Log.d("IronSource", String.format("Reward Error: %s", ironSourceError.getErrorMessage()));
         }

         @Override
         public void onAdClicked(Placement placement, AdInfo adInfo) {
            nativeRewardRawCallback("onRewardedVideoAdClicked");
         }

         // A null placement gives an empty name and an amount of 0. The raw string joins them with
         // colons, for example "onRewardedVideoAdRewarded:coins:10".
         @Override
         public void onAdRewarded(Placement placement, AdInfo adInfo) {
            String rewardName = "";
            int rewardAmount = 0;
            if (null != placement) {
               rewardName = placement.getRewardName();
               rewardAmount = placement.getRewardAmount();
            }

            nativeRewardRawCallback("onRewardedVideoAdRewarded:" + rewardName + ":" + rewardAmount);
            nativeRewardCallback(REWARD_REWARED, 0);
            nativeRewardSuccessCallback(rewardName, rewardAmount);
         }

         @Override
         public void onAdClosed(AdInfo adInfo) {
            nativeRewardRawCallback("onRewardedVideoAdClosed");
            nativeRewardCallback(REWARD_BACKAPP, 0);
         }

      });
   }

   /**
    * Removes the SDK's rewarded-video listener on the main thread, then reports RELEASE or an
    * error with 4 in the error slot.
    */
   public static void releaseRewardVideo() {
      if (null == m_Handler) {
         nativeRewardCallback(REWARD_ERROR, 3);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncRewardVideo) {
            try {
               IronSource.removeRewardedVideoListener();
               m_bRewardInit = false;
               nativeRewardCallback(REWARD_RELEASE, 0);
            } catch (Exception e) {
               e.printStackTrace(System.out);
               nativeRewardCallback(REWARD_ERROR, 4);
            }
         }
      });
   }

   /**
    * If a video is already available, LOAD and readiness are reported straight away. Otherwise one
    * load is started, and repeated calls return silently until the listener hears whether a video
    * is available.
    */
   public static void loadRewardVideo() {
      if (null == m_Handler) {
         nativeRewardCallback(REWARD_ERROR, REWARD_BACKAPP);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncRewardVideo) {
            boolean isAvailable = IronSource.isRewardedVideoAvailable();
            if (isAvailable) {
               nativeRewardCallback(REWARD_LOAD, 0);
               nativeRewardReadyCallback(true);
            } else {
               if (m_isLoadingReward)
                  return;

               m_isLoadingReward = true;
               IronSource.loadRewardedVideo();
               nativeRewardCallback(REWARD_REQUEST, 0);
            }
         }
      });
   }

   /**
    * Shows only when the SDK reports availability. Otherwise it sends REWARD_ERROR with 0 in the
    * error slot instead of loading.
    */
   public static void showRewardVideo() {
      if (null == m_Handler) {
         nativeRewardCallback(REWARD_ERROR, REWARD_RELEASE);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncRewardVideo) {
            boolean isAvailable = IronSource.isRewardedVideoAvailable();
            if (isAvailable) {
               IronSource.showRewardedVideo();
            } else {
               nativeRewardCallback(REWARD_ERROR, 0);
            }
         }
      });
   }

   /**
    * The result arrives asynchronously through nativeRewardReadyCallback rather than a return
    * value.
    */
   public static void isRewardVideoReady() {
      if (null == m_Handler) {
         nativeRewardCallback(REWARD_ERROR, 9);
         return;
      }

      m_Handler.post(() ->
      {
         synchronized (m_SyncRewardVideo) {
            nativeRewardReadyCallback(IronSource.isRewardedVideoAvailable());
         }
      });
   }

   /**
    * Forwards the activity pause to the SDK on the calling thread. It does nothing before init and
    * only logs exceptions.
    */
   public static void onPause() {
      if (null == m_Handler)
         return;

      try {
         IronSource.onPause(AxmolEngine.getActivity());
      } catch (Exception e) {
         e.printStackTrace(System.out);
      }
   }


   /**
    * Counterpart of onPause, with the same init check and exception handling.
    */
   public static void onResume() {
      if (null == m_Handler)
         return;

      try {
         IronSource.onResume(AxmolEngine.getActivity());
      } catch (Exception e) {
         e.printStackTrace(System.out);
      }
   }

   //callback
   static native void nativeBannerCallback(int iState, int iError);

   /**
    * Carries the SDK event name, sometimes with an error code or message after a colon.
    */
   static native void nativeBannerRawCallback(String strCallback);

   /**
    * Banner bounds in pixels, sent after the banner has a non-zero laid-out height.
    */
   static native void nativeBannerBoundCallback(int x, int y, int w, int h);

   static native void nativeInterstitialCallback(int iState, int iError);

   static native void nativeInterstitialRawCallback(String strCallback);

   /**
    * Sent with the current interstitial readiness after loads, ready events and forced checks.
    */
   static native void nativeInterstitialReadyCallback(boolean bReady);

   private static native void nativeRewardCallback(int iState, int iError);

   private static native void nativeRewardRawCallback(String strCallback);

   private static native void nativeRewardReadyCallback(boolean bReady);

   /**
    * Receives the placement's reward name and amount, or "" and 0 when the placement is null.
    */
   private static native void nativeRewardSuccessCallback(String name, int amount);
}
