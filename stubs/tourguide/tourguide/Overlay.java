package tourguide.tourguide;

import android.view.View;

/**
 * Stand-in for tourguide.tourguide.Overlay from TourGuide, which is not served. It holds the settings
 * of the dimmed layer that TourGuide.playOn draws over the screen, with a hole over the target view.
 */
public class Overlay {

    public enum Style {
        Circle, Rectangle
    }

    int backgroundColor = 0x55000000;
    boolean disableClick;
    boolean disableClickThroughHole;
    Style style = Style.Circle;
    /** In pixels; 0 or less means "big enough for the target". */
    int holeRadius = -1;
    View.OnClickListener onClickListener;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** True: touches on the dimmed area are swallowed instead of reaching the views below. */
    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    /** True: touches in the hole are swallowed too, instead of reaching the target. */
    public Overlay disableClickThroughHole(boolean disableClickThroughHole) {
        this.disableClickThroughHole = disableClickThroughHole;
        return this;
    }

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Overlay setHoleRadius(int holeRadius) {
        this.holeRadius = holeRadius;
        return this;
    }

    /** Called when the overlay is tapped. */
    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
