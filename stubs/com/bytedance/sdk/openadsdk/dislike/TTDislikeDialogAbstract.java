/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): base of a host-made dislike dialog, shown by the SDK when the user dislikes an express ad. */
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
