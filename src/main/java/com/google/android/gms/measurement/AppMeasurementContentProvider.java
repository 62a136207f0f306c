/*
 * Content provider whose overridden methods each log their call and then check whether the
 * "com.google.firebase.analytics" SDK is enabled through DexBridge. When it is, the method times a
 * matching safedk_ worker between startMeasure and stopMeasure and returns the worker's result.
 * When it is not, the method returns a default without running the worker: 0, false, nothing, or a
 * DexBridge empty object. Timing of construction is split: the private constructor may start the
 * measurement and the public one stops it. The workers do real work only at attach and create
 * time, and the data methods return null or 0.
 */
package com.google.android.gms.measurement;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.internal.zzckj;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@Deprecated
public class AppMeasurementContentProvider
  extends ContentProvider
{
	public AppMeasurementContentProvider(){
		// Passing logConstruction() as an argument is the only way to run code before the
		// superclass constructor, since this(...) must be the first statement.
		this(logConstruction());
		// This closes the measurement that the private constructor may open through
		// startMeasureIfSDKEnabled. It runs whether or not the SDK is enabled.
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;-><init>()V");
	}

	// Logs the construction and supplies the stats instance before the delegating constructor runs
	private static StartTimeStats logConstruction(){
		Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;-><init>()V");
		return StartTimeStats.getInstance();
	}

  /**
   * The log below repeats the message written by logConstruction, so each public construction logs
   * that line twice.
   */
  private AppMeasurementContentProvider(StartTimeStats stats)
  {
    super();
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;-><init>()V");
    // Starting the measurement is left to DexBridge, which only starts it when the SDK is enabled.
    // The stop is in the public constructor.
    DexBridge.startMeasureIfSDKEnabled("com.google.firebase.analytics|Lcom/google/android/gms/measurement/AppMeasurementContentProvider;-><init>()V");
  }
  
  /**
   * When the SDK is disabled this returns before the worker, so super.attachInfo is not called on
   * that path.
   */
  @Override
  public void attachInfo(Context context, ProviderInfo info)
  {
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->attachInfo(Landroid/content/Context;Landroid/content/pm/ProviderInfo;)V");
    if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
      return;
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->attachInfo(Landroid/content/Context;Landroid/content/pm/ProviderInfo;)V");
    // If the worker throws, stopMeasure below is skipped and the exception reaches the caller.
    safedk_AppMeasurementContentProvider_attachInfo_3f3730834e26e19461fa43440afdc24f(context, info);
    stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->attachInfo(Landroid/content/Context;Landroid/content/pm/ProviderInfo;)V");
  }

    /**
     * Calls super.attachInfo first so the provider info is attached, then rejects a manifest whose
     * authority equals the library's own default authority string.
     */
    public void safedk_AppMeasurementContentProvider_attachInfo_3f3730834e26e19461fa43440afdc24f(Context context, ProviderInfo info)
    {
        super.attachInfo( context, info );
        // The constant is the receiver of equals, so a null authority compares false instead of
        // throwing.
        if ( "com.google.android.gms.measurement.google_measurement_service".equals( info.authority ) ) {
            throw new IllegalStateException( "Incorrect provider authority in manifest. Most likely due to a missing applicationId variable in application's build.gradle." );
        }
    }

    /**
     * Returns 0 when the SDK is disabled, and the worker also returns 0, so no rows are reported
     * deleted on either path.
     */
    @Override
 public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
    if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
      return 0;
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
    int safedk_AppMeasurementContentProvider_delete_62dd207a2cf48199dc1e1e513c8e2646_r = safedk_AppMeasurementContentProvider_delete_62dd207a2cf48199dc1e1e513c8e2646(uri, selection, selectionArgs);
    stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
    return safedk_AppMeasurementContentProvider_delete_62dd207a2cf48199dc1e1e513c8e2646_r;
  }

    /**
     * Does nothing with its arguments and always returns 0.
     */
    public int safedk_AppMeasurementContentProvider_delete_62dd207a2cf48199dc1e1e513c8e2646(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /**
     * When disabled, the result comes from DexBridge.generateEmptyObject for String. When enabled,
     * the worker returns null.
     */
    @Override
    public String getType( Uri uri )
    {
      Logger.d( "FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;" );
      if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
        return (String) DexBridge.generateEmptyObject( "Ljava/lang/String;" );
      StartTimeStats stats = StartTimeStats.getInstance();
      stats.startMeasure( "com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;" );
      String safedk_AppMeasurementContentProvider_getType_bbafde85d578c82f0da2a9bac9fd0c9a_r = safedk_AppMeasurementContentProvider_getType_bbafde85d578c82f0da2a9bac9fd0c9a( uri );
      stats.stopMeasure( "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;" );
      return safedk_AppMeasurementContentProvider_getType_bbafde85d578c82f0da2a9bac9fd0c9a_r;
    }

    public String safedk_AppMeasurementContentProvider_getType_bbafde85d578c82f0da2a9bac9fd0c9a( Uri uri )
    {
      return null;
    }

  /**
   * When disabled, returns DexBridge's empty Uri object. When enabled, the worker returns null, so
   * no insert URI is produced on either path.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
    if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
      return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
    Uri safedk_AppMeasurementContentProvider_insert_df1df9c69c9da1cd8ffbb12e871a7cf5_r = safedk_AppMeasurementContentProvider_insert_df1df9c69c9da1cd8ffbb12e871a7cf5(uri, values);
    stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
    return safedk_AppMeasurementContentProvider_insert_df1df9c69c9da1cd8ffbb12e871a7cf5_r;
  }

    public Uri safedk_AppMeasurementContentProvider_insert_df1df9c69c9da1cd8ffbb12e871a7cf5(Uri uri, ContentValues values)
    {
        return null;
    }

    /**
     * Returns false on both paths: directly when the SDK is disabled, and from the worker when it
     * is enabled.
     */
    @Override
 public boolean onCreate()
  {
      Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->onCreate()Z");
      // Called before the SDK check, so it runs even when the SDK is disabled and the worker is
      // skipped.
      DexBridge.providerOnCreateBefore(this);

      if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
          return false;
      StartTimeStats stats = StartTimeStats.getInstance();
      stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->onCreate()Z");
      boolean safedk_AppMeasurementContentProvider_onCreate_6d08202c99ae0a11b3ef4e3ed8fa6f8e_r = safedk_AppMeasurementContentProvider_onCreate_6d08202c99ae0a11b3ef4e3ed8fa6f8e();
      stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->onCreate()Z");
      return safedk_AppMeasurementContentProvider_onCreate_6d08202c99ae0a11b3ef4e3ed8fa6f8e_r;
  }

    public boolean safedk_AppMeasurementContentProvider_onCreate_6d08202c99ae0a11b3ef4e3ed8fa6f8e()
    {
        // getContext() is available here because the framework calls attachInfo before onCreate.
        // On the enabled path attachInfo has already run super.attachInfo.
        zzckj.zzed(getContext());
        return false;
    }

  /**
   * When disabled, returns DexBridge's empty Cursor object. When enabled, the worker returns null.
   */
  @Override
 public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
    if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
      return (Cursor) DexBridge.generateEmptyObject("Landroid/database/Cursor;");
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
    Cursor safedk_AppMeasurementContentProvider_query_5373fe8a10048d4c1ba68cc146209bba_r = safedk_AppMeasurementContentProvider_query_5373fe8a10048d4c1ba68cc146209bba(uri, projection, selection, selectionArgs, sortOrder);
    stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
    return safedk_AppMeasurementContentProvider_query_5373fe8a10048d4c1ba68cc146209bba_r;
  }

    /**
     * Ignores its arguments and always returns null.
     */
    public Cursor safedk_AppMeasurementContentProvider_query_5373fe8a10048d4c1ba68cc146209bba(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    /**
     * Returns 0 when disabled, and the worker also returns 0, so no rows are reported updated on
     * either path.
     */
    @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
    if( !DexBridge.isSDKEnabled( "com.google.firebase.analytics" ) )
      return 0;
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
    int safedk_AppMeasurementContentProvider_update_b0cd234a8115fd3da32961c0c02090fb_r = safedk_AppMeasurementContentProvider_update_b0cd234a8115fd3da32961c0c02090fb(uri, values, selection, selectionArgs);
    stats.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
    return safedk_AppMeasurementContentProvider_update_b0cd234a8115fd3da32961c0c02090fb_r;
  }

    /**
     * Ignores its arguments and always returns 0.
     */
    public int safedk_AppMeasurementContentProvider_update_b0cd234a8115fd3da32961c0c02090fb(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
