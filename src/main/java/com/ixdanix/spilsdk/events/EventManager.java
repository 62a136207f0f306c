package com.ixdanix.spilsdk.events;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;

import java.util.ArrayList;

/**
 * Keeps the offline queue as numbered persistence lists in storage (numbered from 1, each holding
 * at most MAX_LIST_SIZE events) and the events sent most recently.
 */
public class EventManager {
    /**
     * Example: 120 events added in a row fill lists 1, 2 and 3 with 50, 50 and 20, and
     * persistenceListSize becomes 3.
     */
    private static final int MAX_LIST_SIZE = 50;
    private static final int MAX_RECENT_EVENTS = 50;
    private static EventManager mInstance;

    private final Context context;
    /**
     * Held in memory only, so it is empty after each process start.
     */
    private final RecentSentEvents recentSentEvents = new RecentSentEvents();

    /** The events sent most recently, oldest first. */
    public static class RecentSentEvents {
        public final ArrayList<Event> list = new ArrayList<>();
    }

    private EventManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EventManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EventManager(context);
        }
        return mInstance;
    }

    private StorageUtil storage() {
        return SpilSdk.getInstance(context).getStorageUtil();
    }

    private Gson gson() {
        return SpilSdk.getInstance(context).getGson();
    }

    public synchronized int getPersistenceListSize() {
        // Defaults to 1, so list 1 exists as the current list before anything is stored.
        return storage().getInt("persistenceListSize", 1);
    }

    public synchronized ArrayList<Event> getPersistenceEventsList(int number) {
        String json = storage().getString("persistenceEventList" + number, null);
        ArrayList<Event> list = json == null ? null
                : gson().<ArrayList<Event>>fromJson(json, new TypeToken<ArrayList<Event>>() {}.getType());
        // A missing list, or one that reads as null, comes back empty rather than null.
        return list == null ? new ArrayList<Event>() : list;
    }

    public synchronized void savePersistenceEventsList(ArrayList<Event> list, int number) {
        storage().putString("persistenceEventList" + number, gson().toJson(list));
    }

    /** Empties the given list and the stored list of that number. */
    public synchronized void clearPersistenceEventDataList(ArrayList<Event> list, int number) {
        list.clear();
        savePersistenceEventsList(list, number);
    }

    /** Adds the event to the highest-numbered list, opening a new list when that one is full. */
    public synchronized void addToPersistenceEventDataList(Event event) {
        int number = getPersistenceListSize();
        ArrayList<Event> list = getPersistenceEventsList(number);
        // Only the highest-numbered list is checked, so lower lists that have been emptied are
        // never refilled.
        if (list.size() >= MAX_LIST_SIZE) {
            number++;
            // The count is raised before saving, so later reads find the new list.
            storage().putInt("persistenceListSize", number);
            list = new ArrayList<>();
        }
        list.add(event);
        savePersistenceEventsList(list, number);
    }

    /** Whether an event with the same name and timestamp already waits in a list. */
    public synchronized boolean isPersisted(Event event) {
        // Reads every list from storage on each call, so the cost grows with the queue.
        for (int i = 1; i <= getPersistenceListSize(); i++) {
            for (Event stored : getPersistenceEventsList(i)) {
                // Name and timestamp together count as the identity; data and the queued flag are
                // not compared.
                if (stored.getTimestamp() == event.getTimestamp() && stored.getName().equals(event.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void addToRecentSentEvents(Event event) {
        recentSentEvents.list.add(event);
        // Keeps at most 50 entries by dropping the oldest.
        if (recentSentEvents.list.size() > MAX_RECENT_EVENTS) {
            recentSentEvents.list.remove(0);
        }
    }

    /**
     * Returns the live holder, not a copy, so later additions appear in it.
     */
    public RecentSentEvents getRecentSentEvents() {
        return recentSentEvents;
    }
}
