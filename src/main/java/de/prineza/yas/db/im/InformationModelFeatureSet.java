package de.prineza.yas.db.im;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of model features.
 * A model feature set is mutable or immutable; a mutable feature set can be made immutable,
 * but an immutable feature set cannot become mutable again.
 *
 */
public class InformationModelFeatureSet implements InformationModelFeatureConstants
{

	/**
	 * The values are compared in writeFeature and writeComment. Any value other than these two is
	 * handled like INI in writeFeature and by the default branch in writeComment.
	 */
	public static final byte		OUTPUT_FORMAT_CSV_ONE_COLUMN	= 1;
	public static final byte		OUTPUT_FORMAT_INI				= 3;


	// static variables:
	/**
	 * The feature set containing all model features.
	 */
	private static InformationModelFeatureSet		s_complete_feature_set = null;



	// private variables:
	private String					m_name     = null; ///< the name of this feature set -- it can be null
	private Set<String>				m_features = null; ///< names of the features activated in this feature set.

	private boolean					m_mutable = true;
									/**< Indicates whether this feature set is mutable or immutable.
									     Attempts to add or remove features in an immutable feature set will be ignored. */




	private byte				m_output_format;
								/**< One of the constants OUTPUT_FORMAT_XYZ in this class.
								     This indicates which output format to use when writing this feature set
								     to a text file. */
	private String				m_output_prev_feature_name_prefix;
								/**< During feature set file output,
								     the name prefix (group) of an output feature set line
								     may cause start of a new block within the file
								     in order to visually group features by those prefixes.
								     The instance variable stores the prefix of the previously written feature. */
	private boolean				m_output_begin_new_block;
								/**< Indicates whether to begin a new block
								     during the output writing  of a YAS model feature set to a file. */
	private PrintWriter			m_writer;
								/**< writer as the destination of the current write process to a file */





	// public methods
	/**
	 * Creates an empty mutable feature set.
	 *
	 * @param name						optional name of the feature set
	 */
	public InformationModelFeatureSet(String name)
	{
		this.m_name = name;
		// An empty name is normalized to null, so "no name" has a single representation.
		if ((this.m_name != null) && (this.m_name.isEmpty()))
		{
			this.m_name = null;
		}

		this.m_mutable  = true;
		this.m_features = new HashSet<String>();
	}



	/**
	 * Creates a mutable feature set as a copy of an existing feature set.
	 *
	 * @param name						optional name of the feature set
	 * @param feature_set				feature set to be copied
	 */
	public InformationModelFeatureSet(String name, InformationModelFeatureSet feature_set)
	{
		this.m_name = name;
		if ((this.m_name != null) && (this.m_name.isEmpty()))
		{
			this.m_name = null;
		}

		this.m_mutable = true;
		if (feature_set != null)
		{
			// The copy takes over the features but not the mutability of the source; a copy of an
			// immutable set is mutable unless stated otherwise.
			this.m_features = new HashSet<String>(feature_set.m_features);
		}
		else
		{
			this.m_features = new HashSet<String>();
		}
	}



	/**
	 * Creates an empty mutable or immutable feature set.
	 *
	 * @param name						optional name of the feature set
	 * @param mutable					indicates whether the created feature set should be mutable
	 */
	public InformationModelFeatureSet(String name, boolean mutable)
	{
		this.m_name = name;
		if ((this.m_name != null) && (this.m_name.isEmpty()))
		{
			this.m_name = null;
		}

		this.m_mutable  = mutable;
		this.m_features = new HashSet<String>();
	}



	/**
	 * Creates a mutable or immutable feature set as a copy of an existing feature set.
	 *
	 * @param name						optional name of the feature set
	 * @param feature_set				feature set to be copied
	 * @param mutable					indicates whether the created feature set should be mutable
	 */
	public InformationModelFeatureSet(String name, InformationModelFeatureSet feature_set, boolean mutable)
	{
		this.m_name = name;
		if ((this.m_name != null) && (this.m_name.isEmpty()))
		{
			this.m_name = null;
		}

		this.m_mutable = mutable;
		if (feature_set != null)
		{
			this.m_features = new HashSet<String>(feature_set.m_features);
		}
		else
		{
			this.m_features = new HashSet<String>();
		}
	}




