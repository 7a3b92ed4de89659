// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet.wobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of label/value columns on a pass.
 */
public final class LabelValueRow {

    final List<LabelValue> columns;

    private LabelValueRow(Builder builder) {
        columns = Collections.unmodifiableList(new ArrayList<>(builder.columns));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<LabelValue> columns = new ArrayList<>();

        private Builder() {
        }

        public Builder addColumn(LabelValue column) {
            columns.add(column);
            return this;
        }

        public LabelValueRow build() {
            return new LabelValueRow(this);
        }
    }
}
