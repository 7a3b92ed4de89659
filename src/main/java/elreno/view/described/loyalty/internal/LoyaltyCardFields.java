/*
 * Turns a loyalty descriptor's list of label/value fields into named public properties. The
 * constructor visits every field, and a switch on the exact label string copies the value into the
 * matching property. The two progress labels are parsed as integers instead of being copied.
 * Callers build one instance per use and read only the properties they need, such as the member
 * name for display or the pass id for a wallet object.
 */
package elreno.view.described.loyalty.internal;

import android.content.Context;

import com.melrera.elreno.fan360.config.viewDescriptor.FieldDescriptor;

import java.util.List;

import elreno.module.main.ElrenoLogger;

public final class LoyaltyCardFields {
    /**
     * Label strings must match descriptor labels exactly, including case. Any other label falls to
     * the default branch and is ignored.
     */
    private static final String DESCRIPTOR_LABEL_MEMBER_NAME = "MEMBER_NAME";
    private static final String DESCRIPTOR_LABEL_CARD_NUMBER = "CARD_NUMBER";
    private static final String DESCRIPTOR_LABEL_PROGRESS_NUMERATOR = "PROGRESS_NUMERATOR";
    private static final String DESCRIPTOR_LABEL_PROGRESS_DENOMINATOR = "PROGRESS_DENOMINATOR";
    private static final String DESCRIPTOR_LABEL_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String DESCRIPTOR_LABEL_USER_NAME = "USER_NAME";
    private static final String DESCRIPTOR_LABEL_USER_NAME_LABEL = "USER_NAME_LABEL";
    private static final String DESCRIPTOR_LABEL_PASS_ID = "PASS_ID";
    private static final String DESCRIPTOR_LABEL_REWARD_BALANCE_LABEL = "REWARD_BALANCE_LABEL";
    private static final String DESCRIPTOR_LABEL_REWARD_BALANCE = "REWARD_BALANCE";
    private static final String DESCRIPTOR_LABEL_MAX_LEVEL = "MAX_LEVEL_REACHED_LABEL";
    private static final String DESCRIPTOR_LABEL_MAX_POINTS = "MAX_LEVEL_POINTS_LABEL";
    private static final String DESCRIPTOR_LABEL_NEXT_LEVEL = "NEXT_LEVEL";

    public String memberName, cardNumber, maxLevelReachedLabel, accountId, maxLevelDenom;
    public String nextLevelLabel, username, usernameLabel, passId, rewardBalanceLabel, rewardBalance;
    /**
     * -1 marks a points count that was absent or not a valid integer.
     */
    public int currentLoyaltyPoints = -1, potentialLoyaltyPoints = -1;

    public LoyaltyCardFields(List<FieldDescriptor> fieldDescriptorList, Context context) {
        // An empty list leaves every String property null and both point counts at -1.
        fieldDescriptorList.stream().forEach(field -> processField(field, context));
    }

    private void processField(FieldDescriptor field, Context context) {

        // Every field needs a non-null label, because a switch on a null String throws
        // NullPointerException. When a label appears more than once, the value processed last
        // wins.
        switch (field.label) {
            case DESCRIPTOR_LABEL_MEMBER_NAME:
                this.memberName = field.value;
                break;
            case DESCRIPTOR_LABEL_CARD_NUMBER:
                this.cardNumber = field.value;
                break;
            case DESCRIPTOR_LABEL_REWARD_BALANCE_LABEL:
                this.rewardBalanceLabel = field.value;
                break;
            case DESCRIPTOR_LABEL_REWARD_BALANCE:
                this.rewardBalance = field.value;
                break;
            case DESCRIPTOR_LABEL_PROGRESS_NUMERATOR:
                try {
                    // A value such as "12a" fails parsing and is logged. The count is left
                    // unchanged, so it stays -1 unless an earlier field with the same label
                    // already set it.
                    this.currentLoyaltyPoints = Integer.parseInt(field.value);
                } catch (NumberFormatException e) {
                    ElrenoLogger.showDebugMessage(context, e);
                }
                break;
            case DESCRIPTOR_LABEL_PROGRESS_DENOMINATOR:
                try {
                    this.potentialLoyaltyPoints = Integer.parseInt(field.value);
                } catch (NumberFormatException e) {
                    ElrenoLogger.showDebugMessage(context, e);
                }
                break;
            case DESCRIPTOR_LABEL_MAX_LEVEL:
                this.maxLevelReachedLabel = field.value;
                break;
            case DESCRIPTOR_LABEL_MAX_POINTS:
                this.maxLevelDenom = field.value;
                break;
            case DESCRIPTOR_LABEL_NEXT_LEVEL:
                this.nextLevelLabel = field.value;
                break;
            case DESCRIPTOR_LABEL_ACCOUNT_ID:
                this.accountId = field.value;
                break;
            case DESCRIPTOR_LABEL_USER_NAME:
                this.username = field.value;
                break;
            case DESCRIPTOR_LABEL_USER_NAME_LABEL:
                this.usernameLabel = field.value;
                break;
            case DESCRIPTOR_LABEL_PASS_ID:
                this.passId = field.value;
                break;
            default:
        }
    }
}
