/*
 * Collapsible side menu: a LinearLayout that inflates its own layout with a Handle tab, a contents
 * area and five menu buttons, starts open and closes itself after a short delay. Taps and flings
 * on the handle, which Handle forwards to _handleGestureDetector, toggle the state. A button click
 * closes the menu and reports its ButtonIndex to the registered listener. Closing slides the root
 * left by its full width, then hides the contents and pops the handle back in. Opening pulls the
 * handle out of view, then shows the contents and slides the root in, each step starting from the
 * previous animation's end listener.
 */
package de.cynezo.maren.furnishing.client2.android.SlidingOutView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import de.cynezo.maren.furnishing.client2.android.R;

public class SlidingOutView extends LinearLayout {
	private static final String LOG_TAG = "SlidingOutView";
	private static final int POP_ANIMATION_DURATION = 250;
	private static final int SLIDE_ANIMATION_DURATION = 500;
	private static final int INITIAL_CLOSE_DELAY = 500;

	private View mViewRoot;
	private Handle mHandle;
	private View mContents;

	private ButtonClickListener mButtonClickListener;
	private TranslateAnimation mSlideInAnimation;
	private TranslateAnimation mSlideOutAnimation;
	private TranslateAnimation mPopAnimation;
	private TranslateAnimation mUnPopAnimation;
	/**
	 * Starts true because the panel is shown open until the delayed close in init runs.
	 */
	private boolean mIsOpen = true;
	GestureDetector _handleGestureDetector;

	public enum ButtonIndex {
		MEASURE, FURNISH, LIBRARY, TUTORIAL, SETTINGS
	}

	public void setButtonClickListener(ButtonClickListener listener) {
		mButtonClickListener = listener;
	}

