/*
 * Builds a two-button message dialog with an optional title and underlined agreement and policy
 * links. The setters only store text, listeners and flags, and each returns this for chaining. No
 * view is touched until show(). show() inflates a fresh layout, fills and wires it from the stored
 * fields, and hands it to one AlertDialog, which is created on the first show and kept afterwards.
 * Because every show() rebuilds from the fields, settings changed between shows take effect on the
 * next one. The confirm and cancel buttons close the dialog before calling their listener, while
 * the two link texts only call theirs.
 */
package cn.solbetix.base.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.R;

public class DialogSimple {

    private Context mContext;
    private String mTitle,mMessage,mAgreementMsg,mPolicyMsg;
    private String mPositiveText, mNegativeText;
    /**
     * Text size for the message, agreement and policy texts. The default of 0 keeps the layout's
     * size, and any other value goes to TextView.setTextSize, which reads it as scaled pixels. The
     * title and buttons are never resized.
     */
    private float mTextSize;
    private OnClickListener mOnPositiveClickListener,mOnNegativeClickListener;
    private OnClickListener mOnAgreementClickListener,mOnPolicyClickListener;
    private boolean mCancelable = true,mCanceledOnTouchOutside = true;
    /**
     * Created lazily by the first show() and reused by later ones.
     */
    private android.app.AlertDialog mAlertDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;


    public DialogSimple(Context context) {
        mContext = context;
    }

    /**
     * The resource overloads resolve the string at call time with the stored context.
     */
    public DialogSimple setTitle(int resId) {
        this.mTitle = mContext.getString(resId);
        return this;
    }

    public DialogSimple setTitle(String title) {
        this.mTitle = title;
        return this;
    }
    public DialogSimple setMessage(int resId) {
        this.mMessage = mContext.getString(resId);
        return this;
    }

    /**
     * Sets only the text, so a listener from setAgreementClick stays in place; the policy setters
     * behave the same way.
     */
    public DialogSimple setAgreementMessage(String msg) {
        this.mAgreementMsg = msg;
        return this;
    }
    public DialogSimple setAgreementMessage(int resId) {
        this.mAgreementMsg = mContext.getString(resId);
        return this;
    }

    public DialogSimple setPolicyMessage(String msg) {
        this.mPolicyMsg = msg;
        return this;
    }
    public DialogSimple setPolicyMessage(int resId) {
        this.mPolicyMsg = mContext.getString(resId);
        return this;
    }

