package de.prineza.yas.main;

import de.prineza.yas.main.api.MainServiceProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * Loads plugins found under the path configured as "user.yas.plugins", one class loader per plugin
 * directory.
 */
public class PlugInLoader {
	
	// a reference to the main service handler
	private MainServiceProvider m_main_services = null;
	
	/**
	 * Resolved once in the constructor; mkdir creates only the last level and fails quietly if it
	 * already exists or a parent is missing.
	 */
	private File m_plugin_base_dir = null;

		
	/**
	 * Creates a new PlugInLoader instance. This assumes a very specific
	 * directory structure for the plug-in directory.
	 */
	PlugInLoader( MainServiceProvider main_services ) {
		// keep the main-services
		m_main_services = main_services;
		
		/*
		 * The root directory for the plugins is taken from the path map. So 
		 * let's check for it upon startup of YAS 
		 */
		
		// try to create the file-instance describing the directory
		m_plugin_base_dir = new File( m_main_services.getPathMap().getPath( "user.yas.plugins" ) );
		
		// now just attempt to create it ...
		if( m_plugin_base_dir.mkdir() ) {
			// just for the dump
			System.out.println( "Creating plugin directory path " + m_plugin_base_dir );
		}
	}

	/**
	 * Called from the main class during startup
	 */
	void loadPlugins() {
		// just for the dump
		System.out.println( "-------------------- Loading plugins- --------------------" );

		// start searching at the plugin base directory
		this.loadPlugins( m_plugin_base_dir );
		
		// just for the dump
		System.out.println( "-------------------- Finished loading plugins- --------------------" );
	}
	
	/**
	 * Searches the given directory recursively for plugins and loads them
	 * 
	 * @param plugin_dir the directory to load the plugins from
	 */
	private void loadPlugins( File plugin_dir ) {
		// just for the dump
		System.out.println( "Searching for plug-ins in directory " + plugin_dir.getPath() );
		
		// save some useless work
		if( ! plugin_dir.exists() ) {
			// so we're done
			return;
		}
		
		// now make sure we've got an directory ...
		if( !plugin_dir.isDirectory() ) {
			// so we're done
			return;
		}
		
		/* 
		 * As soon as we find a config-file, we immediately interpret the 
		 * directory as a plugin-directory and try to load it
		 */
		File plugin_config_file = new File( plugin_dir, "config" );
		
		
		// found a plugin, so load it ...
		if( ( plugin_config_file.exists() ) && ( plugin_config_file.isFile() ) ) {
			// recursion ends here ...
			this.loadPlugin( plugin_dir );
		}
		else {
			// get the directories that this directory contains ...
			String[] contained_dirs = plugin_dir.list();
			
			// make sure we've got stuff ...
			if( contained_dirs == null ) {
				// then we stop here ...
				return;
			}
			
			// now iterate through the contained directories
			for( int i=0; i < contained_dirs.length; i++ ) {
				// Sub-entries are visited in the order File.list returns them, which is not
				// guaranteed to be sorted.
				File contained_dir_file = new File( plugin_dir, contained_dirs[ i ] );
				
				// and only deal with directories at this point
				if( !contained_dir_file.isDirectory() ) {
					// meet you later
					continue;
				}
				
				// call ourselves
				this.loadPlugins( contained_dir_file );
			}
		}
	}
	
