// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

/**
 * Request to save a loyalty pass.
 */
public final class CreateWalletObjectsRequest {

    final LoyaltyWalletObject loyaltyWalletObject;

    private CreateWalletObjectsRequest(Builder builder) {
        loyaltyWalletObject = builder.loyaltyWalletObject;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private LoyaltyWalletObject loyaltyWalletObject;

        private Builder() {
        }

        public Builder setLoyaltyWalletObject(LoyaltyWalletObject loyaltyWalletObject) {
            this.loyaltyWalletObject = loyaltyWalletObject;
            return this;
        }

        public CreateWalletObjectsRequest build() {
            return new CreateWalletObjectsRequest(this);
        }
    }
}
