/*
 * Hosts the privacy-policy screens, swapping fragments in one container and acting as the listener
 * for all of them. onCreate turns the stored "gdprStatus" into two flags, personalised content and
 * personalised ads, and the "openId" extra picks the first screen: 0 main, 1 settings, 2 ads.
 * Fragments toggle the flags through callbacks, and nothing is persisted until the user accepts or
 * saves. savePrivValue then encodes the flags back into a status and passes it to SpilSdk.
 * Depending on openId, the flow then tracks a "privacyChanged" event and either shows the info
 * fragment or finishes. A static field holds the current instance and is cleared in onDestroy.
 */
package com.ixdanix.spilsdk.utils.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.R;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PrivacyPolicyActivity extends FragmentActivity implements PrivacyPolicyMainFragment.OnPrivacyPolicyMainListener, PrivacyPolicyInfoFragment.OnPrivacyPolicyInfoListener, PrivacyPolicySettingsFragment.OnPrivacyPolicySettingsListener, PrivacyPolicyAdsFragment.OnPrivacyPolicyAdsListener {
    /**
     * Callbacks finish the activity through this field. onDestroy sets it to null.
     */
    public static PrivacyPolicyActivity activity;
    private boolean withPersonalisedAds;
    private boolean withPersonalisedContent;
    /**
     * Kept for the activity's lifetime. OnSettingsSaved, OnInfoAccepted and onDestroy branch on it
     * to know which screen the activity was opened with. It stays 0 when there are no extras.
     */
    private int openId = 0;

    /**
     * Logs the call. With a null fragment it returns the transaction unchanged, so the following
     * commit applies no replacement.
     */
    public static FragmentTransaction safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(FragmentTransaction transaction, int containerViewId, Fragment fragment) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentTransaction;->replace(ILandroid/support/v4/app/Fragment;)Landroid/support/v4/app/FragmentTransaction;");
        if (fragment == null)
            return transaction;
        return transaction.replace(containerViewId, fragment);
    }

    /**
     * Logs the call, then returns the intent's extras, or the object DexBridge.generateEmptyObject
     * builds for Bundle when the intent is null.
     */
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null)
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        return intent.getExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        try {
            // Any exception from the transition call is swallowed, so a failure there cannot stop
            // the screen from opening.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
            // Do nothing.
        }

        activity = this;

        // -1 is returned when no status has been stored yet.
        int currentPrivPol = SpilSdk.getInstance(activity).getStorageUtil().getInt("gdprStatus", -1);

        // Maps the stored status to the two flags. For example, 2 gives content false and ads
        // true. -1 and 3 both enable both flags, and any other value leaves both at Java's default
        // of false.
        switch (currentPrivPol) {
            case -1:
                withPersonalisedContent = true;
                withPersonalisedAds = true;
                break;
            case 0:
                withPersonalisedContent = false;
                withPersonalisedAds = false;
                break;
            case 1:
                withPersonalisedContent = true;
                withPersonalisedAds = false;
                break;
            case 2:
                withPersonalisedContent = false;
                withPersonalisedAds = true;
                break;
            case 3:
                withPersonalisedContent = true;
                withPersonalisedAds = true;
                break;
        }

        Bundle b = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());

        if (b != null) {
            // An openId other than 0, 1 or 2 leaves the container empty. commitAllowingStateLoss
            // lets the swap proceed even after the activity's state has been saved.
            openId = b.getInt("openId", 0);
            if (openId == 0)
                safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, new PrivacyPolicyMainFragment()).commitAllowingStateLoss();
            else if (openId == 1) {
                safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)).commitAllowingStateLoss();
            } else if (openId == 2) {
                safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, PrivacyPolicyAdsFragment.newInstance(withPersonalisedAds)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The back button is ignored, so the screens can only be left through the fragment callbacks.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Acceptance from the main screen stores both acceptance flags, saves the current flag
     * combination and reports true to the privacy callbacks. It then tracks "privacyChanged" with
     * acceptGDPR and location "StartScreen" before finishing.
     */
    @Override
    public void OnPrivacyPolicyAccepted() {
        SpilSdk.getInstance(activity).getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        SpilSdk.getInstance(activity).getStorageUtil().putBoolean("privacyPolicyPopupAsked2", true);

        savePrivValue();

        SpilSdk.getInstance(activity).getPrivacyPolicyCallbacks().privacyPolicyStatus(true);

        Event event = new Event(this);
        event.setName("privacyChanged");
        event.addCustomData("acceptGDPR", true);
        event.addCustomData("personalizedAds", withPersonalisedAds);
        event.addCustomData("personalizedContents", withPersonalisedContent);
        event.addCustomData("location", "StartScreen");
        SpilSdk.getInstance(this).trackEvent(event, null);

        if (activity != null)
            activity.finish();
    }

    @Override
    public void OnShowSettingsScreen() {
        // The settings fragment receives the current flags, so toggles made earlier in this
        // activity carry over into it.
        safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)).commitAllowingStateLoss();
    }

    @Override
    public void OnPersonalisedContentSetting(boolean personalisedContent) {
        // This only updates the field. The value is written through savePrivValue on save or
        // acceptance.
        this.withPersonalisedContent = personalisedContent;
    }

    @Override
    public void OnPersonalisedAdsSetting(boolean personalisedAds) {
        this.withPersonalisedAds = personalisedAds;
    }

    /**
     * Behaviour depends on the opening screen. With openId 0 the user returns to the main fragment
     * and nothing is saved yet. With 1 or 2 the status is saved immediately. If the status
     * changed, an event is tracked and the info fragment is shown; if not, the activity finishes.
     */
    @Override
    public void OnSettingsSaved() {
        if (openId == 0)
            safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, new PrivacyPolicyMainFragment()).commitAllowingStateLoss();
        else if (openId == 1) {

            try {
                // Persistence lists are fetched by a 1-based index from 1 to the list count. After
                // each removal j is decremented so the element that shifted into slot j is still
                // checked. Each filtered list is saved back under the same index. Any exception
                // abandons the purge, and the save below still runs.
                for (int i = 0; i < EventManager.getInstance(this).getPersistenceListSize(); i++) {
                    ArrayList<Event> list = EventManager.getInstance(this).getPersistenceEventsList(i + 1);
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getName().equals("advertisementInit")) {
                            list.remove(j);
                            j--;
                        }
                    }

                    EventManager.getInstance(this).savePersistenceEventsList(list, i + 1);
                }
            } catch (Exception e) {
                LoggingUtil.d("Error occurred while removing offline advertisement event.");
            }

            // The old status is read before savePrivValue runs so it can be compared with the
            // newly computed one. For example, going from 3 to 1 (ads turned off) differs, so the
            // event is tracked.
            int oldValue = SpilSdk.getInstance(activity).getStorageUtil().getInt("gdprStatus", -1);
            int currentValue = savePrivValue();

            // Advertisement initialisation is requested whenever ads are enabled, whether or not
            // the status changed.
            if (withPersonalisedAds)
                SpilSdk.getInstance(this).requestAdvertisementInit();

            if (oldValue != currentValue) {
                Event event = new Event(this);
                event.setName("privacyChanged");
                event.addCustomData("personalizedAds", withPersonalisedAds);
                event.addCustomData("personalizedContents", withPersonalisedContent);
                event.addCustomData("location", "GeneralSettingsScreen");
                SpilSdk.getInstance(this).trackEvent(event, null);

                safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, new PrivacyPolicyInfoFragment()).commitAllowingStateLoss();
            } else if (activity != null)
                activity.finish();
        } else if (openId == 2) {
            // The same save-and-compare as the settings branch, without the event purge and with
            // location "AdsSettingsScreen".
            int oldValue = SpilSdk.getInstance(activity).getStorageUtil().getInt("gdprStatus", -1);
            int currentValue = savePrivValue();

            if (withPersonalisedAds)
                SpilSdk.getInstance(this).requestAdvertisementInit();

            if (oldValue != currentValue) {
                Event event = new Event(this);
                event.setName("privacyChanged");
                event.addCustomData("personalizedAds", withPersonalisedAds);
                event.addCustomData("personalizedContents", withPersonalisedContent);
                event.addCustomData("location", "AdsSettingsScreen");
                SpilSdk.getInstance(this).trackEvent(event, null);

                safedk_FragmentTransaction_replace_5cc3848251df802e0bbc6d472108c1f3(getSupportFragmentManager().beginTransaction(), R.id.privacyPolicyContainer, new PrivacyPolicyInfoFragment()).commitAllowingStateLoss();
            } else if (activity != null)
                activity.finish();
        }
    }

    @Override
    public void OnInfoAccepted() {

        // When the activity was opened on the ads screen, the ad callbacks are told that
        // "rewardVideo" is not available before closing.
        if (openId == 2)
            SpilSdk.getInstance(this).getAdCallbacks().AdNotAvailable("rewardVideo");

        if (activity != null)
            activity.finish();
    }

    /**
     * Encodes the flags as 0 for neither, 1 for content only, 2 for ads only and 3 for both; for
     * example, content true and ads false gives 1. This mirrors the switch in onCreate for 0 to 3.
     * The status is passed to SpilSdk and returned so callers can compare it.
     */
    private int savePrivValue() {
        int status = 0;

        if (withPersonalisedContent || withPersonalisedAds) {
            if (withPersonalisedContent && !withPersonalisedAds) {
                status = 1;
            } else if (!withPersonalisedContent && withPersonalisedAds)
                status = 2;
            else if (withPersonalisedContent && withPersonalisedAds)
                status = 3;
        }

        SpilSdk.getInstance(activity).savePrivValue(status);

        return status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is reset on every destroy, whichever screen was shown.
        SpilSdk.getInstance(this).isShowingPrivacyPolicy = false;

        boolean isUnity = false;

        // UnityPlayer may be absent at runtime. NoClassDefFoundError is caught with the exceptions
        // so that isUnity simply stays false.
        try {
            isUnity = UnityPlayer.currentActivity != null;
        } catch (Exception e) {
        } catch (NoClassDefFoundError e2) {
        }

        // The privacy check re-runs only when the activity was opened on the main screen inside a
        // Unity player.
        if (openId == 0 && isUnity)
            SpilSdk.getInstance(activity).checkPrivacyPolicy(false);

        // The field is still set while checkPrivacyPolicy runs above and is cleared only
        // afterwards.
        activity = null;
    }
}
