package valrevan.android.gstech.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.textfield.TextInputEditText;

import valrevan.android.gstech.interfaces.DrawableClickListener;

/**
 * An edit text whose compound drawables report taps to a DrawableClickListener. Only ACTION_DOWN
 * is checked. Drawables are tested bottom, top, left, right, and the first hit wins.
 */
public class CustomEditText extends TextInputEditText {
    private Drawable drawableRight;
    private Drawable drawableBottom;
    private Drawable drawableLeft;
    private Drawable drawableTop;
    int actionX, actionY;

    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A null argument leaves the stored drawable as it was, so the hit tests below still use the
     * last non-null one.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null) {
            drawableLeft = left;
        }
        if (right != null) {
            drawableRight = right;
        }
        if (top != null) {
            drawableTop = top;
        }
        if (bottom != null) {
            drawableBottom = bottom;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionX = (int) event.getX();
            actionY = (int) event.getY();


            if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
                if (clickListener != null)
                    clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                // Bottom and top taps notify the listener and still pass the event on, so the
                // field keeps normal focus and cursor handling.
                return super.onTouchEvent(event);
            }

            if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
                if (clickListener != null)
                    clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                return super.onTouchEvent(event);
            }

            if (drawableLeft != null) {
                Rect bounds  = drawableLeft.getBounds();
                int x, y;
                // widen the tappable area around the left drawable by 13dp
                float density = getResources().getDisplayMetrics().density;
                double increaseValue = 13 * density;
                // 13dp rounded to pixels. At density 2.0 this is 26.0 + 0.5, which gives 26.
                int fuzz = (int) (increaseValue + 0.5);
                x= actionX;
                y= actionY;
                if (!bounds.contains(actionX, actionY)) {
                    x = actionX - fuzz;
                    y = actionY - fuzz;
                    // If subtracting fuzz reaches 0 or below, the raw coordinate is kept for that
                    // axis.
                    if (x <= 0)
                        x = actionX;
                    if(y <= 0)
                        y = actionY;

                    // y is set to the smaller of x and y.
                    if (x < y)
                        y = x;

                }

                // The tap is consumed only when a listener is set. Otherwise control falls through
                // to the right-drawable check.
                if (bounds.contains(x, y) && clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                    event.setAction(MotionEvent.ACTION_CANCEL);// don't call super.onTouchEvent(event)
                    return false;
                }

            }

            if (drawableRight != null ) {

                Rect bounds ;
                bounds = drawableRight.getBounds() ;
                final int x, y;
                // This is in raw pixels, not dp, unlike the left drawable's fuzz.
                int extraTapArea = 13;

                /**
                 * IF USER CLICKS JUST OUT SIDE THE RECTANGLE OF THE DRAWABLE
                 * THAN ADD X AND SUBTRACT THE Y WITH SOME VALUE SO THAT AFTER
                 * CALCULATING X AND Y CO-ORDINATE LIES INTO THE DRAWBABLE
                 * BOUND. - this process help to increase the tappable area of
                 * the rectangle.
                 */
                x = this.actionX + extraTapArea;
                y = this.actionY - extraTapArea;

                /**Since this is right drawable subtract the value of x from the width
                 * of view. so that width - tappedarea will result in x co-ordinate in drawable bound.
                 */
                int BackX = getWidth() - x;
                // For example, width 300 and a tap at 100 give x 113 and BackX 187.
                if(BackX <=0)
                    BackX = BackX + extraTapArea;

                /*x can be negative if user taps at x co-ordinate just near the width.
                 * e.g views width = 300 and user taps 290. Then as per previous calculation
                 * 290 + 13 = 303. So subtract X from getWidth() will result in negative value.
                 * So to avoid this add the value previous added when x goes negative.
                 */

                /**
                 * Since we add -13 to y when ever it below 0 it must be reset to actionY else
                 * there will be no y co-ordinate in drawable bound. as y will be negative
                 */
                int UpY = 0;
                if(y <=  0){
                    UpY = actionY;
                }else{
                    UpY = y;
                }

                //this point the click or the tap is inside drawable
                if(bounds.contains(BackX, UpY) && clickListener != null){
                    clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                    event.setAction(MotionEvent.ACTION_CANCEL);// don't call super.onTouchEvent(event)
                    return false;
                }
                else{
                    return super.onTouchEvent(event);
                }

            }

        }

        return super.onTouchEvent(event);

    }

    @Override
    protected void finalize() throws Throwable {

        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    /**
     * With a null listener, left and right taps are not consumed and reach the normal touch
     * handling.
     */
    public void setDrawableClickListener(DrawableClickListener listener) {

        this.clickListener = listener;
    }
}
