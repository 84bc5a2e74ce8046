/*
 * Shows cart items in a RecyclerView, one row per CartItem, with an image, name, code, price,
 * discount and a quantity stepper. Each bind draws its row at quantity 1 and recomputes the cart
 * totals from the whole list. The holder of the last position, kept in summary, carries the
 * visible price summary card. The plus and minus buttons rescale the row's prices and shift that
 * card's totals by one unit's net price, reading the current totals back from its text views.
 * Tapping the image opens an OrderDetails fragment, and the remove area deletes the item from the
 * shared list; all of this runs only while the static result is 0.
 */
package adhoc.mlm_app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Cart_Adapter extends RecyclerView.Adapter<Cart_Adapter.CustomViewHolder> {

    /**
     * Used by Picasso and for toasts, and cast to FragmentActivity when an image is tapped, so it
     * must be a FragmentActivity for that click to work.
     */
    Context con;
    /**
     * Backing list, which the remove handler edits in place; each item's rate, discount and qty
     * strings must parse as numbers or the parse calls below throw.
     */
    List<CartItem> feedsList;
    /**
     * Static switch shared by every instance: rows are inflated, looked up and bound only while it
     * is 0.
     */
    public  static  int result;
    /** The quantity being changed, read from the pressed row's qty view. */
    int minteger;
    /** The holder of the last row, whose price summary card is the one shown. */
    CustomViewHolder summary;
    ArrayList<String> splist;
    ArrayAdapter<String> adapter;

    /**
     * feedsList must not be null here, because its size is logged before any null check.
     */
    public Cart_Adapter(Context context, List<CartItem> feedsList) {
        this.con = context;
        this.feedsList = feedsList;
        minteger = 1;
        Log.e("ShareHistorySize", "" + feedsList.size());
    }


    @Override
        public int getItemCount() {
      Log.e("inside","getItemCount"+feedsList.size());
        // A null list counts as empty.
        return (null != feedsList ? feedsList.size() : 0);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        Log.e("arg1", "" + i);
        // When result is not 0 the row is left unbound.
        if (result == 0) {
         final CartItem  feedItem = feedsList.get(i);
            // Both the disk and memory caches are bypassed, so each bind fetches the image again;
            // the default image shows while it loads and on error.
            Picasso.with(con).load(feedItem.getImage()).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).
                    error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(customViewHolder.img);
            customViewHolder.product.setText(feedItem.getName());
            customViewHolder.code.setText(feedItem.getCode());
            // Net unit price: a rate of 100 with a discount of 10 gives 90.0, shown as discprice
            // while price shows the raw rate.
            Double amnt = Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount());
            customViewHolder.price.setText("" + feedItem.getRate());
            customViewHolder.discprice.setText("" + amnt);
            customViewHolder.disc.setText("" + feedItem.getDiscount());
            // Totals are rebuilt from every item at quantity 1 on each bind, replacing any
            // quantity changes already applied to the card. Items with nets of 90 and 40 and
            // discounts of 10 and 5 give a total of 130.0 and a discount total of 15.0.
            Double sum = 0.0;
            Double discsum = 0.0;
            for (int x = 0; x < feedsList.size(); x++) {
                CartItem feedItem1 = feedsList.get(x);
                sum = sum + (Double.parseDouble(feedItem1.getRate()) - Double.parseDouble(feedItem1.getDiscount()));
                discsum = discsum + Double.parseDouble(feedItem1.getDiscount());
            }
            customViewHolder.items.setText("" + feedsList.size());
            customViewHolder.total.setText("" + sum);
            customViewHolder.totalnew.setText("" + sum);

            customViewHolder.disctotal.setText("" + discsum);
            // A rebound row always shows quantity 1 again.
            customViewHolder.qty.setText("1");
            customViewHolder.increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item's qty is the upper bound. With qty "3" and the row at 3, a press
                    // makes it 4, shows the toast, steps back to 3 and changes nothing.
                    int val = Integer.parseInt(feedItem.getQty());
                    minteger = Integer.parseInt(customViewHolder.qty.getText().toString()) + 1;
                    // Totals live on the summary card; until the last position has been bound,
                    // this row's own hidden card is used instead.
                    CustomViewHolder card = summary == null ? customViewHolder : summary;
                    if (val < minteger) {
                        Toast.makeText(con, "Sorry!!! This is the maximum available quantity", Toast.LENGTH_LONG).show();
                        minteger--;
                        return;
                    }
                    // Row figures scale with the new quantity: a rate of 100 and a discount of 10
                    // at quantity 2 give 200.0, 20.0 and 180.0.
                    String pr = "" + Double.parseDouble(feedItem.getRate()) * minteger;
                    String dis = "" + Double.parseDouble(feedItem.getDiscount()) * minteger;
                    String discpr = "" + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * minteger;
                    customViewHolder.price.setText(pr);
                    customViewHolder.discprice.setText(discpr);
                    customViewHolder.disc.setText(dis);
                    customViewHolder.qty.setText("" + minteger);
                    Double rate = Double.parseDouble(card.total.getText().toString());
                    Log.e("rate", "" + rate);
                    // Taking off the old quantity's net and adding the new one's moves the total
                    // up by one net unit: with a total of 90 and a net of 90, going from 1 to 2
                    // gives 90 − 90 + 180 = 180.
                    Double newrate = (rate - (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger - 1));
                    Log.e("minusval", "" + ((Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger - 1)));
                    Double ratetext = newrate + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger);
                    Log.e("ratetext", "" + ratetext);
                    Double discrate = Double.parseDouble(card.disctotal.getText().toString());
                    // The same shift applies to the discount total: 10 − 10 + 20 = 20.
                    Double newdiscrate = (discrate - (Double.parseDouble(feedItem.getDiscount())) * (minteger - 1));
                    Double disctext = newdiscrate + (Double.parseDouble(feedItem.getDiscount())) * (minteger);
                    Log.e("ratettttttttext", "" + ratetext);
                    card.total.setText("" + ratetext);
                    card.totalnew.setText("" + ratetext);
                    card.disctotal.setText("" + disctext);
                }
            });

            customViewHolder.decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quantity below 1 is clamped back to 1, and in that branch the qty view is
                    // left as it is.
                    minteger = Integer.parseInt(customViewHolder.qty.getText().toString()) - 1;
                    CustomViewHolder card = summary == null ? customViewHolder : summary;
                    if (minteger < 1) {
                        minteger = 1;
                        String pr = "" + Double.parseDouble(feedItem.getRate()) * minteger;
                        String dis = "" + Double.parseDouble(feedItem.getDiscount()) * minteger;
                        String discpr = "" + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * minteger;
                        customViewHolder.price.setText(pr);
                        customViewHolder.discprice.setText(discpr);
                        customViewHolder.disc.setText(dis);
                        Double rate = Double.parseDouble(card.total.getText().toString());
                        // At the floor, both the subtraction and the addition use quantity 1, so
                        // the totals end where they started.
                        Double newrate = (rate - (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger));
                        Log.e("minusval", "" + ((Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger)));
                        Double ratetext = newrate + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger);
                        Log.e("ratetext", "" + ratetext);
                        Double discrate = Double.parseDouble(card.disctotal.getText().toString());
                        Double newdiscrate = (discrate - (Double.parseDouble(feedItem.getDiscount())) * (minteger));
                        Double disctext = newdiscrate + (Double.parseDouble(feedItem.getDiscount())) * (minteger);
                        card.total.setText("" + ratetext);
                        card.totalnew.setText("" + ratetext);
                        card.disctotal.setText("" + disctext);

                    } else {
                        String pr = "" + Double.parseDouble(feedItem.getRate()) * minteger;
                        String dis = "" + Double.parseDouble(feedItem.getDiscount()) * minteger;
                        String discpr = "" + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * minteger;
                        customViewHolder.price.setText(pr);
                        customViewHolder.discprice.setText(discpr);
                        customViewHolder.disc.setText(dis);
                        customViewHolder.qty.setText("" + minteger);
                        Double rate = Double.parseDouble(card.total.getText().toString());

                        // Going from minteger + 1 down to minteger drops one net unit: with a
                        // total of 270 and a net of 90, going from 3 to 2 gives 270 − 270 + 180 =
                        // 180.
                        Double newrate = (rate - (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger + 1));
                        Log.e("minusval", "" + ((Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger + 1)));
                        Double ratetext = newrate + (Double.parseDouble(feedItem.getRate()) - Double.parseDouble(feedItem.getDiscount())) * (minteger);
                        Log.e("ratetext", "" + ratetext);
                        Double discrate = Double.parseDouble(card.disctotal.getText().toString());
                        // The discount total drops by one unit discount the same way: 30 − 30 + 20
                        // = 20 for a discount of 10.
                        Double newdiscrate = (discrate - (Double.parseDouble(feedItem.getDiscount())) * (minteger + 1));
                        Double disctext = newdiscrate + (Double.parseDouble(feedItem.getDiscount())) * (minteger);
                        card.total.setText("" + ratetext);
                        card.totalnew.setText("" + ratetext);
                        card.disctotal.setText("" + disctext);
                    }
                }
            });
            // The constructor sets the image and remove handlers only once, so they read the item
            // and position stored here on every bind.
            customViewHolder.fs = feedItem;
            customViewHolder.position = i;
            // The price summary card is shown only under the last cart item
            if (customViewHolder.position == feedsList.size() - 1) {
                customViewHolder.pricedetails.setVisibility(View.VISIBLE);
                // summary is replaced whenever the last position is bound, and the plus and minus
                // handlers of every row then write to this holder's card.
                summary = customViewHolder;
            } else {
                customViewHolder.pricedetails.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.e("Inside", "CustomViewHolder");
        View view = null;
        // Only result 0 inflates the buygrid row layout.
        if (result == 0) {
            Log.e("inside", "view");
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.buygrid, viewGroup, false);
        }
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }


    /**
     * Holds one row's views; lookups and click handlers are set up once and reused across binds.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CartItem fs;
        public int position;
        protected Button decrease;
        protected Button increase;
        protected TextView product;
        protected TextView code;
        protected TextView items;
        protected TextView price;
        protected TextView discprice;
        protected TextView disc;
        protected TextView qty;
        protected TextView total;
        protected TextView totalnew;
        protected TextView disctotal;
        protected ImageView img;
        protected LinearLayout remove;
        protected CardView pricedetails;

        public CustomViewHolder(View view) {
            super(view);
            Log.i("inside customviewholder", "" + result);
            if (result == 0) {

                img = (ImageView) view.findViewById(R.id.image);
                decrease = (Button) view.findViewById(R.id.decrease);
                increase = (Button) view.findViewById(R.id.increase);
                product = (TextView) view.findViewById(R.id.product);
                code = (TextView) view.findViewById(R.id.code);
                items = (TextView) view.findViewById(R.id.items);
                disctotal = (TextView) view.findViewById(R.id.disctotal);
                total = (TextView) view.findViewById(R.id.total);
                totalnew = (TextView) view.findViewById(R.id.totalnew);
                price = (TextView) view.findViewById(R.id.price);
                discprice = (TextView) view.findViewById(R.id.discprice);
                disc = (TextView) view.findViewById(R.id.disc);
                qty = (TextView) view.findViewById(R.id.qty);
                remove = (LinearLayout) view.findViewById(R.id.remove);
                pricedetails = (CardView) view.findViewById(R.id.pricedetails);
                // Opens OrderDetails for the row's current item, passing its id, name, rate, code,
                // stock qty and image as string arguments. It replaces content_frame and adds the
                // change to the back stack, so Back returns to the cart.
                img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.e("INSIDE", "Item Clicked");
                        OrderDetails order_details = new OrderDetails();
                        Bundle args = new Bundle();
                        args.putString("id", fs.getId());
                        args.putString("dname", fs.getName());
                        args.putString("price", fs.getRate());
                        args.putString("code", fs.getCode());
                        args.putString("qty", fs.getQty());
                        args.putString("image", fs.getImage());
                        order_details.setArguments(args);
                        FragmentTransaction fm = ((FragmentActivity) con).getSupportFragmentManager().beginTransaction();
                        fm.addToBackStack("Order_Details");
                        fm.replace(R.id.content_frame, order_details);
                        fm.commit();
                    }
                });
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the item at the position saved at bind time, then calls
                        // notifyDataSetChanged on Cart.Adapter; any rows rebound after that show
                        // quantity 1 and totals recomputed from the shorter list.
                        feedsList.remove(position);
                       Cart.Adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
