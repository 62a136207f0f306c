/*
 * Keeps the state of one live event and moves the player through its stages. Server answers arrive
 * through processRequestLiveEvent, processAdvanceToNextStage and processApplyItems. These store
 * the config, dates, start stage and current stage in a shared LiveEventOverview, adding image
 * URLs from the local game data to each stage's rewards. Stages are shown by passing their JSON to
 * WebViewActivity, which is either started or reused if already open. advanceToNextStage,
 * applyItems and requestLiveEvent send LiveEvent tracking events, and outcomes reach the game
 * through SpilSdk's live event callbacks. resetLiveEvent drops the singleton so the next
 * getInstance starts over.
 */
package com.ixdanix.spilsdk.live;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.internal.LiveEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.live.LiveEventOverview;
import com.ixdanix.spilsdk.models.reward.Reward;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebManager;
import com.ixdanix.spilsdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveEventManager {

	/**
	 * Context used for game data, intents and SpilSdk lookups; it is the one given to the first
	 * getInstance call and is set to null by resetLiveEvent.
	 */
	private Context context;
	/**
	 * Holds all live event state shared by the methods below; it starts empty and is set to null,
	 * not emptied, by resetLiveEvent.
	 */
	private LiveEventOverview liveEventOverview = new LiveEventOverview();

	private LiveEventManager(Context context) {
		this.context = context;
	}

	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile LiveEventManager mInstance = null;
	private static final Object lock = new Object();

	/**
	 * Creates the instance once under lock; after that, the context argument is ignored until
	 * resetLiveEvent clears mInstance.
	 */
	public static LiveEventManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (lock) {
				if (mInstance == null) mInstance = new LiveEventManager(context);
			}
		}
		return mInstance;
	}

	/**
	 * Returns a new array holding the same reward objects, where each ITEM or CURRENCY reward gets
	 * an imageUrl from the game data entry with its id, if that entry has one. For example,
	 * {type:ITEM,id:5} gains an imageUrl key when item 5 has an image URL, while an unknown id or
	 * any other type passes through unchanged. The reward objects are changed in place.
	 */
	private JSONArray injectImageUrlToRewards(JSONArray rewards) {
		SpilGameData gameData = SpilGameDataManager.getInstance(context).getGameData();
		HashMap<Integer, Item> items = gameData.getItemsMap();
		HashMap<Integer, Currency> currencies = gameData.getCurrenciesMap();

		JSONArray updatedRewards = new JSONArray();
		try {
			for (int i = 0; i < rewards.length(); i++) {
				JSONObject reward = rewards.getJSONObject(i);
				String type = reward.getString("type");
				if (type.equals("ITEM")) {
					Item item = items.get(reward.getInt("id"));
					if (item != null) {
						if (item.getImageUrl() != null) {
							reward.put("imageUrl", item.getImageUrl());
						}
					}
				} else if (type.equals("CURRENCY")) {
					Currency currency = currencies.get(reward.getInt("id"));
					if (currency != null) {
						if (currency.getImageUrl() != null){
							reward.put("imageUrl", currency.getImageUrl());
						}
					}
				}
				updatedRewards.put(reward);
			}
			// The parameter is swapped for the new array only after every reward succeeds. On a
			// JSON error or a null game data lookup the original array is returned, though rewards
			// handled before the failure already carry their imageUrl.
			rewards = updatedRewards;
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
		}


		return rewards;
	}

	private void openStageView(JSONObject stage) {
		try {
			// With no WebViewActivity open, a new one is started with the stage URL and JSON as
			// extras; otherwise the open one loads the stage as a new page.
			if (WebViewActivity.getActivity() == null) {
				WebManager.setWebViewActivityOrientation(context);
				Intent intent = new Intent(context, WebViewActivity.class);
				safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "webViewUrl", stage.getString("url"));
				safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "eventName", "liveEvent");
				safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "eventData", stage.toString());
				// FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
				// Activity, and Android requires this flag when starting an activity from a
				// non-Activity context.
				safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

			} else {
				WebViewActivity.getActivity().openNewPage(stage.getString("url"), "liveEvent", stage.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Logged wrappers around the Android calls used to open the stage view
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		// A null intent skips the start instead of throwing; the addFlags and putExtra wrappers
		// below return a DexBridge placeholder for a null intent instead.
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent intent, int flags) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.addFlags(flags);
	}

	public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.putExtra(name, value);
	}

	private void sendRewardsToExternal(Context context, ArrayList<Reward> rewards) {
		// The TypeToken gives Gson the full ArrayList<Reward> type, which erasure hides from the
		// list object itself.
		String rewardsJson = SpilSdk.getInstance(context).getGson().toJson(
				rewards,
				new TypeToken<ArrayList<Reward>>() {
				}.getType()
		);

		SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventReward(rewardsJson);
	}

	public void advanceToNextStage() {
		// A tracking event asking for the next stage is sent when there is no current stage or
		// start-stage mode is off. Only when a current stage exists and alwaysShowStartStage is
		// set is that stage reopened locally without a request.
		if (liveEventOverview.getCurrentStage() == null || !liveEventOverview.alwaysShowStartStage()) {
			LiveEvent liveEvent = new LiveEvent(context);
			liveEvent.setNextStage();
			liveEvent.addCustomData("liveEventId", liveEventOverview.getLiveEventId());
			SpilSdk.getInstance(context).trackEvent(liveEvent, null);
		} else {
			openStageView(liveEventOverview.getCurrentStage());
		}
	}

	public void applyItems(JSONArray items) {
		LiveEvent liveEvent = new LiveEvent(context);
		liveEvent.setApplyItems();
		liveEvent.addCustomData("liveEventId", liveEventOverview.getLiveEventId());

		if (items != null) {
			// The items array is attached to the tracking event before any inventory change, so
			// the event carries it even when some items turn out to be external.
			liveEvent.addCustomData("items", items);
			boolean allInternalItems = false;
			try {
				for (int i = 0; i < items.length(); i++) {
					int itemId = items.getJSONObject(i).getInt("id");
					int itemAmount = items.getJSONObject(i).getInt("amount");
					SpilSdk.getInstance(context).subtractItemFromInventory(
							itemId,
							itemAmount,
							"Live Event From Client",
							null,
							null,
							null);
					// The flag becomes true once a subtraction completes. An exception on any
					// entry resets it and reports the whole array as external, while entries
					// before that one have already been subtracted.
					allInternalItems = true;
				}

			} catch (NullPointerException | JSONException e) {
				//Some items in the reward were external (Don't exist in the game data)
				allInternalItems = false;
				LoggingUtil.d("Detected External Items!");
			}

			if (!allInternalItems) {
				SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventUsedExternalItems(items.toString());
			}
		} else {
			liveEvent.addCustomData("items", "");
		}

		SpilSdk.getInstance(context).trackEvent(liveEvent, null);
	}

	public String getLiveEventConfig(){
		if (liveEventOverview != null) {
			return liveEventOverview.getLiveEventConfig().toString();
		} else {
			return null;
		}
	}

	public long getLiveEventEndDate(){
		// Zero means no date once resetLiveEvent has set the overview to null; the same holds for
		// the start date below.
		if (liveEventOverview != null) {
			return liveEventOverview.getEndDate();
		} else {
			return 0;
		}
	}

	public long getLiveEventStartDate(){
		if (liveEventOverview != null) {
			return liveEventOverview.getStartDate();
		} else {
			return 0;
		}
	}

	/**
	 * With alwaysShowStartStage set, only the start stage is shown; otherwise the current stage
	 * wins, with the start stage as fallback. If the chosen stage is missing,
	 * liveEventNotAvailable fires and nothing opens.
	 */
	public void openLiveEvent() {
		if (liveEventOverview.alwaysShowStartStage()) {
			if (liveEventOverview.getStartStage() != null) {
				openStageView(liveEventOverview.getStartStage());
			} else {
				SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventNotAvailable();
			}
		} else {
			if (liveEventOverview.getCurrentStage() != null) {
				openStageView(liveEventOverview.getCurrentStage());
			} else {
				if (liveEventOverview.getStartStage() != null) {
					openStageView(liveEventOverview.getStartStage());
				} else {
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventNotAvailable();
				}
			}
		}
	}

	public void processAdvanceToNextStage(JSONObject arguments) {
		try {
			// An invalid answer reports LiveEventInvalidNextStage and closes any open stage view.
			if (!arguments.getBoolean("valid")) {
				SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventInvalidNextStage);
				if (WebViewActivity.getActivity() != null) {
					WebViewActivity.getActivity().finish();
				}

			} else {
				// The current stage is cleared first, so a valid answer with neither nextStage nor
				// noMoreStages ends in LiveEventMissingNextStage below instead of reopening the
				// old stage.
				liveEventOverview.setCurrentStage(null);

				if (arguments.has("nextStage")) {
					liveEventOverview.setCurrentStage(arguments.getJSONObject("nextStage"));

					JSONArray rewards = liveEventOverview.getCurrentStage().getJSONArray("rewards");
					rewards = injectImageUrlToRewards(rewards);
					// Removing and then putting replaces the stage's rewards with the enriched
					// array; every stored stage gets the same treatment.
					liveEventOverview.getCurrentStage().remove("rewards");
					liveEventOverview.getCurrentStage().put("rewards", rewards);

				} else if (arguments.has("noMoreStages")) {
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventCompleted();
					if (WebViewActivity.getActivity() != null) {
						WebViewActivity.getActivity().finish();
					}
					// Returning here skips the open-or-error step, since a finished event has no
					// stage left to show.
					return;
				}

				if (liveEventOverview.getCurrentStage() != null) {
					openStageView(liveEventOverview.getCurrentStage());
				} else {
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventMissingNextStage);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing or mistyped key reports LiveEventServerError, and any state set before the
			// failure, such as a cleared current stage, stays as it is.
			SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventServerError);
		}
	}

	public void processApplyItems(JSONObject arguments) {
		try {

			if (!arguments.getBoolean("valid")) {
				// Invalid answers report the same LiveEventInvalidNextStage code as
				// processAdvanceToNextStage and close the stage view.
				SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventInvalidNextStage);
				if (WebViewActivity.getActivity() != null) {
					WebViewActivity.getActivity().finish();
				}
			} else {
				// When requirements are not met, any returned progress replaces the current
				// stage's progress (none is kept while no current stage is set) and no page is
				// opened.
				if (!arguments.getBoolean("metRequirements")) {
					//This return hasn't met requirements, so the received progress is just so the current stage should be updated
					if (arguments.has("progress") && liveEventOverview.getCurrentStage() != null) {
						JSONArray progress = arguments.getJSONArray("progress");
						if (liveEventOverview.getCurrentStage().has("progress")) {
							liveEventOverview.getCurrentStage().remove("progress");
						}
						liveEventOverview.getCurrentStage().put("progress", progress);
					}
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventMetRequirements(false);
				} else {
					//This return has met requirements so the returned next stage is shown
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventMetRequirements(true);
					JSONArray rewards = arguments.getJSONArray("reward");
					rewards = injectImageUrlToRewards(rewards);

					ArrayList<Reward> givenRewards = new ArrayList<>();
					ArrayList<Reward> externalRewards = null;
					for (int i = 0; i < rewards.length(); i++) {
						Reward reward = new Reward();

						// A String id goes to externalId and an Integer id goes to id, the field
						// that addCurrencyToWallet and addItemToInventory receive.
						if (rewards.getJSONObject(i).get("id") instanceof String) {
							reward.externalId = rewards.getJSONObject(i).getString("id");

						} else if (rewards.getJSONObject(i).get("id") instanceof Integer) {
							reward.id = rewards.getJSONObject(i).getInt("id");
						}

						reward.type = rewards.getJSONObject(i).getString("type");
						reward.amount = rewards.getJSONObject(i).getInt("amount");

						if (rewards.getJSONObject(i).has("imageUrl")) {
							reward.imageUrl = rewards.getJSONObject(i).getString("imageUrl");
						}

						givenRewards.add(reward);
					}

					//Separate the external rewards from the internal
					for (int i = 0; i < givenRewards.size(); i++) {
						// CURRENCY and ITEM rewards are granted through SpilSdk, EXTERNAL rewards
						// are collected for the game, and any other type is parsed but not
						// granted.
						if (givenRewards.get(i).type.equals("CURRENCY")) {
							SpilSdk.getInstance(context).addCurrencyToWallet(
									givenRewards.get(i).id,
									givenRewards.get(i).amount,
									"Live Event From Client",
									null,
									null,
									null);

						} else if (givenRewards.get(i).type.equals("ITEM")) {
							SpilSdk.getInstance(context).addItemToInventory(
									givenRewards.get(i).id,
									givenRewards.get(i).amount,
									"Live Event From Client",
									null,
									null,
									null);

						} else if (givenRewards.get(i).type.equals("EXTERNAL")) {
							// The external list is created on the first EXTERNAL reward, so it
							// stays null when there are none and no external callback is sent.
							if (externalRewards == null) {
								externalRewards = new ArrayList<>();
							}
							externalRewards.add(givenRewards.get(i));
						}
					}

					//Someone wants to know of some external rewards
					if (externalRewards != null && !externalRewards.isEmpty()) {
						sendRewardsToExternal(context, externalRewards);
					}

					JSONObject nextStage = arguments.getJSONObject("nextStage");
					// The next stage carries the rewards just granted under givenReward, already
					// enriched with image URLs, alongside its own enriched rewards.
					nextStage.put("givenReward", rewards);

					JSONArray stageRewards = nextStage.getJSONArray("rewards");
					stageRewards = injectImageUrlToRewards(stageRewards);
					nextStage.remove("rewards");
					nextStage.put("rewards", stageRewards);
					liveEventOverview.setCurrentStage(nextStage);
					openStageView(nextStage);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventServerError);
		}
	}

	public void processRequestLiveEvent(JSONObject arguments) {
		// A null or empty answer is reported as LiveEventServerError without touching the stored
		// state.
		if (arguments != null && arguments.length() > 0) {
			try {
				if (arguments.has("config")) {
					liveEventOverview.setLiveEventConfig(arguments.getJSONObject("config"));
				}

				if (arguments.has("currentStage")) {
					liveEventOverview.setCurrentStage(arguments.getJSONObject("currentStage"));

					JSONArray rewards = liveEventOverview.getCurrentStage().getJSONArray("rewards");
					rewards = injectImageUrlToRewards(rewards);
					liveEventOverview.getCurrentStage().remove("rewards");
					liveEventOverview.getCurrentStage().put("rewards", rewards);
				}

				if (arguments.has("alwaysShowStartStage")) {
					liveEventOverview.setAlwaysShowStartStage(arguments.getBoolean("alwaysShowStartStage"));
				}

				if (arguments.has("eventItems")) {
					liveEventOverview.setEventItems(arguments.getJSONArray("eventItems"));
				}

				if (arguments.has("liveEventId")) {
					liveEventOverview.setLiveEventId(arguments.getInt("liveEventId"));
				}

				if (arguments.has("startDate")) {
					liveEventOverview.setStartDate(arguments.getLong("startDate"));
				}

				if (arguments.has("endDate")) {
					liveEventOverview.setEndDate(arguments.getLong("endDate"));
				}

				//Important to do this last, since it will trigger the onAvailable for the Live Event core
				if (arguments.has("stage")) {

					// Only an answer that contains a stage sets the start stage and fires
					// liveEventAvailable; answers without one update the other fields without any
					// callback.
					JSONObject stage = arguments.getJSONObject("stage");
					JSONArray rewards = stage.getJSONArray("rewards");
					rewards = injectImageUrlToRewards(rewards);
					stage.remove("rewards");
					stage.put("rewards", rewards);
					liveEventOverview.setStartStage(stage);
					SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventAvailable();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventServerError);
			}
		} else {
			SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventServerError);
		}
	}

	public void requestLiveEvent() {
		LiveEvent liveEvent = new LiveEvent(context);
		liveEvent.setRequestLiveEvent();
		SpilSdk.getInstance(context).trackEvent(liveEvent, null);
	}

	public void resetLiveEvent(){
		// Clearing mInstance means the next getInstance call builds a new manager with a fresh
		// LiveEventOverview and the context given then.
		context = null;
		liveEventOverview = null;
		mInstance = null;
	}

}
