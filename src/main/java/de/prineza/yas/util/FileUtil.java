package de.prineza.yas.util;

import java.io.File;
import java.util.Vector;

/**
 * abstract file util
 *
 */
public abstract class FileUtil {

	/**
	 * Concatenates two pathes. The second must be a relative path.
	 *
	 * @param base base path
	 * @param path additional path
	 *
	 * @return base path joined with relative path
	 */
	public static java.io.File concatenatePathes(java.io.File base, java.io.File path) {
		java.io.File ret = null;
		// Relative to an absolute path check by java.io.File, which is platform dependent; for
		// example "C:\x" is not absolute on Unix.
		if (isAbsolute(path)) {
			throw new IllegalArgumentException("Second argument must not be an absolute path");
		}
		ret = new java.io.File(base, path.toString());
		return ret;
	}

	/**
	 * Computes a relative path description with respect to a base path.
	 * If this is not possible, it returns the input file.
	 *
	 * @param base path from
	 * @param file path to
	 * @return a relative path description with the given base path, or, if not possible, the input file
	 */
	public static java.io.File computeRelativePathOrReturnTargetPath(java.io.File base, java.io.File file) {
		java.io.File ret = computeRelativePath(base, file);
		if (ret == null) {
			ret = file;
		}
		return ret;
	}

	/**
	 * Computes a relative path description with respect to a base path.
	 * Returns null if it is not possible to compute the relative path.
	 *
	 * @param base path from
	 * @param file path to
	 * @return a relative path description with the given base path, or null, if not possible
	 */
	public static java.io.File computeRelativePath(java.io.File base, java.io.File file) {
		java.io.File ret = null;
		java.io.File base_norm = normalizePath(base);
		java.io.File file_norm = normalizePath(file);
		// Both paths are normalized first, so "a/./b" and "a/b" compare the same. Mixed absolute
		// and relative input gives null rather than a guess.
		if (isAbsolute(base_norm) != isAbsolute(file_norm)) {
			// either both have to be absolute, or none of them
			return ret;
		}
		Character drive_base = getDriveLetter(base_norm);
		Character drive_file = getDriveLetter(file_norm);
		// The drive letters must both be absent or be equal. The comparison is case-sensitive, so
		// "c:" and "C:" count as different drives.
		if (((drive_base == null)&&(drive_file != null))||((drive_base != null)&&(drive_file == null)) ||
				((drive_base != null)&&(drive_file != null)&&(!drive_base.equals(drive_file)))) {
			// both have to be on the same drive
			return ret;
		}
		ret = doComputeRelativePath(base_norm, file_norm);
		return ret;
	}

	/**
	 * Computes a relative path description with respect to a base path.
	 * Throws an exception if it is not possible to compute the relative path.
	 *
	 * @param base path from
	 * @param file path to
	 * @return a relative path description with the given base path, assuming it is possible (exception otherwise)
	 */
	public static java.io.File computeRelativePathOrThrowException(java.io.File base, java.io.File file) {
		java.io.File base_norm = normalizePath(base);
		java.io.File file_norm = normalizePath(file);
		if (isAbsolute(base_norm) != isAbsolute(file_norm)) {
			throw new IllegalArgumentException("Arguments must be either both absolute or both relative pathes");
		}
		Character drive_base = getDriveLetter(base_norm);
		Character drive_file = getDriveLetter(file_norm);
		if (((drive_base == null)&&(drive_file != null))||((drive_base != null)&&(drive_file == null)) ||
				((drive_base != null)&&(drive_file != null)&&(!drive_base.equals(drive_file)))) {
			throw new IllegalArgumentException("Arguments must be either both drive-ignorant pathes or pathes on the same drive");
		}
		return doComputeRelativePath(base_norm, file_norm);
	}

