package com.renledex.app.pullrefresh;

/**
 * Description: The UI of Pull-To-Refresh.
 */
public interface ILoadingLayout {

	 public enum State {
		
		/**
		 * When the UI is in a state which ignores pulls.
		 */
		NONE,

		/**
		 * 当初始化的时候的状态
		 */
		RESET,

		/**
		 * When the UI is currently in the middle of a pull.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is pulled far enough so that when the user stops pulling,
		 * the Pull-To-Refresh will refresh.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		REFRESHING,

		/**
		 * Kept only for existing callers; new code should not set this state.
		 */
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据了
		 */
		NO_MORE_DATA
	}

	/**
	 * Return the size of the content of the Loading Layout.
	 */
	int getContentSize();

	/**
	 * Callback that the Loading Layout can update it's UI whilst the user is
	 * pulling.
	 */
	void onPull(float scaleOfLayout);

	/**
	 * Get state.
	 */
	public State getState();

	/**
	 * Set state.
	 */
	public void setState(State state);
}
