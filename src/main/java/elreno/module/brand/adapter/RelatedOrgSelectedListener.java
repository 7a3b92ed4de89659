package elreno.module.brand.adapter;

/**
 * Told which position of the helper's flat list the user picked.
 */
public interface RelatedOrgSelectedListener {

    void onRelatedOrgSelected(int index);
}
