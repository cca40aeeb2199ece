package com.TalviMex.android.examprep.model;

import android.view.View;
import android.view.animation.Animation;

/**
 * Holds a slider view together with its animation settings.
 */
public class SliderBean {
	/**
	 * The fields are public, so callers can change them without going through the setters.
	 */
	public Animation animation;
	public long duration;
	public View view;
	public long speed;
	public long wait;

	/**
	 * The constructor leaves speed at 0. Only setSpeed or a direct write to the field changes it.
	 */
	public SliderBean(Animation animation, long duration, View view,
			long wait) {
		this.animation = animation;
		this.duration = duration;
		this.view = view;
		this.wait = wait;
	}

	/**
	 * @return will return the animation effect
	 */
	public Animation getAnimation() {
		return animation;
	}

	/**
	 * @param animation the animation to set
	 */
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the view
	 */
	public View getView() {
		return view;
	}

	/**
	 * @param view the view to set
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * @return will return the speed of the animation
	 */
	public long getSpeed() {
		return speed;
	}

	/**
	 * @return the wait time
	 */
	public long getWait() {
		// wait has no setter, so after construction it changes only through the public field.
		return wait;
	}

	/**
	 * @param speed will set the speed of animation.
	 */
	public void setSpeed(long speed) {
		this.speed = speed;
	}

}