    public DialogSimple setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public DialogSimple setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        return this;
    }
    /**
     * Null or empty text leaves the layout's own label on the button, but the listener is still
     * called on click.
     */
    public DialogSimple setPositiveButton(String positiveText, OnClickListener onPositiveClickListener) {
        mPositiveText = positiveText;
        this.mOnPositiveClickListener = onPositiveClickListener;
        return this;
    }

    public DialogSimple setPositiveButton(int resId, OnClickListener onPositiveClickListener) {
        mPositiveText = mContext.getString(resId);
        this.mOnPositiveClickListener = onPositiveClickListener;
        return this;
    }

    public DialogSimple setNegativeButton(String negativeText, OnClickListener onNegativeClickListener) {
        mNegativeText = negativeText;
        this.mOnNegativeClickListener = onNegativeClickListener;
        return this;
    }

    public DialogSimple setNegativeButton(int resId, OnClickListener onNegativeClickListener) {
        mNegativeText = mContext.getString(resId);
        this.mOnNegativeClickListener = onNegativeClickListener;
        return this;
    }

    /**
     * Overwrites any text set with setAgreementMessage, because both write the same field.
     */
    public DialogSimple setAgreementClick(String msg, OnClickListener onAgreementClickListener) {
        this.mAgreementMsg = msg;
        this.mOnAgreementClickListener = onAgreementClickListener;
        return this;
    }

    public DialogSimple setAgreementClick(int resId, OnClickListener onAgreementClickListener) {
        this.mAgreementMsg = mContext.getString(resId);
        this.mOnAgreementClickListener = onAgreementClickListener;
        return this;
    }

    public DialogSimple setPolicyClick(String msg, OnClickListener onPolicyClickListener) {
        this.mPolicyMsg = msg;
        this.mOnPolicyClickListener = onPolicyClickListener;
        return this;
    }

    public DialogSimple setPolicyClick(int resId, OnClickListener onPolicyClickListener) {
        this.mPolicyMsg = mContext.getString(resId);
        this.mOnPolicyClickListener = onPolicyClickListener;
        return this;
    }

    public DialogSimple show() {
        // Recorded before the dialog may be created, so it is true only from the second show() on.
        boolean reused = mAlertDialog != null;
        if (mAlertDialog == null) {
            mAlertDialog = new android.app.AlertDialog.Builder(mContext, R.style.AlertDialog).create();
        }
        // A new layout is inflated on each call, so no state from a previous show carries into
        // this one.
        View dialogView = View.inflate(mContext, R.layout.dialog_simple_layout, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_simple_title),
                tvMsg = dialogView.findViewById(R.id.tv_dialog_simple_msg),
                tvAgreement = dialogView.findViewById(R.id.tv_dialog_simple_agreement),
                tvPolicy = dialogView.findViewById(R.id.tv_dialog_simple_policy),
                tvConfirm = dialogView.findViewById(R.id.tv_dialog_simple_confirm),
                tvCancel = dialogView.findViewById(R.id.tv_dialog_simple_cancel);

        // Null or empty texts leave their view at whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(mTitle)){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)){
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(mMessage);
            if(mTextSize != 0){
                tvMsg.setTextSize(mTextSize);
            }
        }
        if (!TextUtils.isEmpty(mAgreementMsg)){
            tvAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setText(mAgreementMsg);
            // setFlags replaces every paint flag with the underline alone, which is why
            // anti-aliasing is turned back on right after.
            tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvAgreement.getPaint().setAntiAlias(true);//抗锯齿
            if(mTextSize != 0){
                tvAgreement.setTextSize(mTextSize);
            }
        }
        if (!TextUtils.isEmpty(mPolicyMsg)){
            tvPolicy.setVisibility(View.VISIBLE);
            tvPolicy.setText(mPolicyMsg);
            tvPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvPolicy.getPaint().setAntiAlias(true);//抗锯齿
            if(mTextSize != 0){
                tvPolicy.setTextSize(mTextSize);
            }
        }
        if (!TextUtils.isEmpty(mPositiveText)) {
            tvConfirm.setText(mPositiveText);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            tvCancel.setText(mNegativeText);
        }
        // The dialog closes before the listener runs, and it closes even when no listener is set.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onClick();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onClick();
                }
            }
        });
        // The link texts never dismiss the dialog, and a null listener makes the click do nothing.
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnAgreementClickListener != null) {
                    mOnAgreementClickListener.onClick();
                }
            }
        });
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPolicyClickListener != null) {
                    mOnPolicyClickListener.onClick();
                }
            }
        });
        // The wrapper reads the field when the dialog is dismissed, so it calls whichever listener
        // is stored at that moment.
        if (mOnDismissListener != null) {
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mOnDismissListener.onDismiss(dialogInterface);
                }
            });
        }
        // The flags are reapplied on every show, so changes made after the first show still take
        // effect.
        mAlertDialog.setCancelable(mCancelable);
        mAlertDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        mAlertDialog.setView(dialogView);
        // Once the dialog has been shown, its content is already built and setView alone no longer
        // changes what appears. So the new layout is put into the platform's custom frame in place
        // of the old one and fills it.
        if (reused) {
            ViewGroup custom = (ViewGroup) mAlertDialog.findViewById(android.R.id.custom);
            // If the frame is not found, nothing is swapped here.
            if (custom != null) {
                custom.removeAllViews();
                custom.addView(dialogView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mAlertDialog.show();
        return this;
    }

    /**
     * Does nothing before the first show(), and the dialog object is kept for later shows.
     */
    public void dismiss(){
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    public DialogSimple setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DialogSimple setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogSimple setMessageTextSize(float textSize) {
        this.mTextSize = textSize;
        return this;
    }

    /**
     * A callback with no arguments, used for both buttons and both links.
     */
    public interface OnClickListener {
        void onClick();
    }
}
