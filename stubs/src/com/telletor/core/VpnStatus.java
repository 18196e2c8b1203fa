/*
 * Stand-in for the VPN engine's status hub (the engine is a device-level service that can't run
 * here): it keeps the last state and hands each change to the listeners. A listener added gets
 * the current state at once.
 */
package com.telletor.core;

import com.telletor.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

	public enum ConnectionStatus {
		LEVEL_CONNECTED, LEVEL_CONNECTING, LEVEL_NOTCONNECTED
	}

	public interface StateListener {
		void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
	}

	private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
	private static String lastState = "NOPROCESS";
	private static String lastMessage = "";
	private static int lastResId = R.string.state_noprocess;
	private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

	public static synchronized void addStateListener(StateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
			listener.updateState(lastState, lastMessage, lastResId, lastLevel);
		}
	}

	public static void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}

	public static synchronized void updateStateString(String state, String message, int resId, ConnectionStatus level) {
		lastState = state;
		lastMessage = message;
		lastResId = resId;
		lastLevel = level;
		for (StateListener listener : stateListeners) {
			listener.updateState(state, message, resId, level);
		}
	}
}
