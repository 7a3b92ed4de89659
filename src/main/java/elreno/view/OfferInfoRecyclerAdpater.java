/*
 * Binds a list of OfferInfoDescriptor items to offer_info_card views in a RecyclerView, with one
 * set of colours applied to every page. onCreateViewHolder inflates a card and OfferViewHolder
 * keeps its image, title and description views; onBindViewHolder fills them from the offer at that
 * position. The adapter holds the list it was given rather than a copy, so the caller must notify
 * the adapter after changing that list.
 */
package elreno.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.OfferInfoDescriptor;

import java.util.List;

/**
 * One page per offer of a loyalty card: optional image, the title on a strip in the tier's
 * colours, and the description in the card's text colour.
 */
public class OfferInfoRecyclerAdpater extends RecyclerView.Adapter<OfferInfoRecyclerAdpater.OfferViewHolder> {

    /**
     * This is the list passed to the constructor, not a copy.
     */
    private final List<OfferInfoDescriptor> mOffers;
    private final int mFontColor;
    private final int mForegroundColor;
    private final int mBackgroundColor;

    /**
     * fontColor is the card's text colour; foregroundColor and backgroundColor are the tier
     * badge's text and background colours.
     */
    public OfferInfoRecyclerAdpater(List<OfferInfoDescriptor> offers, int fontColor, int foregroundColor, int backgroundColor) {
        mOffers = offers;
        mFontColor = fontColor;
        mForegroundColor = foregroundColor;
        mBackgroundColor = backgroundColor;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_info_card, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        OfferInfoDescriptor offer = mOffers.get(position);

        // Each branch sets visibility, because holders are recycled: a holder last bound to an
        // offer that had an image would otherwise keep showing it for an offer without one.
        if (offer.imageUrl != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.loadExternalAsset(offer.imageUrl);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.title.setText(offer.title);
        // The colours are set on every bind rather than once per holder, so every page shows this
        // adapter's colours whatever the holder showed before.
        holder.title.setTextColor(mForegroundColor);
        holder.title.setBackgroundColor(mBackgroundColor);

        holder.description.setText(offer.description);
        holder.description.setTextColor(mFontColor);
        // Only null hides the description; an empty string still leaves the view visible.
        holder.description.setVisibility(offer.description == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The page count follows the list size on each call.
        return mOffers.size();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        final AbstractAssetImageView image;
        final TextView title;
        final TextView description;

        OfferViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.offerImage);
            image.setRetainImage(true);
            title = itemView.findViewById(R.id.offerTitle);
            description = itemView.findViewById(R.id.offerDescription);
        }
    }
}
