/*
 * Callback reporting which side's drawable of a view was clicked.
 */
package valrevan.android.gstech.interfaces;

public interface DrawableClickListener {
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target);
}
