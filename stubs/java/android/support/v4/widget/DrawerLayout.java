// Stand-in for the support library's DrawerLayout, which support-v4 r7 lacks: the first child is
// the content, the next one the drawer, shown by openDrawer and hidden by closeDrawers.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    public void openDrawer(View drawer) {
        drawer.setVisibility(View.VISIBLE);
    }

    public void closeDrawers() {
        // The library's DrawerLayout picks drawers by layout_gravity, not by child order.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }
}