	private class HandleGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent pEvent1, MotionEvent pEvent2, float pVelocityX, float pVelocityY) {
			// A zero velocity has signum 0, so it counts as a rightward fling.
			boolean isLeftwardFling = Math.signum(pVelocityX) == -1;
			// A fling toggles only when it points toward the other state, leftward while open or
			// rightward while closed; for example, a leftward fling on a closed menu is ignored.
			if(mIsOpen && isLeftwardFling || !mIsOpen && !isLeftwardFling) {
				toggleOpenState();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent pMotionEvent) {
			toggleOpenState();
			return true;
		}
	}

	public interface ButtonClickListener {
		void onButtonClicked(ButtonIndex clickedButtonIndex);
	}

	public SlidingOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlidingOutView(Context context) {
		super(context);
		init();
	}

	private void linkToSubViews() {
		mViewRoot = findViewById(R.id.sliding_out_view_root);
		mHandle = (Handle)findViewById(R.id.sliding_out_view_handle);
		mContents = findViewById(R.id.sliding_out_view_contents);
		// This back-reference lets Handle forward its touch events to this view's detector.
		mHandle._slidingOutView = this;

		assignClickListenerToIndexedButton(findViewById(R.id.menuButtonMeasure), ButtonIndex.MEASURE);
		assignClickListenerToIndexedButton(findViewById(R.id.menuButtonFurnish), ButtonIndex.FURNISH);
		assignClickListenerToIndexedButton(findViewById(R.id.menuButtonLibrary), ButtonIndex.LIBRARY);
		assignClickListenerToIndexedButton(findViewById(R.id.menuButtonTutorial), ButtonIndex.TUTORIAL);
		assignClickListenerToIndexedButton(findViewById(R.id.menuButtonSettings), ButtonIndex.SETTINGS);
	}

	public void setOpenState(boolean newOpenValue) {
		// Animations run only on a real change, but the stored flag and the handle's look are
		// updated on every call, and the handle switches at once, before the animation ends.
		if(newOpenValue && !mIsOpen) {
			openAnimate();
		} else if(!newOpenValue && mIsOpen) {
			closeAnimate();
		}
		mIsOpen = newOpenValue;
		mHandle.setOpenState(newOpenValue);
	}

	private void openAnimate() {
		Log.d(LOG_TAG, "openAnimate called");
		mViewRoot.startAnimation(getOpenAnimationSequence());
	}

	private void closeAnimate() {
		Log.d(LOG_TAG, "closeAnimate called");
		mViewRoot.startAnimation(getCloseAnimationSequence());
	}

	public void toggleOpenState() {
		setOpenState(!mIsOpen);
	}

	// Programmatically attach a ClickListener to a button and forward the call to the
	// registered ButtonClickListener
	private void assignClickListenerToIndexedButton(View button, final ButtonIndex index) {
		// Each button id must be present in the inflated layout, because the found view is used
		// without a null check; a click closes the menu before the listener runs.
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				setOpenState(false);
				callButtonClickListener(index);
			}
		});
	}

	private void callButtonClickListener(ButtonIndex clickedButtonIndex) {
		if(mButtonClickListener != null) {
			mButtonClickListener.onButtonClicked(clickedButtonIndex);
		}
	}

	private void init() {
		Context context = getContext();
		// Attaches the layout to this view first so that the lookups in linkToSubViews can find
		// the children.
		inflate(context, R.layout.sliding_out_view, this);
		linkToSubViews();

		// The Handler is bound to the constructing thread's Looper, so the view must be created on
		// a thread that has one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOpenState(false);
			}
		}, INITIAL_CLOSE_DELAY);

		_handleGestureDetector = new GestureDetector(context, new HandleGestureListener());
	}

	private Animation.AnimationListener mSlideOutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Contents are hidden only after the slide-out ends; the pop then moves the root from
			// minus the handle width back to 0, so that only the tab reappears.
			mContents.setVisibility(View.GONE);
			getPopAnimation().setFillBefore(true);
			getPopAnimation().setFillAfter(false);
			mViewRoot.startAnimation(getPopAnimation());
		}
	};

	private Animation.AnimationListener mUnPopAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) {
			// getSlideInAnimation creates the field that is used two lines below, so this call
			// must stay before that use.
			getSlideInAnimation().setFillBefore(true);
			mContents.setVisibility(View.VISIBLE);
			mViewRoot.startAnimation(mSlideInAnimation);
		}
	};

	private Animation getOpenAnimationSequence() {
		// FillAfter keeps the root shifted left by the handle width after the un-pop, until the
		// slide-in replaces it.
		getUnPopAnimation().setFillAfter(true);
		mUnPopAnimation.setAnimationListener(mUnPopAnimationListener);
		return mUnPopAnimation;
	}

	private Animation getCloseAnimationSequence() {
		getSlideOutAnimation().setAnimationListener(mSlideOutAnimationListener);
		mSlideOutAnimation.setFillAfter(true);
		return mSlideOutAnimation;
	}

	private Animation getPopAnimation()	{
		if(mPopAnimation == null) {
			// The handle width is read only once, when the animation is first needed; a width of 0
			// at that time gives an animation that does not move.
			mPopAnimation = new TranslateAnimation(-mHandle.getWidth(), 0, 0, 0);
			mPopAnimation.setDuration(POP_ANIMATION_DURATION);
		}
		return mPopAnimation;
	}

	private Animation getUnPopAnimation()	{
		if(mUnPopAnimation == null) {
			mUnPopAnimation = new TranslateAnimation(0, -mHandle.getWidth(), 0, 0);
			mUnPopAnimation.setDuration(POP_ANIMATION_DURATION);
		}
		return mUnPopAnimation;
	}

	float mCachedRootViewWidth;
	private Animation getSlideInAnimation() {
		if(mSlideInAnimation == null) {
			// getSlideOutAnimation caches the width, and the menu must close before it can reopen,
			// so the width is normally set; if it is still 0, the slide-in starts at 0 and shows
			// no motion.
			if(mCachedRootViewWidth == 0.0f) {
				Log.w(LOG_TAG, "Root view width has not been cached");
			}
			mSlideInAnimation = new TranslateAnimation(-mCachedRootViewWidth, 0, 0, 0);
			mSlideInAnimation.setDuration(SLIDE_ANIMATION_DURATION);
		}
		return mSlideInAnimation;
	}

	private Animation getSlideOutAnimation() {
		if(mSlideOutAnimation == null) {
			// Caches the root width for the slide-in: for example, 400 px gives a slide from 0 to
			// -400 here and a later slide-in from -400 to 0; the value is not refreshed if the
			// width changes.
			mCachedRootViewWidth = mViewRoot.getWidth();
			mSlideOutAnimation = new TranslateAnimation(0, -mCachedRootViewWidth, 0, 0);
			mSlideOutAnimation.setDuration(SLIDE_ANIMATION_DURATION);
		}
		return mSlideOutAnimation;
	}
}
