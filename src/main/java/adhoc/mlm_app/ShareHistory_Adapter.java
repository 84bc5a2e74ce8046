/*
 * Shows a list of products in grid cells, each with its image, name and price after discount, and
 * opens a Product detail fragment when an in-stock cell is tapped. Binding stores the item on the
 * holder, so the click listener attached once per holder reads whichever item was bound last.
 * Creating views, binding and wiring clicks all run only while the static result flag is 0, its
 * default.
 */
package adhoc.mlm_app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareHistory_Adapter extends RecyclerView.Adapter<ShareHistory_Adapter.CustomViewHolder> {

    List<ProductItem> feedsList;
    Context con;
    /**
     * Static, so one value is shared by every instance; the shown code acts only when it is 0.
     */
    public static int result = 0;

    public ShareHistory_Adapter(Context con, List<ProductItem> mydata) {
        this.con = con;
        this.feedsList = mydata;
        // mydata must not be null, since its size is read here.
        Log.e("ShareHistorySize", feedsList.size() + "");

    }

    @Override
    public int getItemCount() {
        Log.e("inside", "getItemCount" + feedsList.size());
        return (null != feedsList ? feedsList.size() : 0);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        Log.e("arg1", i + "");
        if (result == 0) {
            ProductItem feedItem = feedsList.get(i);
            // NO_CACHE on both policies means each bind loads the image again instead of reading
            // or storing Picasso's caches; default_image shows while loading and when loading
            // fails.
            Picasso.with(con)
                    .load(feedItem.getImage())
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(customViewHolder.img);
            customViewHolder.name.setText(feedItem.getName());
            // Rate and discount arrive as strings and are parsed as doubles, so rate "500" with
            // discount "50" shows "450.0"; a non-numeric value throws NumberFormatException during
            // binding.
            customViewHolder.rate.setText((Double.parseDouble(feedItem.getRate())-Double.parseDouble(feedItem.getDiscount())) + "");
            // Remembered for the click listener, which reads fs when tapped instead of capturing
            // an item.
            customViewHolder.fs = feedItem;
            customViewHolder.position = i;

        }

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.e("Inside", "CustomViewHolder");
        View view = null;
        if (result == 0) {
            Log.e("inside", "view");
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid, viewGroup, false);

        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }



    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img;
        protected TextView name, rate;
        public ProductItem fs;
        public int position;


        public CustomViewHolder(View view) {

            super(view);
            Log.i("inside customviewholder", "" + result);
            if (result == 0) {

                this.img = (ImageView) view.findViewById(R.id.shared_img);
                this.name = (TextView) view.findViewById(R.id.shareTitle);
                this.rate = (TextView) view.findViewById(R.id.rate);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("INSIDE", "Item Clicked");
                        // Compared as text, so only exactly "0" counts as out of stock; "0.0" or
                        // "00" would open the details.
                        if (fs.getQty().equals("0")) {
                            Toast.makeText(con, "No stock avialable", Toast.LENGTH_LONG).show();
                        } else {
                            Product pro_details = new Product();
                            // Every field goes to the Product fragment as a string argument,
                            // including rate and discount unparsed.
                            Bundle args = new Bundle();
                            args.putString("id", fs.getId());
                            args.putString("desc", fs.getDescription());
                            args.putString("name", fs.getName());
                            args.putString("rate", fs.getRate());
                            args.putString("disc", fs.getDiscount());
                            args.putString("code", fs.getCode());
                            args.putString("qty", fs.getQty());
                            args.putString("image", fs.getImage());
                            pro_details.setArguments(args);
                            // con must be a FragmentActivity with a content_frame container;
                            // adding to the back stack lets Back return to this list.
                            FragmentTransaction fm = ((FragmentActivity) con).getSupportFragmentManager().beginTransaction();
                            fm.addToBackStack("Product_Details");
                            fm.replace(R.id.content_frame, pro_details);
                            fm.commit();

                        }


                    }
                });

            }


        }
    }
}
