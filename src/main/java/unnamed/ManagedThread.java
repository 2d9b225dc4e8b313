package unnamed;

import java.util.Vector;

/**
* Keeps a list of all created instances so that every one of these threads can be shut down at once.
*/
public abstract class ManagedThread extends Thread 
{
	/**
	 * Threads are registered when constructed and never removed, so stopAll reaches every instance
	 * ever created.
	 */
	protected static Vector instances = new Vector();
	public boolean running = true;
	public static final void stopAll(){
		synchronized(ManagedThread.instances){
			for(int i = 0; i < ManagedThread.instances.size(); i++){
				ManagedThread mt = (ManagedThread)ManagedThread.instances.elementAt(i);
				mt.shutdown();
			}
		}
	}
	public abstract void shutdown();
	protected ManagedThread(String name){
		super();
		ManagedThread.instances.addElement(this);
		this.setName(name);
	}
}
