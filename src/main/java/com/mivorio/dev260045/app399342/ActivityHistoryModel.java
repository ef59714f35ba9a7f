package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class represents a data model for choosing a component for handing a
 * given {@link Intent}. The model is responsible for querying the system for
 * components that can handle the intent and for maintaining the chosen
 * components in historical order.
 */
class ActivityHistoryModel extends DataSetObservable {

	/**
	 * Tag used when logging from this model.
	 */
	static final String TAG = ActivityHistoryModel.class.getSimpleName();

	/**
	 * Guards sRegistry only. getInstance takes it before an instance's mLock, so the order is
	 * always LOCK, then mLock.
	 */
	private static final Object LOCK = new Object();

	private static final Map<String, ActivityHistoryModel> sRegistry = new HashMap<String, ActivityHistoryModel>();

	/**
	 * One worker thread, so read and write tasks run one at a time, in the order they were
	 * submitted.
	 */
	private static final Executor sExecutor = Executors.newSingleThreadExecutor();

	final Context mContext;
	final String mHistoryFile;

	final Object mLock = new Object();

	private final List<ActivityEntry> mActivities = new ArrayList<ActivityEntry>();

	final List<ActivityTimeWeight> mHistory = new ArrayList<ActivityTimeWeight>();

	private Intent mIntent;
	private ChooserListener mListener = new DefaultChooserListener(this, (byte) 0);

	/**
	 * Upper bound on mHistory; trimHistory drops the oldest records beyond it.
	 */
	private int mHistorySize = 50;

	/**
	 * mCanRead and mPersistPending both start true, so the first getInstance call for a file
	 * schedules one read.
	 */
	private boolean mCanRead = true;
	/**
	 * Must be true before any record is added; addHistoricalRecord throws otherwise.
	 */
	private boolean mReadRequested = false;
	boolean mPersistPending = true;

	final Handler mHandler = new Handler();

	private StateCheck mPolicy;

	/**
	 * Returns the shared instance for the given history file. Clients should
	 * always get an instance through this method.
	 * 
	 * @param context
	 *            Application environment.
	 * @param historyFile
	 *            The history file. May be null or empty, in which case no
	 *            background task is started for it.
	 * @return The {@code ActivityHistoryModel} instance for the history file.
	 */
	public static ActivityHistoryModel getInstance(Context context,
			String historyFile) {
		// A new instance is created only once per key. Later calls return the same object for the
		// same historyFile argument.
		synchronized (LOCK) {
			ActivityHistoryModel instance = sRegistry.get(historyFile);
			if (instance == null) {
				instance = new ActivityHistoryModel(context, historyFile);
				sRegistry.put(historyFile, instance);
			}
			// Make sure the instance, whether new or recycled, is
			// initialized with any existing log file
			synchronized (instance.mLock) {
				// A read is scheduled only while both flags are true. Clearing mCanRead stops a
				// second read until a write sets it back.
				if (instance.mCanRead && instance.mPersistPending) {
					instance.mCanRead = false;
					instance.mReadRequested = true;
					// With a null or empty file the flags still change, so adding records works,
					// but nothing is read or written.
					if (!TextUtils.isEmpty(instance.mHistoryFile)) {
						sExecutor.execute(new ReadHistoryTask(instance, (byte) 0));
					}
				}
			}
			return instance;
		}
	}

	/**
	 * Private constructor.
	 * 
	 * @param context
	 *            The application environment.
	 * @param historyFile
	 *            The history file; ".xml" is appended if missing.
	 */
	private ActivityHistoryModel(Context context, String historyFile) {
		// The model lives in a static registry, so it keeps the application context rather than
		// the caller's context.
		mContext = context.getApplicationContext();
		// For example "history" becomes "history.xml", "h.xml" is kept, and null or empty is
		// stored as given.
		if (!TextUtils.isEmpty(historyFile) && !historyFile.endsWith(".xml")) {
			mHistoryFile = historyFile + ".xml";
		} else {
			mHistoryFile = historyFile;
		}
	}

	/**
	 * Adds a historical record to the end of the list.
	 * 
	 * @param record
	 *            The activity record.
	 * @return True if the record was added.
	 */
	private boolean addHistoricalRecord(ActivityTimeWeight record) {
		// Appends the record, trims to mHistorySize, schedules a write, then notifies. The nested
		// lock on mLock is reentrant.
		synchronized (mLock) {
			final boolean added = mHistory.add(record);
			if (added) {
				mPersistPending = true;
				trimHistory();
				synchronized (mLock) {
					// Instances come only from getInstance, which sets this flag when a new
					// instance is first registered.
					if (!mReadRequested) {
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					}
					// mPersistPending was just set to true, so every added record schedules a
					// write and sets mCanRead again.
					if (mPersistPending) {
						mPersistPending = false;
						mCanRead = true;
						if (!TextUtils.isEmpty(mHistoryFile)) {
							sExecutor.execute(new WriteHistoryTask(this, (byte) 0));
						}
					}
				}
				notifyActivitiesChanged();
			}
			return added;
		}
	}

	/**
	 * Notifies the data set and the listener of a change.
	 */
	final void notifyActivitiesChanged() {
		synchronized (mLock) {
			// While no activities have been resolved, neither the listener nor the observers hear
			// about history changes.
			if (mListener != null && !mActivities.isEmpty()) {
				// Observers get a read-only view of the history. The activity list is passed as it
				// is.
				mListener.onListsChanged(mActivities,
						Collections.unmodifiableList(mHistory));
				notifyChanged();
			}
		}
	}

