/*
 * Turns each server row, a String array whose first element is the server name, into a list row
 * for both the closed view and the drop-down of a selector. Every row is inflated fresh from the
 * server_item layout. The uppercased name is matched against a chain of keywords from
 * StringDecoder.decode; the first match picks a flag drawable and a label, and the default flag
 * with the app name is the fallback. A second, independent keyword test then sets the type label
 * and its colour, while the name itself is shown exactly as supplied.
 */
package app.servers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.master.amfiveg.vpn.R;

import java.util.ArrayList;

import util.StringDecoder;

/**
 * The backing list is held by ArrayAdapter itself, so adding, removing or reordering rows goes
 * through the usual ArrayAdapter methods and notifyDataSetChanged.
 */
public class ServerListAdapter extends ArrayAdapter <String[]> {
    @Override
    public String[] getItem(int i) {
        return super.getItem(i);
    }

    /**
     * The layout id given to the superclass is the same layout createServerView inflates. Every
     * row passed in must have at least one element, because element 0 is read for each row shown.
     */
    public ServerListAdapter(Context context, ArrayList <String[]> arrayList) {
        super(context, R.layout.server_item, arrayList);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so a new row view is inflated on each call rather
        // than reused.
        return createServerView(i, viewGroup);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Shares createServerView with the drop-down, so the closed view and the expanded list
        // rows look the same.
        return createServerView(i, viewGroup);
    }

    public View createServerView(int i, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false lets the layout params from the parent apply,
        // while the adapter view attaches the row itself.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.server_item, viewGroup, false);
        TextView typeView = (TextView) inflate.findViewById(R.id.type);
        TextView serversView = (TextView) inflate.findViewById(R.id.servers);
        TextView serverNameView = (TextView) inflate.findViewById(R.id.server_textview);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.server_icon);
        // An empty row array throws ArrayIndexOutOfBoundsException here, and a null name throws
        // NullPointerException. Uppercasing uses the default locale and makes the matching
        // case-insensitive only for keywords that are already uppercase.
        String str = super.getItem(i)[0].toUpperCase();
        String text;
        // Flag icon and label are picked from the server name
        if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_kr);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_de);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ph);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_nl);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_fr);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ge);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))){
            imageView.setImageResource(R.drawable.flag_cr);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_cl);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_pl);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ru);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_tr);
            text = StringDecoder.decode("", "");
        } else if (!str.contains(StringDecoder.decode("", "")) && str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_se);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_it);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_id);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_my);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_th);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_vn);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_hk);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_tw);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_il);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ke);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_br);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ca);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_lv);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_au);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_la);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_cz);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_ro);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", "")) || str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_gb);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_bg);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", "")) || str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_sg);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))) {
            imageView.setImageResource(R.drawable.flag_nf);
            text = StringDecoder.decode("", "");
        } else if (str.contains(StringDecoder.decode("", ""))){
            imageView.setImageResource(R.drawable.flag_us);
            text = StringDecoder.decode("","");
        } else if(str.contains(StringDecoder.decode("",""))){
            imageView.setImageResource(R.drawable.flag_jp);
            text = StringDecoder.decode("","");
        } else if(str.contains(StringDecoder.decode("",""))){
            imageView.setImageResource(R.drawable.flag_in);
            text = StringDecoder.decode("","");
        } else if (str.contains(StringDecoder.decode("",""))){
            imageView.setImageResource(R.drawable.flag_bd);
            text = StringDecoder.decode("","");
        } else if(str.contains(StringDecoder.decode("",""))){
            imageView.setImageResource(R.drawable.flag_sa);
            text = StringDecoder.decode("","");
        } else {
            // fallback icon for unknown servers
            imageView.setImageResource(R.drawable.flag_default);
            // Names with no matching keyword still get a label, taken from the app_name string
            // resource, so serversView is never left with stale text.
            text = getContext().getString(R.string.app_name);
        }
        // The label chosen above goes into the servers view. The next line shows the untouched
        // name from the row, not the uppercased copy used for matching.
        serversView.setText(text);
        serverNameView.setText(super.getItem(i)[0]);
        // This test is separate from the flag chain, so any name, including one that got the
        // default flag, can still get the special type styling.
        if (str.contains(StringDecoder.decode("", ""))) {
            // Color.parseColor throws IllegalArgumentException if the decoded text is not a colour
            // format it accepts, and the exception would propagate out of getView.
            typeView.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            // Reusing text here is harmless because its earlier value was already set on
            // serversView.
            text = StringDecoder.decode("", "");
        } else {
            // Every row without the keyword gets the green colour resource.
            typeView.setTextColor(getContext().getResources().getColor(R.color.green));
            text = StringDecoder.decode("", "");
        }
        typeView.setText(text);
        return inflate;
    }
}