	/**
	 * Computes a relative path description with respect to a base path.
	 * Assumes that both pathes - base and file - are normalized.
	 *
	 * @param base normalized(!) base path from
	 * @param file normalized(!) path to
	 * @return a relative path description with the given base path; "." if both pathes are equal
	 */
	private static java.io.File doComputeRelativePath(java.io.File base, java.io.File file) {
		java.io.File ret = null;
		//
		// extract path components
		//
		Vector<String> base_components = getPathComponents(base);
		Vector<String> file_components = getPathComponents(file);
		//
		java.util.Iterator<String> it_base = base_components.iterator();
		java.util.Iterator<String> it_file = file_components.iterator();
		String b = null, f = null;
		boolean equal = true;
		// Walks the shared prefix. At the first differing component, one ".." is emitted for that
		// base component and the differing file component is kept in f for later.
		while (it_base.hasNext() && it_file.hasNext()) {
			b = it_base.next();
			f = it_file.next();
			if (!b.equals(f)) {
				equal = false;
				if (b.equals("..")) {
					throw new RuntimeException("Cannot compute relative path. Normalized source path must not contain any '..' components. Actually, normalized source path is: " + base);
				}
				ret = new java.io.File("..");
				break;
			}
		}
		// Each remaining base component adds another "..". Example: from a/b/c to a/x/y gives
		// ../../x/y.
		while (it_base.hasNext()) {
			b = it_base.next();
			if (b.equals("..")) {
				throw new RuntimeException("Cannot compute relative path. Normalized source path must not contain any '..' components. Actually, normalized source path is: " + base);
			}
			ret = new java.io.File(ret, "..");
		}
		// Appends the first differing file component, which the prefix loop consumed but did not
		// add.
		if (!equal) {
			ret = new java.io.File(ret, f);
		}
		while (it_file.hasNext()) {
			f = it_file.next();
			ret = new java.io.File(ret, f);
		}
		//
		if ((ret == null)||(ret.getPath().isEmpty())) {
			ret = new java.io.File(".");
		}
		//
		return ret;
	}

	/**
	 * Gets the path components of a file path
	 *
	 * @param f the path whose components we want
	 *
	 * @return a {@link Vector} of <code>String</code> instances
	 */
	public static Vector<String> getPathComponents(java.io.File f) {
		Vector<String> ret = new Vector<String>();
		getPathComponents(ret, f);
		return ret;
	}

	/**
	 * Gets the path components of a file path. This method invokes itself recursively.
	 *
	 * @param v receives the path components
	 * @param f the path whose components we want
	 */
	private static void getPathComponents(Vector<String> v, java.io.File f) {
		// Recursion reaches the root first, so components come out root first. Example: "/a/b"
		// gives ["/", "a", "b"], and relative "a/b" gives ["a", "b"].
		java.io.File f2 = f.getParentFile();
		if (f2 != null) {
			getPathComponents(v, f2);
			v.add(f.getName());
		}
		else {
			v.add(f.getPath()); // root
		}
	}

	/**
	 * Joins a vector of strings of path components into a file path, putting the
	 * platform file separator between the elements. A bare drive letter such as "C:"
	 * as first component is not followed by a separator.
	 *
	 * @param components a vector of <code>String</code> instances, e.g. computed by {@link #getPathComponents(File)}
	 *
	 * @return a file path
	 */
	public static File joinPathComponents(Vector<String> components) {
		return joinPathComponents(components, System.getProperty("file.separator").charAt(0));
	}

	/**
	 * Joins a vector of strings of path components into a file path, putting the
	 * given separator between the elements. A bare drive letter such as "C:"
	 * as first component is not followed by a separator.
	 *
	 * @param components a vector of <code>String</code> instances, e.g. computed by {@link #getPathComponents(File)}
	 * @param separator path separator, usually / or \
	 *
	 * @return a file path
	 */
	public static File joinPathComponents(Vector<String> components, char separator) {
		StringBuilder sb = new StringBuilder();
		java.util.Iterator<String> it = components.iterator();
		int c = -1;
		while (it.hasNext()) {
			c++;
			if (c==0) {
				// we do not concatenate the first element
				sb.append(it.next());
			}
			else {
				// A Windows path "C:x" splits as ["C:", "x"], so no separator is inserted, which
				// keeps it relative to the drive.
				if ((c==1)&&(sb.length()==2)&&(sb.charAt(1) == ':')) {
					// bare drive letter (e.g. "C:"): no separator after it
					sb.append(it.next());
				}
				else {
					sb.append(separator);
					sb.append(it.next());
				}
			}
		}
		return new File(sb.toString());
	}

	/**
	 * Normalises a path
	 *
	 * @param file the path to normalise
	 *
	 * @return a normalised path
	 */
	public static String normalizePath(String file) {
		return normalizePath(new File(file)).getPath();
	}

	/**
	 * Normalises a path
	 *
	 * @param file the path to normalise
	 *
	 * @return a normalised path
	 */
	public static File normalizePath(File file) {
		return joinPathComponents(normalizePath(getPathComponents(file)));
	}

	/**
	 * Normalises a path with a custom separator char
	 *
	 * @param file the path to normalise
	 * @param separator path separator, usually / or \
	 *
	 * @return a normalised path
	 */
	public static String normalizePath(String file, char separator) {
		return normalizePath(new File(file), separator).getPath();
	}

	/**
	 * Normalises a path with a custom separator char
	 *
	 * @param file the path to normalise
	 * @param separator path separator, usually / or \
	 *
	 * @return a normalised path
	 */
	public static File normalizePath(File file, char separator) {
		return joinPathComponents(normalizePath(getPathComponents(file)), separator);
	}

