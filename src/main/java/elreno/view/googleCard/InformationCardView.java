/*
 * Fills an informational communication card. After the parent's setup, it builds an info action
 * from the descriptor, the expiry callback and the status-click handler, and shows the
 * descriptor's info text as the description. It also rejects descriptors without valid data and
 * asks for a redraw when the info, title or relative start date changes.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

import java.util.Objects;

import elreno.domain.Action;

public class InformationCardView extends BaseCommunicationCardView<InfoCommRowDescriptor>{
    public InformationCardView(Context context) {
        this(context, null);
    }

    public InformationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InformationCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        // The parent setup runs first, so the sponsor ribbon and video are configured before the
        // action is built.
        super.initialize();

        final InfoCommRowDescriptor data = getData();

        // The action may be null. The second argument to setDescription tells it whether an action
        // exists.
        Action infoAction = Action.getInfoMessageAction(getContext(), getCommunicationCardExpiredCallback(), data, this::updateStatusClicked);

        setAction(infoAction);
        // With empty or null info, setDescription is not called at all.
        if(!TextUtils.isEmpty(data.info)) {
            setDescription(data.info, infoAction != null);
        }
    }

    @Override
    protected boolean isValidObject(InfoCommRowDescriptor object) {
        return object != null && object.hasValidData();
    }

    @Override
    protected boolean shouldUpdate(InfoCommRowDescriptor newItem, InfoCommRowDescriptor oldItem) {
        // Objects.equals treats two nulls as equal. For example, a null info in both items causes
        // no update unless the title, date or parent check differs.
        return super.shouldUpdate(newItem, oldItem) ||
                !Objects.equals(newItem.info, oldItem.info) ||
                !Objects.equals(newItem.title, oldItem.title) ||
                !Objects.equals(newItem.relativeStartDateStr, oldItem.relativeStartDateStr);
    }
}
