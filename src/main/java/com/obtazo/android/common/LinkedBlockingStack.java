/*
 * Blocking deque whose offer pushes to the head, so poll and take return the newest offered
 * element first.
 */
package com.obtazo.android.common;

import java.util.concurrent.LinkedBlockingDeque;

public class LinkedBlockingStack<E> extends LinkedBlockingDeque<E> {

	private static final long serialVersionUID = -1240850162026893143L;

	public LinkedBlockingStack() {
	}

	public LinkedBlockingStack(int capacity) {
		super(capacity);
	}

	@Override
	public boolean offer(E e) {
		return super.offerFirst(e);
	}

	


}