	/**
	 * Removes "." components and resolves nested dot - dot components.
	 *
	 * @param v the path components to normalise
	 *
	 * @return a {@link Vector} of normalised <code>String</code> components
	 */
	public static Vector<String> normalizePath(Vector<String> v) {
		Vector<String> ret = new Vector<String>();
		if (v.size() == 0) {
			return ret;
		}
		boolean first_is_absolute = false;
		String v0 = v.get(0);
		// The first component counts as absolute if it is a root ("/" or "\") or starts with a
		// drive letter such as "C:" or "C:\".
		if (v0.startsWith("/") || v0.startsWith("\\") || ((v0.length() > 1)&&(v0.charAt(1) == ':'))) {
			first_is_absolute = true;
		}
		// A leading "." is dropped unless it is the only component, so "./a" becomes "a" while "."
		// stays ".".
		if (v0.equals(".")) {
			if (v.size() == 1) {
				// for simplicity, we accept one single dot for "current directory"
				ret.add(v0);
			}
		}
		else {
			ret.add(v0);
		}
		String vi = null;
		for (int i=1; i<v.size(); i++) {
			vi = v.get(i);
			if (vi.equals(".")) {
				continue;
			}
			else if (vi.equals("..")) {
				// ".." cannot climb above an absolute root or an empty start, so it is kept.
				// Example: "/.." stays "/..", and "a/../.." becomes "..".
				if ((ret.size() == 0)||((ret.size() == 1)&&(first_is_absolute))) {
					// cannot remove a previous directory
					ret.add(vi);
				}
				else {
					// After a kept "..", a further ".." stacks instead of cancelling it, so
					// "../.." remains "../..".
					if (ret.lastElement().equals("..")) {
						// we have to keep the ".."
						ret.add(vi);
					}
					else {
						// a standard case of ../subdir/subdir/woosh
						ret.removeElementAt(ret.size() - 1);
					}
				}
			}
			else {
				ret.add(vi);
			}
		}
		return ret;
	}

	/**
	 * Gets the drive letter (Windows)
	 *
	 * @param file the file path
	 *
	 * @return the drive letter part of the path (null if not found)
	 */
	public static Character getDriveLetter(String file) {
		return getDriveLetter(new File(file));
	}

	/**
	 * Gets the drive letter (Windows)
	 *
	 * @param file the file path
	 *
	 * @return the drive letter part of the path (null if not found)
	 */
	public static Character getDriveLetter(java.io.File file) {
		String filename = file.toString();
		// Only the form letter plus colon qualifies; "1:" or a single character gives null.
		if (filename.length() < 2) {
			return null;
		}
		if (filename.charAt(1) != ':') {
			return null;
		}
		char ret = filename.charAt(0);
		if (((ret >= 'a') && (ret <= 'z'))||((ret >= 'A') && (ret <= 'Z'))) {
			return ret;
		}
		return null;
	}

	/**
	 * Gets the name of the computer, the file is located at (assuming that the file path
	 * is a pathname of a file that is located on another computer)
	 *
	 * @param file the file path
	 *
	 * @return name of the computer, the file is located at
	 */
	public static String getComputerName(String file) {
		return getComputerName(new File(file));
	}

	/**
	 * Gets the name of the computer, the file is located at (assuming that the file path
	 * is a pathname of a file that is located on another computer)
	 *
	 * @param file the file
	 *
	 * @return name of the computer, the file is located at
	 */
	public static String getComputerName(java.io.File file) {
		String path = file.getPath();
		// Only UNC-style paths beginning with two backslashes carry a computer name; others return
		// null.
		if (!path.startsWith("\\\\")) {
			return null;
		}
		int p2 = path.indexOf('\\', 2);
		if (p2 < 0) {
			if (path.length() > 2) {
				return path.substring(2); // \\mycomputer is also ok
			}
			return null;
		}
		// A backslash at index 3 means a one-character name, which is rejected. For example
		// "\\a\share" returns null, while "\\ab\share" returns "ab".
		if (p2 == 3) {
			return null;
		}
		return path.substring(2, p2);
	}

	/**
	 * Decides whether or not the path is absolute
	 *
	 * @param file the file path
	 *
	 * @return true if the path is absolute and false otherwise
	 */
	public static boolean isAbsolute(String file) {
		return isAbsolute(new File(file));
	}

	/**
	 * Decides whether or not the file is an absolute path
	 *
	 * @param file the file
	 *
	 * @return true if the path is absolute and false otherwise
	 */
	public static boolean isAbsolute(java.io.File file) {
		// not really elegant, but all we have...
		return file.isAbsolute();
	}
}