	/**
	 * Reads a mutable or immutable feature set from an INI file.
	 *
	 * The INI file format is defined by lines of the form
	 * 	feature-name = status
	 * where feature-name denotes an atomic model feature,
	 * whereas the status is either 'true' or 'false'.
	 * Comment lines begin with //.
	 *
	 * @param name						optional name of the feature set
	 * @param input_file				the file to read from; mustn't be null
	 * @param mutable					indicates whether the created feature set should be mutable
	 */
	public InformationModelFeatureSet(String name, File input_file, boolean mutable) throws IOException
	{
		LineNumberReader	reader;
		String				line, feature_name, status;
		int					position;


		this.m_name = name;
		if ((this.m_name != null) && (this.m_name.isEmpty()))
		{
			this.m_name = null;
		}

		this.m_features = new HashSet<String>();
		reader = new LineNumberReader(new BufferedReader(new FileReader(input_file)));
		// ready() only reports whether input is buffered without blocking; for a local file it is
		// true until the end is reached.
		while (reader.ready())
		{
			// readLine() gives the line number that getLineNumber() reports in the error messages
			// below.
			line = reader.readLine().trim();
			if ((line.isEmpty()) || (line.startsWith("//")))
			{
				// empty line or comment line
				continue;
			}

			position = line.indexOf('=');
			if (position > -1)
			{
				feature_name = line.substring(0, position).trim();
				// Splits at the first '='. For example "model = true" gives name "model" and
				// status "true".
				status = line.substring(position+1).trim();
			}
			else
			{
				feature_name = line;
				// A bare name without '=' is checked for validity but neither added nor reported,
				// because status is null.
				status = null;
			}
			if (   (feature_name.isEmpty())
				|| (feature_name.indexOf(' ') > -1)
				|| (feature_name.indexOf('\t') > -1))
			{
				System.out.println("Parsing error: Invalid feature name in feature set file " + input_file.getPath() + " line " + reader.getLineNumber());
				continue;
			}
			if (status != null)
			{
				if      (status.equals("true"))
				{
					// add() checks m_mutable, so it must run before mutability is set. That is why
					// m_mutable keeps its initial true until the whole file is read.
					this.add(feature_name);
				}
				else if (status.equals("false"))
				{
					// a feature with status 'false' is simply not added
				}
				else
				{
					System.out.println("Parsing error: Invalid feature status in feature set file " + input_file.getPath() + " line " + reader.getLineNumber());
				}
			}
		}
		// The reader is not closed if an IOException leaves the loop early.
		reader.close();

		// Set only after reading, so an immutable set can still be filled from the file.
		this.m_mutable  = mutable;
	}




	/**
	 * Writes the feature set into a file, respecting a prescribed order of features.
	 *
	 * @param output_file				the file to write into; mustn't be null
	 * @param output_format				output format
	 *
	 * @throws IOException				for any I/O exception during the write process
	 */
	public synchronized void write(File output_file, byte output_format) throws IOException
	{
		boolean				value;


		this.m_output_format = output_format;

		// Makes sure the static complete set exists before any output is written.
		getCompleteFeatureSet();
		this.m_writer = new PrintWriter(new BufferedWriter(new FileWriter(output_file)));

		this.m_output_prev_feature_name_prefix = "";
		this.m_output_begin_new_block          = false;
		// Output order follows ORDERED_FEATURE_NAMES, not the set's hash order, so every feature
		// appears in a fixed place. In INI format a feature that is not present is written as
		// false.
		for (int i=0; i<ORDERED_FEATURE_NAMES.length; i++)
		{
			// zum Gruppieren der Features gibt es fixe Kommentare,
			// auch wenn dadurch an manchen Stellen eventuell redundante Kommentare entstehen:
			if      (ORDERED_FEATURE_NAMES[i].equals("model"))
			{
		        this.writeComment("Informationsmodell");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("namespace"))
			{
		        this.writeComment("Namensraum");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("ordinaryClass"))
			{
		        this.writeComment("Klassen-Varianten");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("attribute"))
			{
		        this.writeComment("Attribut-Varianten");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("booleanType"))
			{
		        this.writeComment("Vordefinierte primitive Datentypen");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("enumerationType.anonymous"))
			{
		        this.writeComment("Konstruktoren fuer benutzerdefinierte Typen");
			}
			else if (ORDERED_FEATURE_NAMES[i].equals("arrayType"))
			{
		        this.writeComment("sonstige klassische Typ-Konstruktoren");
			}

			value = this.m_features.contains(ORDERED_FEATURE_NAMES[i]);
			this.writeFeature(ORDERED_FEATURE_NAMES[i], value);
		}

		this.m_writer.close();
		this.m_writer = null;
	}



