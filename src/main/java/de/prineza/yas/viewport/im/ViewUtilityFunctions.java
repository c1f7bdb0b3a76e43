package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamespaceScope;
import de.prineza.yas.db.im.visitors.ModelItemCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Options of model items as the combo boxes of the model editor show them: "localName (fullName)".
 */
class ViewUtilityFunctions
{
  /**
   * The options of the named model items of the given item types in the scope, sorted; nested
   * namespaces are searched too if asked for, and the exceptions are left out.
   */
  static SortedSet<String> getNamedModelItemOptions(NamespaceScope scope, boolean nested_namespaces,
      int[] item_types, boolean include_typedefs, Set<?> exceptions)
  {
    // Boxes the types for the collection overload.
    Collection<Integer> types = new ArrayList<Integer>();
    for (int item_type : item_types)
      types.add(item_type);
    return getNamedModelItemOptions(scope, nested_namespaces, types, include_typedefs, exceptions);
  }

  static SortedSet<String> getNamedModelItemOptions(NamespaceScope scope, boolean nested_namespaces,
      Collection<Integer> item_types, boolean include_typedefs, Set<?> exceptions)
  {
    // The visitor runs on the scope itself, so the scope must also be a ModelItem.
    ModelItemCollector collector = new ModelItemCollector(nested_namespaces ? null : scope, item_types, include_typedefs);
    ((ModelItem) scope).executeVisitor(collector);

    // A TreeSet sorts the options and merges equal strings: two items with the same local and full
    // name give one option.
    SortedSet<String> options = new TreeSet<String>();
    for (ModelItem item : collector.getModelItems())
    {
      // Exceptions are compared against the items, not against the option strings.
      if (exceptions == null || !exceptions.contains(item))
        options.add(getNamedModelItemOption(item));
    }
    return options;
  }

  /**
   * The option of a named model item or of an information model.
   */
  static String getNamedModelItemOption(Object item)
  {
    if (item instanceof InformationModel)
    {
      InformationModel model = (InformationModel) item;
      return model.getModelName() + " (" + model.getFullName() + ")";
    }
    // Anything that is not an InformationModel must be a NamedModelItem, or the cast throws
    // ClassCastException.
    NamedModelItem named_item = (NamedModelItem) item;
    return named_item.getLocalName() + " (" + named_item.getFullName() + ")";
  }

  /**
   * The name between the last parentheses of an option, or the trimmed option itself if it has
   * none; null gives null.
   */
  static String extractModelItemNameFromOption(String option)
  {
    if (option == null)
      return null;
    int begin = option.lastIndexOf('(');
    int end = option.lastIndexOf(')');
    // Example: "Foo (a.Foo)" gives "a.Foo" and "Foo" gives "Foo". A ')' before the last '(' also
    // gives the whole trimmed option.
    if (begin < 0 || end < begin)
      return option.trim();
    return option.substring(begin + 1, end).trim();
  }
}
