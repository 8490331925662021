package com.dorvinex.gift;

/**
 * The app's resource ids under the names the code uses; each one is the id of R.
 */
public final class AppResources {
    public static final class LayoutIds {
        public static final int gift_friend_dialog_fragment = com.dorvinex.live.R.layout.gift_friend_dialog_fragment;
        public static final int gift_info_dialog_fragment = com.dorvinex.live.R.layout.gift_info_dialog_fragment;
        public static final int payment_successful_dialog_fragment = com.dorvinex.live.R.layout.payment_successful_dialog_fragment;
        public static final int spinner_gift_row = com.dorvinex.live.R.layout.spinner_gift_row;
    }
    public static final class StringIds {
        public static final int cancel = com.dorvinex.live.R.string.cancel;
        public static final int close = com.dorvinex.live.R.string.close;
        public static final int enter_valid_email = com.dorvinex.live.R.string.enter_valid_email;
        public static final int inapp_error_purchasing = com.dorvinex.live.R.string.inapp_error_purchasing;
        public static final int msg_gift_purchase_error = com.dorvinex.live.R.string.msg_gift_purchase_error;
        public static final int msg_gift_purchase_success = com.dorvinex.live.R.string.msg_gift_purchase_success;
        public static final int msg_subject_gift = com.dorvinex.live.R.string.msg_subject_gift;
        public static final int pay_now = com.dorvinex.live.R.string.pay_now;
        public static final int proceed = com.dorvinex.live.R.string.proceed;
        public static final int select_gift = com.dorvinex.live.R.string.select_gift;
        public static final int share = com.dorvinex.live.R.string.share;
        public static final int share_details = com.dorvinex.live.R.string.share_details;
    }
    public static final class ViewIds {
        public static final int email_entry = com.dorvinex.live.R.id.email_entry;
        public static final int payment_ok = com.dorvinex.live.R.id.payment_ok;
        public static final int spinner1 = com.dorvinex.live.R.id.spinner1;
        public static final int tvInfoMessage = com.dorvinex.live.R.id.tvInfoMessage;
    }
}
