/*
 * Shows a list of billers as single-choice rows and tracks which row is checked. Each position is
 * its own view type, so onCreateViewHolder can find the biller for a row from the view type. It
 * styles that row from a theme resource in billerStyleMap, or, when there is none, just sets the
 * biller's name. A row click moves checkedPosition and rebinds the old and new rows so only one
 * radio button is on, and getSelected maps checkedPosition back to a biller.
 */
package com.talrator.mysdk.core.billing.multibilling;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.billing.Biller;

import java.util.List;
import java.util.Map;

public class MultiBillingAdapter extends RecyclerView.Adapter<MultiBillingAdapter.ViewHolder>{

    private final Context context;
    private final List<Biller> billers;
    /**
     * Index of the checked row; the constructor raises it to at least 0, so some row always starts
     * checked when the list is long enough.
     */
    private int checkedPosition = -1;
    private final Map<Biller, Integer> billerStyleMap;


    public MultiBillingAdapter(Context context, List<Biller> possibleBillers, Map<Biller, Integer> billerStyleMap) {
        this(context, possibleBillers, -1, billerStyleMap);
    }

    public MultiBillingAdapter(Context context, List<Biller> possibleBillers, int preferredIndex, Map<Biller, Integer> billerStyleMap) {
        // Keeps the application context, not the one passed in, for building row views.
        this.context = context.getApplicationContext();
        this.billers = possibleBillers;
        // A preferred index of -1 (the default) becomes 0, so the first biller is preselected.
        this.checkedPosition = Math.max(0, preferredIndex);
        this.billerStyleMap = billerStyleMap;
    }

    @NonNull
    @Override
    public MultiBillingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals the adapter position (see getItemViewType), so this is the biller of the
        // row being created.
        Integer res = billerStyleMap.get(billers.get(viewType));

        if (res != null) {
            // Wrapping the context in the style makes MultiBillingRowView read its logo, name and
            // background from that theme.
            View view = new MultiBillingRowView(new ContextThemeWrapper(context, res));
            return new ViewHolder(view);
        } else {
            View view = new MultiBillingRowView(context);
            ViewHolder holder = new ViewHolder(view);
            holder.nameView.setText(billers.get(viewType).getBillerName());
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MultiBillingAdapter.ViewHolder holder, int position) {
        holder.radioBtn.setChecked(position == checkedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already checked row does nothing; otherwise both the previous and
                // the new row are notified so onBindViewHolder redraws their radio buttons.
                if (checkedPosition != holder.getBindingAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = holder.getBindingAdapterPosition();
                    notifyItemChanged(checkedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    @Nullable
    public Biller getSelected() {
        // Returns null for an empty list or an index past the end, e.g. a preferred index of 3
        // with two billers.
        if (checkedPosition >= 0 && checkedPosition < getItemCount()) {
            return billers.get(checkedPosition);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position ties each created row view to its own biller, which
        // onCreateViewHolder needs to style it.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logoView;
        private final TextView nameView;
        private final RadioButton radioBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.my_logoview);
            nameView = itemView.findViewById(R.id.my_nameview);
            radioBtn = itemView.findViewById(R.id.my_radiobutton);
        }
    }
}
