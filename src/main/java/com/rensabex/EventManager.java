/*
 * Fans events out to registered Android Handlers: each callback overload packs its int arguments
 * into a Bundle and sends a Message to every registered Handler, so the work runs later on each
 * Handler's own thread. The handler list and the sends share one lock object, which subclasses
 * inherit. Event 28 arriving with no Handler registered is kept in param1Send to param4Send.
 */
package com.rensabex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class EventManager
{
	protected Object lock = new Object();
	/**
	 * These four fields hold the last event 28 that arrived with no Handler registered; nothing in
	 * this class clears them.
	 */
	public int param1Send = 0;
	public int param2Send = 0;
	public int param3Send = 0;
	public int param4Send = 0;
	protected ArrayList<Handler> mEventHandler = new ArrayList<Handler>();


	public  void addHandler(Handler handler)
	{
		synchronized (lock)
		{
			// contains uses equals, so adding the same Handler twice keeps one entry and it
			// receives each event once.
			if (!mEventHandler.contains(handler))
			{
				mEventHandler.add(handler);				
			}
			
		}
	}
	public  void removeHandler(Handler handler)
	{
		synchronized (lock)
		{
			mEventHandler.remove(handler);
		}
	}

	public  void removeAllHandler()
	{
		synchronized (lock)
		{
			mEventHandler.clear();
		}
	}
	//回调到后台
	public void callback(int event, int wparam,int lparam)
	{
		Log.d("hhyl", "event1=" + event + "wparam=" + wparam + "lparam=" + lparam);
		synchronized (lock)
		{
			// One Bundle is built per call and that same Bundle object is set on every Message
			// sent; a receiver asking for a key another overload uses gets 0 from getInt.
			Bundle b = new Bundle();

			b.putInt("event", event);
			b.putInt("wparam", wparam);
			b.putInt("lparam", lparam);
			Log.d("hhyl", "event1s=" + event + "wparam=" + wparam + "lparam=" + lparam);

			for (int i = 0; i < mEventHandler.size(); i++)
			{
				Message message = Message.obtain();
				message.setData(b);
				mEventHandler.get(i).sendMessage(message);
			}
		}
	}
	//回调到后台
	public void callback(int event, int param1, int param2,int param3)
	{
		Log.d("hhyl", "event2=" + event + "param1=" + param1 + "param2=" + param2 + "param3=" + param3);
		synchronized (lock)
		{
			Bundle b = new Bundle();

			b.putInt("event", event);
			// This overload uses keys param1 to param3 instead of wparam and lparam, so a receiver
			// tells the overloads apart by which keys are present.
			b.putInt("param1", param1);
			b.putInt("param2", param2);
			b.putInt("param3", param3);
			Log.d("hhyl", "event2s=" + event + "param1=" + param1 + "param2=" + param2 + "param3=" + param3);
			for (int i = 0; i < mEventHandler.size(); i++)
			{
				Message message = Message.obtain();
				message.setData(b);
				mEventHandler.get(i).sendMessage(message);
			}
		}
	}
	//回调到后台
	public void callback(int event, int param1, int param2,int param3, int param4)
	{
		Log.d("hhyl", "event3=" + event + "param1=" + param1 + "param2=" + param2 + "param3=" + param3+"param4="+param4+",mEventHandler.size()="+mEventHandler.size());
		synchronized (lock)
		{
			Bundle b = new Bundle();

			b.putInt("event", event);
			b.putInt("param1", param1);
			b.putInt("param2", param2);
			b.putInt("param3", param3);
			b.putInt("param4", param4);
			Log.d("hhyl", "event3s=" + event + "param1=" + param1 + "param2=" + param2 + "param3=" + param3+"param4="+param4+",mEventHandler.size()="+mEventHandler.size());
			// Values are stored only while the list is empty; with one or more Handlers they are
			// just sent and the stored fields keep their old values.
			if (event == 28){
				if (mEventHandler.size() <= 0){
					this.param1Send = param1;
					this.param2Send = param2;
					this.param3Send = param3;
					this.param4Send = param4;
				}
			}
			for (int i = 0; i < mEventHandler.size(); i++)
			{
				Message message = Message.obtain();
				message.setData(b);
				mEventHandler.get(i).sendMessage(message);
			}
		}
	}
	
}
