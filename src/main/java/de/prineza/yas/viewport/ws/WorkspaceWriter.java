/*
 * Serializes a Workspace tree into two UTF-8 XML files. The main file holds names, paths,
 * documentation and controller ids. A sibling file, named by appending "aux" to the same path,
 * holds view state: expansion flags, load flags and filepath display modes. The public write
 * methods set the shared m_workspace and m_writer fields, then two parallel recursive walks send
 * each item by its numeric type code to a per-kind writer, and folders recurse into their
 * children. Each walk passes an indent level down, which the line helpers turn into spaces, and
 * the fields are cleared when write returns normally.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.MainServiceProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WorkspaceWriter
{
    private FileManager m_file_manager;
    /**
     * Holds the workspace for the current write call. Every private writer reads it instead of
     * taking it as a parameter, and it is null between calls.
     */
    private Workspace   m_workspace;
    /**
     * Holds the stream for the file being written, first the main file and then the aux file. All
     * helpers write through it, so it must be open while a walk runs.
     */
    private Writer      m_writer;

    /**
     * Spaces per nesting level, so with the default of 4, level 2 becomes 8 spaces. Zero or a
     * negative value gives no indentation, because writeIndentation loops only while its count is
     * above zero.
     */
    private int m_indent_increment = 4;


    public WorkspaceWriter (MainServiceProvider service_provider) {
        m_file_manager = service_provider.getFileManager();
    }


    /**
     * Takes effect on later writes only. The value is stored without any range check.
     */
    public void setIndentIncrement (int value) {
        m_indent_increment = value;
    }


    /**
     * Wraps the path in a File and delegates. The aux file name is later derived from this same
     * path.
     */
    public void write (Workspace workspace, String filepath, boolean write_aux_file_only)
            throws IOException, Exception {
        write(workspace, new File(filepath), write_aux_file_only);
    }


    /**
     * Main file first, unless write_aux_file_only is set, then the aux file. An exception from the
     * main file propagates before the aux step, so the aux file is then left untouched.
     */
    public void write (Workspace workspace, File file, boolean write_aux_file_only)
            throws IOException, Exception {
        // Must be set before either walk starts, since the walks read the workspace only from this
        // field.
        m_workspace = workspace;
        if (!write_aux_file_only) {
            try {
                // FileOutputStream truncates an existing file, and the finally closes the writer
                // even when writing throws, so buffered text is flushed or the handle released
                // before the exception propagates.
                m_writer =
                        new BufferedWriter(
                                new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                writeWorkspace(0);
            } finally {
                if (m_writer != null) { m_writer.close(); }
            }
        }

        String path = file.getPath();
        // The suffix is appended with no separator, so "project.ws" gives "project.wsaux".
        File aux_file = new File(path+"aux");
        // An existing read-only aux file is skipped with only a console message and no exception.
        // A missing file passes this check and is created.
        if (aux_file.exists() && !aux_file.canWrite()) {
            System.out.println("Cannot write workspace auxiliary file "+aux_file.getPath());
        } else {
            System.out.println("Writing workspace auxiliary file "+aux_file.getPath());
            try {
                // Reset first so that if opening the aux file throws, the finally sees null rather
                // than the main-file writer that is already closed.
                m_writer = null;
                m_writer =
                        new BufferedWriter(
                                new OutputStreamWriter(new FileOutputStream(aux_file), "UTF-8"));
                writeWorkspaceAuxInfo(0);
            } finally {
                if (m_writer != null) { m_writer.close(); }
            }
        }

        // Clears the per-call state. This happens only on a normal return, because an exception
        // skips these lines.
        m_writer = null;
        m_workspace = null;
    }


    /**
     * Writes the XML declaration and the root element. The id attribute appears only for
     * non-negative ids, so id 7 gives <workspace id="7"> and -1 gives <workspace>. Null or empty
     * strings leave their child element out.
     */
    private void writeWorkspace (int indent) throws IOException {
        int id = m_workspace.getItemID();
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String name_str = xmlEncode(m_workspace.getName());
        String base_path_str = xmlEncode(m_workspace.getBaseDirpath());
        String documentation_str = xmlEncode(m_workspace.getDocumentation());

        writeIndentedLine(indent, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writeIndentedLine(indent, "<workspace"+id_str+">");

        // Children sit one level deeper, and the matching decrement restores the level for the
        // closing tag.
        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        if (base_path_str!=null && !base_path_str.isEmpty()) {
            writeIndentedLine(indent, "<basePath>"+base_path_str+"</basePath>");
        }
        if (documentation_str!=null && !documentation_str.isEmpty()) {
            writeIndentedLine(indent, "<documentation>"+documentation_str+"</documentation>");
        }
        // item types: 2 = folder, 3 = element family, 4 = element
        for (WorkspaceItem item : m_workspace.getItems()) {
            // Type codes other than 2, 3 and 4 fall through the switch, and such items are written
            // to neither file.
            switch (item.getItemType()) {
                case 2:
                    writeFolder((WorkspaceFolder) item, indent);
                    break;
                case 3:
                    writeElementFamily((WorkspaceElementFamily) item, indent);
                    break;
                case 4:
                    writeElement((WorkspaceElement) item, indent);
                    break;
            }
        }
        --indent;

        writeIndentedLine(indent, "</workspace>");
    }


    /**
     * Mirrors writeWorkspace but keeps only the id, expansion, default display mode and name. The
     * item walk repeats the same dispatch, so nesting in the aux file matches the main file.
     */
    private void writeWorkspaceAuxInfo (int indent) throws IOException {
        int id = m_workspace.getItemID();
        boolean expanded = m_workspace.isExpanded();
        // An unknown mode code yields null here, and then the filepathDefaultDisplayMode attribute
        // is omitted entirely.
        String filepath_mode_str =
                encodeFilepathDisplayMode(m_workspace.getFilepathDefaultDisplayMode());
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        // The expanded attribute is written only when true, never as "false".
        String expanded_str = (expanded) ? " expanded=\"true\"" : "";
        String filepath_mode_attr =
                (filepath_mode_str!=null) ?
                        " filepathDefaultDisplayMode=\""+filepath_mode_str+"\"" : "";

        String name_str = xmlEncode(m_workspace.getName());

        writeIndentedLine(indent, "<?xml version=\"1.0\"?>");
        writeIndentedLine(indent, "<workspace "+id_str+expanded_str+filepath_mode_attr+">");

        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        // Iterates the same getItems collection in the same order as writeWorkspace, so each id
        // appears at the same place in both files.
        for (WorkspaceItem item : m_workspace.getItems()) {
            switch (item.getItemType()) {
                case 2:
                    writeFolderAuxInfo((WorkspaceFolder) item, indent);
                    break;
                case 3:
                    writeElementFamilyAuxInfo((WorkspaceElementFamily) item, indent);
                    break;
                case 4:
                    writeElementAuxInfo((WorkspaceElement) item, indent);
                    break;
            }
        }
        --indent;

        writeIndentedLine(indent, "</workspace>");
    }


    /**
     * Recursive, with the indent level equal to nesting depth. A folder inside a top-level folder
     * is written at level 2, which is 8 spaces by default.
     */
    private void writeFolder (WorkspaceFolder folder, int indent) throws IOException {
        int id = folder.getItemID();
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String name_str = xmlEncode(folder.getName());
        String documentation_str = xmlEncode(folder.getDocumentation());

        writeIndentedLine(indent, "<folder"+id_str+">");

        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        if (documentation_str!=null && !documentation_str.isEmpty()) {
            writeIndentedLine(indent, "<documentation>"+documentation_str+"</documentation>");
        }
        // Same type-code dispatch as the root, so folders can nest to any depth, and recursion
        // depth follows folder depth.
        for (WorkspaceItem item : folder.getItems()) {
            switch (item.getItemType()) {
                case 2:
                    writeFolder((WorkspaceFolder) item, indent);
                    break;
                case 3:
                    writeElementFamily((WorkspaceElementFamily) item, indent);
                    break;
                case 4:
                    writeElement((WorkspaceElement) item, indent);
                    break;
            }
        }
        --indent;

        writeIndentedLine(indent, "</folder>");
    }


    /**
     * Aux counterpart of writeFolder. It writes only the id, expanded flag and name, then recurses
     * through children with the aux writers.
     */
    private void writeFolderAuxInfo (WorkspaceFolder folder, int indent) throws IOException {
        int id = folder.getItemID();
        boolean expanded = folder.isExpanded();
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String expanded_str = (expanded) ? " expanded=\"true\"" : "";
        String name_str = xmlEncode(folder.getName());

        writeIndentedLine(indent, "<folder"+id_str+expanded_str+">");

        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        for (WorkspaceItem item : folder.getItems()) {
            switch (item.getItemType()) {
                case 2:
                    writeFolderAuxInfo((WorkspaceFolder) item, indent);
                    break;
                case 3:
                    writeElementFamilyAuxInfo((WorkspaceElementFamily) item, indent);
                    break;
                case 4:
                    writeElementAuxInfo((WorkspaceElement) item, indent);
                    break;
            }
        }
        --indent;

        writeIndentedLine(indent, "</folder>");
    }


    /**
     * The two boolean flags are attributes of child elements, not of elementFamily. The
     * nested-search flag is written only when the search path is non-empty, and the regex flag
     * only when the pattern is non-empty.
     */
    private void writeElementFamily (WorkspaceElementFamily element_family, int indent)
            throws IOException {
        int id = element_family.getItemID();
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String name_str = xmlEncode(element_family.getName());
        String dirpath_str = xmlEncode(element_family.getDirPath());
        // When enabled, a path of "src" becomes <searchPath
        // nestedDirectorySearch="true">src</searchPath>.
        String nested_dir_search_str =
                (element_family.nestedDirSearchEnabled()) ? " nestedDirectorySearch=\"true\""
                        : "";
        String filename_pattern_str = xmlEncode(element_family.getFilenamePattern());
        String regexp_filename_pattern_str =
                (element_family.isRegExFilenamePattern()) ? " regExMode=\"true\"" : "";
        String documentation_str = xmlEncode(element_family.getDocumentation());
        String controller_id_str = xmlEncode(element_family.getControllerID());

        writeIndentedLine(indent, "<elementFamily"+id_str+">");

        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        if (dirpath_str!=null && !dirpath_str.isEmpty()) {
            writeIndentedLine(indent,
                              "<searchPath"+nested_dir_search_str+">"+dirpath_str+"</searchPath>");
        }
        if (filename_pattern_str!=null && !filename_pattern_str.isEmpty()) {
            writeIndentedLine(indent, "<filenamePattern"+regexp_filename_pattern_str+">"+
                                      filename_pattern_str+"</filenamePattern>");
        }
        if (documentation_str!=null && !documentation_str.isEmpty()) {
            writeIndentedLine(indent, "<documentation>"+documentation_str+"</documentation>");
        }
        if (controller_id_str!=null && !controller_id_str.isEmpty()) {
            writeIndentedLine(indent, "<controllerId>"+controller_id_str+"</controllerId>");
        }
        --indent;

        writeIndentedLine(indent, "</elementFamily>");
    }


    /**
     * Writes only attributes on an open and close tag pair with nothing between them. Families
     * carry no children in the aux file.
     */
    private void writeElementFamilyAuxInfo (WorkspaceElementFamily element_family, int indent)
            throws IOException {
        int id = element_family.getItemID();
        boolean expanded = element_family.isExpanded();
        String filepath_mode_str =
                encodeFilepathDisplayMode(element_family.getFilepathDisplayMode());
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String expanded_str = (expanded) ? " expanded=\"true\"" : "";
        String filepath_mode_attr =
                (filepath_mode_str!=null) ?
                        " filepathDisplayMode=\""+filepath_mode_str+"\"" : "";

        writeIndentedLine(indent, "<elementFamily"+id_str+expanded_str+filepath_mode_attr+">");

        ++indent;
        --indent;

        writeIndentedLine(indent, "</elementFamily>");
    }


    /**
     * The element's file path is written under the tag name filename, and null or empty values are
     * omitted like the other fields.
     */
    private void writeElement (WorkspaceElement element, int indent) throws IOException {
        int id = element.getItemID();
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String name_str = xmlEncode(element.getName());
        String filepath_str = xmlEncode(element.getFilepath());
        String documentation_str = xmlEncode(element.getDocumentation());
        String controller_id_str = xmlEncode(element.getControllerID());

        writeIndentedLine(indent, "<element"+id_str+">");

        ++indent;
        if (name_str!=null && !name_str.isEmpty()) {
            writeIndentedLine(indent, "<name>"+name_str+"</name>");
        }
        if (filepath_str!=null && !filepath_str.isEmpty()) {
            writeIndentedLine(indent, "<filename>"+filepath_str+"</filename>");
        }
        if (documentation_str!=null && !documentation_str.isEmpty()) {
            writeIndentedLine(indent, "<documentation>"+documentation_str+"</documentation>");
        }
        if (controller_id_str!=null && !controller_id_str.isEmpty()) {
            writeIndentedLine(indent, "<controllerId>"+controller_id_str+"</controllerId>");
        }
        --indent;

        writeIndentedLine(indent, "</element>");
    }


    /**
     * Records the load flag, the display mode and the file path. The load attribute appears only
     * when isLoaded is true.
     */
    private void writeElementAuxInfo (WorkspaceElement element, int indent) throws IOException {
        int id = element.getItemID();
        String filepath_mode_str =
                encodeFilepathDisplayMode(element.getFilepathDisplayMode());
        String id_str = (id>=0) ? " id=\""+id+"\"" : "";
        String load_str = (element.isLoaded()) ? " load=\"true\"" : "";
        String filepath_mode_attr =
                (filepath_mode_str!=null) ?
                        " filepathDisplayMode=\""+filepath_mode_str+"\"" : "";
        // The path is repeated in the aux file, so each aux element carries its file location as
        // well as its id.
        String filepath_str = xmlEncode(element.getFilepath());

        writeIndentedLine(indent, "<element"+id_str+load_str+filepath_mode_attr+">");

        ++indent;
        if (filepath_str!=null && !filepath_str.isEmpty()) {
            writeIndentedLine(indent, "<filename>"+filepath_str+"</filename>");
        }
        --indent;

        writeIndentedLine(indent, "</element>");
    }


    /**
     * Escapes only '<', '>' and '&', so "a<b&c" becomes "a&lt;b&amp;c". Null stays null, and
     * callers then skip the element.
     */
    private String xmlEncode (String str) {
        if (str==null) { return null; }

        StringBuilder sb = new StringBuilder();
        int length = str.length();
        for (int i=0; i<length; ++i) {
            char chr = str.charAt(i);
            if (chr=='<') {
                sb.append("&lt;");
            } else if (chr=='>') {
                sb.append("&gt;");
            } else if (chr=='&') {
                sb.append("&amp;");
            } else {
                sb.append(chr);
            }
        }
        return sb.toString();
    }


    /**
     * Maps codes 1 to 4 to their names, so 3 gives "ABSOLUTE_PATH". Any other byte, including 0,
     * returns null, and the callers then drop the attribute.
     */
    private String encodeFilepathDisplayMode (byte mode) {
        String ret = null;
        switch (mode) {
            case 1:
                ret = "AS_STORED";
                break;
            case 2:
                ret = "RELATIVE_PATH";
                break;
            case 3:
                ret = "ABSOLUTE_PATH";
                break;
            case 4:
                ret = "FILENAME_ONLY";
                break;
        }
        return ret;
    }


    private void write (String str) throws IOException { m_writer.write(str); }


    private void writeLine (String str) throws IOException {
        m_writer.write(str);
        m_writer.write('\n');
    }


    private void writeLine () throws IOException {
        m_writer.write('\n');
    }


    /**
     * Writes the indentation and the text with no line end. The callers finish the line
     * themselves.
     */
    private void writeIndented (int indent, String str) throws IOException {
        writeIndentation(indent);
        m_writer.write(str);
    }


    /**
     * Every output line ends with a bare '\n', whatever the platform line separator is.
     */
    private void writeIndentedLine (int indent, String str) throws IOException {
        writeIndented(indent, str);
        m_writer.write('\n');
    }


    /**
     * The count is level times increment, so level 3 with an increment of 4 writes 12 spaces, one
     * character at a time.
     */
    private void writeIndentation (int indent) throws IOException {
        int count = indent*m_indent_increment;
        while (count>0) {
            m_writer.write(' ');
            --count;
        }
    }
}
