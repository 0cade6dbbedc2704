/*
 * Binds LatestOffer items to offer_row views: business name, subject, message, and the first image
 * path loaded by Picasso from the image host. Rows with no images hide the image view entirely.
 * Tapping a row starts OfferImageViewActivity with the offer id in "OFFER_ID". The offers list is
 * shared by reference with its owner, as OffersActivity does.
 */
package za.co.elraren.elraren.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.activities.OfferImageViewActivity;
import za.co.elraren.elraren.datasets.LatestOffer;
import za.co.elraren.elraren.providers.RestUrls;

/**
 * Offer rows with the offer's first image. Tapping a row opens the offer's images.
 */
public class BusinessOffersAdapter extends RecyclerView.Adapter<BusinessOffersAdapter.ViewHolder> {

    private Context context;
    private List<LatestOffer> offers;

    public BusinessOffersAdapter(Context context, List<LatestOffer> offers) {
        this.context = context;
        this.offers = offers;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView businessName, subject, message;
        ImageView image;

        ViewHolder(View v) {
            super(v);
            businessName = (TextView) v.findViewById(R.id.offerBusinessName);
            subject = (TextView) v.findViewById(R.id.offerSubject);
            message = (TextView) v.findViewById(R.id.offerMessage);
            image = (ImageView) v.findViewById(R.id.offerImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LatestOffer offer = offers.get(position);

        holder.businessName.setText(offer.getBusinessName());
        holder.subject.setText(offer.getSubject());
        holder.message.setText(offer.getMessage());

        // A null list and an empty list both mean no image. VISIBLE is set again because a
        // recycled row may have been hidden for an earlier offer.
        if (offer.getImages() != null && offer.getImages().size() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            // Only the first path is shown: images ["/o/1.jpg", "/o/2.jpg"] loads
            // RestUrls.domainImage + "/o/1.jpg".
            Picasso.with(context).load(RestUrls.domainImage + offer.getImages().get(0)).into(holder.image);
        } else {
            // Cancelling stops an image still loading for a previous offer from filling this
            // recycled view.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OfferImageViewActivity.class);
                i.putExtra("OFFER_ID", offer.getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
}
