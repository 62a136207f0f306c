/*
 * Shows an information text with an OK button. It uses the same orientation-based image lookup and
 * device-language text selection as the ads fragment, but reads the policy's info section.
 * Pressing OK calls OnInfoAccepted on the host, which is captured in onAttach only when it
 * implements OnPrivacyPolicyInfoListener and cleared in onDetach.
 */
package com.ixdanix.spilsdk.utils.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import java.util.Locale;

public class PrivacyPolicyInfoFragment extends Fragment {
    /**
     * Set only for hosts implementing the interface; null before attach and after detach.
     */
    private OnPrivacyPolicyInfoListener onPrivacyPolicyInfoListener;

    private ImageView privacyPolicyImage;
    private TextView privacyPolicyInfoDescription;
    private Button privacyPolicyInfoOkButton;

    /**
     * Android recreates fragments through this public no-argument constructor. This fragment needs
     * no arguments.
     */
    public PrivacyPolicyInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPrivacyPolicyInfoListener)
            onPrivacyPolicyInfoListener = (OnPrivacyPolicyInfoListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_info, container,false);

        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
        privacyPolicyInfoDescription = view.findViewById(R.id.privacyPolicyInfoDescription);
        privacyPolicyInfoOkButton = view.findViewById(R.id.privacyPolicyInfoOkButton);

        // Picks the portrait drawable name for portrait and the landscape name otherwise. A lookup
        // result of 0 means no drawable was found, and the background is left unchanged.
        // Exceptions are printed, not thrown.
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

        // API 24 and later read the first locale in the configuration's list; older versions read
        // the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        String locale_lang = locale.getLanguage();

        String infoDescription = "";
        String infoOk = "";

        boolean foundSettings = false;
        // The first policy whose locale equals the device language supplies the description and
        // button text.
        for (PrivacyPolicy p : SpilConfigManager.getInstance(getContext()).spil.privacyPolicies) {
            if(p.locale.equals(locale_lang)) {
                infoDescription = p.info.description;
                infoOk = p.info.ok;

                foundSettings = true;
                break;
            }
        }

        // Falls back to the default English policy. If that is null, both texts stay empty.
        if(!foundSettings) {
            PrivacyPolicy p = SpilConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
            if(p != null) {
                infoDescription = p.info.description;
                infoOk = p.info.ok;
            }
        }

        privacyPolicyInfoDescription.setText(infoDescription);
        privacyPolicyInfoOkButton.setText(infoOk);

        // The click is forwarded to the host, which decides whether to report ad availability and
        // then finishes.
        privacyPolicyInfoOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyInfoListener.OnInfoAccepted();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releasing the host on detach keeps the fragment from holding the finished activity.
        onPrivacyPolicyInfoListener = null;
    }

    /**
     * Implemented by the host activity. Its single method signals that the OK button was pressed.
     */
    public interface OnPrivacyPolicyInfoListener {
        void OnInfoAccepted();
    }
}
