/*
 * Runs a single permission request described by its launch intent and forwards the result back
 * into SpilSdk. In onCreate the "request" extra chooses the path: "all" asks for every dangerous
 * permission through PermissionUtil, and "single" builds a one-entry map from the "permission"
 * extra to its rationale texts and requests just that. The system's answer arrives in
 * onRequestPermissionsResult, which hands it to SpilSdk and finishes the activity. A static field
 * points at the most recently created instance so that static code can close it, and onDestroy
 * clears that field only if it still points at the instance being destroyed.
 */
package com.ixdanix.spilsdk.utils.permissions.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.permissions.PermissionUtil;

import java.util.HashMap;

public class AIRPermissionActivity extends Activity
{
	/**
	 * Holds the most recently created instance so closeActivity can finish it from static code.
	 * It is cleared when that instance is destroyed.
	 */
	private static Activity activity;

	/**
	 * Finishes whichever instance the static field points at. It does nothing when no instance has
	 * been created or the last one has already been destroyed.
	 */
	public static void closeActivity()
	{
		if(activity != null)
			activity.finish();
	}

	/**
	 * Logs the call, then returns the intent's extras. For a null intent it returns the object
	 * DexBridge.generateEmptyObject builds for the Bundle type. Intent.getExtras itself returns
	 * null when the intent carries no extras, so callers still need the null check.
	 */
	public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
		if (intent == null)
			return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
		return intent.getExtras();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The static field is set before the request starts, so closeActivity can reach this
		// instance while the permission dialog is still showing.
		activity = this;

		Bundle bundle = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());
		// With no extras, no "request" value, or a value other than "all" or "single", nothing is
		// requested and this method does not finish the activity.
		if(bundle != null)
		{
			String request = bundle.getString("request", null);

			if (request != null)
			{
				if (request.equals("all"))
				{
					LoggingUtil.d("AIR: Requesting all permissions from Activity");
					PermissionUtil.requestAllDangerousPermissions(this, true, true, true);
				}
				else if (request.equals("single"))
				{
					LoggingUtil.d("AIR: Requesting single permission from AIR Activity");

					String permission = bundle.getString("permission", null);
					String rationale = bundle.getString("rationale", null);
					// Only denyRationale is optional and defaults to an empty string. A missing
					// permission or rationale skips the request and only logs.
					String denyRationale = bundle.getString("denyRationale", "");

					if(permission != null && rationale != null)
					{
						HashMap<String, PermissionUtil.PermissionRationaleTemp> permissionSet = new HashMap<>();
						PermissionUtil.PermissionRationaleTemp rationaleTemp = new PermissionUtil.PermissionRationaleTemp();
						rationaleTemp.rationale = rationale;
						rationaleTemp.denyRationale = denyRationale;
						permissionSet.put(permission, rationaleTemp);

						PermissionUtil.requestPermissions(this, permissionSet, true, true, true);
					}
					else
					{
						// Something went wrong with requesting permission.
						LoggingUtil.d("Something went wrong with requesting permission!");
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The field is cleared only if it still refers to this instance. A newer instance created
		// before this one was destroyed therefore stays reachable by closeActivity.
		if (activity == this)
			activity = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LoggingUtil.v("Called AIRPermissionActivity.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

		// SpilSdk gets the raw result arrays. The finish that follows means each launch of this
		// activity handles exactly one permission result.
		SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Close activity.
		finish();
	}
}
