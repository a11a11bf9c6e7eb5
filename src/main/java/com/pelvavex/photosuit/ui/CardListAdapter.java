/*
 * Shows one list row per CardSummary and styles each row by its card type. setCards copies a new
 * list into the adapter and asks the list to redraw. The list calls getView for each visible row.
 * getView either inflates a new row and caches its child views in a ViewHolder stored as the
 * view's tag, or reuses a recycled row through that tag. It then picks a background, count color,
 * logo and label from a fixed set of eight card-type strings, and sets the count text for every
 * row.
 */
package com.pelvavex.photosuit.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardSummary;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {

    IdCardDbHelper db;
    /**
     * Backing list read by getCount, getCardAt and getView; setCards keeps this same list object
     * and only replaces its contents.
     */
    public ArrayList<CardSummary> cards = new ArrayList<>();
    Activity activity;

    public CardListAdapter(Activity activity) {
        db = new IdCardDbHelper(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1, because it goes
     * straight to ArrayList.get.
     */
    public CardSummary getCardAt(int position) {
        return cards.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCardAt(position);
    }

    /**
     * The id is just the row position, so it does not follow a card when setCards reorders or
     * replaces the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_list, parent, false);
            holder.container = convertView.findViewById(R.id.ll_main);
            holder.nameText = convertView.findViewById(R.id.cardname);
            holder.logo = convertView.findViewById(R.id.cardlogo);
            holder.countText = convertView.findViewById(R.id.countnumber);
            // The font is loaded from assets each time a new row is inflated; recycled rows keep
            // the typeface they already have.
            Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Regular.ttf");
            holder.countText.setTypeface(typeFace);
            holder.nameText.setTypeface(typeFace);
            // Storing the holder as the tag lets recycled rows skip the findViewById calls in the
            // else branch.
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the styling from its last card until the switch below
            // replaces it.
            holder = (ViewHolder) convertView.getTag();
        }

        // Switching on a null cardType throws NullPointerException. A type that matches none of
        // the eight cases leaves the row's background, color, logo and name unchanged, either from
        // the layout or from a recycled row.
        switch (cards.get(position).cardType) {
            case "Aadhaar Card": {
                // Each case sets the background, count color, logo and label together, so a
                // recycled row never mixes styling from two card types.
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_purple));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.purpal));
                holder.logo.setImageResource(R.drawable.ic_aadhar);
                holder.nameText.setText("Aadhaar Card");
            }
            break;
            case "PAN Card": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_pink));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.pink));
                holder.logo.setImageResource(R.drawable.ic_pancard);
                holder.nameText.setText("PAN Card");
            }
            break;
            case "Election Card": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_blue));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                holder.logo.setImageResource(R.drawable.ic_electioncard);
                holder.nameText.setText("Election Card");
            }
            break;
            case "Driving Card": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_yellow));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                holder.logo.setImageResource(R.drawable.ic_driving_license);
                holder.nameText.setText("Driving Card");
            }
            break;
            case "Passport": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_orange));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                holder.logo.setImageResource(R.drawable.ic_passport);
                holder.nameText.setText("Passport");
            }
            break;
            case "Business Card": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_lightgreen));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.lightgreen));
                holder.logo.setImageResource(R.drawable.ic_businesscard);
                holder.nameText.setText("Business Card");
            }
            break;
            case "RC Book": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_green));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                holder.logo.setImageResource(R.drawable.ic_rcbook);
                holder.nameText.setText("RC Book");
            }
            break;
            case "Other Card": {
                holder.container.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_card_view_darkblue));
                holder.countText.setTextColor(ContextCompat.getColor(activity, R.color.darkblue));
                holder.logo.setImageResource(R.drawable.ic_other);
                holder.nameText.setText("Other Card");
            }
            break;
        }


        // Joining with the empty string turns the int count into text; passing the int alone to
        // setText would be treated as a resource id.
        holder.countText.setText("" + cards.get(position).count);

        return convertView;
    }

    /**
     * Copies the given cards into the adapter's own list, so later changes to the caller's list
     * are not shown until setCards is called again.
     */
    public void setCards(ArrayList<CardSummary> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
        // The list only redraws after this notification; without it, the list keeps showing the
        // old rows.
        this.notifyDataSetChanged();
    }


    /**
     * Holds the four child views of a row so a recycled row can be restyled without looking them
     * up again.
     */
    class ViewHolder {
        LinearLayout container;
        TextView nameText, countText;
        ImageView logo;
    }
}
