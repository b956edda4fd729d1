package gable.sto.adaarchitecture.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import gable.sto.adaarchitecture.R;

import org.json.JSONArray;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * A positive limit selects the compact layout and limits the query; 0 means the full gallery.
     */
    private int limit = 0;
    private Context ctx;
    private JSONArray listData;
    public GalleryAdapter(Context ctx){
        this.ctx = ctx;
        GalleryUtil galleryUtil  = new GalleryUtil(ctx);
        try {
            // On failure listData stays null and getItemCount reports no items.
            this.listData = galleryUtil.getAllGallery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GalleryAdapter(Context ctx,int limit){
        this.ctx = ctx;
        this.limit = limit;
        GalleryUtil galleryUtil  = new GalleryUtil(ctx);
        try {
            this.listData = galleryUtil.getAllGallery(limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(limit > 0){
            view = LayoutInflater.from(ctx).inflate(R.layout.custom_gallery,parent,false);
        }else{
            view = LayoutInflater.from(ctx).inflate(R.layout.custom_full_gallery,parent,false);
        }
        return new ViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            String path = this.listData.getJSONObject(position).getString("path");
            Glide.with(ctx).load(path).apply(new RequestOptions().fitCenter().placeholder(R.drawable.im_placeholder)).into(holder.imageGallery);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is forwarded only when hosted by FullGalleryActivity; elsewhere
                    // taps do nothing.
                    if(ctx instanceof FullGalleryActivity){
                        ((FullGalleryActivity) ctx).selectedImage(path);
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return this.listData == null ? 0 : this.listData.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never recycled between items.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageGallery;
        public ViewHolder(@NonNull View itemView,int position) {
            super(itemView);
            imageGallery = itemView.findViewById(R.id.imageGallery);
        }
    }
}
