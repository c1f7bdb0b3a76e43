/*
 * Packs the compiled class of a format module into a jar in a fresh home's plugin folder. It lists
 * that class in a config file after a class name that does not exist, then starts the program on
 * that home. The format registry must then hold the plugin's format beside the built-in one, so
 * the unknown name must not stop the load.
 */
package de.prineza.yas.main;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import de.prineza.yas.db.im.persistency.ModelFormatIndicator;
import de.prineza.yas.db.im.persistency.ModelPersistencyFormatRegistry;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.FileType;

public class PluginTest
{
  /** A model format module as a plugin would bring it. */
  public static class PluginFormatIndicator extends AbstractModule implements ModelFormatIndicator
  {
    public PluginFormatIndicator()
    {
      super("Plugin indicator", "PLUGIN_INDICATOR", "Plugin indicator", "PLUGIN_INDICATOR", "", "", "", "", "");
    }

    @Override
    public FileType getFileType()
    {
      return new FileType("PLUGIN_MODEL", "Plugin model", null, "OBJECT_DATA_MODEL", "plg") {};
    }

    @Override
    public boolean test(DocumentDescriptor document)
    {
      // Claims no document; the test needs only the module's file type.
      return false;
    }
  }

  @Test
  public void pluginModuleIsRegisteredAndMissingClassIsSkipped() throws Exception
  {
    File home = Files.createTempDirectory("yas-home").toFile();
    File plugin_dir = new File(home, ".yas/plugins/formats");
    plugin_dir.mkdirs();
    // For this nested class, de.prineza.yas.main.PluginTest$PluginFormatIndicator becomes
    // de/prineza/yas/main/PluginTest$PluginFormatIndicator.class, which serves both as the jar
    // entry and as the resource name.
    String class_file = PluginFormatIndicator.class.getName().replace('.', '/') + ".class";
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugin_dir, "formats.jar")));
         InputStream in = PluginTest.class.getResourceAsStream("/" + class_file))
    {
      jar.putNextEntry(new JarEntry(class_file));
      in.transferTo(jar);
    }
    // The jar is closed by now, so it is complete before the program reads it. The config holds
    // one class name per line, with the unknown one first.
    Files.write(new File(plugin_dir, "config").toPath(),
      ("no.such.PluginClass\n" + PluginFormatIndicator.class.getName() + "\n").getBytes("UTF-8"));

    Program.start(home);
    assertTrue(ModelPersistencyFormatRegistry.getInstance().getFormatIDs().contains("PLUGIN_MODEL"));
    assertTrue(ModelPersistencyFormatRegistry.getInstance().getFormatIDs().contains("OBJECT_DATA_MODEL_FILE_YAS"));
  }
}
