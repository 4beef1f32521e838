/*
 * Update hook with a bounded form that takes edges and an unbounded form.
 */
package com.norravo.sdk;

interface WBDrawInterface {
	void update( int left, int top, int right, int bottom );
	void update();
}
