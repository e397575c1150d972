/*
 * Holds paused and ready flags and a PropertyChangeSupport whose event source is this object.
 */
package cn.gardario.vui.discovery;

import java.beans.PropertyChangeSupport;

public class ObservableState {

	private boolean paused = false;
	private boolean ready = false;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

}
