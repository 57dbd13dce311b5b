/*
 * Shows each KindInfo as an item_kind row: its kind text, a background resource taken from its
 * color field, and an ad label that is shown or hidden depending on whether gAdverType entry 6 is
 * enabled. Views are looked up once per inflated row and cached in a Holder kept in the row's tag.
 */
package calvofen.music.kimhjae.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.model.KindInfo;

public class KindAdapter extends ArrayAdapter<KindInfo> {
    private LayoutInflater mInflater;
    private Context mContext;

    public KindAdapter(Context context, ArrayList<KindInfo> values) {
        super(context, R.layout.item_kind, values);
        mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_kind, parent, false);
            holder = new Holder();
            holder.tvKind = convertView.findViewById(R.id.tv_kind);
            holder.tvAd = convertView.findViewById(R.id.tv_ad);
            holder.rlyContainer = convertView.findViewById(R.id.rly_container);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        KindInfo info = getItem(position);
        holder.tvKind.setText(info.kind);
        // The label's visibility is set on every bind, so a recycled row never keeps the previous
        // state; info.color must be a valid resource id.
        holder.tvAd.setVisibility(GlobalValues.gAdverType.get(6).f_enable ? View.VISIBLE : View.GONE);
        holder.rlyContainer.setBackgroundResource(info.color);

        return convertView;
    }

    private class Holder {
        TextView tvKind, tvAd;
        RelativeLayout rlyContainer;
    }
}
