/*
 * Shows a list of OrderItem rows, each with a network-loaded image, product, code, quantity and a
 * computed total price, and opens an OrderDetails fragment when a row is tapped. The static result
 * flag gates all three steps: inflating the row, looking up its views in the holder, and binding
 * data. Each step runs only while the flag is 0, which is its starting value. Binding stores the
 * item on the holder, so the click listener, registered once per holder, always reads the item
 * bound most recently. The context must be a FragmentActivity for the click to start a fragment
 * transaction.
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Order_Adapter extends RecyclerView.Adapter<Order_Adapter.CustomViewHolder> {
    Context con ;
    List<OrderItem> feedsList;
    /**
     * Static, so it is shared by every adapter instance and is also read by the holder
     * constructor; only the value 0 enables inflation, view lookup and binding.
     */
    public static int result=0;
    public Order_Adapter(Context context,List<OrderItem> feedItems)
    {
        this.con=context;
        this.feedsList=feedItems;
        Log.e("ShareHistorySize",""+getItemCount());
    }



    @Override
    public int getItemCount() {
        Log.e("inside","getItemCount"+ (null != feedsList ? feedsList.size() : 0));
        // A null list counts as zero rows, so the RecyclerView simply shows nothing.
        return (null != feedsList ? feedsList.size() : 0);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Bind to the items in the view
        Log.e("arg1",""+i);
        if(result==0)
        {
            OrderItem feedItem = feedsList.get(i);

            // These policies skip the disk and memory caches, so the image is fetched over the
            // network on every bind; default_image is shown while loading and when loading fails.
            Picasso.with(con).load(feedItem.getImage())
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.default_image).placeholder(R.drawable.default_image)
                    .into(customViewHolder.img);
            customViewHolder.product.setText(feedItem.getProduct());
            customViewHolder.code.setText(feedItem.getCode());
            customViewHolder.qty.setText(feedItem.getQty());
            // Total = quantity × unit rate, both parsed from strings; for example qty "3" and rate
            // "12.5" give 37.5, shown through Double's string form. A non-numeric string throws
            // NumberFormatException.
            Double price=Double.parseDouble(feedItem.getQty())*Double.parseDouble(feedItem.getRate());
            customViewHolder.price.setText(""+price);
            // Stored because holders are recycled: the click handler must see the item currently
            // shown, not the one the holder was created for.
            customViewHolder.fs=feedItem;
            customViewHolder.position=i;
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.e("Inside","CustomViewHolder");
        View v=null;
        if(result==0)
        {
            Log.e("inside","view");
            // attachToRoot is false because the RecyclerView attaches the row itself.
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_grid_new, viewGroup, false);
        }
        CustomViewHolder viewHolder = new CustomViewHolder(v);

        return viewHolder;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        protected ImageView img;
        protected TextView product,price,code,qty;
        public OrderItem fs;
        public int position;


        public CustomViewHolder(View v)
        {
            super(v);
            Log.i("inside customviewholder",""+Order_Adapter.result);
            if(Order_Adapter.result==0)
            {
                img=(ImageView) v.findViewById(R.id.image);

                product = (TextView) v.findViewById(R.id.product);
                code=(TextView)v.findViewById(R.id.code);
                price=(TextView)v.findViewById(R.id.price);
                qty=(TextView)v.findViewById(R.id.qty);
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.e("INSIDE", "Item Clicked");
                        OrderDetails order_details=new OrderDetails();
                        Bundle args=new Bundle();
                        // The item's fields are copied under fixed keys; "price" carries the unit
                        // rate, not the computed total shown in the row.
                        args.putString("id",fs.getId());
                        args.putString("date",fs.getDate());
                        args.putString("dname",fs.getName());
                        args.putString("product",fs.getProduct());
                        args.putString("price",fs.getRate());
                        args.putString("status",fs.getStatus());
                        args.putString("code",fs.getCode());
                        args.putString("qty",fs.getQty());
                        args.putString("image",fs.getImage());
                        args.putString("dcity",fs.getCity());
                        args.putString("dstate",fs.getState());
                        args.putString("dcountry",fs.getCountry());
                        args.putString("dpin",fs.getPin());
                        args.putString("daddress",fs.getAddress());
                        order_details.setArguments(args);
                        // The cast throws ClassCastException unless the adapter was built with a
                        // FragmentActivity context.
                        FragmentTransaction
                                fm = ((FragmentActivity)con).getSupportFragmentManager()
                                .beginTransaction();
                        // Adding to the back stack lets Back return to the order list after the
                        // details replace it in content_frame.
                        fm.addToBackStack("Order_Details");
                        fm.replace(R.id.content_frame, order_details);
                        fm.commit();
                    }
                });
            }

        }
    }

}
