/*
 * Callbacks a background server request uses to report its progress and result.
 */
package com.prisato.top.tools;

public interface HanderAction {
	void onStart();
	void onError(int errorcode);
	void onMessage(Object message);
	void onEnd();
}
