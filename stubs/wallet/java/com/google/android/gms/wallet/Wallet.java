// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Entry point: hands out the client that saves passes for an activity.
 */
public final class Wallet {

    private Wallet() {
    }

    public static WalletObjectsClient getWalletObjectsClient(Activity activity, WalletOptions options) {
        return new WalletObjectsClient();
    }

    /**
     * Environment and theme of a client.
     */
    public static final class WalletOptions {
        final int environment;
        final int theme;

        private WalletOptions(Builder builder) {
            environment = builder.environment;
            theme = builder.theme;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;
            private int theme = WalletConstants.THEME_LIGHT;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }
}
