/*
 * Shows a bottom dialog, half the screen tall, that lists the given SendType items by name.
 * Tapping a row passes that item to the listener and closes the dialog. The inner adapter builds
 * each row as a plain TextView and reuses it through a holder stored in the view's tag.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.SendType;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;

import newx.util.UIUtils;
import newx.widget.BaseXListAdapter;

public class TypeDialog extends Dialog {
    private Context context;
    private KdListView listView;
    private TypeAdapter adapter;
    private List<SendType> types;

    private OnChooseTypeListener listener;

    public TypeDialog(Context context, List<SendType> types, OnChooseTypeListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.types = types;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_view);

        getWindow().setGravity(Gravity.BOTTOM);
        // The height is half the screen height, whatever the number of items.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, UIUtils.getScreenH(context) / 2);

        listView = (KdListView) findViewById(R.id.listView);
        listView.setBackgroundColor(context.getResources().getColor(R.color.background));
        adapter = new TypeAdapter(context);
        adapter.setItems(types, false);
        listView.setAdapter(adapter);
        listView.forbidRefresh();
        listView.loadComplete(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before lookup, so position 1 maps to
                // the first SendType; this relies on one row sitting ahead of the items in the
                // list's positions.
                SendType type = adapter.getItem(position - 1);
                if (listener != null) {
                    listener.onChooseType(type);
                }
                dismiss();
            }
        });
    }

    public interface OnChooseTypeListener {
        void onChooseType(SendType type);
    }

    class TypeAdapter extends BaseXListAdapter<SendType> {
        private Context context;

        public TypeAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getListView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = new TextView(context);

                holder = new Holder();
                holder.text = (TextView) convertView;
                holder.text.setBackgroundResource(R.drawable.bg_row);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            SendType type = getItem(position);
            // Each row shows only the type's name.
            holder.text.setText(type.name);

            return convertView;
        }

        class Holder {
            TextView text;
        }


    }
}
