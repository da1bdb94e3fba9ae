package com.garvalix.utils;

import java.util.concurrent.Executor;

/**
 * Runs each task on a new thread.
 */
public class ThreadPerTaskExecutor implements Executor {

	@Override
	public void execute(Runnable r) {
		// No pooling and no limit: every task gets its own thread, which ends when the task
		// returns.
		new Thread(r).start();
	}
}
