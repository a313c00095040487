package app.dialog.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.driver.R;

/**
 * The ways to reach a phone number: a call, WhatsApp when it is installed, or close.
 */
public class OptionDialog extends Dialog {

    public interface OptionListener {

        /** Close. */
        void onConfirm();

        /** Chat on WhatsApp. */
        void onCancel();

        /** Call. */
        void onDismiss();
    }

    public OptionDialog(Context context, String phone, boolean whatsAppInstalled, OptionListener listener) {
        super(context);
        setContentView(R.layout.option_dialog);
        ((TextView) findViewById(R.id.option_phone_txt)).setText(phone);
        findViewById(R.id.option_whatsapp_btn).setVisibility(whatsAppInstalled ? View.VISIBLE : View.GONE);
        findViewById(R.id.option_call_btn).setOnClickListener(v -> listener.onDismiss());
        findViewById(R.id.option_whatsapp_btn).setOnClickListener(v -> listener.onCancel());
        findViewById(R.id.option_close_btn).setOnClickListener(v -> listener.onConfirm());
    }
}
