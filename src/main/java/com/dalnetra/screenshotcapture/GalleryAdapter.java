package com.dalnetra.screenshotcapture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {
List<OpenGallery.GalleryItem> items;



     /**
      * Uses the application context so the adapter holds no activity.
      */
     Context context= myapplication.getAppContext();

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Keeps the caller's list by reference. Later changes show only after a notify call.
     */
    GalleryAdapter(List<OpenGallery.GalleryItem> items) {
        this.items = items;

    }




    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {

            // The layout's root must be an ImageView, because the holder casts it directly.
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_image_card, parent, false);


            return new ImageViewHolder(root);
    }

    public void bindHolder(ImageViewHolder holder, int i) {




            Glide.with(context).load(items.get(i).path).thumbnail(0.5f) // Always cache
                    .crossFade().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.thumbnail);


    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView;
            thumbnail.setOnClickListener(this);
        }



        @Override
        public void onClick(View view) {
        }
    }
}
