package dino.lang;

/**
 * The dino Target class, the implementation for a
 * master thread is done by using this class as a substitute
 * for the real target in the construction of Threads.
 */
class DThreadTarget
	implements Runnable {
	/**
	 * Stays null until DThread.init sets the target; running with null does nothing.
	 */
	Runnable runnable_;

	DThreadTarget(Runnable runnable) {
		runnable_ = runnable;
	}

	DThreadTarget() {
	}

	/**
	 *  Runs the target set for this thread, if any
	 */
	public void run() {
		if (runnable_ != null)
			runnable_.run();
	}

	/**
	 * Sets the new running target of the environment.
	 */
	void setTarget(Runnable runnable) {
		runnable_ = runnable;
	}
}
