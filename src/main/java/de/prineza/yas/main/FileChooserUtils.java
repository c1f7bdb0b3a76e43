/*
 * Fills a JFileChooser with file filters chosen by a viewport id. WORKSPACE gets the single shared
 * .ws filter; MODEL_EDITOR and OBJECTSPACE_EDITOR get one filter per format from the matching
 * persistency registry, with the default format's filter made current. An optional map receives
 * each created filter with its format id, so a caller can turn the filter the user chose back into
 * a format. The shorter overloads pass null for the map or default format, and any other id only
 * prints a message.
 */
package de.prineza.yas.main;

import de.prineza.yas.db.im.persistency.ModelPersistencyFormatRegistry;
import de.prineza.yas.db.osp.persistency.ObjectPersistencyFormatRegistry;
import de.prineza.yas.module.PersistencyFormatRegistry;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooserUtils {

	/**
	 * One filter instance, made in the static block and shared by every chooser configured for
	 * WORKSPACE.
	 */
	static FileNameExtensionFilter m_workspace_file_filter;


	static {
		m_workspace_file_filter =
			new FileNameExtensionFilter("Workspace files (*.ws)", "ws");
	}



	public static void configureFileFilters(JFileChooser filechooser,
			String viewport_id) {

		configureFileFilters(filechooser, viewport_id,
				(Map<FileFilter,String>) null, (String) null);

	}



	public static void configureFileFilters(JFileChooser filechooser,
			String viewport_id, Map<FileFilter,String> format_map) {

		configureFileFilters(filechooser, viewport_id, format_map, (String) null);

	}



	public static void configureFileFilters(JFileChooser filechooser,
			String viewport_id, String default_format) {

		configureFileFilters(filechooser, viewport_id,
				(Map<FileFilter,String>)null, default_format);

	}



	public static void configureFileFilters(JFileChooser filechooser,
			String viewport_id, Map<FileFilter,String> format_map,
			String default_format) {

		// viewport_id must not be null, because equals is called on it directly.
		if        (viewport_id.equals("WORKSPACE")) {

			filechooser.setFileFilter(
					m_workspace_file_filter);

		} else if (viewport_id.equals("MODEL_EDITOR") ||
				viewport_id.equals("OBJECTSPACE_EDITOR")) {

			PersistencyFormatRegistry format_registry = null;
			if        (viewport_id.equals("MODEL_EDITOR")) {

				format_registry = ModelPersistencyFormatRegistry.getInstance();

			} else if (viewport_id.equals("OBJECTSPACE_EDITOR")) {

				format_registry = ObjectPersistencyFormatRegistry.getInstance();

			} else {

				throw new RuntimeException("INTERNAL ERROR");

			}
			Set<String> format_id_set = format_registry.getFormatIDs();
			// With no default given, the registry's default format becomes the current filter.
			if (default_format == null) {
				default_format = format_registry.getDefaultFormat();
			}

			String         format_id;
			StringBuilder  descr;
			Set<String>    extension_set;
			String[]       extensions;
			int            i;
			FileFilter     filefilter;
			for (Iterator<String> j = format_id_set.iterator(); j.hasNext(); ) {
				format_id = j.next();

				descr = new StringBuilder(
						format_registry.getFormatName(format_id));
				extension_set = format_registry.getFilenameExtensions(format_id);
				extensions = new String[extension_set.size()];
				// Builds the description from the format name and the extensions in set order, for
				// example name XML with extensions xml and xsd gives "XML (*.xml, *.xsd)".
				if (extensions.length > 0) {
					descr.append(" (");
					Iterator<String> j2 = extension_set.iterator();
					String extension;
					for (i=0; j2.hasNext(); i++) {
						extensions[i] = j2.next();
						if (i > 0) {
							descr.append(", ");
						}
						descr.append("*.");
						descr.append(extensions[i]);
					}
					descr.append(')');
				}

				filefilter = null;
				switch(extensions.length) {
				// A format without extensions gets a filter that accepts every file but still
				// shows the format name.
				case 0:
					{
						final String name = descr.toString();
						filefilter = new FileFilter() {
							@Override
							public boolean accept(File f) {
								return true;
							}
							@Override
							public String getDescription() {
								return name;
							}
						};
					}
					break;
				case 1:
					filefilter = new FileNameExtensionFilter(
							descr.toString(),
							extensions[0]);
					break;
				case 2:
					filefilter = new FileNameExtensionFilter(
							descr.toString(),
							extensions[0], extensions[1]);
					break;
				// With three or more extensions only the first three are matched, while the
				// description lists all of them.
				default:
					filefilter = new FileNameExtensionFilter(
							descr.toString(),
							extensions[0], extensions[1], extensions[2]);
				}
				// Only the default format's filter becomes the current selection; every other
				// filter is just added to the list.
				if (format_id.equals(default_format)) {
					filechooser.setFileFilter(filefilter);
				} else {
					filechooser.addChoosableFileFilter(filefilter);
				}
				// New filter objects are created on each call, so the map entries match only this
				// chooser's filters.
				if (format_map != null) {
					format_map.put(filefilter, format_id);
				}
			}

		} else {

			// An unknown id leaves the chooser's filters unchanged.
			System.out.println("INTERNAL ERROR: FileChooserUtils::" +
					"configureFileFilters() / unknown viewport "+
					"id '"+viewport_id+"'");

		}

	}
}
