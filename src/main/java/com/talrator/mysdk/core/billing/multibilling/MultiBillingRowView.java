/*
 * Row view for one biller: it inflates my_multibilling_row into itself and fills the logo, name
 * and background from styled attributes. Every constructor funnels into init, so rows inflated
 * from XML and rows built in code with a themed context pick up the same attributes.
 */
package com.talrator.mysdk.core.billing.multibilling;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrator.mysdk.core.R;

public class MultiBillingRowView extends LinearLayout {

    public MultiBillingRowView(Context context) {
        super(context);
        init(context, null);
    }

    public MultiBillingRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiBillingRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MultiBillingRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.my_multibilling_row, this);

        // With null attrs, as when built from code, values come only from the context's theme,
        // which is how a ContextThemeWrapper style reaches the row.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyMultiBillingRowView);

        // Falls back to the platform help icon and a transparent background when these attributes
        // are unset.
        int logoResourceId = a.getResourceId(R.styleable.MyMultiBillingRowView_my_multibilling_row_logo, android.R.drawable.ic_menu_help);
        String name = a.getString(R.styleable.MyMultiBillingRowView_my_multibilling_row_name);
        setBackgroundResource(a.getResourceId(R.styleable.MyMultiBillingRowView_my_multibilling_row_background, android.R.color.transparent));

        // Recycled only after all three reads, since the TypedArray cannot be read afterwards.
        a.recycle();

        ImageView logo = findViewById(R.id.my_logoview);
        TextView nameView = findViewById(R.id.my_nameview);

        logo.setImageResource(logoResourceId);
        // Without a name attribute the layout's text is kept, leaving the adapter free to set the
        // name.
        if (name != null) {
            nameView.setText(name);
        }

    }
}
