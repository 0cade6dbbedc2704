/*
 * Binds a list of Business objects to business_row views in a RecyclerView: name, address,
 * description, and a logo loaded by Picasso from the image host. Premium rows get a gold name, all
 * others the primary colour. Tapping a row starts BusinessDetailsActivity with the business id in
 * the "BUSINESS_ID" extra. The list is held by reference, so its owner adds rows and then notifies
 * this adapter.
 */
package za.co.elraren.elraren.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.activities.BusinessDetailsActivity;
import za.co.elraren.elraren.datasets.Business;
import za.co.elraren.elraren.providers.RestUrls;

/**
 * Business rows; premium names are gold. Tapping a row opens its details.
 */
public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {

    private Context context;
    private List<Business> businesses;

    public BusinessAdapter(Context context, List<Business> businesses) {
        this.context = context;
        this.businesses = businesses;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, address, description;
        ImageView logo;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.businessName);
            address = (TextView) v.findViewById(R.id.businessAddress);
            description = (TextView) v.findViewById(R.id.businessDescription);
            logo = (ImageView) v.findViewById(R.id.businessLogo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.business_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Business business = businesses.get(position);

        holder.name.setText(business.getName());
        // Only the exact string "1" counts as premium, and calling equals on the literal makes a
        // null flag plain. The colour is set on every bind because a recycled row keeps its last
        // colour.
        holder.name.setTextColor(ContextCompat.getColor(context,
                "1".equals(business.isPremium()) ? R.color.colorGold : R.color.colorPrimary));
        holder.address.setText(business.getAddress());
        holder.description.setText(business.getDescription());

        // A logo shorter than 6 characters (empty, "null") means there is none.
        String logo = business.getLogo();
        // For example "a.png" (5 characters) counts as no logo, while "/l/a.png" loads from
        // RestUrls.domainImage + "/l/a.png".
        if (logo != null && logo.length() > 5) {
            Picasso.with(context).load(RestUrls.domainImage + logo).placeholder(R.drawable.deafault).into(holder.logo);
        } else {
            // Cancelling first stops a load started for the row's previous business from landing
            // on this recycled view after the default image is set.
            Picasso.with(context).cancelRequest(holder.logo);
            holder.logo.setImageResource(R.drawable.deafault);
        }

        // business is final, so the listener opens the business bound now; a recycled view gets a
        // new listener on its next bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, BusinessDetailsActivity.class);
                i.putExtra("BUSINESS_ID", business.getBusinessId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }
}
