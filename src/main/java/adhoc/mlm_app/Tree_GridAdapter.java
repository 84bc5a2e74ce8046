/*
 * Shows each object of a JSON array as a row with its name, mobile number and zero-based index,
 * with a heading section visible only on the first row.
 */
package adhoc.mlm_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tree_GridAdapter extends BaseAdapter {

    Context con;
    JSONArray ja;
    public Tree_GridAdapter(Context con, JSONArray ja) {
        this.con = con;
        this.ja=ja;
    }

    @Override
    public int getCount() {
        return ja.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; inflating with a null parent ignores the layout's root layout
        // parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.tree_grid, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        LinearLayout heading = (LinearLayout) convertView.findViewById(R.id.heading);
        TextView mobile = (TextView) convertView.findViewById(R.id.mobile);
        TextView num = (TextView) convertView.findViewById(R.id.num);
        // Set on every call because a recycled view may arrive with the other visibility.
        if (position == 0) {
            heading.setVisibility(View.VISIBLE);
        } else {
            heading.setVisibility(View.GONE);
        }
        // If an entry lacks "name" or "mobile", the exception is caught and a recycled row keeps
        // the text of the row it showed before.
        try {
            JSONObject jo = ja.getJSONObject(position);
            name.setText(jo.getString("name"));
            mobile.setText(jo.getString("mobile"));
            num.setText(position+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
