/*
 * Shows a single personalised-ads checkbox and a save button. The initial checkbox state comes
 * from the arguments set by newInstance. The texts come from the configured privacy policy whose
 * locale equals the device language, falling back to the default English policy. A landscape or
 * portrait image is shown when a drawable with the matching name exists. Checkbox changes and the
 * save click go straight to the host activity, which is captured in onAttach when it implements
 * OnPrivacyPolicyAdsListener and released in onDetach.
 */
package com.ixdanix.spilsdk.utils.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdanix.spilsdk.R;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.models.config.PrivacyPolicy;
import com.ixdanix.spilsdk.utils.views.checkbox.SmoothCheckBox;

import java.util.Locale;

public class PrivacyPolicyAdsFragment extends Fragment {
    /**
     * Set only when the host implements the interface. It is null before attach, after detach, and
     * for other hosts.
     */
    private OnPrivacyPolicyAdsListener onPrivacyPolicyAdsListener;

    private ImageView privacyPolicyImage;
    private TextView privacyPolicySettingsTitle;
    private TextView privacyPolicyPersonalisedAdsTextView;
    private TextView privacyPolicySettingsDescription;
    private SmoothCheckBox privacyPolicyPersonalizedAdsCheckBox;
    private Button privacyPolicySaveSettings;

    /**
     * Starting value of the checkbox, read from the arguments in onCreate.
     */
    private boolean withPersonalisedAds;

    /**
     * Android recreates fragments through a public no-argument constructor, which is why the flag
     * travels in the arguments bundle and not in a constructor.
     */
    public PrivacyPolicyAdsFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the flag in the arguments lets it survive the fragment being recreated by the
     * framework.
     */
    public static PrivacyPolicyAdsFragment newInstance(boolean withPersonalisedAds) {
        PrivacyPolicyAdsFragment fragment = new PrivacyPolicyAdsFragment();
        Bundle args = new Bundle();
        args.putBoolean("withPersonalisedAds", withPersonalisedAds);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPrivacyPolicyAdsListener)
            onPrivacyPolicyAdsListener = (OnPrivacyPolicyAdsListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getBoolean returns false when the key is absent.
            withPersonalisedAds = getArguments().getBoolean("withPersonalisedAds");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_ads, container,false);

        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
        privacyPolicySettingsTitle = view.findViewById(R.id.privacyPolicySettingsTitle);
        privacyPolicyPersonalisedAdsTextView = view.findViewById(R.id.privacyPolicyPersonalisedAdsTextView);
        privacyPolicySettingsDescription = view.findViewById(R.id.privacyPolicySettingsDescription);
        privacyPolicyPersonalizedAdsCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
        privacyPolicySaveSettings = view.findViewById(R.id.privacyPolicySaveSettingsButton);

        // The drawable is looked up by name for the current orientation, with every non-portrait
        // orientation using the landscape name. getIdentifier returns 0 when no such drawable
        // exists, and the background is then left unchanged. Any exception is printed and
        // otherwise ignored.
        try {
            Context c = getContext();
            if(c != null) {
                int orientation = getResources().getConfiguration().orientation;
                String imageName = "";
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imageName = "privacy_policy_portrait_custom";
                } else {
                    imageName = "privacy_policy_landscape_custom";
                }

                int resId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

                if (resId != 0)
                    privacyPolicyImage.setBackgroundResource(resId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        // Only the language code is compared. For example, a German-in-Austria device yields "de".
        String locale_lang = locale.getLanguage();

        String adTitle = "";
        String adPersonalised = "";
        String adDesc = "";
        String adSave = "";
        boolean foundSettings = false;
        // The first policy whose locale equals the language wins, and the loop stops there.
        for (PrivacyPolicy p : SpilConfigManager.getInstance(getContext()).spil.privacyPolicies) {
            if(p.locale.equals(locale_lang)) {
                adTitle = p.ads.title;
                adPersonalised = p.ads.personalisedAds;
                adDesc = p.ads.description;
                adSave = p.ads.save;
                foundSettings = true;
                break;
            }
        }

        // Without a match the default English policy is used. If that is null too, all four texts
        // stay empty.
        if(!foundSettings) {
            PrivacyPolicy p = SpilConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
            if(p != null) {
                adTitle = p.ads.title;
                adPersonalised = p.ads.personalisedAds;
                adDesc = p.ads.description;
                adSave = p.ads.save;
            }
        }

        privacyPolicySettingsTitle.setText(adTitle);
        privacyPolicyPersonalisedAdsTextView.setText(adPersonalised);
        privacyPolicySaveSettings.setText(adSave);
        privacyPolicySettingsDescription.setText(adDesc);

        // The initial state is applied before the listener is attached, so setting it does not
        // call OnPersonalisedAdsSetting.
        privacyPolicyPersonalizedAdsCheckBox.setChecked(withPersonalisedAds, false);
        privacyPolicyPersonalizedAdsCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Every toggle is reported immediately, but the host only updates its flag;
                // persisting waits for the save button.
                onPrivacyPolicyAdsListener.OnPersonalisedAdsSetting(isChecked);
            }
        });

        privacyPolicySaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyAdsListener.OnSettingsSaved();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The host reference is dropped on detach so the fragment does not keep the activity
        // alive.
        onPrivacyPolicyAdsListener = null;
    }

    /**
     * Implemented by the host activity. OnPersonalisedAdsSetting carries each checkbox change, and
     * OnSettingsSaved signals the save button.
     */
    public interface OnPrivacyPolicyAdsListener {
        void OnPersonalisedAdsSetting(boolean withPersonalisedAds);
        void OnSettingsSaved();
    }
}
