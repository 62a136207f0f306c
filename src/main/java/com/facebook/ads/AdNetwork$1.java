package com.facebook.ads;

import com.facebook.ads.internal.n.c;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Holds the case index for each internal.n.c constant, looked up by ordinal. If the SDK check in
 * the static block fails, the array is never created and stays null.
 */
class AdNetwork$1 {
    // Maps each internal.n.c constant's ordinal to its switch case index
    static int[] a = null;
    static
    {
        Logger.d( "FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdNetwork$1;-><clinit>()V" );
        if( DexBridge.isSDKEnabled( "com.facebook.ads" ) )
        {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdNetwork$1;-><clinit>()V");
            safedk_AdNetwork$1_clinit_b3b3c07058e091b2f665eff1f5d51409();
            stats.stopMeasure("Lcom/facebook/ads/AdNetwork$1;-><clinit>()V");
        }
    }

    static void safedk_AdNetwork$1_clinit_b3b3c07058e091b2f665eff1f5d51409()
    {
      // Sized to the number of internal.n.c values so every ordinal is a valid index. Any slot not
      // filled below stays 0.
      a = new int[c.values().length];
      try
      {
        // Each constant is mapped in its own try block. If one constant is missing from
        // internal.n.c at runtime, only its slot stays 0 and the rest are still filled.
        a[c.a.ordinal()] = 1;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      try
      {
        a[c.b.ordinal()] = 2;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      try
      {
        a[c.c.ordinal()] = 3;
      }
      catch (NoSuchFieldError ignored)
      {
      }
      try
      {
        a[c.d.ordinal()] = 4;
      }
      catch (NoSuchFieldError ignored)
      {
      }
    }
}
