// Stand-in for the SweetAlert dialog library class sweet.dialog.SweetAlertDialog.
// Kind: small working dialog (an android.app.Dialog): a title and a confirm button. The confirm
// button calls the confirm listener when one is set, and otherwise closes the dialog. The alert
// type (e.g. 3 for a warning) is not kept: there are no type icons or animations.
package sweet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    private final TextView titleView;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(19);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        root.addView(confirm, buttonParams);

        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
