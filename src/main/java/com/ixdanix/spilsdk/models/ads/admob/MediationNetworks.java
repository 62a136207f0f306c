/*
 * Plain data holder with one public field for a mediation network's settings.
 */
package com.ixdanix.spilsdk.models.ads.admob;

public class MediationNetworks {

    public Vungle vungle;

}
