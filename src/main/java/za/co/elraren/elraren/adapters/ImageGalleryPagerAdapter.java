/*
 * Supplies a ViewPager with one TouchImageView per path in images, each loaded by Picasso from
 * RestUrls.domainImage plus the path. instantiateItem adds each page view to the container and
 * returns that view as its own key, which is why isViewFromObject compares by identity and
 * destroyItem removes that same object.
 */
package za.co.elraren.elraren.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.TouchImageView;

/**
 * One zoomable image page per image path.
 */
public class ImageGalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images;

    public ImageGalleryPagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView image = new TouchImageView(context);
        // The load starts before the view is attached; TouchImageView refits when the drawable
        // arrives and again when it gets its size.
        Picasso.with(context).load(RestUrls.domainImage + images.get(position)).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
