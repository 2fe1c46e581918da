/*
 * Base view holder that places a dynamic proxy in front of the event listener so that events can
 * be muted. Subclasses call eventListener from their view callbacks; each call passes through
 * EventListenerInvocationHandler, which forwards it unless muted. Subclasses must implement
 * setEnabled and may override getFocusableView.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
	
	protected ViewHolderEventListener eventListener;
	
	public AbstractViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v);
		// The field holds the proxy rather than the listener passed in; muteEvents relies on this
		// to reach the handler through Proxy.getInvocationHandler.
		this.eventListener = (ViewHolderEventListener) Proxy.newProxyInstance(ViewHolderEventListener.class.getClassLoader(), 
				new Class[] {ViewHolderEventListener.class}, new EventListenerInvocationHandler(eventListener));
	}
	
	/**
	 * Muting affects only this holder; listener calls made while muted are dropped and are not
	 * replayed later.
	 */
	public void muteEvents(boolean muteEvents) {
		EventListenerInvocationHandler invocationHandler = (EventListenerInvocationHandler) Proxy.getInvocationHandler(eventListener);
		invocationHandler.muteEvents(muteEvents);
	}
	
	public abstract void setEnabled(boolean enabled);
	
	/**
	 * The default of null means the holder offers no view to focus.
	 */
	public View getFocusableView() { return null; }
	
	private class EventListenerInvocationHandler implements InvocationHandler {
		
		private boolean muted = false;
		private ViewHolderEventListener listener;
		
		public EventListenerInvocationHandler(ViewHolderEventListener listener) {
			this.listener = listener;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			if (!muted) {
				return method.invoke(listener, args);
			} else {
				return null;
			}
		}
		
		public void muteEvents(boolean mute) {
			this.muted = mute;
		}
	}	
}