	/**
	 * Makes sure we do not exceed the maximum history size.
	 */
	final void trimHistory() {
		// The caller must hold mLock. Records are removed from the front, oldest first; with 53
		// records and a limit of 50, three are removed.
		final List<ActivityTimeWeight> history = mHistory;
		final int recordsToPrune = history.size() - mHistorySize;
		if (recordsToPrune > 0) {
			mPersistPending = true;
			for (int i = 0; i < recordsToPrune; i++) {
				history.remove(0);
			}
		}
	}

	/**
	 * Marks the history as needing to be persisted.
	 */
	static boolean access$2900(ActivityHistoryModel model) {
		// Flags the history for the next write. Always returns true.
		model.mPersistPending = true;
		return true;
	}

	/**
	 * Gets the number of activities in the data model.
	 * 
	 * @return The activity count.
	 */
	public final int getActivityCount() {
		synchronized (mLock) {
			return mActivities.size();
		}
	}

	/**
	 * Gets the index of a the given activity in the data model.
	 * 
	 * @param activity
	 *            The activity to look up.
	 * @return The activity index in the data model, or -1 if not found.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		// Matches by reference, so a ResolveInfo with equal content but from another query returns
		// -1.
		final List<ActivityEntry> activities = mActivities;
		final int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++) {
			ActivityEntry entry = (ActivityEntry) activities.get(i);
			if (entry.activity == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the {@link ResolveInfo} at the specified location.
	 * 
	 * @param index The index of the ResolveInfo.
	 * 
	 * @return The ResolveInfo.
	 */
	public final ResolveInfo getActivity(int index) {
		synchronized (mLock) {
			// An index outside 0..getActivityCount()-1 throws IndexOutOfBoundsException.
			return ((ActivityEntry) mActivities.get(index)).activity;
		}
	}

	/**
	 * Sets the intent for which activities are being picked.
	 * 
	 * @param intent
	 *            The intent for which to choose activities.
	 */
	public final void setIntent(Intent intent) {
		synchronized (mLock) {
			// Only the same reference returns early. An equal but distinct Intent clears the list
			// and queries the package manager again.
			if (mIntent == intent) {
				return;
			}
			mIntent = intent;
			mActivities.clear();
			if (mIntent != null) {
				List<ResolveInfo> matchedActivities = mContext
						.getPackageManager().queryIntentActivities(mIntent, 0);
				final int activityCount = matchedActivities.size();
				for (int i = 0; i < activityCount; i++) {
					ResolveInfo activity = (ResolveInfo) matchedActivities
							.get(i);
					mActivities.add(new ActivityEntry(this, activity));
				}
				notifyActivitiesChanged();
			} else {
				// A null intent leaves the list empty and notifies only the registered observers,
				// not the listener.
				notifyChanged();
			}
		}
	}

	public final void setChooserPolicy(StateCheck policy) {
		// May be null, in which case every choice is recorded in history.
		this.mPolicy = policy;
	}

	/**
	 * Chooses a component for handling the current {@link Intent}. This will
	 * result in adding a historical record for that action-component pair.
	 * 
	 * @param index
	 *            The index of the chosen activity.
	 * @return The chosen intent, or null if the policy took over the choice
	 */
	public final Intent chooseActivity(int index) {
		final ActivityEntry chosenEntry = (ActivityEntry) mActivities
				.get(index);
		ComponentName chosenName = new ComponentName(
				chosenEntry.activity.activityInfo.packageName,
				chosenEntry.activity.activityInfo.name);

		// The copy of mIntent gets an explicit component, so it targets only the chosen activity.
		Intent intent = new Intent(mIntent);
		intent.setComponent(chosenName);
		
		// If the policy takes over the choice, don't update history model
		if (mPolicy != null) {
			new Intent(intent);
			// When the policy is ready, null is returned and no history record is added.
			if (mPolicy.isReady()) {
				return null;
			}
		}
		
		// Each ordinary choice adds a record with weight 1.0 at the current time.
		ActivityTimeWeight chosenRecord = new ActivityTimeWeight(chosenName,
				System.currentTimeMillis(), 1.0f);
		addHistoricalRecord(chosenRecord);
		return intent;
	}

	/**
	 * Gets the default activity, The default activity is defined as the one
	 * with highest rank i.e. the first one in the list.
	 * 
	 * @return The default activity, <code>null</code> if no activities.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (mLock) {
			if (!mActivities.isEmpty()) {
				// The entry at index 0 is taken as the default.
				return ((ActivityEntry) mActivities.get(0)).activity;
			}
		}
		return null;
	}

	/**
	 * Sets the default activity. The default activity is set by adding a
	 * historical record with the weight high enough to be the first activity
	 * after sorting.
	 * 
	 * @param index
	 *            The index of the activity to set as default.
	 */
	public final void setDefaultActivity(int index) {
		final ActivityEntry newDefaultActivity = (ActivityEntry) mActivities
				.get(index);
		final ActivityEntry oldDefaultActivity = (ActivityEntry) mActivities
				.get(0);

		final float weight;
		if (oldDefaultActivity != null) {
			// The new weight is enough to lift the new entry past the old default; for example,
			// old 3.0 and new 1.0 give 3.0 - 1.0 + 5 = 7.0.
			weight = oldDefaultActivity.weight - newDefaultActivity.weight
					+ 5f;
		} else {
			weight = 1.0f;
		}

		ComponentName defaultName = new ComponentName(
				newDefaultActivity.activity.activityInfo.packageName,
				newDefaultActivity.activity.activityInfo.name);
		ActivityTimeWeight historicalRecord = new ActivityTimeWeight(
				defaultName, System.currentTimeMillis(), weight);
		addHistoricalRecord(historicalRecord);
	}
	
}
