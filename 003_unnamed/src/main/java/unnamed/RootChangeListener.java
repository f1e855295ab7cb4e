/*
 * Passes file system root changes from FileSystemRegistry on to the registered RootListeners. The
 * single instance registers itself with the registry only when the first listener is added, at the
 * same moment the shared static listener vector is created.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public class RootChangeListener implements FileSystemListener
{
	private static Vector listeners;

	private static RootChangeListener instance;

	private static Logger logger = Logger.getLogger(RootChangeListener.class);

	private RootChangeListener()
	{
	}

	public static RootChangeListener getInstance()
	{
		if (instance == null)
		{
			instance = new RootChangeListener();
		}
		return instance;
	}

	/**
	 * Adds item listener
	 * 
	 * @param listener
	 *            is interface implementation, which will be added as listener
	 * @return true if added, false in other cases
	 */
	public boolean addListener(RootListener listener)
	{
		// A null listener is rejected with NullPointerException before any registration happens.
		if (listener == null)
		{
			throw new NullPointerException("FileSystemListener is null!");
		}
		if (listeners == null)
		{
			listeners = new Vector(2);
			FileSystemRegistry.addFileSystemListener(this);
		}
		try
		{
			listeners.addElement(listener);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public Enumeration getRoots()
	{
		return FileSystemRegistry.listRoots();
	}

	public void rootChanged(int event, String rootName)
	{
		if (listeners == null)
		{

		}
		// Each event and root name is forwarded to the listeners in the order they were added.
		Enumeration listenerEnum = listeners.elements();
		while (listenerEnum.hasMoreElements())
		{
			((RootListener) listenerEnum.nextElement()).rootChanged(event,
					rootName);
		}
	}
}
