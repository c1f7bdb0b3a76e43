package de.prineza.yas.main;

import de.prineza.yas.main.api.ResourceLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Load a resource to memory.
 */
public class ResourceLoaderImpl implements ResourceLoader
{
	/** selector for loading resources from the classpath */
	public static final byte CLASSPATH = 1;

	/** selector for loading resources from the file system */
	public static final byte FILESYSTEM = 2;

	/** the main dispatcher object */
	private Main m_main;

	/** the file manager of the main dispatcher object */
	private FileManagerImpl m_file_manager;

	/** specifies the path in the class path where the resources can be found */
	private String m_classpath_base_path = null;

	/** specifies the path in the file system where the resources can be found */
	private String m_filesystem_base_path = null;

	/** the actually used base path for the resources depends on the selected method */
	private String m_resource_base_path = null;

	/** selector for the method to use for loading any resources */
	private byte m_load_method_selector = 0;

	/** map for caching loaded Icons */
	private Map<String, ImageIcon> m_icon_map;



	/**
	 * Create a new ResourceLoaderImpl object with the given load method .
	 *
	 * @param  p_main  the main dispatcher object
	 * @param  p_load_method_selector  the method to use for loading any resources
	 */
	public ResourceLoaderImpl(Main p_main, byte p_load_method_selector)
	{
		// Icons are cached by name for the lifetime of this loader; only clearResourceCache()
		// empties the cache, and changing the load method or a base path does not.
		m_icon_map = new HashMap<>();
		m_main = p_main;
		// Main must already hold its file manager here, because the reference is read once and
		// never refreshed.
		m_file_manager = m_main.getFileManager();
		m_classpath_base_path = "/de/prineza/yas/resources/";
		m_filesystem_base_path = "/home/user/dev/YAS/java/src/resources/";
		// Runs after both base paths are set, because selectLoadMethod copies one of them into
		// m_resource_base_path. A selector of 0 differs from the initial value, so the path is
		// always resolved here.
		selectLoadMethod(p_load_method_selector);
	}



	/**
	 * Clear the cache for loaded resources like Icons.
	 */
	public void clearResourceCache()
	{
		m_icon_map.clear();
	}



	/**
	 * Return the path for the resources when loading from the classpath.
	 *
	 * @return  the base path for any resources loaded from the classpath
	 */
	public String getClassPathBasePath()
	{
		return m_classpath_base_path;
	}



	/**
	 * Set the path for the resources when loading from the classpath. This path will only be used if loading
	 * from classpath has been selected as load method.
	 *
	 * @param  p_classpath_base_path  the base path for any resources loaded from the classpath if this has been selected as load method
	 */
	public void setClassPathBasePath(String p_classpath_base_path)
	{
		// Null, empty or unchanged paths are ignored. A new path does not reach
		// m_resource_base_path until selectLoadMethod is called.
		if(p_classpath_base_path == null
			|| p_classpath_base_path.isEmpty()
			|| p_classpath_base_path.equals(m_classpath_base_path))
		{
			return;
		}
		m_classpath_base_path = p_classpath_base_path;
	}



	/**
	 * Return the path for the resources when loading from the filesystem.
	 *
	 * @return  the base path for any resources loaded from the filesystem
	 */
	public String getFilesystemBasePath()
	{
		return m_filesystem_base_path;
	}



	/**
	 * Set the path for the resources when loading from the filesystem. This path will only be used if loading
	 * from filesystem has been selected as load method.
	 *
	 * @param  p_filesystem_base_path  the base path for any resources loaded from the file system if this has been selected as load method
	 */
	public void setFilesystemBasePath(String p_filesystem_base_path)
	{
		// Null, empty or unchanged paths are ignored. A new path does not reach
		// m_resource_base_path until selectLoadMethod is called.
		if(p_filesystem_base_path == null
			|| p_filesystem_base_path.isEmpty()
			|| p_filesystem_base_path.equals(m_filesystem_base_path))
		{
			return;
		}
		m_filesystem_base_path = p_filesystem_base_path;
	}



	/**
	 * Return the method currently selected for loading any resources.
	 *
	 * @return  the method selector for loading resources
	 */
	public byte getSelectedLoadMethod()
	{
		return m_load_method_selector;
	}



	/**
	 * Select the load method for resources: must be CLASSPATH or FILESYSTEM
	 * if it is something different then CLASSPATH is used as method.
	 *
	 * @param  p_load_method_selector  the selector for the load method
	 */
	public void selectLoadMethod(byte p_load_method_selector)
	{
		// Reselecting the current method also picks up a base path changed since the last switch.
		switch(p_load_method_selector)
		{
			case FILESYSTEM:
				m_load_method_selector = p_load_method_selector;
				break;
			case CLASSPATH:
				m_load_method_selector = p_load_method_selector;
				break;
			default:
				// Any unknown selector falls back to CLASSPATH, so the default branches in getIcon
				// and getResourceAsStream are not reached through this method.
				m_load_method_selector = CLASSPATH;
		}

		// The active base path is copied here. Every later lookup builds its path from this copy,
		// not from the two configured paths.
		switch(m_load_method_selector)
		{
			case FILESYSTEM:
				m_resource_base_path = m_filesystem_base_path;
				break;
			default:
				m_resource_base_path = m_classpath_base_path;
		}
	}