	private void writeSeparator()
	{
		this.m_writer.println();
	}



	private void writeComment(String comment_text)
	{
	    switch (this.m_output_format)
	    {
	      // Falls through, so the CSV format writes the same comment and separator as INI.
	      case OUTPUT_FORMAT_CSV_ONE_COLUMN:

	      case OUTPUT_FORMAT_INI:
	        this.m_writer.println();
	        this.m_writer.println("// " + comment_text);
	        // Mikrofragment: Bei einem INI-File reicht ueblicherweise ein Zeilentrenner pro Gruppe:
	        this.m_output_begin_new_block = true;
	        break;

	      default:
	        this.m_writer.println();
	        this.m_writer.println("// " + comment_text);
	        // Mikrofragment: Das Kommentar beginnt immer einen neuen Block:
	        this.m_output_begin_new_block = true;
	        break;
	    }
	}



	private void writeFeature(String feature_name, boolean feature_status)
	{
		String			prefix;


		if      (this.m_output_format == OUTPUT_FORMAT_CSV_ONE_COLUMN)
		{
			// Mikrofragment: Nur positive Features ausgeben:
			if (feature_status)
			{
				prefix = getFeatureNamePrefix(feature_name);
				// The block changes whenever the group prefix changes. For example "arrayType.x"
				// after "model" starts a new paragraph with an empty line.
				if (!prefix.equals(this.m_output_prev_feature_name_prefix))
				{
					this.m_output_begin_new_block = true;
					this.m_output_prev_feature_name_prefix = prefix;
				}

				// Begin new output block (paragraph)?
				if (this.m_output_begin_new_block)
				{
					this.writeSeparator();
					this.m_output_begin_new_block = false;
				}

				this.m_writer.println(feature_name);
			}
		}
		else
		{
			prefix = getFeatureNamePrefix(feature_name);
			if (!prefix.equals(this.m_output_prev_feature_name_prefix))
			{
				this.m_output_begin_new_block = true;
				this.m_output_prev_feature_name_prefix = prefix;
			}

			// Begin new output block (paragraph)?
			if (this.m_output_begin_new_block)
			{
				this.writeSeparator();
				this.m_output_begin_new_block = false;
			}

			this.m_writer.println(feature_name + " = " + (feature_status ? "true" : "false"));
		}
	}



	/**
	 * Returns the text before the first '.', or the whole name if it has none. For example
	 * "enumerationType.anonymous" gives "enumerationType".
	 */
	private String getFeatureNamePrefix(String feature_name)
	{
		int							position;


		position = feature_name.indexOf('.');
		if (position > -1)
		{
			return feature_name.substring(0, position);
		}
		else
		{
			return feature_name;
		}
	}



	/**
	 * Returns whether the feature set is mutable.
	 *
	 * @return true if the feature set is mutable
	 */
	public boolean isMutable()
	{
		return this.m_mutable;
	}



	/**
	 * Makes the feature set immutable.
	 * This is an irrevocable decision.
	 */
	public void setImmutable()
	{
		this.m_mutable = false;
	}



	/**
	 * Returns all features of this feature set.
	 * The result reference is a copy of the internal feature collection;
	 * so, it can safely be further processed or modified
	 * (in particular, a reference to an immutable feature set cannot be used
	 * to produce an error due to changing that immutable feature set).
	 *
	 * @return							a new object containing the resulting set of features
	 */
	public Set<String> getFeatureNames()
	{
		return new HashSet<String>(this.m_features);
	}




