/*
 * Turns ItemTouchHelper's swipe-to-dismiss into a left swipe that slides a row over coloured
 * buttons. onChildDraw limits the row's travel to the buttons' total width and draws them.
 * onSwiped records the open row in swipedPos and fixes the buttons' tap regions. A touch listener
 * on the list feeds taps inside that row to a GestureDetector and closes the row on touches
 * elsewhere. buttons and buttonsPos cache a single row's buttons, and a tap reaches a button only
 * while that cache belongs to the open row.
 */
package com.evronia.smilekidschoolbus.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row of the RecyclerView to the left uncovers the buttons that the subclass adds in
 * instantiateUnderlayButton; the row stays open until another row is swiped or the list is
 * touched outside it. A tap on a button calls its listener with that row's adapter position.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Width of each button in pixels, so a row with two buttons opens 400 pixels.
     */
    public static final int BUTTON_WIDTH = 200;
    private final RecyclerView recyclerView;
    private List<UnderlayButton> buttons = new ArrayList<>();
    /**
     * Holds -1 while no row's buttons are cached.
     */
    private int buttonsPos = -1;
    /**
     * Holds -1 while no row is open, and the touch listener then ignores every event.
     */
    private int swipedPos = -1;
    private final GestureDetector gestureDetector;

    public SwipeHelper(Activity activity, RecyclerView recyclerView) {
        // Drag directions of 0 mean rows can't be dragged, and only leftward swipes are tracked.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // When buttonsPos differs, the cached buttons belong to a row that was only partly
                // swiped, not the open one, so the tap is dropped.
                if (buttonsPos == swipedPos) {
                    for (UnderlayButton button : buttons) {
                        // The first button whose region holds the point handles the tap. Regions
                        // and event share the list's coordinates because the listener sits on the
                        // RecyclerView.
                        if (button.onClick(e.getX(), e.getY(), swipedPos)) {
                            break;
                        }
                    }
                }
                return true;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // If no row is open, or the open row has scrolled out of view and has no holder,
                // the event goes to the list untouched.
                RecyclerView.ViewHolder swiped = swipedPos < 0 ? null : SwipeHelper.this.recyclerView.findViewHolderForAdapterPosition(swipedPos);
                if (swiped == null) {
                    return false;
                }
                Rect rect = new Rect();
                swiped.itemView.getGlobalVisibleRect(rect);
                Rect list = new Rect();
                SwipeHelper.this.recyclerView.getGlobalVisibleRect(list);
                // Shifts the event from list to screen coordinates to match the row's global
                // rectangle. For example, a list top of 100 and an event y of 250 give 350. Only
                // the vertical bounds are compared, so any point across the open row's height
                // counts.
                int x = (int) e.getX() + list.left;
                int y = (int) e.getY() + list.top;
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP
                        || e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.top < y && rect.bottom > y) {
                        gestureDetector.onTouchEvent(e);
                    } else {
                        // A touch on another row or on empty list space closes the open row.
                        // Returning false below still lets the list handle the same touch.
                        recoverSwipedItem();
                    }
                }
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /** Adds the buttons shown under the swiped row, right to left. */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a new row first closes the previous one, while swipedPos still names it. Swiping
        // the same row again leaves it open.
        if (swipedPos != pos) {
            recoverSwipedItem();
        }
        swipedPos = pos;
        List<UnderlayButton> rowButtons = buttonsFor(viewHolder);
        // With no canvas this only sets the regions. The width is the full button width, which is
        // where onChildDraw leaves the row, so taps line up with the drawn buttons.
        placeButtons(null, viewHolder.itemView, rowButtons, rowButtons.size() * BUTTON_WIDTH);
    }

    /** The buttons of the row being swiped, made once for that row. */
    private List<UnderlayButton> buttonsFor(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        // For a different row the list is replaced with a new one and filled again by the
        // subclass.
        if (pos != buttonsPos) {
            buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            buttonsPos = pos;
        }
        return buttons;
    }

    /** A row opens once it is dragged past half the width of its buttons. */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // For example, two buttons on a 1080-pixel row give 0.5 * 400 / 1080, about 0.185, so the
        // finger must travel about 200 pixels before onSwiped fires.
        return 0.5f * buttonsFor(viewHolder).size() * BUTTON_WIDTH / viewHolder.itemView.getWidth();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // pos >= 0 skips a holder with no adapter position (-1), and dX < 0 limits this to
        // leftward travel.
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = buttonsFor(viewHolder);
            // The row opens only as far as its buttons are wide.
            translationX = dX * rowButtons.size() * BUTTON_WIDTH / itemView.getWidth();
            // With two buttons on a 1080-pixel row, a full swipe of -1080 becomes -400, and the
            // uncovered 400 pixels split into two 200-pixel buttons. Partway through, each button
            // gets half of the uncovered strip.
            placeButtons(c, itemView, rowButtons, -translationX);
        }
        // The scaled translation, not the raw dX, is passed on, so the row view itself moves only
        // that far.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Lays the buttons out right to left in the part of the row that is uncovered, and draws them
     * when a canvas is given.
     */
    private static void placeButtons(Canvas c, View itemView, List<UnderlayButton> rowButtons, float width) {
        float right = itemView.getRight();
        // With no buttons the float division gives a non-finite value, but the loop then has
        // nothing to place.
        float each = width / rowButtons.size();
        for (UnderlayButton button : rowButtons) {
            // Top and bottom are the row's position within the list, the same coordinates the tap
            // check uses.
            button.clickRegion = new RectF(right - each, itemView.getTop(), right, itemView.getBottom());
            if (c != null) {
                button.draw(c);
            }
            right -= each;
        }
    }

    /** Closes the open row by having the adapter bind it again. */
    private void recoverSwipedItem() {
        // notifyItemChanged makes the adapter rebind the row, which draws it at rest. The cached
        // regions remain, but taps are ignored while swipedPos is -1.
        if (swipedPos >= 0 && recyclerView.getAdapter() != null) {
            int pos = swipedPos;
            swipedPos = -1;
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        boolean onClick(float x, float y, int pos) {
            // A button gets no region until its row is swiped or drawn, and before then it never
            // reports a tap.
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        void draw(Canvas c) {
            Paint p = new Paint();
            p.setColor(color);
            c.drawRect(clickRegion, p);
            p.setColor(Color.WHITE);
            p.setTextSize(40);
            p.setTextAlign(Paint.Align.CENTER);
            // drawText places the text's baseline at y, so adding 14 moves the 40-pixel text down
            // to sit roughly centred.
            c.drawText(text, clickRegion.centerX(), clickRegion.centerY() + 14, p);
        }
    }
}
