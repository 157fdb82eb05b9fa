package com.zensarix.recoder.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that exits the app through onTerminate on the given activity.
 */
class MainActivity$1 implements DialogInterface.OnClickListener {
    final /* synthetic */ MainActivity this$0;

    MainActivity$1(com.zensarix.recoder.activity.MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.this$0.onTerminate();
    }
}
