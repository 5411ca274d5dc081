package com.quavonix.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left slide-out menu behind the activity's whole window content. Shown, the menu moves the
 * content aside, leaving a strip of it visible; a tap on that strip closes the menu. While
 * enabled, a sideways swipe drags the content open (from the left edge, so the content's own
 * sideways scrolling keeps working) or shut.
 */
public class SlideMenu extends FrameLayout {

    // Whether a swipe may move the menu.
    public Boolean enabled = true;

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private final int touchSlop;
    private final int contentStrip;
    private final int edgeWidth;

    private boolean menuShowing = false;
    private boolean dragging = false;
    private boolean closeOnTap = false;
    private boolean edgeTouch = false;
    private float downX;
    private float downY;
    private float startOffset;

    public SlideMenu(Activity activity) {
        super(activity);

        menuContainer = new FrameLayout(activity);
        // Kept invisible while closed, so it is not drawn and takes no touches.
        menuContainer.setVisibility(INVISIBLE);
        // Added first, so it lies under the content and shows only where the content has moved
        // aside.
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        contentContainer = new FrameLayout(activity);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Example: at density 2 the strip is 120 px and the edge zone 96 px.
        contentStrip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        edgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    // The drawable behind the menu.
    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    /**
     * Takes the window's content, action bar included, out of the decor view into this menu and
     * puts the menu in its place. The content gets the window background, so it hides the menu.
     */
    public void attachToActivity(Activity activity) {
        TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // 0 when the theme gives no background resource. The content is then left as it is.
        int windowBackground = attributes.getResourceId(0, 0);
        attributes.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window content, action bar included.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        if (decorChild.getBackground() == null && windowBackground != 0) {
            decorChild.setBackgroundResource(windowBackground);
        }
        contentContainer.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 keeps any later decor children above the menu.
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLeftMenu(View view) {
        menuContainer.removeAllViews();
        menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Index 0 is the left menu, the only one this menu has.
    public void showMenu(int index) {
        menuShowing = true;
        setOffset(getMenuWidth());
    }

    public void hideMenu() {
        menuShowing = false;
        setOffset(0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private int getMenuWidth() {
        // Example: a 1080 px view with a 120 px strip opens 960 px. It is never below zero on a
        // narrow view.
        return Math.max(0, getWidth() - contentStrip);
    }

    private void setOffset(float offset) {
        contentContainer.setTranslationX(offset);
        // The menu shows as soon as the content has moved at all, mid-drag included.
        menuContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu is as wide as the part of the screen the content leaves when moved aside.
        menuContainer.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - contentStrip);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (menuShowing) {
            // Keeps an open menu at the full new width after a resize.
            setOffset(getMenuWidth());
        }
    }

    private boolean isSwipe(MotionEvent event) {
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;
        // Only a mostly sideways move past the touch slop counts: leftward to close, or rightward
        // from the edge zone to open. enabled is unboxed here, so it must not be null.
        return enabled && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)
                && (menuShowing ? deltaX < 0 : deltaX > 0 && edgeTouch);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A drag moves on from where the content was, so dragging an open menu starts at
                // its full offset.
                startOffset = contentContainer.getTranslationX();
                dragging = false;
                // The edge zone is measured from this view's left side.
                edgeTouch = downX <= edgeWidth;
                // While the menu shows, touches on the content are the menu's: a tap closes it.
                closeOnTap = menuShowing && downX >= startOffset;
                // Taking the down keeps a tap meant to close the menu away from the content.
                return closeOnTap;
            case MotionEvent.ACTION_MOVE:
                if (isSwipe(event)) {
                    dragging = true;
                    // From here the child gets a cancel, and the later moves come to onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isSwipe(event)) {
                    dragging = true;
                }
                if (dragging) {
                    float offset = startOffset + event.getX() - downX;
                    // Clamped between closed and fully open.
                    setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A swipe past half way opens the menu, else it closes.
                    if (contentContainer.getTranslationX() > getMenuWidth() / 2) {
                        showMenu(0);
                    } else {
                        hideMenu();
                    }
                } else if (closeOnTap && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    hideMenu();
                }
                dragging = false;
                closeOnTap = false;
                break;
        }
        // Touches nothing else takes stay with the menu, so a swipe from anywhere can move it.
        return true;
    }
}
