/*
 * Abstract base for question-and-answer cards on top of ExpirableCommunicationCardView. It accepts
 * a row only if it is non-null and hasValidData, and it decides when new data replaces the current
 * row. It supplies layout id 0, so subclasses add their content in code, and it always reports
 * itself clickable.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Objects;

public abstract class QACardView<T extends InfoCommRowDescriptor> extends ExpirableCommunicationCardView<T> {

    public QACardView(Context context) {
        this(context, null);
    }

    public QACardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QACardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Don't want to allow responded to go backwards.
     *
     */
    @Override
    protected boolean shouldUpdate(T currentCommunicationRow, T newData) {
        // Example: current row RESPONDED and new row with the same id but another status gives
        // false, so the stale row is ignored.
        boolean checkEquals = true;

        // Don't allow responded to go backwards
        if (currentCommunicationRow != null && newData != null && currentCommunicationRow.id.equals(newData.id)) {
            // The check applies only when both rows are non-null and share an id; otherwise it is
            // skipped.
            if (currentCommunicationRow.status.key == CustomerCommunicationStatusTypeCode.RESPONDED
                    && newData.status.key != CustomerCommunicationStatusTypeCode.RESPONDED) {
                checkEquals = false;
            }
        }

        // Even when allowed, an update happens only if the rows differ; two nulls count as equal
        // and give false.
        return checkEquals && !Objects.equals(currentCommunicationRow, newData);
    }

    @Override
    protected boolean isValidObject(T communicationRow) {
        return communicationRow != null && communicationRow.hasValidData();
    }

    @Override
    protected int getLayoutResourceId() {
        // Zero means no layout resource is inflated; PollCardView and SurveyCardView add their
        // child view themselves.
        return 0;
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
