package elreno.push;

import com.melrera.elreno.fan360.organization.OrganizationRelationship;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Splits push topics by the organization that owns them.
 */
public final class PushFilterUtils {

    private PushFilterUtils() {}

    /**
     * One entry per relationship, in the order given, holding the topics of that related
     * organization; a relationship without topics maps to an empty list. Topics of other
     * organizations are left out.
     */
    public static LinkedHashMap<OrganizationRelationship, List<Subscription>> filterMultisportSubscriptions(
            List<Subscription> subscriptions, List<OrganizationRelationship> relationships) {
        LinkedHashMap<OrganizationRelationship, List<Subscription>> result = new LinkedHashMap<>();
        if (relationships != null) {
            for (OrganizationRelationship relationship : relationships) {
                if (relationship != null) {
                    result.put(relationship, filterSubscriptions(subscriptions, relationship.orgId));
                }
            }
        }
        return result;
    }

    /**
     * The topics whose organization id equals orgId, in their original order. Never null.
     */
    public static List<Subscription> filterSubscriptions(List<Subscription> subscriptions, String orgId) {
        List<Subscription> result = new ArrayList<>();
        if (subscriptions != null && orgId != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && orgId.equals(subscription.orgId)) {
                    result.add(subscription);
                }
            }
        }
        return result;
    }
}