	/**
	 * Read the content of a stream into an array. This method will close the stream.
	 *
	 * @param  p_input_stream  input stream to be read
	 * @return  a byte[] containing the contents of the input stream 
	 */
	private byte[] readByteArray(InputStream p_input_stream) throws IOException
	{
		if(p_input_stream == null)
		{
			return new byte[0];
		}

		// The result grows by copying each chunk. For example, 2500 bytes arrive as chunks of
		// 1024, 1024 and 452 and are copied into arrays of 1024, 2048 and 2500 bytes.
		byte[] read_data = new byte[0];
		byte[] data_buffer = new byte[1024];
		int len;

		// The loop stops on -1 at end of stream, and also on a read of 0 bytes.
		while((len = p_input_stream.read(data_buffer)) > 0)
		{
			byte[] tmp_data = new byte[read_data.length + len];
			System.arraycopy(read_data, 0, tmp_data, 0, read_data.length);
			System.arraycopy(data_buffer, 0, tmp_data, read_data.length, len);
			read_data = tmp_data;
		}
		// The stream is closed only after a complete read; if read throws, this line is skipped.
		p_input_stream.close();

		return read_data;
	}



	/**
	 * Return the icon with the specified name and the specified number.
	 *
	 * @param  p_icon_name  the name part for the Icon file to open (according to the loading method)
	 * @param  p_icon_number  the number part for the Icon file
	 * @return the icon with the specified name
	 */
	public ImageIcon getIcon(String p_icon_name, int p_icon_number)
	{
		// The number is joined with an underscore. For example, name "arrow" and number 3 give the
		// icon name "arrow_3".
		return getIcon(p_icon_name + "_" + p_icon_number);
	}



	/**
	 * Retrieve the icon with the specified name. If no such icon exists then null will be returned
	 * and an error message will be printed to System.out.
	 *
	 * @param   p_icon_name  the name in the icon file to open (according to the loading method)
	 * @return  the icon with the specified name
	 */
	public ImageIcon getIcon(String p_icon_name)
	{
		// Only icons that were actually found and loaded are stored in the map. Misses are looked
		// up again on every call.
		ImageIcon icon = m_icon_map.get(p_icon_name);
		if(icon != null)
		{
			return icon;
		}

		// The icon path is base path + "icons/" + name + ".png", for example
		// "/de/prineza/yas/resources/icons/arrow_3.png" when loading from the classpath.
		String icon_resource = m_resource_base_path + "icons/" + p_icon_name + ".png";
		InputStream input_stream;

		switch(m_load_method_selector)
		{
			case CLASSPATH:
				// Class.getResourceAsStream treats a path starting with "/" as absolute in the
				// classpath, so the package of this class does not matter.
				input_stream = this.getClass().getResourceAsStream(icon_resource);
				if(input_stream == null)
				{
					System.out.println("ERROR: " + this + "::getIcon() / Icon resource " + icon_resource + " not found in classpath.");
					return null;
				}
				try
				{
					icon = new ImageIcon(readByteArray(input_stream));
				}
				catch(IOException ioe)
				{
					// After a read error, icon stays null and null is returned.
					System.out.println("ERROR: " + this + "::getIcon() / An exception occurred while reading from a resource input stream: " + ioe.getMessage());
				}
				break;
			case FILESYSTEM:
				File resource_file = new File(icon_resource);
				if(!resource_file.exists())
				{
					System.out.println("ERROR: " + this + "::getIcon() / Icon resource " + icon_resource + " not found in file system.");
					return null;
				}
				// ImageIcon(String) reads the file by name; this branch does not go through
				// readByteArray.
				icon = new ImageIcon(icon_resource);
				if(icon == null)
				{
					System.out.println("ERROR: " + this + "::getIcon() / Icon resource " + icon_resource + " not found in file system.");
					return null;
				}
				break;
			default:
				System.out.println("INTERNAL ERROR: " + this + "::getIcon() / Unexpected value " + m_load_method_selector + " as load method selector");
		}
		// Icons found here are returned but not stored in m_icon_map, so the cache never fills and
		// each call reloads the icon.
		return icon;
	}



	/**
	 * Retrieve a resource as an InputStream. If no such resource exists then null will be returned
	 * and an error message will be printed to System.out.
	 *
	 * @param   p_resource_name  the name occurring in the resource file to open
	 * @return  an input stream for the specified resource
	 */
	public InputStream getResourceAsStream(String p_resource_name)
	{
		String resource = m_resource_base_path + p_resource_name;
		InputStream input_stream = null;

		switch(m_load_method_selector)
		{
			case CLASSPATH:
				input_stream = this.getClass().getResourceAsStream(resource);
				if(input_stream == null)
				{
					System.out.println("ERROR: " + this + "::getResourceAsStream() / Resource " + resource + " not found in classpath.");
				}
				break;
			case FILESYSTEM:
				try
				{
					// A missing file surfaces as FileNotFoundException. It is swallowed here and
					// reported by the null check that follows.
					input_stream = new FileInputStream(resource);
				}
				catch(FileNotFoundException fnfe)
				{
				}
				if(input_stream == null)
				{
					System.out.println("ERROR: " + this + "::getResourceAsStream() / Resource " + resource + " not found in file system.");
				}
				break;
			default:
				System.out.println("INTERNAL ERROR: " + this + "::getResourceAsStream() / Unexpected value " + m_load_method_selector + " as load method selector");
		}
		// The caller owns the returned stream and must close it.
		return input_stream;
	}



	/**
	 * Retrieve a resource as a buffered text Reader. If no such resource exists then null will be returned
	 * and an error message will be printed to System.out.
	 *
	 * @param   p_resource_name  the name occurring in the resource file to open
	 * @return  a reader for the specified resource
	 */
	public Reader getTextReader(String p_resource_name)
	{
		InputStream input_stream = getResourceAsStream(p_resource_name);
		if(input_stream == null)
		{
			return null;
		}

		// The reader uses the platform default charset. Closing the reader closes the underlying
		// resource stream.
		return new BufferedReader(new InputStreamReader(input_stream));
	}


	/**
	 * Return a readable identifier for this object.
	 *
	 */
	public String toString()
	{
		return "ResourceLoaderImpl";
	}
}
