/*
 * Binds each JSON object in the order array to one row of the buy list. Images load through
 * Picasso with its caches bypassed. Price and discount are shown multiplied by quantity, along
 * with the discounted total. Inflating, finding views and binding all depend on the static result
 * flag being 0, which is its default value.
 */
package adhoc.mlm_app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Buy_GridAdapter extends RecyclerView.Adapter<Buy_GridAdapter.CustomViewHolder> {
    JSONArray ja;
    Context con;

    /**
     * Stores the caller's array reference, so the rows reflect whatever that array holds when they
     * are bound.
     */
    public Buy_GridAdapter(Context con, JSONArray ja) {
        this.con = con;
        this.ja = ja;
        Log.e("jaaaaa", "" + ja.length());
    }

    @Override
    public int getItemCount() {
        Log.e("inside", "getItemCount" + ja.length());
        return (ja != null ? ja.length() : 0);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        Log.e("arg1", "" + position);
        try {

            if (result == 0) {
                JSONObject jo = ja.getJSONObject(position);
                Log.e("jooooo", "" + jo.toString());
                // The NO_CACHE policies make every bind fetch the image again; the default image
                // shows while loading and on error.
                Picasso.with(con).load(jo.getString("image")).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).
                        error(R.drawable.default_image).placeholder(R.drawable.default_image).into(customViewHolder.img);
                // For example, price 100, disc 10 and qty 2 display price 200.0, disc 20.0 and
                // discprice 180.0, since each is (price − disc) or its part multiplied by qty,
                // then concatenated as a double.
                Double val = (Double.parseDouble(jo.getString("price")) - Double.parseDouble(jo.getString("disc"))) * Double.parseDouble(jo.getString("qty"));
                customViewHolder.product.setText(jo.getString("product"));
                customViewHolder.price.setText("" + (Double.parseDouble(jo.getString("price"))) * (Double.parseDouble(jo.getString("qty"))));
                customViewHolder.disc.setText("" + (Double.parseDouble(jo.getString("disc"))) * (Double.parseDouble(jo.getString("qty"))));
                customViewHolder.discprice.setText("" + val);
                customViewHolder.qty.setText(jo.getString("qty"));
                customViewHolder.code.setText(jo.getString("code"));
                customViewHolder.position = position;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.e("Inside", "CustomViewHolder");


        View view = null;
        if (result == 0) {
            Log.e("inside", "view");
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.buygrid, viewGroup, false);
        }
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    /**
     * Static, so this flag is shared by every adapter instance.
     */
    public static int result;


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img;
        protected TextView product;
        protected TextView price;
        protected TextView qty;
        protected TextView disc;
        protected TextView discprice;
        protected TextView code;
        public int position;

        public CustomViewHolder(View view) {
            super(view);
            Log.i("inside customviewholder", "" + result);
            // Views are looked up only when result is 0, matching the only case in which
            // onCreateViewHolder inflates a layout.
            if (result == 0) {
                img = (ImageView) view.findViewById(R.id.image);
                product = (TextView) view.findViewById(R.id.product);
                code = (TextView) view.findViewById(R.id.code);
                qty = (TextView) view.findViewById(R.id.qty);
                discprice = (TextView) view.findViewById(R.id.discprice);
                price = (TextView) view.findViewById(R.id.price);
                disc = (TextView) view.findViewById(R.id.disc);
            }
        }
    }
}
