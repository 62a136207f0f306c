/*
 * Builds the privacy-policy settings screen, which has two consent checkboxes, text labels and
 * three buttons. newInstance packs the initial ad and content choices into the arguments bundle,
 * onCreate reads them back into fields, and onCreateView uses them to set the checkboxes before
 * wiring listeners. Labels and the two link URLs come from the PrivacyPolicy entry matching the
 * device language, otherwise from the fallback entry, otherwise they stay empty. Each checkbox
 * change goes to the host at once through OnPrivacyPolicySettingsListener. The save button only
 * signals the host, and the two link buttons open their URL in an external viewer.
 */
package com.ixdanix.spilsdk.utils.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.views.checkbox.SmoothCheckBox;

/**
 * Fragment class for the privacy policy settings screen.
 */
public class PrivacyPolicySettingsFragment extends Fragment
{
	/**
	 * The host activity implements this and onAttach finds it by type check; this fragment keeps
	 * no consent state beyond the initial arguments.
	 */
	public interface OnPrivacyPolicySettingsListener
	{
		/**
		 * Carries no values, so the host has to have tracked both settings from the per-checkbox
		 * callbacks.
		 */
		void OnSettingsSaved();

		/**
		 * Called on every change of the ads checkbox with its new state.
		 */
		void OnPersonalisedAdsSetting(boolean withPersonalisedAds);

		/**
		 * Called on every change of the content checkbox with its new state.
		 */
		void OnPersonalisedContentSetting(boolean withPersonalisedContent);
	}

	// Global variables
	private boolean withPersonalisedAds;
	/**
	 * Like withPersonalisedAds above, this is set only in onCreate and read once to tick its
	 * checkbox; toggling the checkbox does not update it.
	 */
	private boolean withPersonalisedContent;

	// Initial display screen
	private ImageView privacyPolicyImage;
	private TextView privacyPolicySettingsTitle;
	private TextView privacyPolicyPersonalisedContentTextView;
	private TextView privacyPolicyPersonalisedAdsTextView;
	private TextView privacyPolicyRememberSettingsTextView;
	private TextView privacyPolicyUnderstandHowTextView;
	private TextView privacyPolicySocialMediaTextView;
	private TextView privacyPolicySettingsDescription;

	// Checkboxes
	private SmoothCheckBox privacyPolicyPersonalizedAdsCheckBox;
	private SmoothCheckBox privacyPolicyPersonalizedContentCheckBox;

	// Buttons
	private Button privacyPolicyLearnMoreButton;
	private Button privacyPolicyTermsButton;
	private Button privacyPolicySaveSettings;

	// Listeners
	private OnPrivacyPolicySettingsListener onPrivacyPolicySettingsListener;

