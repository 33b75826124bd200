// Stand-in for the licensing library's policy (named q in the app's code); it holds no licence.
package com.google.android.vending.licensing;

import android.content.Context;

public class q {
    final Context context;
    final AESObfuscator obfuscator;

    public q(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
