/*
 * Turns sideways drags on RecyclerView rows into dismissals, and every touch event goes through
 * gestisciTocco. At ACTION_DOWN it remembers the row under the finger, and it moves that row with
 * the finger once the drag is clearly sideways. On lift it decides from distance and speed whether
 * to call the SwipeListener. fineTocco ends each gesture by putting the row back and releasing the
 * velocity tracker; the null tracker is what marks that no gesture is in progress.
 */
package com.solrolor.animetorrentsearch;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row be swiped away sideways. A horizontal swipe that goes past half the row's width, or
 * is flung fast enough, dismisses the row through the SwipeListener when it allows that direction
 * for the row's position. A tap or a vertical move dismisses nothing.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SwipeListener {
        boolean canSwipeLeft(int position);

        boolean canSwipeRight(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private RecyclerView mRecyclerView;
    private SwipeListener mSwipeListener;
    private int mSlop;
    private int mMinFlingVelocity;

    private View mDownView;
    /**
     * Kept apart from mDownView because fineTocco clears the view before the listener is called
     * with this position.
     */
    private int mDownPosition;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener listener) {
        mRecyclerView = recyclerView;
        mSwipeListener = listener;
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A drag of the finger is faster than the minimum fling, so only a clear fling counts.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Once this returns true, the RecyclerView sends the rest of the gesture to onTouchEvent
        // alone, so each event still passes through gestisciTocco once.
        return gestisciTocco(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestisciTocco(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns true while a row is being swiped, so that the RecyclerView hands the rest of the
     * gesture here instead of to the row.
     */
    private boolean gestisciTocco(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownView = mRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (mDownView != null) {
                mDownPosition = mRecyclerView.getChildAdapterPosition(mDownView);
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                mVelocityTracker = VelocityTracker.obtain();
            }
        }
        // A down on empty space obtains no tracker, so the rest of that gesture is ignored.
        if (mVelocityTracker == null)
            return false;
        mVelocityTracker.addMovement(motionEvent);
        float spostamento = motionEvent.getX() - mDownX;

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Both checks measure from the down point. With a slop of 8 px, 20 px sideways and
                // 5 down starts a swipe, while 5 sideways and 20 down never does. Once a swipe has
                // started, vertical movement no longer stops it.
                if (!mSwiping && Math.abs(spostamento) > mSlop
                        && Math.abs(spostamento) > Math.abs(motionEvent.getY() - mDownY)) {
                    mSwiping = true;
                }
                if (mSwiping)
                    mDownView.setTranslationX(spostamento);
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocita = mVelocityTracker.getXVelocity();
                // For a row 1000 px wide, lifting 600 px to the left dismisses it. Lifting only
                // 100 px away also dismisses it if the fling beats mMinFlingVelocity and goes the
                // same way as the drag, so flicking back toward the start does not.
                boolean eliminata = mSwiping && (Math.abs(spostamento) > mDownView.getWidth() / 2
                        || (Math.abs(velocita) > mMinFlingVelocity && (velocita < 0) == (spostamento < 0)));
                int position = mDownPosition;
                fineTocco();
                // fineTocco has already put the row back, so a direction the listener refuses
                // leaves the row where it was.
                if (eliminata && position != RecyclerView.NO_POSITION) {
                    if (spostamento < 0 && mSwipeListener.canSwipeLeft(position))
                        mSwipeListener.onDismissedBySwipeLeft(mRecyclerView, new int[]{position});
                    else if (spostamento > 0 && mSwipeListener.canSwipeRight(position))
                        mSwipeListener.onDismissedBySwipeRight(mRecyclerView, new int[]{position});
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                fineTocco();
                break;
        }
        // After ACTION_UP or ACTION_CANCEL, fineTocco has already cleared mSwiping, so the last
        // event of a gesture returns false.
        return mSwiping;
    }

    private void fineTocco() {
        mDownView.setTranslationX(0);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mSwiping = false;
    }
}
