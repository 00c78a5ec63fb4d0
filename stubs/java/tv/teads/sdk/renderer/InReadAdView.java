// Stand-in for the Teads SDK's in-read ad view (not served by any registry here): only the members this app calls.
// A plain FrameLayout that renders no ad.
package tv.teads.sdk.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {
    public InReadAdView(Context context) {
        super(context);
    }

    public InReadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
