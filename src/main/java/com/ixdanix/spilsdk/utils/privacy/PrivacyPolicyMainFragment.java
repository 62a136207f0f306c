/*
 * Builds the first privacy-policy screen and reports the user's choice to the host activity.
 * onCreateView inflates the layout and uses an orientation-specific app drawable if one exists. It
 * then fills the description and both button labels from the PrivacyPolicy entry matching the
 * device language, or from the fallback entry, and sizes the accept area to its label. onAttach
 * stores the host only when it implements OnPrivacyPolicyMainListener, and onDetach clears it, so
 * the two tap callbacks reach the host only while it is attached.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdanix.spilsdk.R;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.models.config.PrivacyPolicy;
import com.ixdanix.spilsdk.utils.views.checkbox.SmoothCheckBox;

/**
 * Fragment class for the main privacy policy screen.
 */
public class PrivacyPolicyMainFragment extends Fragment
{
	/**
	 * The host activity implements this; onAttach finds it by checking the context's type, so
	 * there is no separate registration call.
	 */
	public interface OnPrivacyPolicyMainListener
	{
		void OnPrivacyPolicyAccepted();

		void OnShowSettingsScreen();
	}

	// Global variables
	private ImageView privacyPolicyImage;
	private TextView privacyPolicyDescription;
	private LinearLayout privacyPolicyAcceptButtonLayout;
	private SmoothCheckBox privacyPolicyAcceptCheckBox;
	private Button privacyPolicyAcceptButton;
	private Button privacyPolicySettings;

	// Listeners
	private OnPrivacyPolicyMainListener onPrivacyPolicyMainListener;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A context that does not implement the interface leaves the listener unset.
		if (context instanceof OnPrivacyPolicyMainListener)
		{
			onPrivacyPolicyMainListener = (OnPrivacyPolicyMainListener) context;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_privacy_policy_main, container, false);

		privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
		privacyPolicyDescription = view.findViewById(R.id.privacyPolicyDescription);
		privacyPolicyAcceptButtonLayout = view.findViewById(R.id.privacyPolicyAcceptButtonLayout);
		privacyPolicyAcceptCheckBox = view.findViewById(R.id.privacyPolicyAcceptCheckBox);
		privacyPolicyAcceptButton = view.findViewById(R.id.privacyPolicyAcceptButton);
		privacyPolicySettings = view.findViewById(R.id.privacyPolicySettings);

		try
		{
			if (getContext() != null)
			{
				// Get the right resource name depending on the orientation
				String resourceName = "privacy_policy_landscape_custom";
				// Any orientation other than portrait, including undefined, keeps the landscape
				// name.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					resourceName = "privacy_policy_portrait_custom";
				}

				// Look for this resource in drawable
				int imageId = getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());

				// If we have found our resource, we load it in our ImageView it
				if (imageId != 0)
				{
					// getIdentifier returns 0 when the app package has no drawable of that name,
					// so in that case the layout keeps its own background.
					privacyPolicyImage.setBackgroundResource(imageId);
				}
			}
		}
		catch (Exception e)
		{
			// Image failures are only printed, so the texts and click listeners below are still
			// set up.
			e.printStackTrace();
		}

		// Get the current device language
		String locale;
		// From API 24 the configuration holds a locale list whose first entry is the primary one;
		// older versions expose a single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			locale = getResources().getConfiguration().getLocales().get(0).getLanguage();
		}
		else
		{
			locale = getResources().getConfiguration().locale.getLanguage();
		}

		String privacyPolicyDescriptionTranslated = "";
		String privacyPolicyAcceptTranslated = "";
		String privacyPolicySettingTranslated = "";
		boolean isAppLanguagePresent = false;
		// Language codes are compared exactly: a device set to "de" matches only an entry whose
		// locale is "de", and the first match ends the loop.
		for (PrivacyPolicy privacyPolicy : SpilConfigManager.getInstance(getContext()).spil.privacyPolicies)
		{
			if (privacyPolicy.locale.equals(locale))
			{
				privacyPolicyDescriptionTranslated = privacyPolicy.main.description;
				privacyPolicyAcceptTranslated = privacyPolicy.main.accept;
				privacyPolicySettingTranslated = privacyPolicy.main.settings;
				isAppLanguagePresent = true;
				break;
			}
		}

		// If we were not able to get the translations, we fall back to the EN default ones
		if(!isAppLanguagePresent)
		{
			// Reached only when no entry matched; if this also returns null, all three texts stay
			// empty.
			PrivacyPolicy defaultPrivacyPolicy = SpilConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
			if(defaultPrivacyPolicy != null)
			{
				privacyPolicyDescriptionTranslated = defaultPrivacyPolicy.main.description;
				privacyPolicyAcceptTranslated = defaultPrivacyPolicy.main.accept;
				privacyPolicySettingTranslated = defaultPrivacyPolicy.main.settings;
			}
			else
			{
				// make sure, we always show some value
				privacyPolicyDescriptionTranslated = "";
				privacyPolicyAcceptTranslated = "";
				privacyPolicySettingTranslated = "";
			}
		}

		privacyPolicyDescription.setText(privacyPolicyDescriptionTranslated);
		privacyPolicyAcceptButton.setText(privacyPolicyAcceptTranslated);
		privacyPolicySettings.setText(privacyPolicySettingTranslated);

		// Resize the accept button layout by the length of its text
		float scale = getResources().getDisplayMetrics().density;
		// The width is 18 dp per character, with a floor of 110 dp. For example, "Accept" gives
		// 6*18 = 108, which is raised to 110; at density 2.0 that becomes 110*2+0.5 = 220.5, cast
		// to 220 px, and the +0.5 rounds to the nearest pixel.
		float preferedWidth = privacyPolicyAcceptTranslated.length() * 18;
		float buttonMinWidth = 110;
		if(preferedWidth < buttonMinWidth)
		{
			preferedWidth = buttonMinWidth;
		}
		privacyPolicyAcceptButtonLayout.getLayoutParams().width = (int) (preferedWidth * scale + 0.5f);

		// Initialize the accept checkbox
		privacyPolicyAcceptCheckBox.setChecked(true, true);
		// The checkbox is forced ticked, non-clickable and disabled, so it only shows state;
		// acceptance comes from the layout's listener below.
		privacyPolicyAcceptCheckBox.setClickable(false);
		privacyPolicyAcceptCheckBox.setEnabled(false);

		// Add a click listener to the buttons
		privacyPolicyAcceptButtonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPrivacyPolicyMainListener.OnPrivacyPolicyAccepted();
			}
		});
		privacyPolicySettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPrivacyPolicyMainListener.OnShowSettingsScreen();
			}
		});

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the reference keeps the fragment from holding the activity after detaching.
		onPrivacyPolicyMainListener = null;
	}
}
