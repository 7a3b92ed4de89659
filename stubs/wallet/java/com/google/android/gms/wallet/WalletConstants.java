// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

/**
 * Options of a wallet client.
 */
public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    public static final int THEME_LIGHT = 1;

    private WalletConstants() {
    }
}
