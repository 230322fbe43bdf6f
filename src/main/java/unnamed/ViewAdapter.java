/*
 * Operation bound to one View: it casts its argument to com.inmobi.media.l70 and returns what
 * tl0.a or tl0.b gives for the view and that argument, chosen by mode.
 */
package unnamed;

import android.view.View;

public final class ViewAdapter implements ViewOperation {
    public final byte mode;
    public final View view;

    public ViewAdapter(View view, byte mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        com.inmobi.media.l70 value = (com.inmobi.media.l70) obj;
        switch (this.mode) {
            case 0:
                return com.inmobi.media.tl0.a(this.view, value);
            // Any mode other than 0 uses tl0.b.
            default:
                return com.inmobi.media.tl0.b(this.view, value);
        }
    }
}
