// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

/**
 * Result of a wallet call that returns no data.
 */
public final class AutoResolvableVoidResult {

    AutoResolvableVoidResult() {
    }
}
