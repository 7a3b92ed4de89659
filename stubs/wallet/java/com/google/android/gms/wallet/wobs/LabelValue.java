// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet.wobs;

/**
 * One label with its value on a pass.
 */
public final class LabelValue {

    final String label;
    final String value;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
