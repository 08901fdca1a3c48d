/*
 * Modal dialog that shows a product's name and price above the biller list and reports the user's
 * choice through a callback. onCreate builds the layout, hands the billers and style map to
 * MultiBillingAdapter, and wires the pay button and cancel handling. Pressing pay dismisses the
 * dialog and calls onResponse with the selected biller, or onFailure(null) if none is selected;
 * cancelling calls onFailure(null).
 */
package com.talrator.mysdk.core.billing.multibilling;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.billing.Biller;
import com.talrator.mysdk.core.util.Callback;

import java.util.List;
import java.util.Map;

public class MultiBillingChoiceDialog extends Dialog {

    private final PayInfo payInfo;
    private final List<Biller> billers;
    private final int preferredBillerIndex;
    private final Map<Biller, Integer> billerStyleMap;
    private final Callback<Biller, Void> callback;

    public MultiBillingChoiceDialog(@NonNull Context context, PayInfo payInfo, List<Biller> possibleBillers, Map<Biller, Integer> billerStyleMap, Callback<Biller, Void> callback) {
        this(context, payInfo, possibleBillers, -1, billerStyleMap, callback);
    }

    public MultiBillingChoiceDialog(@NonNull Context context, PayInfo payInfo, List<Biller> possibleBillers, int preferredIndex, Map<Biller, Integer> billerStyleMap, Callback<Biller, Void> callback) {
        super(context, R.style.MyMultiBillingDialogTheme);
        this.payInfo = payInfo;
        this.billers = possibleBillers;
        // An index past the end falls back to -1, which the adapter turns into position 0, so
        // index 5 with three billers preselects the first.
        this.preferredBillerIndex = preferredIndex >= billers.size() ? -1 : preferredIndex;
        this.billerStyleMap = billerStyleMap;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_multibilling_dialog);
        // A transparent window background leaves the layout's own drawable as the only visible
        // background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView productNameView = findViewById(R.id.my_multibilling_iap_name);
        TextView productPriceView = findViewById(R.id.my_multibilling_iap_price);
        productNameView.setText(payInfo.getIAPInfo().getName());
        // The amount is in fen, so 1299 fen is shown as "¥12.99".
        productPriceView.setText( String.format("¥%.2f",  payInfo.getIAPInfo().getAmountFen() / 100.0));

        RecyclerView recyclerView = findViewById(R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemChanged on a radio change rebinds rows without a change
        // animation.
        recyclerView.setItemAnimator(null);

        final MultiBillingAdapter adapter = new MultiBillingAdapter(getContext(), billers, preferredBillerIndex, billerStyleMap);
        recyclerView.setAdapter(adapter);

        Button payBtn = findViewById(R.id.my_multibilling_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not fire the cancel listener, so each pay press leads to exactly
                // one callback.
                MultiBillingChoiceDialog.this.dismiss();
                if (adapter.getSelected() != null) {
                    callback.onResponse(adapter.getSelected());
                } else {
                    callback.onFailure(null);
                }
            }
        });

        // A back press or a touch outside cancels the dialog and reports failure without a biller.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFailure(null);
            }
        });

        super.onCreate(savedInstanceState);
    }

}
