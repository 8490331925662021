/*
 * Callbacks for ConfirmDialogFragment's buttons, each passed the dialog's request code.
 */
package com.dorvinex.common.ui;

public interface DialogResultListener {
    void onPositiveClick(int requestCode);

    void onNegativeClick(int requestCode);
}
