package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for android.support.v7.app.MediaRouteButton from the support library's mediarouter-v7,
 * which is not served at any version. It is a 48dp clickable cast button that draws nothing. A click
 * stands in for the dialogs of the real button. While no matching route is selected, it acts as the
 * route chooser and selects the first route of the stand-in MediaRouter that matches the selector.
 * While one is selected, it acts as the controller's "stop casting" and selects the default route.
 */
public class MediaRouteButton extends View {

    private MediaRouteSelector selector;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
        setContentDescription("Cast");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp under wrap_content, as the real button; a plain View would fill its parent
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (selector == null) {
            return handled;
        }
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (router.getSelectedRoute().matchesSelector(selector)) {
            router.selectRoute(router.getDefaultRoute());
            return true;
        }
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route != router.getDefaultRoute() && route.matchesSelector(selector)) {
                router.selectRoute(route);
                return true;
            }
        }
        return handled;
    }
}