	/**
	 * Method that creates a PrivacyPolicySettingsFragment instance providing two parameters.
	 *
	 * @param withPersonalisedAds     Boolean indicating if the user allowed personalized ads or not.
	 * @param withPersonalisedContent Boolean indicating if the user allowed personalized content or not.
	 * @return PrivacyPolicySettingsFragment object
	 */
	public static PrivacyPolicySettingsFragment newInstance(boolean withPersonalisedAds, boolean withPersonalisedContent)
	{
		PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
		Bundle args = new Bundle();
		// These keys must equal the ones onCreate reads. Keeping the flags in the arguments lets
		// Android restore them when it re-creates the fragment.
		args.putBoolean("withPersonalisedAds", withPersonalisedAds);
		args.putBoolean("withPersonalisedContent", withPersonalisedContent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A context that does not implement the interface leaves the listener unset.
		if (context instanceof OnPrivacyPolicySettingsListener)
		{
			onPrivacyPolicySettingsListener = (OnPrivacyPolicySettingsListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments, for example with the plain constructor, both flags keep their default
		// false and both checkboxes start unticked.
		if (getArguments() != null)
		{
			withPersonalisedAds = getArguments().getBoolean("withPersonalisedAds");
			withPersonalisedContent = getArguments().getBoolean("withPersonalisedContent");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);

		privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
		privacyPolicySettingsTitle = view.findViewById(R.id.privacyPolicySettingsTitle);
		privacyPolicyPersonalisedContentTextView = view.findViewById(R.id.privacyPolicyPersonalisedContentTextView);
		privacyPolicyPersonalisedAdsTextView = view.findViewById(R.id.privacyPolicyPersonalisedAdsTextView);
		privacyPolicyRememberSettingsTextView = view.findViewById(R.id.privacyPolicyRememberSettingsTextView);
		privacyPolicyUnderstandHowTextView = view.findViewById(R.id.privacyPolicyUnderstandHowTextView);
		privacyPolicySocialMediaTextView = view.findViewById(R.id.privacyPolicySocialMediaTextView);
		privacyPolicySettingsDescription = view.findViewById(R.id.privacyPolicySettingsDescription);
		privacyPolicyPersonalizedAdsCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
		privacyPolicyPersonalizedContentCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox);
		privacyPolicyLearnMoreButton = view.findViewById(R.id.privacyPolicyLearnMoreButton);
		privacyPolicyTermsButton = view.findViewById(R.id.privacyPolicyTermsButton);
		privacyPolicySaveSettings = view.findViewById(R.id.privacyPolicySaveSettingsButton);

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
			// Image failures are only printed, so texts, checkboxes and listeners are still set
			// up.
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

		String privacyPolicySettingsTranslated = "";
		String privacyPolicyPersonalisedContentTranslated = "";
		String privacyPolicyPersonalisedAdsTranslated = "";
		String privacyPolicyRememberSettingsTranslated = "";
		String privacyPolicyUnderstandHowTranslated = "";
		String privacyPolicySocialMediaTranslated = "";
		String privacyPolicySettingsDescriptionTranslated = "";
		String privacyPolicyLearnMoreTranslated = "";
		String privacyPolicyLearnMoreUrl = "";
		String privacyPolicyTermsTranslated = "";
		String privacyPolicyTermsUrl = "";
		String privacyPolicySaveSettingsTranslated = "";
		boolean isAppLanguagePresent = false;
		// Language codes are compared exactly, for example "fr" matches only an entry with locale
		// "fr", and the first match ends the loop. The ten labels and two URLs are all taken from
		// that one entry.
		for (PrivacyPolicy privacyPolicy : SpilConfigManager.getInstance(getContext()).spil.privacyPolicies)
		{
			if (privacyPolicy.locale.equals(locale))
			{
				privacyPolicySettingsTranslated = privacyPolicy.settings.title;
				privacyPolicyPersonalisedContentTranslated = privacyPolicy.settings.personalisedContent;
				privacyPolicyPersonalisedAdsTranslated = privacyPolicy.settings.personalisedAds;
				privacyPolicyRememberSettingsTranslated = privacyPolicy.settings.rememberSettings;
				privacyPolicyUnderstandHowTranslated = privacyPolicy.settings.understandHow;
				privacyPolicySocialMediaTranslated = privacyPolicy.settings.socialMedia;
				privacyPolicySettingsDescriptionTranslated = privacyPolicy.settings.description;
				privacyPolicyLearnMoreTranslated = privacyPolicy.settings.learnMore;
				privacyPolicyLearnMoreUrl = privacyPolicy.settings.learnMoreUrl;
				privacyPolicyTermsTranslated = privacyPolicy.settings.privacyPolicy;
				privacyPolicyTermsUrl = privacyPolicy.settings.privacyPolicyUrl;
				privacyPolicySaveSettingsTranslated = privacyPolicy.settings.save;
				isAppLanguagePresent = true;
				break;
			}
		}

		// If we were not able to get the translations, we fall back to the EN default ones
		if(!isAppLanguagePresent)
		{
			// Reached only when no entry matched. If this also returns null, every label and both
			// URLs stay empty, and the empty URLs make the link buttons inert.
			PrivacyPolicy defaultPrivacyPolicy = SpilConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
			if(defaultPrivacyPolicy != null)
			{
				privacyPolicySettingsTranslated = defaultPrivacyPolicy.settings.title;
				privacyPolicyPersonalisedContentTranslated = defaultPrivacyPolicy.settings.personalisedContent;
				privacyPolicyPersonalisedAdsTranslated = defaultPrivacyPolicy.settings.personalisedAds;
				privacyPolicyRememberSettingsTranslated = defaultPrivacyPolicy.settings.rememberSettings;
				privacyPolicyUnderstandHowTranslated = defaultPrivacyPolicy.settings.understandHow;
				privacyPolicySocialMediaTranslated = defaultPrivacyPolicy.settings.socialMedia;
				privacyPolicySettingsDescriptionTranslated = defaultPrivacyPolicy.settings.description;
				privacyPolicyLearnMoreTranslated = defaultPrivacyPolicy.settings.learnMore;
				privacyPolicyLearnMoreUrl = defaultPrivacyPolicy.settings.learnMoreUrl;
				privacyPolicyTermsTranslated = defaultPrivacyPolicy.settings.privacyPolicy;
				privacyPolicyTermsUrl = defaultPrivacyPolicy.settings.privacyPolicyUrl;
				privacyPolicySaveSettingsTranslated = defaultPrivacyPolicy.settings.save;
			}
			else
			{
				// make sure, we always show some value
				privacyPolicySettingsTranslated = "";
				privacyPolicyPersonalisedContentTranslated = "";
				privacyPolicyPersonalisedAdsTranslated = "";
				privacyPolicyRememberSettingsTranslated = "";
				privacyPolicyUnderstandHowTranslated = "";
				privacyPolicySocialMediaTranslated = "";
				privacyPolicySettingsDescriptionTranslated = "";
				privacyPolicyLearnMoreTranslated = "";
				privacyPolicyLearnMoreUrl = "";
				privacyPolicyTermsTranslated = "";
				privacyPolicyTermsUrl = "";
				privacyPolicySaveSettingsTranslated = "";
			}
		}

		privacyPolicySettingsTitle.setText(privacyPolicySettingsTranslated);
		privacyPolicyPersonalisedContentTextView.setText(privacyPolicyPersonalisedContentTranslated);
		privacyPolicyPersonalisedAdsTextView.setText(privacyPolicyPersonalisedAdsTranslated);
		privacyPolicyRememberSettingsTextView.setText(privacyPolicyRememberSettingsTranslated);
		privacyPolicyUnderstandHowTextView.setText(privacyPolicyUnderstandHowTranslated);
		privacyPolicySocialMediaTextView.setText(privacyPolicySocialMediaTranslated);
		privacyPolicySettingsDescription.setText(privacyPolicySettingsDescriptionTranslated);
		privacyPolicyLearnMoreButton.setText(privacyPolicyLearnMoreTranslated);
		privacyPolicyTermsButton.setText(privacyPolicyTermsTranslated);
		privacyPolicySaveSettings.setText(privacyPolicySaveSettingsTranslated);

		// Initialize the checkboxes
		privacyPolicyPersonalizedAdsCheckBox.setChecked(withPersonalisedAds, false);
		// Both checkboxes are set before their listeners are attached below, so restoring the
		// initial state reports nothing to the host.
		privacyPolicyPersonalizedContentCheckBox.setChecked(withPersonalisedContent, false);

		// Check for checkbox states changes
		privacyPolicyPersonalizedAdsCheckBox.setOnCheckedChangeListener(
				new SmoothCheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
					{
						// Forwards the new state immediately; nothing waits for the save button.
						onPrivacyPolicySettingsListener.OnPersonalisedAdsSetting(isChecked);
					}
				});
		privacyPolicyPersonalizedContentCheckBox.setOnCheckedChangeListener(
				new SmoothCheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
					{
						// Forwards the new content state immediately, like the ads checkbox.
						onPrivacyPolicySettingsListener.OnPersonalisedContentSetting(isChecked);
					}
				});

		// Add a click listener to the buttons
		final String finalPrivacyPolicyLearnMoreUrl = privacyPolicyLearnMoreUrl;
		// The URL is copied into a final local so the anonymous listener can capture it; an empty
		// URL makes the button do nothing.
		privacyPolicyLearnMoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!finalPrivacyPolicyLearnMoreUrl.isEmpty())
				{
					try
					{
						// ACTION_VIEW with the parsed URL lets the system choose a viewer. If no
						// app handles it, ActivityNotFoundException is thrown; if the fragment has
						// no activity, a NullPointerException is thrown. Both are only logged as a
						// warning.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPrivacyPolicyLearnMoreUrl));
						getActivity().startActivity(intent);
					}
					catch (NullPointerException | android.content.ActivityNotFoundException ex)
					{
						LoggingUtil.w("Could not open Learn More link!");
					}
				}
			}
		});
		final String finalPrivacyPolicyTermsUrl = privacyPolicyTermsUrl;
		privacyPolicyTermsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!finalPrivacyPolicyTermsUrl.isEmpty())
				{
					try
					{
						// Same handling as the learn-more link: no handler or no activity is only
						// logged.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPrivacyPolicyTermsUrl));
						getActivity().startActivity(intent);
					}
					catch (NullPointerException | android.content.ActivityNotFoundException ex)
					{
						LoggingUtil.w("Could not open Privacy Policy link!");
					}
				}
			}
		});
		privacyPolicySaveSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only signals the host; the chosen values were already sent through the checkbox
				// callbacks.
				onPrivacyPolicySettingsListener.OnSettingsSaved();
			}
		});

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the reference keeps the fragment from holding the activity after detaching.
		onPrivacyPolicySettingsListener = null;
	}
}