	/**
	 * Loads a plugin from the given plugin-directory
	 * 
	 * @param plugin_dir the directory containing the plugin to load from
	 */
	private void loadPlugin( File plugin_dir ) {
		// we need an array of url entries from the dir ...
		Vector<URL> url_vec = new Vector<URL>();
		
		// now, let's see whether we got some JAR files ...
		String[] contained_files = plugin_dir.list();
		
		// something sane?
		if( contained_files == null ) {
			// we're done here
			return;
		}
		
		// iterate through them
		for( int i=0; i < contained_files.length; i++ ) {
			// the filename
			String filename = contained_files[ i ];
			
			// now, let's see if it's a jar-file
			if( !filename.endsWith( ".jar" ) ) {
				// Only the file name suffix is checked, and the match is case-sensitive, so ".JAR"
				// files are skipped.
				continue;
			}
			
			// create a file-object
			File jar_file = new File( plugin_dir, filename );
			
			// found a jar-file, add the url to the array ... at least try ...
			try {
				// get the URL version of the filename ...
				URL url = jar_file.toURI().toURL();
				
				// just for the dump
				System.out.println( "    JAR-File: " + filename );
				// Because of the break below, only the first ".jar" in list order is used, and if
				// its URL cannot be built no other jar is tried.
				System.out.println( "    JAR-URL: " + url );
				
				// add the entry to the url list ...
				url_vec.add( url );
			}
			catch( MalformedURLException ex ) {
				// should never happen ...
				System.out.println( "ERROR: " + ex.getMessage() );
			}
			
			// only the first jar-file is used, so break the loop
			break;
		}
		
		// did we lack finding any jars?
		if( url_vec.size() == 0 ) {
			// so we're done here
			return; 
		}
		
		// so let's convert the array to an URL[]
		URL[] urls = url_vec.toArray( new URL[ 0 ] );
		
		// get the first entry of it...
		URL url = urls[ 0 ];
		
		// just for the dump
		System.out.println( "Creating class loader ..." );
		
		// create a class-loader for that jar ...
		URLClassLoader url_class_loader = new URLClassLoader( urls );
		
		// just for the dump
		System.out.println( "Reading class names from config file ..." );
		
		// let's read the names ...
		Vector<String> fqcn_vec = this.readClassNameFromConfigFile( new File( plugin_dir, "config" ) );
		
		// just for the dump
		System.out.println( "Loading classes ..." );
		
		// try to load the classes
		for( String fqcn: fqcn_vec ) {
			// just for the dump
			System.out.println( "Loading class " + fqcn );
			
			Class plugin_class = null;
			
			// try to load the class from the jar
			try {
				// load the class ...
				plugin_class = Class.forName( fqcn, true, url_class_loader );
			}
			catch( ClassNotFoundException ex ) {
				// just for the dump
				System.out.println( "ERROR: ClassNotFoundException for " + ex.getMessage() );
				continue;
			}
			
			// crashing is boring ... so let's assume everything is okay
			// just for the dump
			System.out.println( "Successfully loaded class " + fqcn );
			
			// so let's add the guy to the set of classes
			m_main_services.addPluggableModule( plugin_class );
		}
	}
	
	/**
	 * Reads the class names, one per non-empty line, from the supplied
	 * config file.
	 * 
	 * @param config_file the config file to read the class names from
	 */
	private Vector<String> readClassNameFromConfigFile( File config_file ) {
		// the result that will be returned
		Vector<String> result_vec = new Vector<String>();
		
		// Any read failure, including a missing config file, yields the lines read so far,
		// possibly none, so the plugin then loads no classes.
		try {
			// now, let's open the files and see what we'll get ...
			BufferedReader reader = new BufferedReader(
				new InputStreamReader( new FileInputStream( config_file ) ) );
		
			// as long as we've got something to read
			while( reader.ready() ) {
				// let's read the next line
				String classname = reader.readLine();
					
				// assume that this w/s at begin and end may be error-prone 
				classname = classname.trim();
		
				// Blank or whitespace-only lines are skipped, so an empty config loads nothing.
				if( classname.isEmpty() ) {
					// A null from readLine while ready() was true would throw at trim, since only
					// IOException and FileNotFoundException are caught.
					continue;
				}
						
				// add it to the set
				result_vec.add( classname );
			}
			
			// we're done with the reading of the config
			reader.close();
		}
		catch( FileNotFoundException ex ) {
			// well, we won't get much further here
		}
		catch( IOException ex ) {
			// well, we won't get much further here
		}
		
		// On an exception the reader is not closed, since close is reached only when the loop ends
		// normally.
		return( result_vec );
	}
}
