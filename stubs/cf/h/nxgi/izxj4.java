// Stand-in for the third-party push SDK that HelloCpp starts; it does nothing.
package cf.h.nxgi;

import android.content.Context;

public class izxj4 {
    public static void q1(Context context) {
    }
}