	/**
	 * Returns whether the feature <code>feature_name</code> is part of this feature set.
	 *
	 * @param feature_name				a feature name
	 * @return							true if <code>feature_name</code> is a feature of this feature set
	 */
	public boolean contains(String feature_name)
	{
		return this.m_features.contains(feature_name);
	}



	/**
	 * Returns whether all features of the feature set <code>feature_set</code>
	 * are part of this feature set.
	 *
	 * @param feature_set				a set of model features
	 * @return							true if this feature set includes all features of <code>feature_set</code>
	 */
	public boolean containsAll(InformationModelFeatureSet feature_set)
	{
		if (feature_set ==null)
		{
			return true;
		}
		return this.m_features.containsAll(feature_set.m_features);
	}


	/**
	 * Adds a feature to this
	 * <code>InformationModelFeatureSet</code>.
	 * If the feature set is immutable or if the feature
	 * to be added to the feature set is not part of the complete feature set, then
	 * no feature will be added to this feature set.
	 *
	 * @param feature_name			the feature to be added
	 *
	 */
	public void add(String feature_name)
	{
		if (!this.m_mutable)
		{
			return;
		}

		// Every addition is checked against the complete feature set, so a set only ever holds
		// names from ORDERED_FEATURE_NAMES.
		if (getCompleteFeatureSet().contains(feature_name))
		{
			this.m_features.add(feature_name);
		}
		else
		{
			System.out.println("Feature set '" + this.m_name + "': Cannot add unexpected feature '" + feature_name + "'");
			try
			{
				// The exception is thrown and caught at once only to print a stack trace of the
				// caller; it never reaches the caller.
				throw new RuntimeException("GOTCHA!");
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Adds all features of another feature set <code>feature_set</code>
	 * to this
	 * <code>InformationModelFeatureSet</code>.
	 * If the feature set is immutable, then
	 * no new feature will be added to this feature set.
	 *
	 * @param feature_set			the set of features to be added
	 *
	 */
	public void addAll(InformationModelFeatureSet feature_set)
	{
		if (feature_set == null)
		{
			return;
		}

		if (!this.m_mutable)
		{
			return;
		}

		// Unlike add(), this does not check against the complete set; it relies on the source set
		// having been filled through add().
		this.m_features.addAll(feature_set.m_features);
	}











	/**
	 * Removes a feature from this
	 * <code>InformationModelFeatureSet</code>.
	 * It does nothing if <code>feature_name</code> doesn't specify a feature of this feature set,
	 * for instance if feature names are misspelled.
	 * It also does nothing if the feature set is immutable.
	 *
	 * @param feature_name			the feature to be removed
	 *
	 */
	public void remove(String feature_name)
	{
		if (!this.m_mutable)
		{
			return;
		}
		this.m_features.remove(feature_name);
	}


	/**
	 * Removes all features included in another feature set <code>feature_set</code>
	 * from this
	 * <code>InformationModelFeatureSet</code>.
	 * If the feature set is immutable,
	 * no feature will be removed from this feature set.
	 *
	 * @param feature_set			the set of features to be removed
	 *
	 */
	public void removeAll(InformationModelFeatureSet feature_set)
	{
		if (feature_set == null)
		{
			return;
		}

		if (!this.m_mutable)
		{
			return;
		}

		this.m_features.removeAll(feature_set.m_features);
	}




	/**
	 * Returns a feature set containing all features.
	 *
	 * @return							a complete feature set containing all features
	 */
	public static InformationModelFeatureSet getCompleteFeatureSet()
	{
		InformationModelFeatureSet construction_set;

		// Lazy initialization without synchronization, so concurrent first calls may each build a
		// set; the result has the same content either way.
		if (s_complete_feature_set == null)
		{
			// The construction set fills m_features directly, because add() would call back into
			// this method while s_complete_feature_set is still null.
			construction_set = new InformationModelFeatureSet("YAS Model Feature Set (construction)");
			for (int i=0; i<ORDERED_FEATURE_NAMES.length; i++)
			{
				construction_set.m_features.add(ORDERED_FEATURE_NAMES[i]);
			}
			// The complete set is immutable, so callers cannot change the reference set used by
			// add().
			s_complete_feature_set = new InformationModelFeatureSet("YAS Model Feature Set", construction_set, false);
		}
		return s_complete_feature_set;
	}



}
