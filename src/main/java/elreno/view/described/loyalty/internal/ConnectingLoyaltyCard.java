/*
 * Displays the title and message shown while a loyalty account is connecting, both in one text
 * color from the descriptor. The parent loyalty view calls init each time it enters the connecting
 * state.
 */
package elreno.view.described.loyalty.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ConnectingLoyaltyDescriptor;

import elreno.util.ColorUtil;

public class ConnectingLoyaltyCard extends LinearLayout {

    private final TextView connectingMessage;
    private final TextView connectingTitle;

    public ConnectingLoyaltyCard(Context context) {
        this(context, null);
    }

    public ConnectingLoyaltyCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectingLoyaltyCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_loyalty_connecting, this);
        connectingMessage = findViewById(R.id.connectingMessage);
        connectingTitle = findViewById(R.id.connectingTitle);

    }

    /**
     * Parses the hex text color once and applies it to both text views before setting their text,
     * so the title and the message always share the color.
     */
    public void init(ConnectingLoyaltyDescriptor connectingLoyaltyCardDescriptor) {
        final int fontColor = ColorUtil.getColorFromHexString(connectingLoyaltyCardDescriptor.hexTextColor);

        connectingMessage.setTextColor(fontColor);
        connectingTitle.setTextColor(fontColor);

        connectingMessage.setText(connectingLoyaltyCardDescriptor.description);
        connectingTitle.setText(connectingLoyaltyCardDescriptor.title);

    }

}
