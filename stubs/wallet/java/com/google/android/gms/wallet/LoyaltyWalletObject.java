// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

import com.google.android.gms.wallet.wobs.LabelValueRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A loyalty pass: its class and own id, the member, the program and the barcode, plus label/value
 * rows for the pass's info section.
 */
public final class LoyaltyWalletObject {

    /**
     * The fields are package-private and have no getters, so only code in this package, such as
     * WalletObjectsClient, can read them; the library's LoyaltyWalletObject offers public getters
     * such as getClassId and getId.
     */
    final String classId;
    final String id;
    final String accountName;
    final int state;
    final String issuerName;
    final String programName;
    final String barcodeValue;
    final String barcodeType;
    final List<LabelValueRow> infoModuleDataLabelValueRows;

    private LoyaltyWalletObject(Builder builder) {
        classId = builder.classId;
        id = builder.id;
        accountName = builder.accountName;
        state = builder.state;
        issuerName = builder.issuerName;
        programName = builder.programName;
        barcodeValue = builder.barcodeValue;
        barcodeType = builder.barcodeType;
        infoModuleDataLabelValueRows = Collections.unmodifiableList(new ArrayList<>(builder.infoModuleDataLabelValueRows));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String classId;
        private String id;
        private String accountName;
        private int state;
        private String issuerName;
        private String programName;
        private String barcodeValue;
        private String barcodeType;
        private final List<LabelValueRow> infoModuleDataLabelValueRows = new ArrayList<>();

        private Builder() {
        }

        public Builder setClassId(String classId) {
            this.classId = classId;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public Builder setIssuerName(String issuerName) {
            this.issuerName = issuerName;
            return this;
        }

        public Builder setProgramName(String programName) {
            this.programName = programName;
            return this;
        }

        public Builder setBarcodeValue(String barcodeValue) {
            this.barcodeValue = barcodeValue;
            return this;
        }

        public Builder setBarcodeType(String barcodeType) {
            this.barcodeType = barcodeType;
            return this;
        }

        public Builder addInfoModuleDataLabeValueRow(LabelValueRow row) {
            infoModuleDataLabelValueRows.add(row);
            return this;
        }

        public LoyaltyWalletObject build() {
            return new LoyaltyWalletObject(this);
        }
    }
}
