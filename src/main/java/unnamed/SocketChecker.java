/*
 * Background thread that polls a status servlet every five minutes and keeps the static connected
 * flag set by whether a reply arrives within 15 seconds. getInstance lazily creates and starts one
 * shared checker, and shutdown clears it so the next getInstance starts a fresh one. Each request
 * names this object as its callback target, with onDone logging each string line of the result.
 */
package unnamed;

import java.util.Vector;

public class SocketChecker extends ManagedThread implements ParentApplet
{
	public static boolean connected = false;
	public static ManagedThread instance = null;

	private Request statusRequest = null;

	/**
	 * The running checker; the first call, and the first after a shutdown, starts a new one.
	 */
	public static final synchronized ManagedThread getInstance()
	{
		if(instance == null)
		{
			instance = new SocketChecker();
			instance.start();
		}
		return instance;
	}

	private SocketChecker()
	{
		super("SocketChecker");
	}
	/**
	 * Acts on the static instance, which may not be this object; clearing running ends the loop
	 * and interrupt breaks it out of its sleep.
	 */
	public final synchronized void shutdown()
	{
		if(instance != null) 
		{
			instance.running = false;
			try{instance.interrupt();}catch(Exception _x){}
			instance = null;
		}
	}
	public final void run()
	{
		Log.debug("## SocketChecker started");
		int id = 1;
		boolean first = true;
		while(this.running)
		{
			try
			{
				long start = System.currentTimeMillis();
				// check every five minutes
				long timeout = start + 300000L;
				try
				{
					// A random cachekey makes each request URL distinct, so no cache answers with
					// an earlier reply.
					LoaderParams request = new LoaderParams(id ++, "status", "/servlet/StatusServer?&cachekey=" + Math.random(), null, this);
					this.statusRequest = new RequestTask().execute(request);
					if(this.statusRequest.waitFor(15000L))
					{
						String message = "Socket OK " + (System.currentTimeMillis() - start);
						// Only a change from disconnected to connected warns, and not on the first
						// pass, since connected starts false.
						if(SocketChecker.connected == false)
						{
							SocketChecker.connected = true;
							if(!first) Log.warn("SocketCheckerService " + message);
						}
						Log.debug("SocketCheckerService" + message);
						Log.info("SocketCheckerService" + message);
					}
					else
						throw new Exception("no reply");
				}
				catch(Exception e)
				{
					String message = "Socket error " + (System.currentTimeMillis() - start) + " " + e.getMessage();
					// Only a change from connected to disconnected warns; repeated failures log at
					// debug and info only.
					if(SocketChecker.connected == true)
					{
						SocketChecker.connected = false;
						Log.warn("SocketCheckerService" + message);
					}
					if(this.statusRequest != null) this.statusRequest.close();
					Log.debug("SocketCheckerService" + message);
					Log.info("SocketCheckerService" + message);
				}
				first = false;
				// Sleeps only until the deadline taken before the request, so request time does
				// not push the next check later.
				Thread.sleep(timeout - System.currentTimeMillis());
			}
			catch(InterruptedException _e)
			{
				break;
			}
		}
		Log.debug("## SocketChecker finished");
	}
	public final void onDone(LoaderParams request)
	{
		Vector v = (Vector)request.data;
		for(int i=0; i<v.size(); i++)
		{
			String s = (String)v.elementAt(i);
			Log.debug(s);
			Log.info(s);
		}
	}
	public final void onError(LoaderParams request, Exception e)
	{
		Log.info("handleException:" + (String)request.url);
	}
}
